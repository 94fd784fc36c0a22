/*
 * Shows history grouped by month: each row has a heading and a nested list holding that group's
 * entries. Every bind hands the group's items to a fresh HistoryAdapter. That adapter handles
 * opening, sharing, deleting and details for each file, using the fragment, activity and view
 * model this adapter was built with. Groups are replaced as a whole through setItems.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import androidx.core.content.ContextCompat;
import history.HistoryViewModel;
import models.HistoryGroup;
import settings.AppSettings;

import java.util.List;

public class MonthHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed on to each HistoryAdapter, whose file-info action casts it to HistoryFragment.
     */
    private final Fragment fragment;
    private final Activity activity;
    private final HistoryViewModel listener;
    private final AppSettings theme;

    /**
     * Null until setItems runs; getItemCount reports zero meanwhile.
     */
    private List<HistoryGroup> monthItems;

    public MonthHistoryAdapter(
            Fragment fragment,
            Activity activity,
            HistoryViewModel listener
    ) {
        this.fragment = fragment;
        this.activity = activity;
        this.listener = listener;
        this.theme = AppSettings.getInstance(activity);
    }

    public void setItems(List<HistoryGroup> items) {
        this.monthItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return monthItems == null ? 0 : monthItems.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.month_recycler_item_history, parent, false);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MonthViewHolder viewHolder = (MonthViewHolder) holder;
        HistoryGroup group = monthItems.get(position);

        viewHolder.bind(group);

        if (theme.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.WhiteColor));
        } else {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.BlackColor));
        }
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView titleView;
        public RecyclerView innerRecycler;

        public MonthViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.historyMonth);
            innerRecycler = itemView.findViewById(R.id.rv);
        }

        public void bind(HistoryGroup group) {
            titleView.setText(group.title);

            // A new layout manager and a new adapter are created on each bind, so a recycled row
            // drops the previous group's inner adapter instead of reusing it.
            innerRecycler.setLayoutManager(
                    new LinearLayoutManager(activity)
            );

            // group.items is passed by reference, and the inner adapter reads it directly.
            innerRecycler.setAdapter(
                    new HistoryAdapter(
                            fragment,
                            activity,
                            group.items,
                            listener
                    )
            );
        }
    }
}
