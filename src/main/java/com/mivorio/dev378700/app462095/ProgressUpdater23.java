/*
 * A Runnable that keeps the Radio93738 position display current. It reads the service position,
 * sets the seek bar when there is one, formats the time text, and reposts progressUpdater after
 * 1000 ms while playing. When playback is not playing the chain ends, and it continues only if the
 * runnable is posted again.
 */
package com.mivorio.dev378700.app462095;

final class ProgressUpdater23 implements Runnable {
    public void run() {
        if(this.radio.audioService != null) {
	        if(this.radio.seekBar != null) {
                final int seekPosition = this.radio.audioService.getPosition();
                
                // A position of -1 is displayed as 0:00; the seek bar is set to the raw value in
                // both branches.
                if(seekPosition != -1) {
                	this.radio.seekBar.setProgress(seekPosition);		 	
		        	this.radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                	this.radio.seekBar.setProgress(seekPosition);
                	this.radio.setCurrentTime("0:00");
                }
                
		    	// Reposting goes through radio.progressUpdater, so whatever that field holds runs
		    	// next.
		    	if (this.radio.audioService.isPlaying()) {
		    		// Update again in a second
			        this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
			    }
	        } else {
	        	
	        	// With no seek bar, only the text changes and currentTimeView supplies the handler
	        	// for the next delayed post.
	        	final int currentTimeMs = this.radio.audioService.getPosition();
	        	
	            if(currentTimeMs != -1) {
	            	this.radio.setCurrentTime(TimeFormatter.format(currentTimeMs));
  		    	} else {
  		    		this.radio.setCurrentTime("0:00");
  		    	}
	        	
			    if (this.radio.audioService.isPlaying()) {
			    	// Update again in a second
			        this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
			    }
	        }
        }
    }
    
    // Fields
    
    final Radio93738 radio;

    // Constructor

    ProgressUpdater23(final Radio93738 radio)
    {
    	this.radio = radio;
    }
}
