package com.mivorio.dev378700.app462095;

import android.content.Context;

/** Looks up app drawables by name; 0 when there is none. */
final class ThemeHelper {
	int getResourceId(Context context, String name) {
		// getIdentifier returns 0 when no drawable has this name, so callers must check for 0.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
