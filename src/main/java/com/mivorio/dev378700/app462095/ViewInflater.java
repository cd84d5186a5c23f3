package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for swapping a view in place with a newly inflated layout.
 */
public final class ViewInflater {

	/**
	 * Returns null when the source, the inflater or the parent is missing, and the source then
	 * stays where it was.
	 */
	public static View replaceView(View source, int layoutId) {
		View replaced = null;

		// Ensure view is valid. 
		if (source != null) {
			// Get the layout inflater. 
			LayoutInflater inflater =
					(LayoutInflater) source.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				// Ensure the view's parent is a viewgroup. 
				ViewGroup parent = (ViewGroup) source.getParent();
				if (parent != null) {
					// Replace the view. 
					int posidx = parent.indexOfChild(source);
					parent.removeView(source);
					// Passing false lets the parent's layout params apply, and the view is added
					// by hand below.
					replaced = inflater.inflate(layoutId, parent, false);
					parent.addView(replaced, posidx);
				}
			}
		}
		return replaced;
	}
}
