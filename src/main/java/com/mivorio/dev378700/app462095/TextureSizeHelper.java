package com.mivorio.dev378700.app462095;

import android.graphics.BitmapFactory;

final class TextureSizeHelper {
	static int maxTextureWidth;
	static int maxTextureHeight;

	/** The power-of-two sample size that makes the decoded image fit reqWidth x reqHeight. */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: 1000x600 into 300x300 gives 4, because 1000/2 = 500 is still too wide, while
		// 1000/4 = 250 and 600/4 = 150 both fit.
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
