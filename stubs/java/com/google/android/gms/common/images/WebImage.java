package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for the Play services image reference: an image by its URL.
 */
public final class WebImage {
    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
