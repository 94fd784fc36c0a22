/*
 * Shows a list of conversion-history entries, each row giving the file name, its category and an
 * icon chosen from the entry's numeric type code. Tapping a row opens a popup menu whose choices
 * open, share, delete or describe the file. Opening goes through PathUtils, the PDF viewer
 * activity, or a password dialog first, depending on the type code. Deletion asks for
 * confirmation, removes the file on disk, then tells the HistoryViewModel to drop the entry by id.
 * The adapter reads the list it is given directly and never changes it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.PDFViewerActivity;

import app.convert.HistoryFragment;
import app.util.AppUtils;
import app.util.PasswordManager;
import app.util.PathUtils;
import app.util.UiHelper;

import history.HistoryViewModel;
import model.HistoryItem;
import settings.AppSettings;

import java.io.File;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built from the activity in the constructor; used for existence checks, opening and sharing
     * by path.
     */
    private final PathUtils fileActions;
    private final PasswordManager passwordManager;

    private final Activity activity;
    private final Fragment fragment;
    private final List<HistoryItem> items;
    /**
     * Receives deletions by history id; MonthHistoryAdapter hands the same view-model instance to
     * the adapter of every month group.
     */
    private final HistoryViewModel listener;
    /**
     * Read on every bind, so text color follows the theme mode in effect at that moment.
     */
    private final AppSettings theme;

    public HistoryAdapter(
            Fragment fragment,
            Activity activity,
            List<HistoryItem> items,
            HistoryViewModel listener
    ) {
        this.fragment = fragment;
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.fileActions = new PathUtils(activity);
        this.theme = AppSettings.getInstance(activity);
        this.passwordManager = new PasswordManager(activity);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.recycler_item_history_dup, parent, false);

        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        HistoryItem item = items.get(position);

        viewHolder.bind(item);

        // Both branches set the color, so a recycled holder never keeps the color from its
        // previous row.
        if (theme.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            viewHolder.titleView.setTextColor(Color.WHITE);
            viewHolder.typeView.setTextColor(Color.WHITE);
        } else {
            viewHolder.titleView.setTextColor(Color.BLACK);
            viewHolder.typeView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Type codes 19 through 24 count as archives; for them the popup hides the open entry, and
     * getIconForType gives the same range the zip icon.
     */
    public boolean isArchiveType(int type) {
        return type == 19 ||
                type == 20 ||
                type == 21 ||
                type == 22 ||
                type == 23 ||
                type == 24;
    }

    // 1: opened through PathUtils, 2: opened in the PDF viewer
    private int computeAction(int type) {
        // For example, type 14 returns 1 and PathUtils opens the file, while type 8 or type 5
        // returns 2.
        if (type == 13 ||
                type == 14 ||
                type == 15 ||
                type == 16 ||
                type == 17 ||
                type == 18) {

            return 1;
        }

        return 2;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView titleView;
        public AppCompatTextView typeView;
        public AppCompatImageView menuIcon;
        public AppCompatImageView historyIcon;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            typeView = itemView.findViewById(R.id.tv_type);
            menuIcon = itemView.findViewById(R.id.icon_menu);
            historyIcon = itemView.findViewById(R.id.icon_history);

            // The listener is set on the whole row, though the popup is anchored to the menu icon;
            // the position is read at tap time, so a recycled holder acts on the item it currently
            // shows.
            itemView.setOnClickListener(this::showPopupMenu);
        }

        public void bind(HistoryItem file) {
            titleView.setText(file.filename);
            typeView.setText(file.category);
            historyIcon.setImageResource(getIconForType(file.catType));
        }

        private void showPopupMenu(View view) {
            // A row tapped while the list is changing has no position yet.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The item is looked up when the menu opens and captured by the click lambda, so the
            // chosen action applies to that item even if the list shifts while the menu is open.
            HistoryItem item = items.get(getBindingAdapterPosition());
            PopupMenu popup = new PopupMenu(activity, menuIcon);
            popup.inflate(R.menu.navigation_drawer_menu_items);

            if (isArchiveType(item.catType)) {
                popup.getMenu().findItem(R.id.navigation_drawer_open).setVisible(false);
            }

            popup.setOnMenuItemClickListener(menuItem ->
                    onMenuItemSelected(item, menuItem)
            );

            // Forcing icons in a PopupMenu is available only from API 29, so older devices show
            // the menu as text only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popup.setForceShowIcon(true);
            }

            popup.show();
        }

        private boolean onMenuItemSelected(HistoryItem file, MenuItem menuItem) {
            int id = menuItem.getItemId();

            // Any exception from these actions, including a failed cast of the fragment to
            // HistoryFragment, becomes a generic error toast.
            try {
                if (id == R.id.navigation_drawer_open) {

                    // Existence is checked before choosing how to open; a missing file only shows
                    // a path-not-found toast.
                    if (fileActions.fileExists(file.filepath)) {
                        if (computeAction(file.catType) == 1) {
                            fileActions.openFile(file.filepath);
                        } else {
                            // type 8 asks for the password first
                            if (file.catType == 8) {
                                showPasswordDialog(file);
                            } else {
                                // Other types with action 2 go straight to the viewer, with the
                                // path and display name as extras.
                                Intent viewer = new Intent(activity, PDFViewerActivity.class);
                                viewer.putExtra("path", file.filepath);
                                viewer.putExtra("filename", file.filename);
                                activity.startActivity(viewer);
                            }
                        }
                    } else {
                        UiHelper.getInstance().showToast(activity, R.string.error_path_not_found);
                    }

                } else if (id == R.id.navigation_drawer_share) {
                    fileActions.shareFile(file.filepath);

                } else if (id == R.id.navigation_drawer_delete) {
                    showDeleteConfirm(activity, file);

                } else if (id == R.id.navigation_drawer_file_info) {
                    ((HistoryFragment) fragment).bindDetails(
                            file.filename,
                            file.category,
                            file.filepath,
                            file.datetime,
                            getIconForType(file.catType)
                    );
                }
            } catch (Exception e) {
                UiHelper.getInstance().showToast(activity, R.string.error_occur);
            }

            // A failing action closes the menu with an error message.
            return false;
        }
    }

    /**
     * Only the yes button deletes; the no button cancels through cancelDialog and leaves the file
     * and entry untouched.
     */
    public void showDeleteConfirm(Context context, HistoryItem file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.delate_dialogue));

        builder.setPositiveButton(
                context.getString(R.string.yes),
                (d, w) -> deleteFile(file, context, d, w)
        );

        builder.setNegativeButton(
                context.getString(R.string.no),
                HistoryAdapter::cancelDialog
        );

        builder.show();
    }

    /**
     * The file is deleted from storage and its path handed to AppUtils.scanFile before the history
     * entry is removed through the view model by its id.
     */
    private void deleteFile(HistoryItem file, Context context, DialogInterface d, int w) {
        new File(file.filepath).delete();
        AppUtils.scanFile(context, file.filepath);
        listener.deleteHistoryItem(file.id);
    }

    /**
     * Static so it can serve as a method reference for the negative button; the button index w is
     * ignored.
     */
    public static void cancelDialog(DialogInterface d, int w) {
        d.cancel();
    }

    /**
     * The view is inflated without a parent because the AlertDialog supplies its own container;
     * exceptions while building the dialog are only printed.
     */
    private void showPasswordDialog(HistoryItem file) {
        try {
            View dialogView = LayoutInflater.from(activity)
                    .inflate(R.layout.pass_dialog, null);

            Button unlockBtn = dialogView.findViewById(R.id.btnYes);
            EditText passwordInput = dialogView.findViewById(R.id.enterPass);

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity, R.style.MaterialDialogSheet);

            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            dialog.show();

            // The listener is attached after show(), so the dialog already exists for
            // checkPassword to dismiss.
            unlockBtn.setOnClickListener(v -> checkPassword(file, passwordInput, dialog, v));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes close the dialog; only a successful removePassword refreshes the whole list so
     * rows redraw from the current data.
     */
    private void checkPassword(HistoryItem file, EditText input, AlertDialog dialog, View v) {
        if (passwordManager.removePassword(file.filepath, input.getText().toString(), activity)) {
            notifyDataSetChanged();
            dialog.dismiss();
            UiHelper.getInstance().showToast(activity, R.string.file_unlock_now);
        } else {
            UiHelper.getInstance().showToast(activity, R.string.master_password_changed);
            dialog.dismiss();
        }
    }

    /**
     * Codes not listed, such as 5, 14 or 15, fall to the default png icon; 18 alone gets the webp
     * icon, while 13, 16 and 17 get the jpg icon.
     */
    public int getIconForType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return R.drawable.icon_history_pdf;

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return R.drawable.icon_hist_zip;

            case 13:
            case 16:
            case 17:
                return R.drawable.icon_hist_jpg;

            case 18:
                return R.drawable.icon_webp;

            default:
                return R.drawable.icon_hist_png;
        }
    }
}
