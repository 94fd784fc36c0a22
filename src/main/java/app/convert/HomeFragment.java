package app.convert;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RecentAdapter;
import app.adapters.ToolsAdapter;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import history.HistoryListener;

/**
 * Home screen with a grid of recent files and a list of tools. It re-themes itself when notified
 * through the ConversionRequest passed in its arguments.
 */
public class HomeFragment extends PermissionFragment implements ThemeChangeListener {

    public AppCompatTextView recentItemName;
    public RecentAdapter recentAdapter;
    public CardView recentCard;
    public ToolsAdapter toolsAdapter;
    public HistoryListener recentViewModel;

    public ConversionRequest homeHost;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View a1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The ConversionRequest under "a" is required in practice, because e1 unregisters from it
     * without a null check.
     */
    @Override
    public void v1(View view, Bundle savedInstanceState) {
        super.v1(view, savedInstanceState);
        Bundle bundle = W();
        if (bundle != null) {
            homeHost = bundle.getParcelable("a");
            homeHost.register(this);
        }

        bindViews(view);
    }

    @Override
    public void e1() {
        super.e1();
        homeHost.unregister(this);
    }

    /**
     * A theme change redraws both adapters so their rows pick up the new colours.
     */
    @Override
    public void onThemeChanged() {
        applyTheme(true);
        if (toolsAdapter != null) toolsAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void applyTheme(boolean isFullUpdate) {
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            recentCard.setCardBackgroundColor(f0.a_2.d(host, R.color.card_color_dark));
            recentItemName.setTextColor(f0.a_2.d(host, R.color.WhiteColor));
        } else {
            recentCard.setCardBackgroundColor(f0.a_2.d(host, R.color.WhiteColor));
            recentItemName.setTextColor(f0.a_2.d(host, R.color.BlackColor));
        }
        if (isFullUpdate && recentAdapter != null) recentAdapter.notifyDataSetChanged();
    }

    public final void bindViews(View view) {
        recentViewModel = new ViewModelProvider(this).get(HistoryListener.class);

        RecyclerView recentRecyclerView = view.findViewById(R.id.recycler_recents);
        recentCard = view.findViewById(R.id.card_recent);
        recentItemName = view.findViewById(R.id.item_name);
        // The recent files are shown in a grid of four columns.
        final GridLayoutManager recentLayoutManager = new GridLayoutManager(host, 4);
        recentRecyclerView.setLayoutManager(recentLayoutManager);
        recentAdapter = new RecentAdapter(host, recentViewModel);
        recentRecyclerView.setAdapter(recentAdapter);
        observeRecents();

        RecyclerView toolsList = view.findViewById(R.id.recycler_tools);
        // Nested scrolling is turned off so this list scrolls with its parent container.
        toolsList.setNestedScrollingEnabled(false);
        toolsList.setHasFixedSize(false);
        LinearLayoutManager toolsLayoutManager = new LinearLayoutManager(host);
        toolsList.setLayoutManager(toolsLayoutManager);
        toolsAdapter = new ToolsAdapter(host);
        toolsList.setAdapter(toolsAdapter);
        applyTheme(false);
    }

    /**
     * The recent card is shown only while the list is non-empty, and null emissions are ignored.
     * Observation is tied to the owner returned by R(), and nothing is observed when it is null.
     * Exceptions are swallowed, so a failure leaves the card as it was.
     */
    public void observeRecents() {
        try {
            if (R() == null) return;
            recentViewModel.getRecentFiles().f(R(), arrayList -> {
                if (arrayList != null) {
                    try {
                        if (arrayList.size() > 0) recentCard.setVisibility(View.VISIBLE);
                        else recentCard.setVisibility(View.GONE);
                        recentAdapter.setItems(arrayList);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
