package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * List activity for one radio playlist. It binds to AudioService while started, listens for audio,
 * ringtone and playlist-manager broadcasts, and keeps the list, the transport buttons and the
 * now-playing text in step with the service.
 */
public class Radio93727 extends SherlockListActivity implements View.OnClickListener {

	/*
	 * Shared lookup for theme styles.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Static, so one value is shared by every instance of this activity in the process.
	 */
	private static boolean enabled = true;

	/**
	 * Dialog ids for showDialog and onCreateDialog. They must stay distinct because
	 * onPrepareDialog switches on the same values.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_GETTING_TRACKINFO = 3;

	/**
	 * The selected theme id.
	 */
	int themeId = -1;
	
	/**
	 * The audio service that this activity is connected to.
	 */
	AudioService audioService = null;
	
	/**
	 * True if the audio service is bound to this activity.
	 */
	boolean serviceBound = false;
	
	/**
	 * Set when a bind has been requested but not yet completed, so onStart and playTrack do not
	 * issue a second bindService. onStop clears it together with serviceBound.
	 */
	private boolean bindPending = false; 

	AudioCacheService cacheService = null;
	boolean cacheReady = false;
	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	TextView timeCurrentView;
	SeekBar seekBar;
	int trackInfoScrollY;

	/**
	 * Available track info when the info dialog is shown.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	private View trackInfoView;
	AudioItem pendingItem;
	Cancelable infoTask;
	Cancelable trackTask;
	private Radio93727CacheRefreshTask loadTask;

	/**
	 * Blinks the elapsed time while playback is paused.
	 */
	RepeatingTask progressTimer;
	Runnable progressUpdater;

	/**
	 * The status text shown in the track title view.
	 */
	String statusText;
	private TextView trackTitleView;
	private ImageView albumArtView;

	/**
	 * This is used to track the list offset
	 * so that we can use a relative position and handle
	 * items other than just a single playlist.
	 */
	private int listOffset;
	
	/**
	 * State information for the list view.
	 */
	private Parcelable listState;

	/**
	 * The playlist managed by this activity.
	 */
	Playlist playlist;
	
