/*
 * Click handler that clears Radio93646's showingTrackInfo. The button index is ignored, so any
 * button it is attached to behaves the same.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio93646 radio;

    TrackInfoOkListener(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
