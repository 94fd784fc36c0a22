/*
 * Shows the user's conversion history as rows grouped by month, plus a details panel for one
 * chosen record. Once the view exists, initViews looks up the widgets, builds the adapter and
 * starts observing the view model's history list. Each list the view model emits is grouped into
 * HistoryGroup entries and handed to the adapter. The adapter gets this fragment and can call
 * bindDetails, which fills the panel and slides it in; tapping the backdrop slides it back and
 * hides it. A ConversionRequest passed in the arguments delivers theme changes, which recolour the
 * panel text and re-attach the adapter.
 */
package app.convert;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import androidx.core.content.ContextCompat;

import models.HistoryGroup;

import callbacks.ThemeChangeListener;
import callbacks.ConversionRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.HistoryItem;

import history.HistoryViewModel;

import app.util.AppUtils;

import app.adapters.MonthHistoryAdapter;

/**
 * Registered as a ThemeChangeListener on binder from onViewCreated until onDetach, so
 * onThemeChanged can arrive while the view is showing.
 */
public class HistoryFragment extends PermissionFragment implements ThemeChangeListener {
    public RecyclerView historyRecycler;
    public MonthHistoryAdapter adapter;
    public HistoryViewModel viewModel;
    public AppCompatImageView noRecordImage, itemImage;
    public AppCompatTextView titleText, conversionText, timeText, sizeText, locationText, fileInfoText;
    public RelativeLayout backLayout;
    public Animation slideOutAnimation, slideInAnimation;
    public LinearLayout fileInfoLayout;
    /**
     * Read from the "a" argument and kept so onDetach removes this fragment from the same object
     * it was added to.
     */
    public ConversionRequest binder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // This assumes the "a" entry is present whenever a bundle exists. A bundle without it
            // leaves binder null and throws here. The same null binder would also throw in onDetach.
            binder = bundle.getParcelable("a");
            binder.addListener(this);
        }
        initViews(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        binder.removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the details backdrop at once, with no animation, so the panel is closed when the
        // fragment comes back.
        if (backLayout != null && backLayout.getVisibility() == View.VISIBLE) {
            backLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onThemeChanged() {
        // Passes true so the existing rows are bound again, as well as the fixed views being
        // recoloured.
        applyTheme(true);
    }

    /**
     * Every field used by applyTheme, bindDetails and displayGroupedHistory is set here, so none
     * of them may run before it. The view model comes from a provider scoped to this fragment, so
     * it outlives configuration changes.
     */
    public final void initViews(@NonNull View view) {
        viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        historyRecycler = view.findViewById(R.id.recycler_hist);
        noRecordImage = view.findViewById(R.id.img_no_record);
        titleText = view.findViewById(R.id.tv_title_name);
        conversionText = view.findViewById(R.id.tv_conversion);
        timeText = view.findViewById(R.id.tv_time);
        sizeText = view.findViewById(R.id.tv_size);
        locationText = view.findViewById(R.id.tv_location);
        itemImage = view.findViewById(R.id.img_item);
        backLayout = view.findViewById(R.id.rl_main_back_hist);
        fileInfoLayout = view.findViewById(R.id.ll_file_info);
        fileInfoText = view.findViewById(R.id.tv_main_file_info);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottim);
        // A tap anywhere on the backdrop closes the details panel through animateOutBackLayout.
        backLayout.setOnClickListener(this::animateOutBackLayout);
        historyRecycler.setLayoutManager(new LinearLayoutManager(host));
        // Created before loadHistory because displayGroupedHistory calls adapter.setItems on every
        // emission.
        adapter = new MonthHistoryAdapter(this, host, viewModel);
        historyRecycler.setAdapter(adapter);
        loadHistory();
        // Passes false because the adapter has only just been attached.
        applyTheme(false);
    }

    public void loadHistory() {
        try {
            // Returns without observing when no activity is attached. Any exception while
            // subscribing is swallowed, so then no history reaches the adapter from this call.
            if (getActivity() == null) {
                return;
            }
            // Observing with the view lifecycle owner ties the subscription to this view. It stops
            // when the view is destroyed, and a recreated view subscribes anew instead of adding
            // to old observers.
            viewModel.getHistory().observe(getViewLifecycleOwner(), this::displayGroupedHistory);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Picks assets by the saved theme mode. Dark mode uses the dark empty-state image and info
     * background with white text. Any other mode uses the day versions with black text.
     */
    public final void applyTheme(boolean shouldChangeAdapter) {
        @ColorInt
        final int blackColor = ContextCompat.getColor(getActivity(), R.color.BlackColor);
        // theme mode 2 is the dark theme
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            @ColorInt
            final int whiteColor = ContextCompat.getColor(getActivity(), R.color.WhiteColor);
            noRecordImage.setImageResource(R.drawable.icon_nothing_dark);
            fileInfoLayout.setBackgroundResource(R.drawable.bg_main_info_dark);
            fileInfoText.setTextColor(whiteColor);
            titleText.setTextColor(whiteColor);
            conversionText.setTextColor(whiteColor);
            timeText.setTextColor(whiteColor);
            sizeText.setTextColor(whiteColor);
            locationText.setTextColor(whiteColor);
        }
        else {
            noRecordImage.setImageResource(R.drawable.icon_nothing_day);
            fileInfoLayout.setBackgroundResource(R.drawable.bg_main_info);
            fileInfoText.setTextColor(blackColor);
            titleText.setTextColor(blackColor);
            conversionText.setTextColor(blackColor);
            timeText.setTextColor(blackColor);
            sizeText.setTextColor(blackColor);
            locationText.setTextColor(blackColor);
        }
        // Setting the same adapter again makes the RecyclerView drop its row views and bind them
        // afresh. This is skipped on the first run and while no adapter exists.
        if (shouldChangeAdapter && adapter != null) {
            historyRecycler.setAdapter(adapter);
        }
    }

    /**
     * Fills the panel for one record. The labels come from string resources and are coloured by
     * theme, while the title is set as plain text. The panel stays shown until the backdrop is
     * tapped or the fragment pauses.
     */
    public void bindDetails(@NonNull String title, @NonNull String conv, @NonNull String filePath, @NonNull String time, @DrawableRes int resId) {
        final String conversion, type, size, location;
        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // The month-independent labels are wrapped in a font colour matching the theme, and
            // the values follow unstyled. The text is then parsed as HTML, so conv, time and
            // filePath are escaped first and characters like '<' or '&' show literally.
            conversion = "<b/> <font color='white'>" + getActivity().getString(R.string.conversion) + "</font> <b/> " + TextUtils.htmlEncode(conv);
            type = "<b/> <font color='white'>" + getActivity().getString(R.string.time) + "</font> <b/> " + TextUtils.htmlEncode(time);
            // The size is read from the file on disk now, not stored with the record.
            // File.length() gives 0 for a missing file, so a deleted file shows a zero size.
            size = "<b/> <font color='white'>" + getActivity().getString(R.string.size) + "</font> <b/> " + AppUtils.formatFileSize(requireActivity(), new File(filePath).length());
            location = "<b/> <font color='white'>" + getActivity().getString(R.string.location_new) + "</font> <b/> " + TextUtils.htmlEncode(filePath);
        }
        else {
            conversion = "<b/> <font color='black'>" + getActivity().getString(R.string.conversion) + "</font> <b/> " + TextUtils.htmlEncode(conv);
            type = "<b/> <font color='black'>" + getActivity().getString(R.string.time) + "</font> <b/> " + TextUtils.htmlEncode(time);
            size = "<b/> <font color='black'>" + getActivity().getString(R.string.size) + "</font> <b/> " + AppUtils.formatFileSize(requireActivity(), new File(filePath).length());
            location = "<b/> <font color='black'>" + getActivity().getString(R.string.location_new) + "</font> <b/> " + TextUtils.htmlEncode(filePath);
        }
        // Parsing turns the font tags into colour spans, and the SPANNABLE buffer keeps the text
        // as a Spannable.
        conversionText.setText(Html.fromHtml(conversion), TextView.BufferType.SPANNABLE);
        titleText.setText(title);
        timeText.setText(Html.fromHtml(type), TextView.BufferType.SPANNABLE);
        sizeText.setText(Html.fromHtml(size), TextView.BufferType.SPANNABLE);
        locationText.setText(Html.fromHtml(location), TextView.BufferType.SPANNABLE);
        itemImage.setImageResource(resId);
        // Shown here; animateOutBackLayout hides it again when the closing slide ends.
        backLayout.setVisibility(View.VISIBLE);
        fileInfoLayout.startAnimation(slideOutAnimation);
    }

    private void animateOutBackLayout(@NonNull final View view) {
        // The listener is set again on each tap, replacing the earlier one.
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Hiding only when the slide ends lets the closing animation play in full before
                // the backdrop disappears.
                backLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
        fileInfoLayout.startAnimation(slideInAnimation);
    }

    // Groups consecutive records by month for the adapter
    private void displayGroupedHistory(final List<HistoryItem> records) {
        // Records are taken in the order given. A new group starts whenever a record's month
        // differs from the one before it, so a month that appears in two separate runs yields two
        // groups. Only the first group can get the CurrentMonth title; every later group uses the
        // raw month value.
        if (records != null) {
            int i = 0;
            final List<HistoryGroup> adapterItems = new ArrayList<>();
            HistoryGroup historyGroup = null;
            for (; i < records.size(); i++) {
                final HistoryItem item = records.get(i);
                if (i == 0) {
                    historyGroup = new HistoryGroup();
                    // Formats the current month as its full name in the default locale. The first
                    // group gets the CurrentMonth title only when item.month holds exactly that
                    // text.
                    final String currentMonth = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());
                    if (item.month.equals(currentMonth)) {
                        historyGroup.title = host.getString(R.string.CurrentMonth);
                    }
                    else {
                        historyGroup.title = item.month;
                    }
                    historyGroup.items = new ArrayList<>();
                    historyGroup.items.add(item);
                }
                else if (i - 1 < records.size() - 1) {
                    final String month = records.get(i - 1).month;
                    if (!month.equals(item.month)) {
                        // Example: months May, May, April with May current. Index 0 opens a group
                        // titled CurrentMonth; index 1 matches and joins it. Index 2 differs, so
                        // the May group is added here and an April group opens with the third
                        // record.
                        adapterItems.add(historyGroup);
                        historyGroup = new HistoryGroup();
                        historyGroup.title = item.month;
                        historyGroup.items = new ArrayList<>();
                    }
                    historyGroup.items.add(item);
                }
                // The group in progress is only added at the last record, which keeps the final
                // group. With one record, the group opened at index 0 is added in the same pass.
                if (i == records.size() - 1) {
                    adapterItems.add(historyGroup);
                }
            }
            adapter.setItems(adapterItems);
            // An empty list produces no groups, so the empty-state image is shown; otherwise it is
            // hidden.
            if (adapterItems.size() == 0) {
                noRecordImage.setVisibility(View.VISIBLE);
            }
            else {
                noRecordImage.setVisibility(View.GONE);
            }
        }
        else {
            // A null list clears the adapter but leaves the empty-state image as it was.
            adapter.setItems(new ArrayList<>());
        }
    }
}
