/*
 * Clears showingTrackInfo on Radio93677 whichever dialog button is pressed, because the which
 * argument is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ClickDismissListener93677 implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }

  ClickDismissListener93677(Radio93677 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93677 radio;
}
