package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/** Records the canvas's maximum bitmap size in TextureSizeHelper when first drawn. */
final class MaxTextureSizeView extends View {
	MaxTextureSizeView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextureSizeHelper.maxTextureWidth = canvas.getMaximumBitmapWidth();
		TextureSizeHelper.maxTextureHeight = canvas.getMaximumBitmapHeight();
	}
}
