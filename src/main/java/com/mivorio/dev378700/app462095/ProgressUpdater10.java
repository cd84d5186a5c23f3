/*
 * A Runnable that shows the playback position on Radio93735 and schedules itself again. Each run
 * reads the service position, writes it to the seek bar if there is one and to the time text, and
 * posts itself for one second later while playback is playing. Once playback stops it posts
 * nothing more, so updates resume only when something posts it again.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater10 implements Runnable {
    public void run() {
        if(this.radio.audioService != null) {
	        if(this.radio.seekBar != null) {
                final int seekPosition = this.radio.audioService.getPosition();
                
                // A position of -1 is shown as 0:00, while the seek bar still receives the raw
                // value.
                if(seekPosition != -1) {
                	this.radio.seekBar.setProgress(seekPosition);		 	
		        	this.radio.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                	this.radio.seekBar.setProgress(seekPosition);
                	this.radio.setTimeText("0:00");
                }
                
		    	// The next run is whatever radio.positionUpdater holds, not necessarily this
		    	// instance.
		    	if (this.radio.audioService.isPlaying()) {
		    		// Update again in a second
			        this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
			    }
	        } else {
	        	
	        	// Without a seek bar only the time text is updated, and the timeCurrent view acts
	        	// as the handler for the next post.
	        	final int currentTimeMs = this.radio.audioService.getPosition();
	        	
	            if(currentTimeMs != -1) {
	            	this.radio.setTimeText(TimeFormatter.format(currentTimeMs));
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
