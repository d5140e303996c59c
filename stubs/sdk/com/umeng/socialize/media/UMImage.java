// Stand-in for the Umeng social share SDK (com.umeng.socialize), used because that SDK is not
// served by any registry here. An image to share: a drawable resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }
}
