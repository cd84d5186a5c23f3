/*
 * Opens a fixed web page in an app that handles ACTION_VIEW when the view is clicked.
 */
package com.mivorio.dev378700.app462095;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the developer's page from the about dialog's logo and banner. */
final class MivorioClickListener implements View.OnClickListener {
	private final Context context;

	MivorioClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		try {
			// If no app can open the link, the exception is swallowed and the click does nothing.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://profiles.example/appdev")));
		} catch (ActivityNotFoundException ignored) {
		}
	}
}
