/*
 * Backs an activity chooser list in which each row shows an activity's icon and label from a
 * ChooserModel, optionally followed by a footer row. getCount, getItemViewType, getItem and
 * getView all derive from the same flags, so their position mapping agrees. When the footer is
 * shown it is the last position, and hiding the default activity shifts model indices by one.
 * Setters change a flag and call notifyDataSetChanged only when the value actually differs.
 */
package com.mivorio.dev378700.app462095;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
    /**
     * Lifts the cap to Integer.MAX_VALUE so getCount covers every row, then measures each row
     * unconstrained while recycling one view and keeps the widest. For example, rows of 120, 180
     * and 90 px give 180. The footer is measured too when it is shown. The cap is restored by
     * direct field assignment, so no change notification fires.
     */
    public int measureContentWidth() {
        final int oldMaxActivityCount = maxActivityCount;
        maxActivityCount = Integer.MAX_VALUE;
        int contentWidth = 0;
        View itemView = null;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int itemCount = getCount();
        for (int i = 0; i < itemCount; i++) {
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        maxActivityCount = oldMaxActivityCount;
        return contentWidth;
    }

    public void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Moves observer registration from the model held by the chooser view's adapter to the new
     * one, but only while the chooser view is shown; when it is hidden, only the field changes.
     * Either model may be null.
     */
    public void setDataModel(ChooserModel dataModel) {
        ChooserModel oldDataModel = chooserView.adapter.dataModel;
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.k);
            } catch (IllegalStateException e) {
                // observer was not registered
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.k);
        }
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * A change to either flag triggers one refresh; highlightDefault matters only in getView, for
     * row 0 while the default is shown.
     */
    public void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefaultActivity) {
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefaultActivity) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    /**
     * These delegate straight to dataModel, so they, getCount and getItem throw
     * NullPointerException while dataModel is null.
     */
    public ResolveInfo getDefaultActivity() {
        return dataModel.getDefaultActivity();
    }

    public int getActivityCount() {
        return dataModel.getActivityCount();
    }

    public int getMaxActivityCount() {
        return maxActivityCount;
    }

    public ChooserModel getDataModel() {
        return dataModel;
    }

    public boolean isShowDefaultActivity() {
        return showDefaultActivity;
    }

    /**
     * Counts the model's activities, subtracts one when a default exists but is hidden, caps the
     * result at maxActivityCount, then adds the footer. For example, 6 activities with a hidden
     * default give 5, which is capped to 4, plus the footer gives 5. An empty model with the
     * footer shown gives 1.
     */
    @Override
    public int getCount() {
        int count = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, maxActivityCount);
        if (showFooter) {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {
            case ActivityChooserAdapter.VIEW_TYPE_ACTIVITY:
                // With the default hidden, adapter position p maps to model index p + 1, so model
                // index 0 is never returned.
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    position++;
                }
                return dataModel.getActivity(position);
            case ActivityChooserAdapter.VIEW_TYPE_FOOTER:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is recognised only by being the last position, so getCount must already
        // include it.
        if (showFooter && position == getCount() - 1) {
            return ActivityChooserAdapter.VIEW_TYPE_FOOTER;
        } else {
            return ActivityChooserAdapter.VIEW_TYPE_ACTIVITY;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ActivityChooserAdapter.VIEW_TYPE_ACTIVITY:
                // A recycled row is reused only when its id is the list item id; otherwise a fresh
                // row is inflated.
                if ((convertView == null) || (convertView.getId() != R.id.abs__list_item)) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.context.getPackageManager();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));
                if (ActivityChooserView.t) {
                    // Only row 0 is marked activated, and only while the default is shown and
                    // highlighting is on; every other row is reset explicitly because rows are
                    // recycled.
                    if (showDefaultActivity && position == 0 && highlightDefault) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                break;

            case ActivityChooserAdapter.VIEW_TYPE_FOOTER:
                // Footer rows are tagged by setting their id to VIEW_TYPE_FOOTER, so a recycled
                // footer skips inflation and keeps its text; the see-all text is set only on a
                // fresh inflate.
                if ((convertView == null) || (convertView.getId() != ActivityChooserAdapter.VIEW_TYPE_FOOTER)) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(ActivityChooserAdapter.VIEW_TYPE_FOOTER);
                    TextView seeAllView = (TextView) convertView.findViewById(R.id.abs__title);
                    seeAllView.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
                }
                break;

            default:
                throw new IllegalArgumentException();
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ActivityChooserAdapter.VIEW_TYPE_COUNT;
    }

    /**
     * Starts with a cap of four visible activities and the default shown, while the footer and
     * highlighting start off.
     */
    private ActivityChooserAdapter(ActivityChooserView activityChooserView) {
        super();
        maxActivityCount = DEFAULT_ACTIVITY_COUNT;
        showDefaultActivity = true;
        chooserView = activityChooserView;
    }

    /**
     * The byte argument is unused; this constructor only delegates to the private one.
     */
    ActivityChooserAdapter(ActivityChooserView activityChooserView, byte ignored) {
        this(activityChooserView);
    }

    private final ActivityChooserView chooserView;
    private static final int DEFAULT_ACTIVITY_COUNT = 4;
    private static final int VIEW_TYPE_ACTIVITY = 0;
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_TYPE_FOOTER = 1;
    private boolean highlightDefault;
    private ChooserModel dataModel;
    private int maxActivityCount;
    private boolean showDefaultActivity;
    private boolean showFooter;
}
