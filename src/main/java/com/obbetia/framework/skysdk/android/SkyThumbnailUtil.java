/*
 * Makes video thumbnails at one fixed size. A mini-kind frame is extracted from the file, then
 * stretched to the width and height given at construction, without filtering.
 */
package com.obbetia.framework.skysdk.android;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class SkyThumbnailUtil {
	private int thumbWidth;
	private int thumbHeight;
	public SkyThumbnailUtil(int width, int height) {
		thumbWidth = width;
		thumbHeight = height;
	}
	
	public Bitmap createVideoThumbnail(String filePath) {
		Bitmap tmpThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
		// A null from frame extraction is returned to the caller as is.
		if (tmpThumbnailBitmap == null) {
			return tmpThumbnailBitmap;
		}
		Bitmap thumbnailBitmap = 
			Bitmap.createScaledBitmap(tmpThumbnailBitmap, thumbWidth, thumbHeight, false);
		// createScaledBitmap may return its input when no scaling is needed, so the source is
		// recycled only when a separate bitmap was made.
		if (thumbnailBitmap != tmpThumbnailBitmap) {
			tmpThumbnailBitmap.recycle();
		}
		return thumbnailBitmap;
	}
	
	public Bitmap createAlbumThumbnail(String filePath) {
		return null;
	}	
}
