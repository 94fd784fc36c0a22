/*
 * Lists file paths chosen for merging, showing each as a card with the file's base name and no
 * extension. The caller replaces the whole list through setItems or empties it with clearItems,
 * and each change redraws every row. Card and text colors follow the theme mode read at bind time.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import app.util.AppUtils;
import app.util.PathUtils;

import settings.AppSettings;

import java.util.List;

public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setItems is called; getItemCount treats null as an empty list.
     */
    private List<String> items;
    private final Activity activity;
    private AppSettings theme;

    public MergeAdapter(Activity activity) {
        this.activity = activity;
        this.theme = AppSettings.getInstance(activity);
    }

    public void setItems(List<String> items) {
        this.items = items;
        // A full refresh, because the new list may differ from the old one at any position.
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Passes null rather than an empty list; both yield zero rows.
        setItems(null);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.recycler_item_merge, parent, false);
        return new MergeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MergeViewHolder viewHolder = (MergeViewHolder) holder;
        String path = items.get(position);

        viewHolder.bind(path);

        // Each branch sets both card background and text color, so a recycled card never keeps the
        // other theme.
        if (theme.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            viewHolder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(activity, R.color.card_color_dark)
            );
            viewHolder.titleView.setTextColor(
                    ContextCompat.getColor(activity, R.color.WhiteColor)
            );
        } else {
            viewHolder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(activity, R.color.WhiteColor)
            );
            viewHolder.titleView.setTextColor(
                    ContextCompat.getColor(activity, R.color.BlackColor)
            );
        }
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class MergeViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView titleView;
        final CardView cardView;

        public MergeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            cardView = itemView.findViewById(R.id.card_merger);
        }

        public void bind(String path) {
            // The name is taken from the path first and then stripped of its extension, so only
            // the base name is shown.
            String fileName = PathUtils.getFileName(path);
            fileName = AppUtils.removeExtension(fileName);
            titleView.setText(fileName);
        }
    }
}
