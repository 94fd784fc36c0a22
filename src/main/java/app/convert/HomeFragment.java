/*
 * Shows the home screen: a four-column grid of recent files fed by HistoryViewModel and a vertical
 * list of tool categories, with the recent card recolored for dark or light theme. onViewCreated
 * takes the ConversionRequest from argument "a" and registers this fragment as its theme listener.
 * It then calls bindViews, which creates the view model, both lists and the recent-files observer
 * before applying the theme once. Later theme callbacks recolor the recent card and refresh both
 * adapters, and onDetach unregisters the listener.
 */
package app.convert;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ItemAdapter;
import app.adapters.CategoryAdapter;

import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import history.HistoryViewModel;

public class HomeFragment extends PermissionFragment implements ThemeChangeListener {

    /**
     * Recent-files card and its title text; applyTheme recolors both, and the recent-files
     * observer shows or hides the card.
     */
    public AppCompatTextView recentItemName;
    public ItemAdapter recentAdapter;
    public CardView recentCard;
    public CategoryAdapter toolsAdapter;
    public HistoryViewModel recentViewModel;

    /**
     * Source of theme-change callbacks, taken from argument "a"; this fragment adds itself as
     * listener on view creation and removes itself on detach.
     */
    public ConversionRequest homeHost;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The ConversionRequest under "a" is required in practice, because onDetach unregisters from it
     * without a null check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only the bundle is null-checked; the parcelable itself is used directly to register
            // the listener.
            homeHost = bundle.getParcelable("a");
            homeHost.addListener(this);
        }

        bindViews(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeHost.removeListener(this);
    }

    @Override
    public void onThemeChanged() {
        // Passing true also refreshes the recent-files adapter, and the tools adapter is refreshed
        // here as well, so the rows of both lists are rebound after a theme switch.
        applyTheme(true);
        if (toolsAdapter != null) toolsAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void applyTheme(boolean isFullUpdate) {
        // Only MODE_NIGHT_YES selects the dark colors; every other mode, including follow-system,
        // takes the light branch.
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            recentCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.card_color_dark));
            recentItemName.setTextColor(ContextCompat.getColor(host, R.color.WhiteColor));
        } else {
            recentCard.setCardBackgroundColor(ContextCompat.getColor(host, R.color.WhiteColor));
            recentItemName.setTextColor(ContextCompat.getColor(host, R.color.BlackColor));
        }
        // bindViews passes false because the adapter has just been created, so there are no rows
        // to rebind yet.
        if (isFullUpdate && recentAdapter != null) recentAdapter.notifyDataSetChanged();
    }

    public final void bindViews(View view) {
        recentViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);

        RecyclerView recentRecyclerView = view.findViewById(R.id.recycler_recents);
        recentCard = view.findViewById(R.id.card_recent);
        recentItemName = view.findViewById(R.id.item_name);
        final GridLayoutManager recentLayoutManager = new GridLayoutManager(host, 4);
        recentRecyclerView.setLayoutManager(recentLayoutManager);
        recentAdapter = new ItemAdapter(host, recentViewModel);
        recentRecyclerView.setAdapter(recentAdapter);
        // Registered after recentCard and recentAdapter are assigned, because the observer
        // callback uses both.
        observeRecents();

        RecyclerView toolsList = view.findViewById(R.id.recycler_tools);
        // Nested scrolling is disabled and the size is not declared fixed, so item changes may
        // change the list's height.
        toolsList.setNestedScrollingEnabled(false);
        toolsList.setHasFixedSize(false);
        LinearLayoutManager toolsLayoutManager = new LinearLayoutManager(host);
        toolsList.setLayoutManager(toolsLayoutManager);
        toolsAdapter = new CategoryAdapter(host);
        toolsList.setAdapter(toolsAdapter);
        // Runs last because it needs recentCard and recentItemName already bound.
        applyTheme(false);
    }

    /**
     * The recent card is shown only while the list is non-empty, and null emissions are ignored.
     * Observation is tied to the owner returned by getActivity(), and nothing is observed when it is null.
     * Exceptions are swallowed, so a failure leaves the card as it was.
     */
    public void observeRecents() {
        try {
            if (getActivity() == null) return;
            recentViewModel.getRecentFiles().observe(getActivity(), arrayList -> {
                if (arrayList != null) {
                    try {
                        // For example, an emission of three files shows the card and submits them,
                        // while an empty list hides the card and still submits it.
                        if (arrayList.size() > 0) recentCard.setVisibility(View.VISIBLE);
                        else recentCard.setVisibility(View.GONE);
                        recentAdapter.submitList(arrayList);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
