/*
 * Shows the settings screen, where the user picks the storage folder, the theme and the app
 * language, opens feedback, and sees a menu list. onViewCreated finds every view, reads the saved
 * values from settings and wires the click and spinner listeners. A folder click checks the write
 * permission, then runs the folder-picker activity through a launcher registered when the fragment
 * is built. handleFolderResult saves the folder the picker returns. The theme dialog saves a mode
 * and a label, and updateColors repaints the text from the saved mode. The views must be bound
 * before updateColors runs, because it writes to all of them.
 */
package app.convert;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MenuAdapter;
import app.adapters.SpinnerAdapter;
import app.interfaces.AdsStateListener;
import app.interfaces.BasePageFragment;
import callbacks.ConversionRequest;
import callbacks.ThemeChangeListener;
import app.listeners.ThemeListener;
import models.LanguageItem;
import app.util.DialogUtils;
import app.util.AppUtils;
import app.util.UiHelper;

import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.R;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.FeedbackActivity;
import com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.activities.MainActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import lib.folderpicker.FolderPicker;

public class SettingsFragment extends PermissionFragment implements ThemeChangeListener, BasePageFragment {
    public AdsStateListener menuHost;
    public ConversionRequest menuState;

    public RecyclerView menuRecycler;
    public MenuAdapter menuAdapter;


    public LinearLayout folderButton;
    public AppCompatTextView storageText;
    public LinearLayout feedbackButton, themeButton;
    public AppCompatTextView settingsText, themeLabelText, typeText, fileLocationTitle, feedbackText;
    public AppCompatImageView nextIcon;
    public ThemeListener themeListener;
    public Spinner languageSpinner;
    public SpinnerAdapter languageAdapter;
    public AppCompatTextView selectedLanguageText;
    public AppCompatImageView languageIcon;
    public AppCompatTextView languageText;


    /**
     * Acts only on RESULT_OK with extras. It appends a slash to the "data" extra, saves that as
     * the storage location, and shows the saved value. Any exception while doing this is
     * swallowed, so the previous location and text stay as they were.
     */
    private void handleFolderResult(ActivityResult activityResult) {

        if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null && data.getExtras() != null) {
                try {
                    String str = data.getExtras().getString("data");
                    settings.setStorageLocation(str + "/");
                    UiHelper.getInstance().showToast(host, R.string.storage_location_modified);
                    storageText.setText(settings.getStorageLocation());
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void onFeedbackClick(View view) {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    /**
     * The picker opens at once only if the permission is already held. Otherwise it opens later
     * from onStoragePermissionChanged, after the request with code 105 is handled.
     */
    private void onFolderClick(View view) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFolderPicker();
        } else
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105);
    }

    private void onThemeClick(View view) {
        showThemeDialog();
    }

    /**
     * Reads the text of the checked radio button and saves it twice: as a mode through
     * themeToSetting and as a label through themeModeLabel. For example, "Dark" saves mode 2 and
     * the label "Night Mode". The activity's ThemeListener is told afterwards so it can react to
     * the new mode.
     */
    private void onThemeSelected(MaterialDialog dialog, DialogAction callback) {
        View view = dialog.getCustomView();
        if (view != null) {
            RadioGroup radioGroup = view.findViewById(R.id.radio_group_themes);
            int checkedId = radioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = view.findViewById(checkedId);
            String theme = radioButton.getText().toString();
            settings.setThemeMode(themeToSetting(theme));
            settings.setThemeLabel(themeModeLabel(theme));
            themeLabelText.setText(settings.getThemeLabel());
            if (themeListener != null) {
                themeListener.onThemeChanged();
            }
        }
    }

    @Override
    public void onStoragePermissionChanged(boolean granted) {
        // After the parent handles the change, this opens the folder picker, which finishes the
        // flow that onFolderClick started.
        super.onStoragePermissionChanged(granted);
        openFolderPicker();
    }

    @Override
    public void onThemeChanged() {
        updateColors();
    }

