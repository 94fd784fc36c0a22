/*
 * Lists recent tools as a ListAdapter, so items arrive through submitList and are diffed with
 * ItemDiffCallbacks. Each row shows the tool name in a night-mode aware color and an icon picked
 * by recentId. A tap refreshes the tool's entry in the HistoryViewModel store when it is already
 * recorded, then opens FragmentReplaceActivity with the tool name and id.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FragmentReplaceActivity;

import java.util.List;

import history.HistoryViewModel;
import history.RecentWriter;
import recent.RecentItem;
import settings.AppSettings;
import app.util.ItemDiffCallbacks;
import app.util.MenuConfig;

public class ItemAdapter extends ListAdapter<RecentItem, RecyclerView.ViewHolder> {

  public final Activity activity;
  public final AppSettings themeHelper;
  /**
   * Source of the recent list read on each click and target of deletions; new entries go through
   * RecentWriter instead.
   */
  public final HistoryViewModel dataHelper;

  public ItemAdapter(Activity activity, HistoryViewModel dataHelper) {
    super(ItemDiffCallbacks.diffCallback);
    this.activity = activity;
    this.themeHelper = AppSettings.getInstance(activity);
    this.dataHelper = dataHelper;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    ItemViewHolder holder = (ItemViewHolder) viewHolder;
    holder.bind(getItem(position));
    // Only MODE_NIGHT_YES gives white text, other modes black; the color is set on each bind
    // because recycled holders keep the last one applied.
    if (themeHelper.getNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
      holder.nameView.setTextColor(Color.WHITE);
    } else {
      holder.nameView.setTextColor(Color.BLACK);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ItemViewHolder(
        LayoutInflater.from(activity).inflate(R.layout.multiple_item_recycler_dc, parent, false));
  }

  public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView nameView;
    public final AppCompatImageView imageView;

    public ItemViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.item_name);
      imageView = itemView.findViewById(R.id.item_image);
      itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v) {
      RecentItem item = getItem(getBindingAdapterPosition());

      // Matching is by recentId, the tool type, not by row id; when the list is empty or the tool
      // is absent, no history write happens and only the activity launches.
      List<RecentItem> recentItems = dataHelper.getRecentItems();

      if (recentItems.size() > 0) {

        boolean found = false;
        for (RecentItem recentItem : recentItems) {

          if (item.recentId == recentItem.recentId) {
            found = true;
            break;
          }
        }

        if (found) {

          // The stored row is deleted by its id and re-inserted as a new RecentItem carrying the
          // same recentId and name.
          dataHelper.deleteItem(item.id);
          new RecentWriter(activity)
              .insertItem(new RecentItem(item.recentId, item.name, 1));
        }
      }

      // "type" carries the tool's recentId, the same value MixedAdapter sends as ToolModel.type,
      // so the target activity receives one id scheme from both lists.
      Intent intent = new Intent(activity, FragmentReplaceActivity.class);
      intent.putExtra("type_converter", item.name);
      intent.putExtra("type", item.recentId);
      activity.startActivity(intent);
    }

    public void bind(RecentItem item) {
      nameView.setText(item.name);
      // item.recentId is used as an index into the icon array, so it must stay within that array's
      // bounds.
      imageView.setImageResource(MenuConfig.getInstance().getIconIds()[item.recentId]);
    }
  }
}
