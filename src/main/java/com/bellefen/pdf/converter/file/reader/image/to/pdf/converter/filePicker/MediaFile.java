/*
 * Wraps one file path and derives the display name and file URI from it on each call. Only the
 * path is parceled, and equality and hashing use it alone, so a copy read back from a parcel
 * matches the instance that was written.
 */
package com.bellefen.pdf.converter.file.reader.image.to.pdf.converter.filePicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file listed by the picker. Two instances are equal when their paths are, so the selection
 * lists of SelectableAdapter find them.
 */
public class MediaFile implements Parcelable {

    private final String path;

    public MediaFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // For /sdcard/DCIM/a.jpg this gives a.jpg.
        return new File(path).getName();
    }

    public Uri getUri() {
        return Uri.fromFile(new File(path));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaFile && path.equals(((MediaFile) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            // Reads the single string that writeToParcel wrote.
            return new MediaFile(in.readString());
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
