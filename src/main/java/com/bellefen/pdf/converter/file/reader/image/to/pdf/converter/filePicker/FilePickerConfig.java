/*
 * Carries the picker's settings from the caller to MyFilePickerActitiy inside an Intent. The
 * builder fills one instance field by field, and build hands back that same instance. Parcelable
 * then writes and reads it: the booleans travel as one array, followed by maxSelection, the
 * suffixes and the preselected files. The reading constructor must take them back in exactly that
 * order.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * What MyFilePickerActitiy lists and how many files may be chosen; sent as the extra "CONFIGS".
 */
public class FilePickerConfig implements Parcelable {

    public boolean checkPermission, showImages, showVideos, showAudios, showFiles, imageCapture;
    public boolean singleChoiceMode, skipZeroSizeFiles;
    /**
     * Both start true. Of the two, only ignoreHidden has a builder setter (setShowHidden), so
     * ignoreNoMedia stays true unless the field is set directly.
     */
    public boolean ignoreHidden = true, ignoreNoMedia = true;
    /**
     * -1 is what the picker gets when setMaxSelection is never called; the activity passes the
     * value to its adapter and shows it in the limit toast.
     */
    public int maxSelection = -1;
    public String[] suffixes;
    public ArrayList<MediaFile> selectedMedia;
    // Read by IgnoredPathChecker; no caller sets ignored paths, so it stays null.
    public Iterable<Matcher> ignorePathMatchers;

    public FilePickerConfig() {
    }

    protected FilePickerConfig(Parcel in) {
        // Index order here must mirror the array built in writeToParcel; a new flag has to go in
        // at the same position on both sides, or every later flag shifts. ignorePathMatchers is
        // not written to the parcel, so an instance read here always has it null.
        boolean[] flags = in.createBooleanArray();
        checkPermission = flags[0];
        showImages = flags[1];
        showVideos = flags[2];
        showAudios = flags[3];
        showFiles = flags[4];
        imageCapture = flags[5];
        singleChoiceMode = flags[6];
        skipZeroSizeFiles = flags[7];
        ignoreHidden = flags[8];
        ignoreNoMedia = flags[9];
        maxSelection = in.readInt();
        suffixes = in.createStringArray();
        selectedMedia = in.createTypedArrayList(MediaFile.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten flags, in the order the constructor reads them back.
        dest.writeBooleanArray(new boolean[]{checkPermission, showImages, showVideos, showAudios,
                showFiles, imageCapture, singleChoiceMode, skipZeroSizeFiles, ignoreHidden,
                ignoreNoMedia});
        dest.writeInt(maxSelection);
        dest.writeStringArray(suffixes);
        dest.writeTypedList(selectedMedia);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilePickerConfig> CREATOR = new Creator<FilePickerConfig>() {
        @Override
        public FilePickerConfig createFromParcel(Parcel in) {
            return new FilePickerConfig(in);
        }

        @Override
        public FilePickerConfig[] newArray(int size) {
            return new FilePickerConfig[size];
        }
    };

    public static class FilePickerConfigBuilder {

        /**
         * The builder owns one config and mutates it in place; build returns that same object, so
         * setters called after build still change it.
         */
        private final FilePickerConfig config = new FilePickerConfig();

        public FilePickerConfigBuilder setCheckPermission(boolean checkPermission) {
            config.checkPermission = checkPermission;
            return this;
        }

        public FilePickerConfigBuilder setShowImages(boolean showImages) {
            config.showImages = showImages;
            return this;
        }

        public FilePickerConfigBuilder setShowVideos(boolean showVideos) {
            config.showVideos = showVideos;
            return this;
        }

        public FilePickerConfigBuilder setShowAudios(boolean showAudios) {
            config.showAudios = showAudios;
            return this;
        }

        /**
         * Lists files of any kind (narrowed by the suffixes), not only images, videos or audio.
         */
        public FilePickerConfigBuilder setShowFiles(boolean showFiles) {
            config.showFiles = showFiles;
            return this;
        }

        public FilePickerConfigBuilder enableImageCapture(boolean imageCapture) {
            config.imageCapture = imageCapture;
            return this;
        }

        public FilePickerConfigBuilder setMaxSelection(int maxSelection) {
            config.maxSelection = maxSelection;
            return this;
        }

        /**
         * Only files with one of these extensions (without the dot) are listed.
         */
        public FilePickerConfigBuilder setSuffixes(String... suffixes) {
            // Calling setSuffixes() with no arguments stores an empty array, which isListed treats
            // like null: no extension filter. The picker lowercases extensions before comparing,
            // so entries must be lowercase to match; for example "PDF" never matches report.pdf.
            config.suffixes = suffixes;
            return this;
        }

        public FilePickerConfigBuilder setSkipZeroSizeFiles(boolean skipZeroSizeFiles) {
            config.skipZeroSizeFiles = skipZeroSizeFiles;
            return this;
        }

        /**
         * A new choice replaces the earlier one.
         */
        public FilePickerConfigBuilder setSingleChoiceMode(boolean singleChoiceMode) {
            config.singleChoiceMode = singleChoiceMode;
            return this;
        }

        public FilePickerConfigBuilder setShowHidden(boolean showHidden) {
            // Stored inverted: setShowHidden(true) sets ignoreHidden to false.
            config.ignoreHidden = !showHidden;
            return this;
        }

        /**
         * These files start out chosen.
         */
        public FilePickerConfigBuilder setSelectedMedia(ArrayList<MediaFile> selectedMedia) {
            config.selectedMedia = selectedMedia;
            return this;
        }

        public FilePickerConfig build() {
            return config;
        }
    }
}
