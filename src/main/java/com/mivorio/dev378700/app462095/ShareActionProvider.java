/*
 * Share action for the action bar. The action view, the overflow sub menu and the click handler
 * each look up the ChooserModel by the current history file name, so they share one model only
 * while that name stays the same. setShareIntent gives that model the intent the targets are
 * resolved for.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Share action: in the action bar an ActivityChooserView over the shared ChooserModel of the
 * history file; in the overflow menu a sub menu of the same targets.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	/**
	 * Change it before the action view is created, because onCreateActionView binds one model for
	 * the view's lifetime.
	 */
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView view = new ActivityChooserView(context);
		view.setDataModel(ChooserModel.getInstance(context, historyFileName));
		TypedValue value = new TypedValue();
		// Resolves the theme attribute to a resource id for the expand button's drawable.
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
		view.setExpandActivityOverflowButtonDrawable(context.getResources().getDrawable(value.resourceId));
		// Gives the view a reference back to this provider.
		view.provider = this;
		return view;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Runs each time before the sub menu shows, so clearing first stops items piling up.
		subMenu.clear();
		ChooserModel model = ChooserModel.getInstance(context, historyFileName);
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < model.getActivityCount(); i++) {
			ResolveInfo info = model.getActivity(i);
			// Item id and order both equal index i in the model; onMenuItemClick passes that id
			// back to chooseActivity.
			subMenu.add(0, i, i, info.loadLabel(pm)).setIcon(info.loadIcon(pm)).setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// A null intent starts nothing, but the click still counts as handled.
		Intent intent = ChooserModel.getInstance(context, historyFileName).chooseActivity(item.getItemId());
		if (intent != null)
			context.startActivity(intent);
		return true;
	}

	/**
	 * Affects only later lookups; a view already created keeps its old model.
	 */
	public void setShareHistoryFileName(String historyFileName) {
		this.historyFileName = historyFileName;
	}

	/**
	 * Sets the intent only on the model for the current file name.
	 */
	public void setShareIntent(Intent intent) {
		ChooserModel.getInstance(context, historyFileName).setIntent(intent);
	}
}
