/*
 * Tells DiffUtil how to compare RecentItem rows: identity by id, content by name only.
 */
package app.util;

import androidx.recyclerview.widget.DiffUtil;

import recent.RecentItem;

public class ItemDiffCallbacks {
    public static final DiffUtil.ItemCallback<RecentItem> diffCallback = new DiffUtil.ItemCallback<RecentItem>() {
        @Override
        public boolean areContentsTheSame(RecentItem old, RecentItem latest) {
            // Uses equals, so the old item's name must be non-null.
            return old.name.equals(latest.name);
        }

        // Identity compares ids with ==; DiffUtil asks areContentsTheSame only for pairs this
        // accepts.
        @Override
        public boolean areItemsTheSame(RecentItem old, RecentItem latest) {
            return old.id == latest.id;
        }

    };
}