	/**
	 * Returns a string that should be in a notification
	 * indicating the item that is playing. This string
	 * may account for named or URL only playlist items.
	 * @param audioItem the mediaItem
	 * @return the string to use.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		// Starts empty, so a null item still produces the "listening to" text with an empty name.
		String nowPlaying = "";
		
		// Obtain the now playing text
		if (audioItem != null) {
			// Get the title
			nowPlaying = audioItem.getTitle();
			
			// Check for a non-empty title
			if (nowPlaying != null && nowPlaying.length() > 0) {
				// If the title is valid then append other elements in the
				// following order: album, artist, year
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				
				// The title is valid
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year	 != null && year.length() > 0);

				// Build a string containing available metadata
				if (hasAlbum || hasArtist || hasYear) {
					// Example: title "A", album "B", year "1999" with no artist gives "A (B,
					// 1999)". The parentheses appear only when at least one of the three fields is
					// non-empty.
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				
				// If this is a named song then add the name
				if (audioItem.isLocationShown()) {
					// Named items also get their uri appended after a space.
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUrl();
				}
			}
			else {
				// If we can't get a useful now playing string
				// from the metadata then check for a name
				String name = audioItem.getUrl();
				
				// Check to see if the item has a name
				if (name != null && name.length() > 0) {
					// With no usable title, the uri stands in. If it is null or empty, the result
					// is the bare format string with an empty argument.
					nowPlaying = audioItem.getUrl();
				}
				else {
					nowPlaying = "";
				}
			}
		}

		// Every path ends here, so the result is never empty. It is always the listening_to
		// resource formatted with some argument.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Hands the item at position to SetRingtoneService. Each precondition that fails (external
	 * storage not mounted, no playlist, bad index, live stream, ringtone type on a device without
	 * telephony) shows a toast and returns. ringtoneType must be one of the three RingtoneManager
	 * types, or ringtoneTypeName throws.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Check for an external storage device
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				else {
					item = null;
				}
				
				if (item != null) {
					// A live stream cannot be used as a ringtone since the file
					// doesn't exist.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this, 
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).show();
						
						return;
					}
					
					// Check for telephony capabilities, notifications and alarm sounds 
					// can be set on non-phone devices (like WiFi)
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// If the device doesn't have telephony capabilities then we
						// must warn the user that it can't be set as a ringtone
						Toast.makeText(
								this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
						
						return;
					}
					
					// Start the service that will set the item as the ringtone
					Intent intent = new Intent(this, SetRingtoneService.class);
					
					// These extra keys must match the ones SetRingtoneService reads. The item is
					// passed as a parcelable together with the playlist folder so the service can
					// locate the file.
					intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					
					startService(intent);
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
	        }
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}
	}

	private ServiceConnection audioConnection = new RadioPlayerConnectionB(this);
	private ServiceConnection cacheConnection = new RadioCacheConnectionB(this);


	/**
	 * Asks the playlist manager to load the saved JSON file. maxAge is in milliseconds, and the
	 * saved copy counts as stale once it is older than that. The result arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
	    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.LOAD", null, this, Radio93727_PlaylistManager.class);
	    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93727_playlist.json");
	    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll position saved by saveListPosition. Playback is started at most once per
	 * fresh launch, gated by restoreSelection.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93727);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter)this.getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int i = prefs.getInt("listIndex", 0);
				int j = prefs.getInt("listTop", 0);
				// listIndex and listTop come from saveListPosition. Both default to 0, which means
				// the top of the list.
				getListView().setSelectionFromTop(i, j);
			}

			// If the activity was restarted due to an orientation change
			// then don't automatically start the current track
	        if (restoreSelection && playlist != null && audioService != null) {
	        	boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
	        	
	        	// If the current audio service is paused but the playlist isn't the
	        	// same then play the first track
	        	if (audioService.isIdle() || audioService.isActive() && !isPlayingThisPlaylist) {
		            playTrack(0);
	        	}
	        	
	        	// Remember that the selection has been restored so that
	        	// the next time this code executes when configuration
	        	// changes the playlist will not be used to start playing
	        	restoreSelection = false;
			}
		}
	}	

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, since the two
	 * may be different objects. It then persists the mode under PLAYLIST_MODE. A null or empty
	 * message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
        	playlist.setPlaylistMode(mode);
		}
    	
        Playlist p;
        if (audioService != null) {
        	p = audioService.getPlaylist();
        }
        else {
        	p = null;
        }
        
        if (p != null) {
        	p.setPlaylistMode(mode);
        }
        
    	// Save the mode into the shared settings
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
        }
		
		if (message != null && message.length() > 0) {
			showToast(message);	
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode, persisting the value under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
    	
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
        
    	// Save the mode into the shared settings
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
        }

		if (message != null && message.length() > 0) {
			showToast(message);	
		}
	}

	private Toast toast = null;
	/**
	 * Reuses one Toast instance so quick repeated taps replace the text instead of queueing
	 * several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio93727.this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Determines the state of the play/pause buttons
	 * and applies the state to the button visibility.
	 * @param playing true if the audio service is
	 * playing the track.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only while the service is playing this activity's playlist. If another
		// playlist is playing, Play stays visible here.
		boolean shouldHidePlay = (playing && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (shouldHidePlay) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (shouldHidePlay) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the given uri has a cached file on the device.
	 */
	boolean isFileCached(String uri) {
		// The checks short-circuit, so getFileName is only called with a connected cache service
		// and a non-empty uri.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getStringValue(uri)).exists();
	}

	/**
	 * position is an absolute playlist index (list position plus listOffset). The adapter is
	 * indexed with the same value, which only agrees while listOffset is 0.
	 */
	void playTrack(int position) {
    	// Ensure that the playlist has the correct current item
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
			// The service is given this playlist and reset before the play intent is sent, so
			// TRACK_INDEX is resolved against this playlist.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, 
					Radio93727.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);

