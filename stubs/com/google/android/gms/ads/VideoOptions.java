// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions and its Builder).
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        /** No video ever plays here, so the option has no effect. */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
