/*
 * An AudioService for short sound clips, controlled by soundboard action strings: onStartCommand
 * sends each action to a playback method of the base class, and the action getters return the same
 * strings. The track, stop, pause, completion and error hooks are left empty. A PLAY request
 * during playback restarts the clip from the start.
 */
package com.mivorio.dev378700.app462095;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	final int getSoundType() { 
		return 1; 
	}

	@Override
	final int getPlayerType() { 
		return 2; 
	}

	@Override
	public final String getPlayAction() {		
		return "com.mivorio.dev378700.app462095.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {		
		return "com.mivorio.dev378700.app462095.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {		
		return "com.mivorio.dev378700.app462095.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {		
		return "com.mivorio.dev378700.app462095.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {		
		return "com.mivorio.dev378700.app462095.soundboard.action.REWIND";
	}

	@Override
	final void onAudioFocusGained() {
		// Take audio focus if we don't currently hold it
		if (focusState != AudioFocusState.Focused && focusHelper != null && focusHelper.requestFocus(3)) {
			focusState = AudioFocusState.Focused;
		}
	}

	@Override
	protected final void onTrackChanged(String title) { }

	@Override
	protected final void onTrackPositionChanged(String title, long position) { }

	@Override
	protected final void onStopped() { }

	@Override
	protected final void onPaused() { }

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	final void play(Intent playIntent) {
		// If in the middle of playing restart, otherwise continue on directly to the next part so play "started" is called.
		if (playbackState == PlaybackState.Playing && player != null && player.isCommandAvailable(PlayerCommand.SEEK_TO)) {
			player.seekTo(0);
		}
		
		super.play(playIntent);
	}
	
    @Override
    public void onPrepared(MediaPlayer player)
    {
        // Start playing when the MediaPlayer is ready
    	setPlaybackState(PlaybackState.Playing);
    	
		// A track titled Bell gives Bell followed by the localized playing text in parentheses.
		String title = getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
    	showNotification(title);

	    // Called after the state and notification are updated, so base-class handling sees the
	    // Playing state.
	    onPlaybackStarted();
    }	

	@Override
	protected final void onCompleted() { }

	@Override
	protected final void onError() { }

	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId)
    {
		// A null intent or an unmatched action does nothing, and the superclass onStartCommand is
		// not called on any path.
		if (startIntent != null) {
	        final String action = startIntent.getAction();
	        
	        if ("com.mivorio.dev378700.app462095.soundboard.action.PLAY".equals(action)) {
	        	play(startIntent);
	        }
	        else if ("com.mivorio.dev378700.app462095.soundboard.action.PAUSE".equals(action)) {
	        	pause(true);
	        }
	        else if ("com.mivorio.dev378700.app462095.soundboard.action.SKIP".equals(action)) {
	        	skip();
	        }
	        else if ("com.mivorio.dev378700.app462095.soundboard.action.STOP".equals(action)) {
	        	stop();
	        }
	        else if ("com.mivorio.dev378700.app462095.soundboard.action.REWIND".equals(action)) {
	        	rewind();
	        }
	        else if ("com.mivorio.dev378700.app462095.soundboard.action.URL".equals(action)) {
	        	playUrl(startIntent);
	        }
	        else if ("com.mivorio.dev378700.app462095.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
	        	pauseIfPlaying();
	        }
	        else if ("com.mivorio.dev378700.app462095.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
	        	playIfPaused(startIntent);
	        }
		}
		
		/*
		 * Return START_NOT_STICKY - if this Service's process is killed
		 *  we don't want it to restart
		 */
		return START_NOT_STICKY;
    } // onStartCommand
}
