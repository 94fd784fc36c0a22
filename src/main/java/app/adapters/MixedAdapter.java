/*
 * Shows one category's tools in two row types: title rows, whose ToolModel image is 123, and tool
 * rows with an icon and name. Tapping a tool row records it in recent history through
 * HistoryViewModel and RecentWriter, then opens FragmentReplaceActivity with the tool's name, type
 * and image. Text color follows the AppSettings night mode on every bind.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.App;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FragmentReplaceActivity;

import java.util.List;

import history.HistoryViewModel;
import history.RecentWriter;
import model.ToolModel;
import recent.RecentItem;
import settings.AppSettings;

public class MixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final Activity activity;
  public final HistoryViewModel dataHelper;
  public final AppSettings themeHelper;
  public final List<ToolModel> items;

  public MixedAdapter(Activity activity, List<ToolModel> items) {
    this.activity = activity;
    this.items = items;
      // Each adapter makes its own HistoryViewModel on the App instance; here it is used only to
      // read and delete recent entries.
      dataHelper =new HistoryViewModel(App.getInstance());
      themeHelper = AppSettings.getInstance(this.activity);
  }

  @Override
  public int getItemViewType(int position) {
    // An image value of 123 marks a title-only row.
    return (items.get(position).image == 123 ? 1 : 2);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // Reuses getItemViewType so the cast matches the holder that onCreateViewHolder built for this
    // row: 1 means SingleViewHolder, 2 MultiViewHolder.
    if (getItemViewType(position) == 1) {
      ((SingleViewHolder) viewHolder).bind(items.get(position));
    } else {
      ((MultiViewHolder) viewHolder).bind(items.get(position));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      View view =
          LayoutInflater.from(activity).inflate(R.layout.single_item_recycler_dc, parent, false);
      return new SingleViewHolder(view);
    } else {
      View view =
          LayoutInflater.from(activity).inflate(R.layout.multiple_item_recycler_dc, parent, false);

      return new MultiViewHolder(view);
    }
  }

  public class SingleViewHolder extends RecyclerView.ViewHolder {

    public AppCompatTextView nameView;

    public SingleViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.item_name);
    }

    public void bind(ToolModel item) {
      // Title rows resolve titleRes as a string resource, while tool rows use name as plain text
      // and image as a drawable id.
      nameView.setText(activity.getString(item.titleRes));
      if (themeHelper.getNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
        nameView.setTextColor(Color.WHITE);
      } else {
        nameView.setTextColor(Color.BLACK);
      }
    }
  }

  public class MultiViewHolder extends RecyclerView.ViewHolder {

    public AppCompatTextView nameView;
    public AppCompatImageView imageView;

    public MultiViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.item_name);
      imageView = itemView.findViewById(R.id.item_image);
    }

    public void bind(ToolModel item) {
      nameView.setText(item.name);
      imageView.setImageResource(item.image);
      if (themeHelper.getNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
        nameView.setTextColor(Color.WHITE);
      } else {
        nameView.setTextColor(Color.BLACK);
      }
      // The listener is replaced on each bind so it captures the ToolModel now shown in this
      // recycled holder.
      itemView.setOnClickListener(v -> MultiViewHolder.this.onItemClick(item, v));
    }

    private void onItemClick(ToolModel item, View view) {
      try {
        List<RecentItem> recentTemp = dataHelper.getRecentItems();

        // If the tool's type is already recorded, that entry is removed so the insert below
        // re-adds it; otherwise, when four or more entries exist, the entry at index 0 is removed
        // first. Example: 4 entries and a new type means entry 0 goes, the new one is inserted,
        // leaving 4.
        if (recentTemp != null && recentTemp.size() > 0) {

          int index = -1;
          for (int i = 0; i < recentTemp.size(); i++) {

            if (item.type == recentTemp.get(i).recentId) {
              index = i;
              break;
            }
          }
          if (index != -1) {

            dataHelper.deleteItem(recentTemp.get(index).id);

          } else if (recentTemp.size() > 3) {

            dataHelper.deleteItem(recentTemp.get(0).id);
          }
        }

        // The insert runs in every case, including when the list is null or empty.
        new RecentWriter(activity)
            .insertItem(new RecentItem(item.type, item.name, 1));

      } catch (Exception e) {
      }
      // The activity opens whether or not the history update succeeded, since any exception from
      // it is caught above.
      Intent intent = new Intent(activity, FragmentReplaceActivity.class);
      intent.putExtra("type_converter", item.name);
      intent.putExtra("type", item.type);
      intent.putExtra("image", item.image);
      activity.startActivity(intent);
    }
  }
}
