/*
 * Shows elapsed time from the audio service's position. While playing, it reposts itself every
 * 1000 ms, on the seek bar if there is one or on the time view if not, so it stops ticking once
 * playback stops. The position goes unscaled to setProgress and TimeFormatter.
 */
package com.mivorio.dev378700.app462095;

final class RadioProgressUpdater implements Runnable {
    
	final Radio93682 radio;
	
	RadioProgressUpdater(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void run() {
	
		if (radio.audioService != null) {
			
            if (radio.seekBar != null) {
            	
    			int currentPosition = radio.audioService.getPosition();
    			
    			// A position of -1 shows "0:00" instead of formatted text.
    			if (currentPosition != -1) {
    			    
    				radio.seekBar.setProgress(currentPosition);
					radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
    			}
    			else {
    				
    				radio.seekBar.setProgress(currentPosition);
					radio.setCurrentTimeText("0:00"); 
    			}
    			
    			// Rescheduling happens only while playing. Pausing ends the chain until something
    			// posts it again.
    			if (radio.audioService.isPlaying()) {
    			    
    				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
    			}
            }
            else {
            	
            	
    			int currentPosition = radio.audioService.getPosition();
    			
    			if (currentPosition != -1) {
    			    
					radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
    			}
    			else {
    				
					radio.setCurrentTimeText("0:00"); 
    			}
    			
    			if (radio.audioService.isPlaying()) {
    			    
    	            radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
    			}
            }
		}
	}
}
