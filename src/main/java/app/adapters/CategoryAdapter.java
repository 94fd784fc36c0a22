/*
 * Builds the outer list of tool categories taken from MenuConfig, one card per category, each
 * holding a nested three-column grid whose MixedAdapter shows that category's tools. The card
 * background follows the night-mode setting from AppSettings, read again on each bind.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.util.List;

import model.GeneralList;
import settings.AppSettings;
import app.util.MenuConfig;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final Activity activity;
  public final List<GeneralList> items;
  public AppSettings themeHelper;

  public CategoryAdapter(Activity activity) {
    this.activity = activity;
    items = MenuConfig.getInstance().getCategories();
    themeHelper = AppSettings.getInstance(this.activity);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

    // A new grid manager and nested adapter are set on every bind, so a recycled holder shows the
    // category now at this position rather than the one it held before.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);

    gridLayoutManager.setSpanSizeLookup(
        new GridLayoutManager.SpanSizeLookup() {
          @Override
          public int getSpanSize(int i) {

            // The first item takes the whole row.
            if (i == 0) {
              // With 3 spans, the first nested item fills a whole row and the rest sit three per
              // row, so items 1 to 3 form the second row and items 4 to 6 the third.
              return 3;
            } else {
              return 1;
            }
          }
        });

    holder.recyclerView.setLayoutManager(gridLayoutManager);

    // Only MODE_NIGHT_YES selects the dark card color; any other mode, including following the
    // system, gets white.
    if (themeHelper.getNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {

      holder.cardView.setCardBackgroundColor(
          ContextCompat.getColor(activity, R.color.card_color_dark));
    } else {

      holder.cardView.setCardBackgroundColor(
          ContextCompat.getColor(
              activity,
              R.color.WhiteColor));
    }

    holder.getRecyclerView().setAdapter(new MixedAdapter(activity, items.get(position).getToolsModelList()));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new CategoryViewHolder(
        LayoutInflater.from(activity).inflate(R.layout.recyclera_main_item, parent, false));
  }

  /**
   * Holds the nested RecyclerView and its surrounding card for one category row.
   */
  public static class CategoryViewHolder extends RecyclerView.ViewHolder {

    public final RecyclerView recyclerView;
    public final CardView cardView;

    public CategoryViewHolder(View itemView) {
      super(itemView);
      recyclerView = itemView.findViewById(R.id.recyler_view);
      cardView = itemView.findViewById(R.id.card_main);
    }

    public RecyclerView getRecyclerView() {
      return recyclerView;
    }
  }
}
