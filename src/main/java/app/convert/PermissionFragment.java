/*
 * Base fragment that supplies the host activity, app settings and locale-wrapped attachment, and
 * handles runtime permission requests. requestPermission shows a rationale dialog or the system
 * prompt. onRequestPermissionsResult sends a denial to a dialog that leads to app settings, and
 * sends a grant to an empty hook chosen by request code: 105 and 107 to
 * onStoragePermissionChanged, and 106 to onPermissionGranted. Subclasses override those hooks.
 */
package app.convert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;

import x9.BaseActivity;

import locale.LocaleHelper;

import settings.AppSettings;

public abstract class PermissionFragment extends Fragment {

    /**
     * Assigned in onViewCreated, so it is null before the view exists.
     */
    public AppSettings settings;
    public BaseActivity host;

    /**
     * With openSettings false, asks for the permission again under the same request code. With
     * true, opens this app's details page in system settings, and only if some activity can handle
     * that intent.
     */
    private void onPermissionDialogAction(@NonNull AlertDialog dialog,
                                          boolean openSettings,
                                          String permission,
                                          int requestCode,
                                          View view) {
        dialog.dismiss();
        if (!openSettings) {
            requestPermissions(new String[]{permission}, requestCode);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts(
                "package",
                host.getPackageName(),
                null
        );
        intent.setData(uri);
        // Required because the settings screen is started as a separate task from the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(host.getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    /**
     * Empty hook for request code 106. Subclasses override it.
     */
    public void onPermissionGranted() {
    }

    /**
     * Empty hook for request codes 105 and 107, which pass false and true.
     */
    public void onStoragePermissionChanged(boolean enabled) {
    }

    /**
     * If the system says a rationale should be shown, the dialog comes first and its button, now
     * labelled "open", asks again. Otherwise the system prompt appears directly.
     */
    public void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.host, permission)) {
            showPermissionDeniedDialog(false, permission, requestCode);
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this.host, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The context is wrapped by LocaleHelper before it reaches the fragment.
        super.onAttach(LocaleHelper.wrap(context));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permission,
                                           @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        // An empty result array or a first result other than 0 (PERMISSION_GRANTED) counts as a
        // denial. It opens the settings dialog, where the empty permission string is never used.
        // Only the first result is checked.
        if (!(grantResult.length > 0) || grantResult[0] != 0) {
            showPermissionDeniedDialog(true, "", requestCode);
        } else if (requestCode == 105) {
            onStoragePermissionChanged(false);
        } else if (requestCode == 107) {
            onStoragePermissionChanged(true);
        } else if (requestCode == 106) {
            onPermissionGranted();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws if the fragment is not attached to a BaseActivity.
        this.host = (BaseActivity) requireActivity();
        settings = AppSettings.getInstance(host);
    }

    /**
     * The view argument is not used. The signature only fits the cancel button's click lambda.
     */
    public static void dismissDialog(@NonNull AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    // openSettings: the positive button opens the app's system settings instead of asking again
    private void showPermissionDeniedDialog(
            boolean openSettings,
            String permission,
            int requestCode) {
        // Any failure while inflating or showing the dialog is caught, and no dialog appears.
        try {
            LayoutInflater inflater = LayoutInflater.from(this.host);
            View permissionDialogView = inflater.inflate(R.layout.permission_denied_dialog, null);

            Button buttonOpenSettings = permissionDialogView.findViewById(R.id.btnYes);
            Button buttonCancel = permissionDialogView.findViewById(R.id.btnNo);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.host, R.style.MaterialDialogSheet);
            builder.setView(permissionDialogView);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();

            // The label is changed after show(), and the change still appears. Otherwise the
            // button keeps the label from the layout.
            if (!openSettings) {
                buttonOpenSettings.setText(R.string.open);
            }

            buttonOpenSettings.setOnClickListener(view -> onPermissionDialogAction(
                    dialog,
                    openSettings,
                    permission,
                    requestCode,
                    view
            ));
            buttonCancel.setOnClickListener((view) -> {
                dismissDialog(dialog, view);
            });
        } catch (Exception ignored) {
        }
    }
}
