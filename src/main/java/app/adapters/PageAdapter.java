/*
 * Displays a document's pages as a scrolling list of images, one row per page index. Each bind
 * asks the PageRenderer for the bitmap of that index on the calling thread and places it in the
 * row's image view.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import app.pdf.callback.PageRenderer;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {

    private final Context context;
    private final PageRenderer renderer;
    /**
     * Fixed at construction; positions 0 to pageCount - 1 are the indices passed to renderPage.
     */
    private final int pageCount;

    public PageAdapter(Context context, PageRenderer renderer, int pageCount) {
        this.context = context;
        this.renderer = renderer;
        this.pageCount = pageCount;
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        try {
            // Rendering happens inside binding, so the time renderPage takes adds to the time
            // needed to bind that row.
            Bitmap bitmap = renderer.renderPage(position);
            holder.imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // pages that fail to render stay empty
            holder.imageView.setImageBitmap(null);
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.each_page, parent, false);
        return new PageViewHolder(view);
    }



    @Override
    public int getItemCount() {
        return pageCount;
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView imageView;

        public PageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
