/*
 * Stand-in for MaterialDialogs 0.9 (com.afollestad.material-dialogs:core), which isn't served:
 * the builder calls this app makes (title, content, buttons, custom view, text input, checkbox
 * prompt), over AppCompat's AlertDialog. A button click closes the dialog.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * This stub extends AppCompat's AlertDialog, so AlertDialog methods such as setButton can be
 * called on it; the library's MaterialDialog extends Dialog through its own base class instead.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private View customView;
    private EditText inputEditText;
    private CheckBox promptCheckBox;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = getContext();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != 0) {
            setTitle(builder.title);
        }
        if (builder.content != 0) {
            setMessage(context.getString(builder.content));
        }
        if (builder.customViewRes != 0) {
            customView = LayoutInflater.from(context).inflate(builder.customViewRes, panel, false);
            panel.addView(customView);
        }
        int positiveText = builder.positiveText;
        if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setHint(builder.inputHint);
            inputEditText.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                inputEditText.setInputType(builder.inputType);
            }
            panel.addView(inputEditText);
            if (positiveText == 0) {
                positiveText = android.R.string.ok;
            }
        }
        if (builder.promptText != null) {
            promptCheckBox = new CheckBox(context);
            promptCheckBox.setText(builder.promptText);
            promptCheckBox.setChecked(builder.promptChecked);
            promptCheckBox.setOnCheckedChangeListener(builder.promptListener);
            panel.addView(promptCheckBox);
        }
        setView(panel);
        if (positiveText != 0) {
            setButton(BUTTON_POSITIVE, context.getString(positiveText), (d, w) -> {
                if (builder.inputCallback != null) {
                    builder.inputCallback.onInput(this, inputEditText.getText());
                }
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(this, DialogAction.POSITIVE);
                }
            });
        }
        if (builder.negativeText != 0) {
            setButton(BUTTON_NEGATIVE, context.getString(builder.negativeText), (d, w) -> {
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(this, DialogAction.NEGATIVE);
                }
            });
        }
    }

    public View getCustomView() {
        return customView;
    }

    public boolean isPromptCheckBoxChecked() {
        return promptCheckBox != null && promptCheckBox.isChecked();
    }

    public static class Builder {
        private final Context context;
        private int title;
        private int content;
        private int positiveText;
        private int negativeText;
        private int customViewRes;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private int inputType = -1;
        private InputCallback inputCallback;
        private CharSequence promptText;
        private boolean promptChecked;
        private CompoundButton.OnCheckedChangeListener promptListener;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        public Builder content(int contentRes) {
            content = contentRes;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = textRes;
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = textRes;
            return this;
        }

        /**
         * The stub ignores wrapInScrollView and always adds the inflated view without a
         * ScrollView; the library wraps the custom view in a ScrollView when this flag is true.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customViewRes = layoutRes;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        public Builder checkBoxPrompt(CharSequence prompt, boolean initiallyChecked,
                                      CompoundButton.OnCheckedChangeListener listener) {
            promptText = prompt;
            promptChecked = initiallyChecked;
            promptListener = listener;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
