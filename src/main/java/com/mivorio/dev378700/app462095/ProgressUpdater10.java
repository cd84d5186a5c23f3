package com.mivorio.dev378700.app462095;

/**
 * Refreshes the seek bar and elapsed time from the player, posting itself again every second while
 * playing.
 */
final class ProgressUpdater10 implements Runnable {
    public void run() {
        if(this.radio.audioService != null) {
	        if(this.radio.seekBar != null) {
                final int seekPosition = this.radio.audioService.getCurrentPosition();
                
                // -1 means no position; the time then shows "0:00".
                if(seekPosition != -1) {
                	this.radio.seekBar.setProgress(seekPosition);		 	
		        	this.radio.setTimeText(Radio93735.formatTime(seekPosition));
                } else {
                	this.radio.seekBar.setProgress(seekPosition);
                	this.radio.setTimeText("0:00");
                }
                
		    	// Rescheduling stops once playback stops, so the loop ends itself.
		    	if (this.radio.audioService.isPlaying()) {
		    		// Update again in a second
			        this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
			    }
	        } else {
	        	Radio93735.syncRadioState();
	        	
	        	final int currentTimeMs = this.radio.audioService.getCurrentPosition();
	        	
	            if(currentTimeMs != -1) {
	            	this.radio.setTimeText(Radio93735.formatTime(currentTimeMs));
  		    	} else {
  		    		this.radio.setTimeText("0:00");
  		    	}
	        	
			    if (this.radio.audioService.isPlaying()) {
			    	// Update again in a second
			        this.radio.timeCurrent.postDelayed(this.radio.positionUpdater, 1000);
			    }
	        }
        }
    }
    
    // Fields
    
    final Radio93735 radio;

    // Constructor

    ProgressUpdater10(final Radio93735 radio)
    {
    	this.radio = radio;
    }
}
