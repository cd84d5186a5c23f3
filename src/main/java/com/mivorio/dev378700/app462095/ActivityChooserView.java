/*
 * Shows one inflated content view holding the default-target button and the expand button, and
 * lists the model's targets in a modal list popup anchored to this view and created on first use.
 * refreshViews runs after the adapter's data changes: it enables the expand button and shows the
 * default button only when the model has history. showPopupUnchecked sets the row limit and footer
 * and adds a global layout listener, which dismissPopup and onDetachedFromWindow remove again.
 * onLayout re-runs it while the popup shows, so the row settings are recomputed on every layout. A
 * data model must be set before the popup is shown, or showPopupUnchecked throws.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share button of the action bar: a default-target button (shown once there is history) and
 * a button that opens the list of targets of the model's intent in a popup.
 */
final class ActivityChooserView extends ViewGroup {
	/** Whether rows can show the activated state (API 11+). */
	static final boolean t = Build.VERSION.SDK_INT >= 11;

	final Context context;
	final ActivityChooserAdapter adapter;
	final ChooserDataObserver k = new ChooserDataObserver(this);
	final FrameLayout defaultActivityButton;
	final FrameLayout expandActivityOverflowButton;
	ActionProvider provider;
	PopupWindow.OnDismissListener onDismissListener;
	/**
	 * When true, showPopupUnchecked lists the default target in the popup even though the default
	 * button is visible.
	 */
	boolean isSelectingDefaultActivity;
	int initialActivityCount = 4;

	/**
	 * Handles clicks and long clicks on the buttons, and item clicks and dismissal of the popup.
	 */
	private final ChooserViewListener listener = new ChooserViewListener(this, (byte) 0);
	/**
	 * Added to the view tree each time the popup is shown; removed on dismissal and on detach.
	 */
	private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final View content;
	/**
	 * Kept so refreshViews can put the background back after clearing it for an empty history.
	 */
	private final Drawable contentBackground;
	private final ImageView defaultActivityImage;
	private final ImageView expandActivityImage;
	private final int popupMaxWidth;
	private IcsListPopupWindow popupWindow;

	ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		// Inflates straight into this view, so content is a child that onMeasure and onLayout
		// size.
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		content = findViewById(R.id.abs__activity_chooser_view_content);
		contentBackground = content.getBackground();
		defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(listener);
		defaultActivityButton.setOnLongClickListener(listener);
		defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
		expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
		expandActivityOverflowButton.setOnClickListener(listener);
		expandActivityImage = (ImageView) expandActivityOverflowButton.findViewById(R.id.abs__image);
		adapter = new ActivityChooserAdapter(this, (byte) 0);
		adapter.registerDataSetObserver(new ActivityChooserDataObserver(this));
		// The popup is never wider than the larger of half the screen width and the preference
		// dialog width, so on a 720 px wide display it may be at least 360 px wide.
		popupMaxWidth = Math.max(getResources().getDisplayMetrics().widthPixels / 2,
				getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	void setDataModel(ChooserModel dataModel) {
		adapter.setDataModel(dataModel);
	}

	void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		expandActivityImage.setImageDrawable(drawable);
	}

	/** Updates the buttons after the adapter's data changed. */
	static void refreshViews(ActivityChooserView view) {
		// The expand button is usable whenever the adapter has any row, even with no history.
		view.expandActivityOverflowButton.setEnabled(view.adapter.getCount() > 0);
		// The default button needs both a target and some usage history.
		if (view.adapter.getActivityCount() > 0 && !view.adapter.getDataModel().historicalRecords.isEmpty()) {
			view.defaultActivityButton.setVisibility(VISIBLE);
			view.defaultActivityImage.setImageDrawable(view.adapter.getDefaultActivity().loadIcon(view.context.getPackageManager()));
			view.adapter.setShowDefaultActivity(false, false);
			view.content.setBackgroundDrawable(view.contentBackground);
		} else {
			view.defaultActivityButton.setVisibility(GONE);
			// Without the default button, the background and padding are dropped as well.
			view.content.setBackgroundDrawable(null);
			view.content.setPadding(0, 0, 0, 0);
		}
	}

