/*
 * Handles clicks, long clicks, list item clicks and popup dismissal for an ActivityChooserView,
 * working directly on its fields. A click on the default button launches the default activity. A
 * click on the overflow button, or a long click on the default button, opens the popup; the long
 * click sets isSelectingDefaultActivity, so the item picked next becomes the default instead of
 * being launched.
 */
package com.mivorio.dev378700.app462095;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener
  implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
  final ActivityChooserView chooserView;

  private ChooserViewListener(ActivityChooserView view)
  {
    this.chooserView = view;
  }

  ChooserViewListener(ActivityChooserView view, byte ignored)
  {
    this(view);
  }

  @Override
  public final void onClick(View view)
  {
    if (view == this.chooserView.defaultActivityButton)
    {
      this.chooserView.dismissPopup();
      ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
      // The default activity is mapped back to its data-model index so that chooseActivity can
      // build the intent; if the intent is null, nothing is launched.
      int index = this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
      Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(index);
      if (intent != null)
        this.chooserView.context.startActivity(intent);
      return;
    }
    if (view != this.chooserView.expandActivityOverflowButton)
      throw new IllegalArgumentException();
    this.chooserView.isSelectingDefaultActivity = false;
    ActivityChooserView.showPopupUnchecked(this.chooserView, this.chooserView.initialActivityCount);
  }

  @Override
  public final void onDismiss()
  {
    if (this.chooserView.onDismissListener != null)
      this.chooserView.onDismissListener.onDismiss();
    if (this.chooserView.provider != null)
      this.chooserView.provider.subUiVisibilityChanged(false);
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    switch (((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position))
    {
    default:
      throw new IllegalArgumentException();
    case 1:
      // View type 1 opens the popup again with Integer.MAX_VALUE as the activity count, while view
      // type 0 falls through to the selection handling below.
      ActivityChooserView.showPopupUnchecked(this.chooserView, Integer.MAX_VALUE);
      return;
    case 0:
    }
    this.chooserView.dismissPopup();
    if (this.chooserView.isSelectingDefaultActivity)
    {
      // In default-selection mode, position 0 leaves the default unchanged and any other position
      // becomes the new default.
      if (position > 0)
        this.chooserView.adapter.getDataModel().setDefaultActivity(position);
      return;
    }
    // When the adapter does not show the default activity, the position is shifted by one before
    // the lookup, so list position 0 chooses data-model index 1.
    if (!this.chooserView.adapter.isShowDefaultActivity())
      position++;
    Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(position);
    if (intent != null)
      this.chooserView.context.startActivity(intent);
  }

  @Override
  public final boolean onLongClick(View view)
  {
    if (view == this.chooserView.defaultActivityButton)
    {
      if (this.chooserView.adapter.getCount() > 0)
      {
        this.chooserView.isSelectingDefaultActivity = true;
        ActivityChooserView.showPopupUnchecked(this.chooserView, this.chooserView.initialActivityCount);
      }
      // Returns true even when the adapter is empty, so the long click is consumed without opening
      // the popup.
      return true;
    }
    throw new IllegalArgumentException();
  }
}