    		startService(intent);

        	// Forget the title view so the next update sets the title again
        	trackTitleView = null;
        	
			// If the service is not bound yet, the connection callback takes over the now-playing
			// update. Otherwise the update happens immediately.
			if (!serviceBound) {
				bindPending = true;
				
				// Bind the service to the activity
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE); 
			}
			else {
				updateNowPlaying();
			}
        }
    }

	/**
	 * Installs a freshly loaded or expanded playlist p into the service while keeping the current
	 * track. If the service is playing something whose content differs from p, the method returns
	 * without touching the service.
	 */
	void mergePlaylist(Playlist p) {
		if (audioService != null && p != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				// Prepare and see if the currently playing playlist
				// has been loaded.
				Playlist.checkState();
				boolean hasPlaylist = svcPlaylist.isSameInstance(playlist);
				if (!hasPlaylist) {
					// The playlist is *not* the same, see if the current items match.
					if (!svcPlaylist.matches(p)) {
						// The other playlist has different content so don't
						// attempt to play another playlist
						return; 
					}
					
					// First, see if the current index is valid
					// and if the track at that index is the same
					// as a previous track.
					int index = svcPlaylist.getCurrentIndex();
					boolean foundSame = false;
					if (index != -1) {
						AudioItem item1 = svcPlaylist.getItem(index);
						AudioItem item2 = audioService.getCurrentItem();
						if (AudioItem.isSame(item1, item2)) {
							foundSame = true;
						}
					}
					
					// Second, if the current item is the same as one that was
					// playing before then use that as the new index
					if (!foundSame) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = p.indexOf(audioItem);
							if (index == -1) {
								index = p.indexOfUri(audioItem.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					
					if (p.isValidIndex(index)) {
						p.setCurrentIndex(index);
					}
				}
				
				// Continue in the same state as the old playlist was
				p.setPlaybackState(audioService.getState());
			}
			
			// Now merge the change into the service
			audioService.setPlaylist(p);
			audioService.refreshPlaylist();
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
    /**
     * Returns the localized name used in toasts. Any value other than the three RingtoneManager
     * types throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
    	String type;
    	
    	switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				type = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				type = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				type = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}

		return type;
    }

	/**
	 * statusText is also saved in onSaveInstanceState and compared against no_track by the
	 * receiver, so it is set even when the view cannot be found.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Stops the blinking time display and leaves the time visible.
	 */
	void stopProgressTimer() {
		// The time view is forced visible so a blink cycle cannot leave it hidden after stopping.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Resets the seek bar and the elapsed time to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private Radio93727$PlaylistManagerReceiver playlistReceiver;
	private Radio93727$AudioServiceReceiver audioReceiver;
	private Radio93727$SetRingtoneReceiver ringtoneReceiver;

	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean refreshPending;
	private MenuItem refreshItem;
	private boolean retainingConfig;
	boolean restoreSelection;

	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareActionVisible = false;
	
	boolean blinkVisible = false;

	private final Handler handler = new Handler();
	private int displayRotation = -1;
	
	/**
	 * Both runnables hold this activity and are created once per instance, so progressUpdater is
	 * the same object each time updateNowPlaying posts it.
	 */
	public Radio93727() {
		// Create the progress task
		progressTimer =
				new RepeatingTask(new RadioBlinkRunnableB(this));

		progressUpdater = new Radio93727ProgressUpdater(this); 
	}

	/**
	 * Returns true when the phone type is anything but NONE. It also returns true if the
	 * TelephonyManager is unavailable, so the ringtone option is not hidden by a missing service.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		
		// Determine if the android device has phone capabilities
	    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    if (telephonyManager != null) {
		    int phoneType = telephonyManager.getPhoneType();
		    if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
		    	// The device supports some sort of phone capabilities and
		    	// we should be able to set a ringtone.
		    	hasTelephony = true;
		    }
	    }
	    else {
	    	// Just assume it does by default if the telephony manager can't
	    	// be determined...
	    	hasTelephony = true;
	    }
		
		return hasTelephony;
	}


	/**
	 * Share text precedence: the service's current track name, skipping the no_track placeholder;
	 * then the playlist's current item; then the theme name. Named items have their uri appended.
	 */
	private Intent buildShareIntent() {
		// Now depending on what is playing (if present) a 
		// different message is included
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && 
					!trackName.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			AudioItem currentItem = audioItem;
			if (currentItem != null && currentItem.isLocationShown()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += currentItem.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1){
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		// Create the share intent
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		
		return share;
	}

	/**
	 * If the refresh menu item does not exist yet, the request is remembered. onCreateOptionsMenu
	 * replays it once the item is found.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}

	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Expands the playlist by creating a base playlist
	 * and launching the manager service.
	 */
	final void expandPlaylist() {
    	// The base playlist is handed over through the static setter on the manager before the
    	// service starts, because the intent carries only resource ids and the file name.
    	Intent expandIntent = new Intent("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Radio93727_PlaylistManager.class);
    	
    	// Build a base playlist for the manager to expand
    	Playlist playlist = new PlaylistExpander(this)
	    	.setName("Radio93727/radio_playlist_462095_378700_93727")
	    	.setSource(PlaylistSource.AUTOMATIC)
	    	.setPlaylistMode(getPlaylistMode())
	    	.setRepeatMode(RepeatMode.OFF)
	    	.setOwner(getClass().getName())
	    	.build();
    	if (playlist != null) {
    		Radio93727_PlaylistManager.setCurrentPlaylist(playlist);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93727_track_files);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93727_track_titles);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93727_track_descriptions);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93727_track_types);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93727_playlist.json");
    		// The manager saves the expanded result to the same JSON file that loadPlaylist reads.
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(expandIntent);
        	
        	showRefreshing();
    	}
    	else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// Show the *current* playlist
			updateListView(getListView());
    	}
	}
	
	/**
	 * Falls back to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		// Obtain the saved mode and repeat values
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset so updateListView can restore the scroll
	 * exactly. Player state and current track are stored too. currentTrack may be -1.
	 */
	private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j;
        if (view == null) {
            j = 0;
        } else{
            // A negative top means the first row is partly scrolled off.
            j = view.getTop();
        }
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
		        editor.putInt("listIndex", i);
		        editor.putInt("listTop", j);
		        
		        // Save the current state of the player
		        if (playlist != null) {
			        editor.putString("playerState", playlist.getPlaybackState().name());
			        editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        
		        editor.commit();
	        }
        }
	}
	
	final boolean isPlayingThisPlaylist() {
		// Determine if the audio service is playing this activity's playlist
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	
	/**
	 * Does nothing unless the service is playing this playlist, so another activity's playback
	 * never shows here.
	 */
	final void updateNowPlaying() {
		// Only update the seek position if this activity
		// is currently showing the state of the audio service.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// Update the status text if a valid track is loaded
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				// -1 from getPosition means the position is unknown, which is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					// Update progress once a second since that is
					// all that TimeFormatter.format() shows.
					if (timeCurrentView != null) {
						// A one-off post. The runnable is expected to call back into this method
						// to continue the one-second refresh while playing.
						timeCurrentView.postDelayed(progressUpdater, 1000); 
					}
				}
			}
			else {
				setTimeText("0:00");
			}
			
			// Update the play and pause buttons
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist goes to the manager through the static setter, and the intent names only the
	 * target file.
	 */
	final void savePlaylist() {
    	Intent saveIntent = new Intent("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.SAVE", null,
    			this, Radio93727_PlaylistManager.class);
    	saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93727_playlist.json");
    	Radio93727_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The label lets unknown group ids break out to the superclass handler. Every known group
		// returns true, even when its action was skipped.
		itemSelector: {
			// The item id holds the list row that was long-pressed; onCreateContextMenu stores
			// info.position there.
			int position = item.getItemId();
			if (position != -1) {
				// Adjust the position relative to the playlist
				position += listOffset;
				
				// Handle the selected item
				switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case 2:
					if (notificationAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case 3:
					if (alarmAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case 4:
					if (shareAllowed) {
						Intent share = null;
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(position);
							if (playlistItem != null) {
								String msg = buildNowPlayingText(playlistItem);
								if (msg.length() == 0) {
									msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
						
								// Create the share intent
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, msg);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								break;
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						}

						if (share != null) {
							startActivity(share);
						}
					}
					break;
					
				case 6:
					// Obtain the selected item and show it as a modal dialog
				    AudioItem item1 = null;
					if (playlist != null) {
						item1 = playlist.getItem(position);
						if (item1 != null) {
							// The return value is unused; the item is kept in pendingItem and the
							// progress dialog's prepare step starts the metadata task.
							item1.getTrackType().isLiveStream();
							this.pendingItem = item1;
							showDialog(DIALOG_GETTING_TRACKINFO);
						}
					}

					break;

				case 11:
				    AudioItem item11 = null;
					if (playlist != null) {
						item11 = playlist.getItem(position);
						if (item11 != null && item11.isCacheable() && !item11.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								// Uses the bound cache service when available and otherwise starts
								// AudioCacheService with the same request as an intent. The third
								// argument and the AUTOPLAY extra are true here and false in group
								// 12.
								cacheService.startDownload(item11.getUrl(), false, true);
							}
							else {
							    Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
							    		null, getApplicationContext(), AudioCacheService.class);
							    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item11.getUrl());
							    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							    startService(intent);
							}
						}
					}
					break;
					
				case 12:
					AudioItem item12 = null;
					if (playlist != null) {
						item12 = playlist.getItem(position);
						if (item12 != null && item12.isCacheable() && !item12.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(item12.getUrl(), false, false);
							}
							else {
							    Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
							    		null, getApplicationContext(), AudioCacheService.class);
							    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item12.getUrl());
							    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							    startService(intent);
							}
						}
					}
					break;
					
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem item13 = playlist.getItem(position);
						if (item13 != null) {
							cacheService.cancelDownload(item13.getUrl());
						}
					}
					break;
					
				case 14:
					// Play the selected item
					playTrack(position);
					break;
					
				case 15:
					// Load the item and set the current track
					playTrack(position);
					break;
					
				case 16:
					// Pause if the track is current and this playlist is playing
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
				            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				            startService(intent);
						}
					}
					break;
					
				case 17:
					// Stop if the track is current and this playlist is playing
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
				            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				            startService(intent);
						}
					}
					break;
	
				case 18:
					// Clear the track and reset its stored playback position
					boolean changed = false;
					// When the item is the current track of the active playlist, the service
					// clears it first. In every case the stored resume position for the uri is set
					// to 0 so the track starts from the beginning.
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (cacheService != null) {
								String fullName = playlist.getItemKey(position);
								cacheService.putInt(fullName, 0);
							}
							changed = true;
						}
						else if (cacheService != null) {
							// The current item is not playing; reset the
							// stored playback position so the track begins at the start.
							cacheService.putInt(playlist.getItemKey(position), 0);
							changed = true;
						}
					}
					
					if (changed) {
						// The list is refreshed so rows that show the playback state redraw.
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					break;
					
				case 19:
					AudioItem item19 = null;
					if (playlist != null) {
						item19 = playlist.getItem(position);
						if (item19 != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(item19.getUrl());
							}
							else {
							    Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", 
							    		null, getApplicationContext(), AudioCacheService.class);
							    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item19.getUrl());
							    startService(intent);
							}
						}
					}
					break;
					
				default:
					break itemSelector;
				}
				
				// Do not process this item further, it's handled by activity
				return true;
			}
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			// Handle any main button actions
			switch (view.getId()) {
			// Play always targets this activity's playlist at its current index, or 0 without a
			// playlist, and resets the service first.
			case R.id.play: {
				if (audioService != null) {
					// Reset and then try to play
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
	
		            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        			intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	    			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			        startService(intent);
		        }
				
				break;
			}
	
			case R.id.pause: {
				if (audioService != null) {
		            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		            startService(intent);
				}
				
				break;
			}
	
			case R.id.stop: {
				if (audioService != null) {
		            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		            startService(intent);
				}
				
				break;
			}
	
			case R.id.prev: {
				// Try to move to the previous track
				if (isPlayingThisPlaylist()) {
		            Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			        startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					
					// Notify the adapter the view of the data has changed
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				break;
			}
	
			case R.id.next: {
				// Try to move to the next track
				if (isPlayingThisPlaylist()) {
		            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
			        startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
	
					// Notify the adapter the view of the data has changed
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	
				break;
			}
			
			case R.id.indicator_shuffle_box: {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				
				break;
			}
			
			case R.id.indicator_repeat_box: {
				// Toggle the repeat value and show a toast corresponding to
				// the selected mode
				RepeatMode repeat = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (repeat) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
				
				break;
			}
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Setup the content view
		setContentView(R.layout.audio_list);

		// Inflate the controls
		ViewStub holder = (ViewStub)findViewById(R.id.music_controls);
		if (holder != null) {
			holder.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id from its own layout root.
			holder.setInflatedId(-1);
			View controlsView = holder.inflate();
			if (controlsView == null) {
				// The view is hidden so don't show it
				holder.setVisibility(View.GONE);
			}
			else {
				// The view has been inflated, style the track title
				TextView textView = (TextView)controlsView.findViewById(R.id.track_title);
				if (textView != null) {
					// If the color string fails to parse, the theme's default text color is kept.
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException iae) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

        // Make sure the selected theme is the right one
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, 
					themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

        // Get a handler to the view
        ListView listView = getListView();
        
        // This view should have a context menu
        registerForContextMenu(listView);
        
        // Show track info dialog if this was in a dialog when it was
        // last saved (e.g. screen rotate)
		boolean showTrackInfo = false;
		// Restores the track-info dialog fields and the refresh-indicator flags written in
		// onSaveInstanceState. The keys must match on both sides.
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			
	        statusText = savedState.getString("StatusText");
	        if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
			refreshPending = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		// If the rotation changes don't restore the selection
		restoreSelection = (savedState == null);

		// Now determine if the playlist has been saved already
		if (!Radio93727_PlaylistManager.isLoadingOrExpanding(this)) {
		    // This is a new playlist view
			// Determine if the playlist view can be expanded
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Radio93727_track_types,
				R.array.Radio93727_track_files);

			// Expandable playlists are loaded asynchronously from the saved file. Fixed playlists
			// are built synchronously from the resource arrays.
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Load the playlist with an age limit, but not while
				// the information dialog is showing.
			    boolean expires;
				// A max age of 0 is passed while the info dialog is being restored, instead of the
				// one-day limit.
				if (showingTrackInfo || showTrackInfo) {
					expires = false;
				}
				else {
					expires = true;
				}
	
				long expirePeriod;
				if (expires) {
					// Check every day
					expirePeriod = 1000L * 60 * 60 * 24;
				}
				else {
					expirePeriod = 0;
				}
				loadPlaylist(expirePeriod);
			}
			else {
				playlist = new PlaylistExpander(this)
			    	.setName("Radio93727/radio_playlist_462095_378700_93727")
				    	.setTracks(
				    		this,
				    		R.array.Radio93727_track_files,
				    		R.array.Radio93727_track_titles,
				    		R.array.Radio93727_track_descriptions,
				    		R.array.Radio93727_track_types)
			    	.setSource(PlaylistSource.AUTOMATIC)
			    	.setPlaylistMode(getPlaylistMode())
			    	.setRepeatMode(RepeatMode.OFF)
			    	.setOwner(getClass().getName())
			    	.build();
				
				updateListView(listView);
			}
		}
		else {
			// The playlist is already loaded; the expandability only
			// needs to be determined for a fresh start.
			if (savedState == null) {
				// After recreation, playlistExpandable and needRefreshAction were already restored
				// from the bundle.
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio93727_track_types,
						R.array.Radio93727_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If the manager service is busy then show that information immediately
			if (Radio93727_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		
		// The volume keys adjust music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Apply any automated settings
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		
		WindowManager winManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Rotation is recorded at creation as a Surface.ROTATION_* value.
		Display display = winManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Menu item ids store info.position without the offset; onContextItemSelected adds
		// listOffset back.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			// The group ids are defined here rather than using res/menu/*.xml
			// so that the options can be removed separately.
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
		        menu.setHeaderTitle(audioItem.getTitle());
		        // Groups 6 and 1–4 must match the cases in onContextItemSelected. The add order
		        // sets the display order, since all items use order 0.
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	        
	        if (ringtoneAllowed && hasTelephony()) {
		        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationAllowed) {
		        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmAllowed) {
		        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareAllowed) {
		        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;
			
		case DIALOG_TRACKINFO: {
			// The view is kept in a field so onPrepareDialog and onSaveInstanceState can fill it
			// and read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
	        // Show the selected item
	        dialog = new AlertDialog.Builder(Radio93727.this)
		        .setTitle(R.string.track_info_dialog_title)
		        .setView(trackInfoView)
		        .setPositiveButton(
		        	android.R.string.ok, 
		        	new Radio93727ClickFlagListener(this))
		        .setOnCancelListener(
		        	new Radio93727CancelFlagListener(this))
		        .create();
        	break;
		}
		
		case DIALOG_GETTING_TRACKINFO: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio93727CancelTaskListener(this));
			break;
		}
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The ShareActionProvider gets a history file name and an intent built now. The
				// intent reflects the track at menu creation and changes only when the menu is
				// rebuilt.
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		// The default options menu should always be last visually since it
		// will usually only contain the about and help items.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Set the re-expand option in the menu if the playlist can be expanded
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// Replays a showRefreshing call that arrived before the menu item existed.
			if (refreshPending) {
				showRefreshing();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		// Cancel any outstanding info task
		if (infoTask != null) {
			// true lets the task be interrupted if it is running.
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (albumArtView != null) {
			// The drawables are released so the destroyed activity does not keep bitmaps
			// reachable.
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int playlistPosition = position + listOffset;

		// Load the item and set the current track
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true; 
		
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
	            Intent finishIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            startService(finishIntent);
			}
			break;
		}

		case R.id.refresh: {
			// Save the current list position
			saveListPosition();
			
			// Now refresh the playlist
			expandPlaylist();
			break;
		}
			
		case R.id.share: {
			// Now display the share intent
			startActivity(buildShareIntent());
			
			break;
		}
		
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// handled is set to false after applying the mode so ActionBarHelper or the superclass
			// still sees the item.
			handled = false;
			break;
		}
		
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		}
		
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
			break;
		}
		
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
			break;
		}
		
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
			
		default: {
			handled = false;
			break;
		}
		}

		// Fall back to the action bar helper and the default handling
		if (!handled) {
			// The home item is offered to ActionBarHelper first, then to the superclass.
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Save the current list size and position
		saveListPosition();
        
        retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_TRACKINFO:
			// Fields are filled only while showingTrackInfo is set. Each empty field hides its
			// heading, divider and text together.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					// The artist is not empty, show it
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					// The artist is empty so it can be hidden
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					// The album is not empty, show it
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					// The album is empty so it can be hidden
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					// The year is not empty, show it
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					// The year is empty so it can be hidden
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				// Shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					// The shoutcast is not empty, show it
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					// The shoutcast is empty so it can be hidden
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					// The description is not empty, show it
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						// Now update the scroll position
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after layout, when the restored
							// trackInfoScrollY can be applied.
							scrollView.post(new Radio93727ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					// The description is empty so it can be hidden
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACKINFO: {
			// Create a task that will obtain the track
			// information and show it in a dialog
			if (pendingItem == null) {
				// The item to query is no longer known
				if (handler != null) {
					handler.post(new Radio93727TrackInfoErrorToast(this));
				}
				break;
			}
			AudioItem mediaItem = pendingItem;
			// Streams go through RemoteInfoTask by uri, bundled assets through MediaMetadataTask
			// on an opened descriptor, and other files through FileLoadTask. infoTask holds the
			// running task so onDestroy can cancel it.
			if (mediaItem.getTrackType().isLiveStream()) {
				pendingItem = mediaItem;
				RadioMetadataCallbackC callback = 
					new RadioMetadataCallbackC(this, mediaItem);
				RemoteInfoTask task = new RemoteInfoTask(callback);
				infoTask = task;
				task.execute(mediaItem.getUrl());
			}
			else {
				// Check to see if the path is an asset path or other
				pendingItem = mediaItem;
				Radio93727MetadataHandler callback = 
					new Radio93727MetadataHandler(this, mediaItem);
				if (mediaItem.isAsset()) {
			        // Now read the metadata
					MediaMetadataTask task = new MediaMetadataTask(callback);
					infoTask = task;

		        	// Open the asset and pass it directly to the task
					try {
						String fileName = mediaItem.getUrl();
						String folder = playlist != null ? playlist.getFolder() : null;
						// Asset paths are relative to the playlist folder when it is set. Example:
						// folder "x" and uri "a.mp3" give "x/a.mp3".
						if (folder != null && !"".equals(folder)) {
							fileName = folder + "/" + fileName;
						}

						AssetFileDescriptor afd = getAssets().openFd(fileName);
	        			task.execute(afd);
					}
					catch (IOException ioe) {
						ioe.printStackTrace();
						infoTask = null;
						pendingItem = null;
						
						if (handler != null) {
							handler.post(new Radio93727FallbackRunnable(this, mediaItem));
						}
					}
				}
				else {
					FileLoadTask task = new FileLoadTask(callback);
					infoTask = task;
					task.execute(mediaItem.getUrl());
				}
			}
			break;
		}
			
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        // While stopped, the manager may have finished expanding or saving. The list is
        // re-expanded, or reloaded with the one-day limit, so it shows that result.
        if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
        	
        	// Check to see if the playlist was expanded or saved when the activity
        	// was in the stopped state.
        	PlaylistStatus status = Radio93727_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(1000L * 60 * 60 * 24);
        	}
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Obtain the list view state
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes do not jump back to an old scroll state.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause resets this flag.
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the current list view state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Remember the item whose info is being obtained
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		// Save the track info if the window is showing
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is showing; otherwise
		// the last stored trackInfoScrollY is kept in memory but not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// In any case save the fields
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save the state of the refresh indicator
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save the text indicator
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		// Apply the selected theme to the action bar
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Check to see if the play mode has changed
		playerType = PodcastPreferences.getPlayMode(this);

		// Bind to the audio service unless it is already bound or binding
		if (!serviceBound && !bindPending) {
			bindPending = true;
			
			Intent svcIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", 
					null, this, AudioService.class);
		    // The player type extra value 3 matches the one sent with Play in onClick.
		    svcIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
		    
			// Bind to it and cause it to start if it isn't already started
			bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for messages that would update the UI
		if (audioReceiver == null) {
			// Each receiver is registered only when its field is null and is released in onStop,
			// so start/stop cycles never register twice.
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio93727$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		// Listen for messages when ringtones are set
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93727$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio93727$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Update the now playing text
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// If the playlist has not been saved then go ahead
		// and save it now.
		if (playlistExpandable && !Radio93727_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
    	// Cancel any outstanding load task
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
    	}
	    
        // Unbind the service from this activity
		if (serviceBound) {
			// Only unbound if bound; unbinding a connection that was never bound throws
			// IllegalArgumentException.
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}

		// Stop listening for audio broadcast
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Stop listening for ringtone broadcast
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		

		// Stop listening for playlist broadcast
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Reset the track title (when the activity
		// is restarted a new title will be displayed)
		trackTitleView = null;
		
        if (seekBar != null) {
        	seekBar = null;
        }
        
		// The refresh spinner is cleared because the menu item may be rebuilt before the activity
		// is visible again.
		hideRefreshing();
		
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