    /**
     * Only MODE_NIGHT_YES gives white text. Any other saved mode, including 0 or 1, gives black.
     * Both adapters are refreshed so their rows are redrawn.
     */
    public final void updateColors() {
        themeLabelText.setText(settings.getThemeLabel());

        if (settings.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            int textColor = ContextCompat.getColor(host, R.color.WhiteColor);
            themeLabelText.setTextColor(textColor);
            typeText.setTextColor(textColor);
            fileLocationTitle.setTextColor(textColor);
            storageText.setTextColor(textColor);
            feedbackText.setTextColor(textColor);
            nextIcon.setColorFilter(textColor);
            settingsText.setTextColor(textColor);
            languageText.setTextColor(textColor);
            selectedLanguageText.setTextColor(textColor);
        } else {
            int textColor = ContextCompat.getColor(host, R.color.BlackColor);
            themeLabelText.setTextColor(textColor);
            typeText.setTextColor(textColor);
            fileLocationTitle.setTextColor(textColor);
            storageText.setTextColor(textColor);
            feedbackText.setTextColor(textColor);
            nextIcon.setColorFilter(textColor);
            settingsText.setTextColor(textColor);
            languageText.setTextColor(textColor);
            selectedLanguageText.setTextColor(textColor);
        }
        if (menuAdapter != null) { // Check for null before calling methods
            menuAdapter.notifyDataSetChanged();
        }
        if (languageAdapter != null) { // Check for null before calling methods
            languageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a radio button text into the label that is stored and shown. "Dark" becomes "Night
     * Mode", "System Default" stays as it is, and any other text, such as "Light", becomes "Day
     * Mode".
     */
    public final String themeModeLabel(String settingTheme) {
        String theme = "Day Mode";
        switch (settingTheme) {
            case "Dark":
                theme = "Night Mode";
                break;
            case "System Default":
                theme = "System Default";
                break;
        }
        return theme;
    }

    /**
     * Turns a radio button text into a mode number: "Light" is 1 and "Dark" is 2. These values
     * line up with the MODE_NIGHT_YES check in updateColors. "System Default" is replaced by the
     * value AppUtils.getSystemThemeMode returns, and any other text gives 0.
     */
    public final int themeToSetting(String theme) {
        int idx = 0;
        switch (theme) {
            case "Light":
                idx = 1;
                break;
            case "Dark":
                idx = 2;
                break;
            case "System Default":
                idx = AppUtils.getSystemThemeMode(host);
                break;
        }
        return idx;
    }

    /**
     * Turns a stored label into the child position of the radio button to pre-check. "Day Mode" is
     * child 1 and "Night Mode" is child 2. "System Default", or any other label, selects child 0.
     */
    public final int settingToThemeIndex(String theme) {
        int idx = 0;
        switch (theme) {
            case "Day Mode":
                idx = 1;
                break;
            case "Night Mode":
                idx = 2;
                break;
        }
        return idx;
    }

    /**
     * Created in a field initializer so the launcher is registered while the fragment is being
     * constructed, as registerForActivityResult requires, before it can be launched from a click.
     */
    public final ActivityResultLauncher<Intent> folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleFolderResult);

    /**
     * Passes the current storage location as the "location" extra so the picker can start there.
     * The result comes back through handleFolderResult.
     */
    public final void openFolderPicker() {
        Intent intent = new Intent(host, FolderPicker.class);
        intent.putExtra("location", settings.getStorageLocation());
        folderPickerLauncher.launch(intent);
    }

    public final void showLanguage(LanguageItem languageItem) {
        selectedLanguageText.setText(languageItem.name);
        languageIcon.setImageResource(languageItem.icon);
    }

    /**
     * Builds the dialog first so its custom view exists, then pre-checks the button for the saved
     * label before showing it. For example, the label "Night Mode" checks child 2. The theme_black
     * button is made visible only when the device runs Android Q exactly.
     */
    public final void showThemeDialog() {
        final MaterialDialog dialog =
                DialogUtils.getInstance().newDialog(host, R.string.theme_edit)
                        .customView(R.layout.dialog_theme_default, true)
                        .onPositive((d, action) -> onThemeSelected(d, action))
                        .build();

        final RadioGroup radioGroup = dialog.getCustomView().findViewById(R.id.radio_group_themes);
        final RadioButton radioButtonBlack = dialog.getCustomView().findViewById(R.id.theme_black);

        RadioButton toCheck = (RadioButton) radioGroup.getChildAt(settingToThemeIndex(settings.getThemeLabel()));
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
            radioButtonBlack.setVisibility(View.VISIBLE);
        toCheck.setChecked(true);
        dialog.show();
    }

    /**
     * A new MenuAdapter is created each time, which refreshMenu relies on to rebuild the list.
     * menuHost must be set before this runs.
     */
    public final void setupMenu() {
        menuAdapter = new MenuAdapter(host, menuHost);
        menuRecycler.setAdapter(menuAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the listener that onViewCreated added, so menuState stops calling back into
        // a detached fragment.
        menuState.removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is cast to AdsStateListener here and to ThemeListener below, so an
        // activity that does not implement both fails with ClassCastException.
        menuHost = (AdsStateListener) getActivity();
        menuRecycler = view.findViewById(R.id.recycler_menu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        menuRecycler.setLayoutManager(layoutManager);
        // Called only after menuHost and menuRecycler are assigned, because setupMenu needs both.
        setupMenu();
        folderButton = view.findViewById(R.id.btn_folder_pic);
        storageText = view.findViewById(R.id.tv_storage);
        settingsText = view.findViewById(R.id.tv_settings);
        feedbackButton = view.findViewById(R.id.ll_feedback);
        themeLabelText = view.findViewById(R.id.tv_title);
        typeText = view.findViewById(R.id.tv_type);
        fileLocationTitle = view.findViewById(R.id.tv_filelocation_title);
        feedbackText = view.findViewById(R.id.tv_feedback);
        nextIcon = view.findViewById(R.id.img_next);
        themeButton = view.findViewById(R.id.ll_set_theme);
        languageSpinner = view.findViewById(R.id.spinner_lang);
        languageText = view.findViewById(R.id.tv_language);
        selectedLanguageText = view.findViewById(R.id.tv_select_lang);
        languageIcon = view.findViewById(R.id.icon_language);
        themeListener = (ThemeListener) getActivity();
        // The saved language index is used directly as a position in AppUtils.languages, both here
        // and for the spinner selection below.
        showLanguage(AppUtils.languages.get(settings.getLanguageIndex()));
        feedbackButton.setOnClickListener(this::onFeedbackClick);
        languageAdapter = new SpinnerAdapter(host);
        languageSpinner.setAdapter(languageAdapter);
        // The selection is set before the listener is attached. The first selection event then
        // reports the saved index, which the check in onItemSelected ignores.
        languageSpinner.setSelection(settings.getLanguageIndex());
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This runs only when the user picks a language different from the saved one. For
                // example, with saved index 2, picking 0 stores entry 0's code and index 0, then
                // restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Re-reporting index 2 does
                // nothing, which avoids a restart loop.
                if (settings.getLanguageIndex() != i) {
                    settings.setLanguageCode(AppUtils.languages.get(i).code);
                    settings.setLanguageIndex(i);
                    startActivity(new Intent(host, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        storageText.setText(settings.getStorageLocation());
        folderButton.setOnClickListener(this::onFolderClick);
        themeButton.setOnClickListener(this::onThemeClick);
        // menuState is set only when arguments exist; onDetach calls removeListener on it without
        // a null check, so the argument "a" must be supplied.
        Bundle args = getArguments();
        if (args != null) {
            menuState = args.getParcelable("a");
            menuState.addListener(this);
        }
        // Runs last because it writes to every text view found above.
        updateColors();
    }

    @Override
    public void refreshMenu() {
        // Rebuilds the menu with a new adapter instead of refreshing the existing one.
        setupMenu();
    }
}
