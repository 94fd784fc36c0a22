package app.util;

import androidx.recyclerview.widget.h_2;

import recent.RecentItem;

public class ItemDiffCallbacks {
    public static final h_2.d_2<RecentItem> diffCallback = new h_2.d_2<RecentItem>() {
        @Override
        public boolean a(RecentItem old, RecentItem latest) {
            // Uses equals, so the old item's path must be non-null.
            return old.path.equals(latest.path);
        }

        @Override
        public boolean b(RecentItem old, RecentItem latest) {
            return old.id == latest.id;
        }

    };
}
