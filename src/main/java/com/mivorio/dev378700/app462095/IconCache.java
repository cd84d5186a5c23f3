/*
 * Holds the activity icon TypedArray through a weak reference, together with a weak context
 * reference, a task list and a loader. reloadIcons always recycles the current array before
 * obtaining a new one, so at most one obtained array is referenced at a time.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/* 
 * IconCache: Manages the typed array of activity icons
 */
public final class IconCache {
	/**
	 * Keeps the array resource id so reloadIcons can obtain the same array from new Resources.
	 */
	private int iconArrayId = 0;
	final DrawableCache owner;
	final ArrayList<DrawableTask> items;
	final Handler handler = new Handler();
	final DrawableLoaderTask loader = new DrawableLoaderTask(this, (byte) 0);
	WeakReference<Context> contextRef = null;
	WeakReference<TypedArray> iconArrayRef = null;
	Thread thread = new Thread(loader);
	
	IconCache(DrawableCache owner, Context context) {
		this.owner = owner;
		items = new ArrayList<DrawableTask>();
		iconArrayId = R.array.activity_000_icons;
		contextRef = new WeakReference<Context>(context);
		final Resources resources = context.getResources();
		if (resources != null) {
			// The array is obtained only when getResources() is non-null; otherwise iconArrayRef
			// stays null until reloadIcons.
			iconArrayRef = new WeakReference<TypedArray>(resources.obtainTypedArray(R.array.activity_000_icons));
		}
	}
	
	public final void recycleIcons() {
		if (iconArrayRef != null) {
			final TypedArray iconArray = (TypedArray) iconArrayRef.get();
			if (iconArray != null) {
				iconArray.recycle();
			}
			// Nulling the reference makes a second recycleIcons call a no-op and stops a recycled
			// array from being reached again.
			iconArrayRef = null;
		}
	}
	
	public final void reloadIcons(Resources resources) {
		recycleIcons(); 
		if (resources != null) {
			// A null Resources leaves iconArrayRef null after the recycle above.
			iconArrayRef = new WeakReference<TypedArray>(resources.obtainTypedArray(iconArrayId));
		}		
	}
}
