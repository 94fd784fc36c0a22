/*
 * Builds the app's side menu from MenuConfig's item list, showing each entry's title, description
 * and icon with text colored for the current theme. A tap on a row passes the entry's action code
 * to handleMenuAction. That method rates, shares or opens pages through AppUtils, starts the
 * privacy-policy screen, or asks the AdsStateListener to remove ads. For premium users one entry
 * is dropped when the adapter is built, and the list then stays fixed for the adapter's lifetime.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PrivacyPolicyActivity;

import app.util.AppUtils;
import app.util.MenuConfig;

import androidx.core.content.ContextCompat;
import app.interfaces.AdsStateListener;
import model.MenuItemModel;
import settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final AppSettings theme;
    private final AdsStateListener listener;

    private final List<MenuItemModel> items;
    private final int textColorWhite;
    private final int textColorBlack;

    public MenuAdapter(Activity activity, AdsStateListener listener) {
        this.activity = activity;
        this.theme = AppSettings.getInstance(activity);
        this.listener = listener;

        // Copying into a list owned by this adapter lets remove(4) change only this menu, not the
        // list MenuConfig returns.
        this.items = new ArrayList<>();
        this.items.addAll(MenuConfig.getInstance().getMenuItems());

        // the fifth entry is hidden for premium users
        if (theme.isPremium()) {
            // Requires at least five configured items; with fewer, remove throws
            // IndexOutOfBoundsException.
            items.remove(4);
        }

        // Resolved once here, so binding only applies stored color values.
        textColorWhite = ContextCompat.getColor(activity, R.color.WhiteColor);
        textColorBlack = ContextCompat.getColor(activity, R.color.BlackColor);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.recycler_item_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder viewHolder = (MenuViewHolder) holder;
        MenuItemModel item = items.get(position);

        viewHolder.bind(item);

        if (theme.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            viewHolder.titleView.setTextColor(textColorWhite);
            viewHolder.descView.setTextColor(textColorWhite);
        } else {
            viewHolder.titleView.setTextColor(textColorBlack);
            viewHolder.descView.setTextColor(textColorBlack);
        }
    }

    /**
     * Codes outside 1 to 5 reach the default branch and do nothing; code 5 also does nothing when
     * no listener was given.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 5:
                if (listener != null) {
                    listener.onRemoveAdsSelected();
                }
                break;

            case 1:
                AppUtils.rateApp(activity);
                break;

            case 4:
                activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                break;

            case 2:
                AppUtils.shareApp(activity);
                break;

            case 3:
                AppUtils.openDeveloperPage(activity);
                break;

            default:
                break;
        }
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView titleView;
        public AppCompatTextView descView;
        public AppCompatImageView iconView;

        public MenuViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            iconView = itemView.findViewById(R.id.icon_history);
        }

        public void bind(MenuItemModel item) {
            titleView.setText(activity.getString(item.getTitleRes()));
            descView.setText(activity.getString(item.getDescriptionRes()));
            iconView.setImageResource(item.getIconRes());

            // Set again on each bind, so a recycled row always triggers the action of the item it
            // currently shows.
            itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        private void onItemClick(MenuItemModel item, View v) {
            handleMenuAction(item.getAction());
        }
    }
}
