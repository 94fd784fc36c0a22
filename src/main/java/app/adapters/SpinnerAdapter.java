/*
 * Feeds a spinner with the language list from AppUtils.languages, showing a flag icon and a name
 * per entry. The closed spinner and its drop-down use two different layouts but share one holder
 * type. The holder is kept in each view's tag, so reused views skip the view lookups. Items carry
 * no objects or ids: getItem returns null and getItemId returns 0.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import app.util.AppUtils;

import models.LanguageItem;
import settings.AppSettings;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<LanguageItem> countries;
    private final LayoutInflater inflater;
    private AppSettings theme;

    public SpinnerAdapter(Context context) {
        this.context = context;
        // Holds the shared list itself, not a copy, so later changes to AppUtils.languages appear
        // here on the next count.
        this.countries = AppUtils.languages;
        this.inflater = LayoutInflater.from(context);
        this.theme = AppSettings.getInstance(context);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        SpinnerViewHolder holder;

        // Only a newly inflated view gets a new holder stored in its tag; a reused view returns
        // the holder it already carries.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_spinner, null);
            holder = new SpinnerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        // Any exception while binding is swallowed, leaving the row with whatever it showed
        // before.
        try {
            LanguageItem item = countries.get(position);
            holder.flagView.setImageResource(item.icon);
            holder.nameView.setText(item.name);

        } catch (Exception e) {
        }

        return convertView;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SpinnerViewHolder holder;

        if (convertView == null) {
            // The view for the selected item uses its own layout, distinct from the drop-down
            // rows.
            convertView = inflater.inflate(R.layout.layout_spiner_second, null);
            holder = new SpinnerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        try {
            LanguageItem item = countries.get(position);
            holder.flagView.setImageResource(item.icon);
            holder.nameView.setText(item.name);

        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Extends RecyclerView.ViewHolder only to keep the two views together; this adapter never uses
     * it with a RecyclerView.
     */
    public static class SpinnerViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView flagView;
        public AppCompatTextView nameView;

        public SpinnerViewHolder(View view) {
            super(view);
            flagView = view.findViewById(R.id.image_country_id);
            nameView = view.findViewById(R.id.text_name_id);
        }
    }
}
