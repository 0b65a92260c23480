/*
 * Callback that receives a loaded bitmap, possibly null, together with the URL it was requested
 * for.
 */
package com.brasalin.wechat;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onImageLoaded(Bitmap bitmap, String url);
}
