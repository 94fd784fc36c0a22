// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoController): the video of a native
// ad. No ad ever loads here, so none is ever made.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean hasVideoContent();

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
