/*
 * Shows images in order as numbered rows with move-up, move-down and remove buttons. Button taps
 * report only the row position to the RearrangeListener. The caller changes its own list and then
 * hands it back through setBitmaps, which redraws all rows. The first row hides its up button and
 * the last row its down button.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import java.util.ArrayList;

public class RearrangeAdapter extends RecyclerView.Adapter<RearrangeAdapter.RearrangeViewHolder> {

    /**
     * Each callback receives the holder's adapter position read at the moment of the click.
     */
    public interface RearrangeListener {
        void onMoveUp(int position);
        void onMoveDown(int position);
        void onRemove(int position);
    }

    /**
     * Must be non-null, because getItemCount reads its size without a check.
     */
    private ArrayList<Bitmap> bitmaps;
    private final RearrangeListener callback;
    private final Context context;

    public RearrangeAdapter(
            RearrangeListener callback,
            ArrayList<Bitmap> bitmaps,
            Context context
    ) {
        this.callback = callback;
        this.bitmaps = bitmaps;
        this.context = context;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RearrangeViewHolder holder, int position) {

        // With three images, position 0 hides up, position 2 hides down and position 1 shows both;
        // a single image hides both buttons.
        if (position == 0) {
            holder.upButton.setVisibility(View.GONE);
        } else {
            holder.upButton.setVisibility(View.VISIBLE);
        }

        // Depends on the current count, so rows next to a change need rebinding when the list
        // length changes, which the full refresh in setBitmaps provides.
        if (position == getItemCount() - 1) {
            holder.downButton.setVisibility(View.GONE);
        } else {
            holder.downButton.setVisibility(View.VISIBLE);
        }

        holder.imageView.setImageBitmap(bitmaps.get(position));
        // Page numbers are one-based, so position 0 is labeled 1.
        holder.pageNumberView.setText(String.valueOf(position + 1));
    }

    @Override
    public RearrangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rearrange_images, parent, false);
        return new RearrangeViewHolder(view);
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public class RearrangeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageButton removeButton;
        public ImageButton upButton;
        public ImageButton downButton;
        public AppCompatImageView imageView;
        public AppCompatTextView pageNumberView;

        public RearrangeViewHolder(View itemView) {
            super(itemView);

            downButton = itemView.findViewById(R.id.buttonDown);
            upButton = itemView.findViewById(R.id.buttonUp);
            removeButton = itemView.findViewById(R.id.removeImage);
            imageView = itemView.findViewById(R.id.image);
            pageNumberView = itemView.findViewById(R.id.pageNumber);

            downButton.setOnClickListener(this);
            upButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // One listener serves all three buttons, told apart by view id.
            int id = v.getId();
            if (id == R.id.buttonUp) {
                callback.onMoveUp(getBindingAdapterPosition());
            } else if (id == R.id.buttonDown) {
                callback.onMoveDown(getBindingAdapterPosition());
            } else if (id == R.id.removeImage) {
                callback.onRemove(getBindingAdapterPosition());
            }
        }
    }
}