	/** Shows the popup with at most maxActivityCount rows (Integer.MAX_VALUE: all), adding "see all" when rows are left out. */
	static void showPopupUnchecked(ActivityChooserView view, int maxActivityCount) {
		ActivityChooserAdapter adapter = view.adapter;
		if (adapter.getDataModel() == null)
			throw new IllegalStateException("No data model");
		view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);
		boolean defaultShown = view.defaultActivityButton.getVisibility() == VISIBLE;
		// The MAX_VALUE test short-circuits before the addition, which would overflow. Example:
		// limit 4, default button shown, 6 targets: 6 > 4 + 1, so a footer is added; with 5
		// targets, 5 > 5 fails and no footer is added.
		boolean footer = maxActivityCount != Integer.MAX_VALUE
				&& adapter.getActivityCount() > maxActivityCount + (defaultShown ? 1 : 0);
		adapter.setShowFooter(footer);
		// The footer takes one row, so with limit 4 and a footer only 3 targets are listed.
		adapter.setMaxActivityCount(footer ? maxActivityCount - 1 : maxActivityCount);
		IcsListPopupWindow popup = view.getPopupWindow();
		// The row settings above also apply to a popup that is already showing; only the first
		// show picks the default-row mode, sets the width and tells the provider.
		if (!popup.isShowing()) {
			// With the default button hidden, or while selecting a new default, the popup's list
			// includes the default target.
			if (view.isSelectingDefaultActivity || !defaultShown)
				adapter.setShowDefaultActivity(true, defaultShown);
			else
				adapter.setShowDefaultActivity(false, false);
			// The width is measured from the rows' content and capped at popupMaxWidth.
			popup.setContentWidth(Math.min(adapter.measureContentWidth(), view.popupMaxWidth));
			popup.show();
			if (view.provider != null)
				view.provider.subUiVisibilityChanged(true);
		}
	}

	boolean dismissPopup() {
		if (isShowingPopup()) {
			getPopupWindow().dismiss();
			ViewTreeObserver observer = getViewTreeObserver();
			// Removing a listener from a dead ViewTreeObserver throws IllegalStateException, hence
			// the isAlive check.
			if (observer.isAlive())
				observer.removeGlobalOnLayoutListener(layoutListener);
		}
		// Returns true whether or not a popup was showing.
		return true;
	}

	boolean isShowingPopup() {
		return getPopupWindow().isShowing();
	}

	IcsListPopupWindow getPopupWindow() {
		// Created lazily with this view as anchor; modal, so touches outside it go to the popup
		// rather than to views below it.
		if (popupWindow == null) {
			popupWindow = new IcsListPopupWindow(getContext());
			popupWindow.setAdapter(adapter);
			popupWindow.setAnchorView(this);
			popupWindow.setModal(true);
			popupWindow.setOnItemClickListener(listener);
			popupWindow.setOnDismissListener(listener);
		}
		return popupWindow;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// k is registered with the model only if a model is set by the time the view attaches.
		if (adapter.getDataModel() != null)
			adapter.getDataModel().registerObserver(k);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter.getDataModel() != null) {
			try {
				adapter.getDataModel().unregisterObserver(k);
			} catch (IllegalStateException e) {
				// was not registered
			}
		}
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive())
			observer.removeGlobalOnLayoutListener(layoutListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without the default button the view is as tall as the action bar, like a plain action item.
		if (defaultActivityButton.getVisibility() != VISIBLE)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The content always fills this view's full bounds.
		content.layout(0, 0, right - left, bottom - top);
		if (getPopupWindow().isShowing())
			showPopupUnchecked(this, adapter.getMaxActivityCount());
		else
			dismissPopup();
	}
}
