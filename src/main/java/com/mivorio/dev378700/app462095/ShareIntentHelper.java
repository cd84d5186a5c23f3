/*
 * Builds an ACTION_SEND intent of type text/plain whose subject is the app_name string and whose
 * text is share_app_text filled in with that name and the package name.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.Intent;

final class ShareIntentHelper {
	/** Plain-text share of the app name and its store link. */
	static Intent createShareIntent(Context context) {
		String appName = context.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, appName, context.getPackageName()));
		return intent;
	}
}
