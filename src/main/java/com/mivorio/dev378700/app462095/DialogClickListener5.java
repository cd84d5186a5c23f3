/*
 * Any button press on the dialog, whatever its index, clears the activity's showingTrackInfo flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DialogClickListener5
  implements DialogInterface.OnClickListener
{
  DialogClickListener5(Radio93707 activity)
  {
    radio = activity;
  }

  final Radio93707 radio;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
