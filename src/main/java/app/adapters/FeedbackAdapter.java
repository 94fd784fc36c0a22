/*
 * Shows the report reasons from MenuConfig as a single-choice list: tapping a row sends its id and
 * text to FeedbackCallback, then toggles the highlight. selectedPosition is the only selection
 * state; onBindViewHolder paints the selected row white on a filled background and all others dark
 * on a plain one, and each change calls notifyItemChanged on the affected rows so they rebind.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.util.List;

import model.FeedbackModel;
import app.util.MenuConfig;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final Activity activity;
  public final FeedbackCallback callback;
  public final List<FeedbackModel> items;
  /**
   * -1 means no row is selected; otherwise it holds the adapter position of the one highlighted
   * row.
   */
  public int selectedPosition = -1;

  public FeedbackAdapter(Activity activity,FeedbackCallback callback) {
    this.activity = activity;
    items = MenuConfig.getInstance().getReportReasons();
    this.callback = callback;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    FeedbackViewHolder holder = (FeedbackViewHolder) viewHolder;

    // getText returns a string resource id, resolved here against the activity.
    holder.textView.setText(activity.getString(items.get(position).getText()));

    if (position == selectedPosition) {

      holder.container.setBackgroundResource(R.drawable.bg_feedback_enable);
      holder.textView.setTextColor(Color.WHITE);
    } else {

      holder.container.setBackgroundResource(R.drawable.bg_feedback);
      holder.textView.setTextColor(ContextCompat.getColor(activity, R.color.BlackColor));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(activity).inflate(R.layout.recycler_item_feedback, parent, false);
    return new FeedbackViewHolder(view);
  }

  /**
   * The old position is saved before the reset so notifyItemChanged has it. Nothing happens when no
   * row is selected.
   */
  public void clearSelection() {
    int currentPosition = selectedPosition;
    if (currentPosition == -1) {
      return;
    }
    selectedPosition = -1;
    notifyItemChanged(currentPosition);
  }

  public interface FeedbackCallback {

    void onFeedback(String message);
  }

  public class FeedbackViewHolder extends RecyclerView.ViewHolder {

    public final AppCompatTextView textView;
    public final RelativeLayout container;

    public FeedbackViewHolder(View itemView) {
      super(itemView);
      textView = itemView.findViewById(R.id.tv_feedback);
      container = itemView.findViewById(R.id.rl_main_feedback);
      // Registered once per holder; the row is looked up at click time, so rebinding to another
      // position needs no new listener.
      itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View view) {
      int position = getBindingAdapterPosition();
      // A holder being removed or not yet laid out has no position; the click is then ignored
      // rather than indexing items with -1.
      if (position == RecyclerView.NO_POSITION) {
        return;
      }

      // The callback fires before the selection toggles, even when the tap deselects the row. For
      // id 4 the message is "Id: 4", a line break, then "Complaint: " and the reason text.
      if (callback != null) {
        FeedbackModel model = items.get(position);
        callback.onFeedback(
            "Id: "
                + model.getId()
                + "\nComplaint: "
                + activity.getString(model.getText()));
      }

      // Three cases: with nothing selected this row becomes selected; tapping the selected row
      // clears it; tapping another row moves the selection and refreshes both rows.
      if (selectedPosition == -1) {

        selectedPosition = position;
        notifyItemChanged(selectedPosition);
      } else if (selectedPosition == position) {

        int currentPosition = selectedPosition;
        selectedPosition = -1;

        notifyItemChanged(currentPosition);
      } else {

        // The old position is read before selectedPosition changes, so both the previous and the
        // new row reach notifyItemChanged.
        int currentPosition = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(currentPosition);
        notifyItemChanged(selectedPosition);
      }
    }
  }
}
