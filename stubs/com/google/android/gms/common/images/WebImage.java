/*
 * Stand-in for Google Play services' common.images.WebImage: an image address for cast
 * metadata.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {

    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }
}
