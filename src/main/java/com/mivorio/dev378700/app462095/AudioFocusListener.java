/*
 * Callback for audio focus changes.
 */
package com.mivorio.dev378700.app462095;

public interface AudioFocusListener {

    /**
     * canDuck is true only when playback may continue at reduced volume; a full or transient loss
     * passes false.
     */
    void onFocusLost(boolean canDuck);

    void onFocusGained();
}
