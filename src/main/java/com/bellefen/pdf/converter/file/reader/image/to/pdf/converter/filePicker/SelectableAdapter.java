/*
 * Base RecyclerView adapter that tracks which MediaFile items are selected and turns taps and long
 * presses into select and deselect steps. Each bound row sends clicks to onItemClick and long
 * clicks to onItemLongClick, and both go through internalCallback. That callback updates the
 * shared selectedItems list and the actionModeActive flag first, then forwards to the optional
 * SelectionListener. A long press starts selection mode, later taps toggle items while that mode
 * is active or multi-select is on, and removing the last item ends it.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Positions passed around this class index this list; selectedItems holds the same MediaFile
     * objects, matched through contains, indexOf and remove.
     */
    public final ArrayList<MediaFile> items;
    /**
     * Kept in selection order; updateSelection never adds an item that is already present.
     */
    public ArrayList<MediaFile> selectedItems = new ArrayList<>();
    /**
     * Set only by internalCallback's start and end methods, even when selectionLocked stops those
     * events from being forwarded.
     */
    public boolean actionModeActive = false;

    public SelectionListener<VH> selectionListener;
    public ItemClickListener itemClickListener;
    public ItemLongClickFilter itemLongClickFilter;

    public boolean selectionEnabled = false;
    public boolean multiSelectEnabled = false;
    public boolean selectionLocked = false;
    /**
     * Any value of zero or below means no limit, because the check in onItemSelected needs
     * maxSelection > 0.
     */
    public int maxSelection = -1; // -1 == unlimited
    /**
     * Number of adapter positions ahead of index 0 of items; adapter positions minus this value
     * give indexes into items.
     */
    public int positionOffset = 0;

    /**
     * Listener for item clicks.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Callbacks for changes of the selection state.
     */
    public interface SelectionListener<VH> {
        void onSelectionStart();
        void onSelectionEnd();
        void onItemSelected(VH holder, int position);
        void onItemDeselected(VH holder, int position);

        /**
         * Callback triggered when an item is not selected because the maximum number of selected items
         * has been reached.
         */
        void onMaxSelectionReached();
    }

    /**
     * Decides whether a long click on an item is consumed.
     */
    public interface ItemLongClickFilter {
        boolean onItemLongClick(View view, int position);
    }

    public SelectableAdapter(ArrayList<MediaFile> items) {
        this.items = items;
    }

    /**
     * Every selection change made by a click or long click passes through here, so the flag and
     * list are always updated before the external listener hears of it.
     */
    public final SelectionListener<VH> internalCallback = new SelectionListener<VH>() {
        @Override
        public void onSelectionStart() {
            actionModeActive = true;
            if (selectionLocked) {
                return;
            }
            if (selectionListener != null) {
                selectionListener.onSelectionStart();
            }
        }

        @Override
        public void onSelectionEnd() {
            actionModeActive = false;
            if (selectionLocked) {
                return;
            }
            if (selectionListener != null) {
                selectionListener.onSelectionEnd();
            }
        }

        @Override
        public void onItemSelected(VH holder, int position) {
            // Locked mode keeps a single selection: the first selected item is removed and its row
            // redrawn before the new one is added, so with maxSelection 1 a tap swaps the item
            // instead of being refused.
            if (selectionLocked && selectedItems.size() > 0) {
                // deselect the current single selected item
                int lastSelectedIndex = items.indexOf(selectedItems.get(0));
                if (lastSelectedIndex >= 0) {
                    selectedItems.remove(items.get(lastSelectedIndex));
                    notifyItemChangedAt(lastSelectedIndex);
                }
            }

            // Example: with maxSelection 3 and three items selected, a fourth tap calls
            // onMaxSelectionReached and the item is not added.
            if (maxSelection > 0 && selectedItems.size() >= maxSelection) {
                // we limit the items that can be selected
                onMaxSelectionReached();
                return;
            }
            updateSelection(holder.itemView, position, true);
            if (selectionListener != null) {
                selectionListener.onItemSelected(holder, position);
            }
        }

        @Override
        public void onItemDeselected(VH holder, int position) {
            updateSelection(holder.itemView, position, false);
            if (selectionListener != null) {
                selectionListener.onItemDeselected(holder, position);
            }
        }

        @Override
        public void onMaxSelectionReached() {
            if (selectionLocked) {
                return;
            }
            if (selectionListener != null) {
                selectionListener.onMaxSelectionReached();
            }
        }
    };

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        // Turning multi-select on also enables selection; turning it off leaves selectionEnabled
        // unchanged.
        this.selectionEnabled = multiSelectEnabled || selectionEnabled;
        this.multiSelectEnabled = multiSelectEnabled;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public ArrayList<MediaFile> getSelectedItems() {
        // Returns the live list, so the caller sees later changes and can alter the adapter's
        // selection.
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final VH viewHolder = holder;
        holder.itemView.setOnClickListener(v -> onItemClick(viewHolder, v));
        // Passing the item's current membership leaves selectedItems unchanged while rebinding the
        // row.
        updateSelection(holder.itemView, position, selectedItems.contains(items.get(position)));
        holder.itemView.setOnLongClickListener(v2 -> onItemLongClick(viewHolder, holder.itemView, v2));
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // RecyclerView's default payload version calls the two-argument onBindViewHolder, so
        // partial updates bind the same way.
        super.onBindViewHolder(holder, position, payloads);
    }

    private void onItemClick(RecyclerView.ViewHolder viewHolder, View v) {
        // Subtracting positionOffset turns the value from getBindingAdapterPosition() into an index into items;
        // notifyItemChangedAt adds it back before notifying.
        int position = viewHolder.getBindingAdapterPosition() - positionOffset;
        // Taps toggle only in selection mode or with multi-select on; otherwise they only reach
        // itemClickListener.
        if (selectionEnabled && (actionModeActive || multiSelectEnabled)) {
            if (selectedItems.contains(items.get(position))) {
                internalCallback.onItemDeselected((VH) viewHolder, position);
                if (selectedItems.isEmpty()) {
                    // if no items are still selected, close action mode
                    internalCallback.onSelectionEnd();
                }
            } else {
                internalCallback.onItemSelected((VH) viewHolder, position);
            }
        }
        if (itemClickListener != null) {
            // Called on every tap, whether or not the selection changed, with the index into items
            // rather than the adapter position.
            itemClickListener.onItemClick(v, position);
        }
    }

    private boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View rootView, View v) {
        int position = viewHolder.getBindingAdapterPosition() - positionOffset;
        if (selectionEnabled) {
            if (!actionModeActive) {
                // cab is not active yet, activate it
                internalCallback.onSelectionStart();
                internalCallback.onItemSelected((VH) viewHolder, position);
            } else if (selectedItems.size() <= 1 && selectedItems.contains(items.get(position))) {
                internalCallback.onSelectionEnd();
                internalCallback.onItemDeselected((VH) viewHolder, position);
            }
        }
        // With no filter set, the long click is reported as consumed.
        return itemLongClickFilter == null || itemLongClickFilter.onItemLongClick(rootView, position);
    }

    public void notifyItemChangedAt(int position) {
        notifyItemChanged(position + positionOffset);
    }

    public boolean isSelected(MediaFile mediaFile) {
        return selectedItems.contains(mediaFile);
    }

    public final void deselectAt(int position) {
        // Removes by index into items without redrawing the row or calling onItemDeselected, and
        // ends selection mode if nothing is left selected.
        if (selectedItems.remove(items.get(position)) && selectedItems.isEmpty()) {
            internalCallback.onSelectionEnd();
        }
    }

    /**
     * Changes only the selectedItems list; itemView is not read here.
     */
    public final void updateSelection(View itemView, int position, boolean selected) {
        if (selected) {
            if (!selectedItems.contains(items.get(position))) {
                selectedItems.add(items.get(position));
            }
        } else {
            selectedItems.remove(items.get(position));
        }
    }

    public void setPositionOffset(int positionOffset) {
        this.positionOffset = positionOffset;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public void setSelectionListener(SelectionListener<VH> selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * @param selectedItems <code>null</code> to clear all selected items
     */
    public void setSelectedItems(ArrayList<MediaFile> selectedItems) {
        if (selectedItems == null) {
            this.selectedItems = new ArrayList<>();
        } else {
            // The given list is kept by reference, not copied.
            this.selectedItems = selectedItems;
        }
    }

    /**
     * If selection is locked, selecting an item deselects the previously selected one, and the start,
     * end and max-selection callbacks are not forwarded to the selection listener.
     */
    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }
}
