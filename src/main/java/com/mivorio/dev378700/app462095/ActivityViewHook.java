/*
 * Contract for an object that attaches to an activity and one of its views, and later releases
 * what it holds.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;

public abstract interface ActivityViewHook
{
	  public abstract void attach(Activity activity, View view);

	  public abstract void release();
}
