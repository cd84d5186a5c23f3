/*
 * After a layout pass, sets the dashboard grid's column count from the dashboard_button_columns
 * integer resource, then stops listening.
 */
package com.mivorio.dev378700.app462095;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.GridView;

/** Sets the dashboard's column count once resources are available after a layout pass. */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final Dashboard_000 dashboard;

	GridLayoutListener(Dashboard_000 dashboard) {
		this.dashboard = dashboard;
	}

	@Override
	public void onGlobalLayout() {
		GridView gridView = (GridView) dashboard.findViewById(R.id.gridview);
		Resources resources = dashboard.getResources();
		// If the grid or the resources are not available yet, the listener stays registered and
		// tries again on the next layout pass.
		if (gridView != null && resources != null) {
			gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			gridView.setNumColumns(resources.getInteger(R.integer.dashboard_button_columns));
		}
	}
}
