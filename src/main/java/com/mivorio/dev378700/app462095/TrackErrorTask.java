/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, using Radio93735
 * as the context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackErrorTask implements Runnable {
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    // Fields
    
    final Radio93735 radio;
    
    // Constructor
    
    TrackErrorTask(final Radio93735 radio)
    {
    	this.radio = radio;
    }
}
