/*
 * Shows a radio playlist with play, pause and stop controls and drives a separately bound
 * AudioService. onCreate builds the controls and either builds the playlist from resource arrays
 * or asks Radio93682_PlaylistManager to load or expand it in the background. onStart binds the
 * audio service and registers three receivers that feed service and manager broadcasts back into
 * this activity; onStop saves, unbinds and unregisters them. Commands go to the service as
 * startService intents, while the receivers and updateProgress bring state back into the seek bar,
 * time text, title and buttons. The playlist, audioService and view references are package-visible
 * state shared with those helper classes.
 */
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
import android.text.format.DateUtils;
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
 * Activity that shows the radio playlist and its playback controls.
 */
public class Radio93682 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The handler for running things on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Repeating task that blinks the time display while playback is paused.
     */
	RepeatingTask progressTimer = new RepeatingTask(new RadioBlinkRunnable(this));

	// Menu item for refresh.
	private MenuItem refreshItem;
	/**
	 * When true, onCreateOptionsMenu keeps the refresh item and stores it in refreshItem; it is
	 * set for expandable playlists and carried across recreation in the saved state.
	 */
	private boolean needRefreshAction;
	
	/**
	 * The playlist used during playback.
	 */
	Playlist playlist;
	
	CacheStore loader;

	/**
	 * The seek bar.
	 */
	SeekBar seekBar;
	
	/**
	 * The current time indicator.
	 */
	TextView currentTimeView;

	/**
	 * Offset added to list positions to get playlist indices.
	 */
	private int positionOffset = 0;

	/**
	 * Save the status text.
	 */
	String statusText;
	
	/**
	 * Whether we are in the initial creation cycle of the activity.
	 */
	boolean firstCreate;
	
	/**
	 * Progress updater for the current time indicator.
	 */
	Runnable progressUpdater = new RadioProgressUpdater(this);

	/**
	 * The task fetching track info.
	 */
	Cancelable trackInfoTask;

	/**
	 * Whether we are currently showing track info.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched or shown; saved as a parcelable so the fetch can restart
	 * after recreation, and cleared when an asset fetch fails or the activity is destroyed.
	 */
	AudioItem trackInfoItem;
	/**
	 * These metadata strings are copied into dialog 2 by onPrepareDialog, where a null or empty
	 * value hides its row; all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info scroll view, captured in onSaveInstanceState while the
	 * dialog shows and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated content of dialog 2; onPrepareDialog and onSaveInstanceState look up its rows and
	 * skip that work while it is null.
	 */
	private View trackInfoView;
	/**
	 * Each receiver is created in onStart only when null and nulled after unregistering in onStop,
	 * which keeps it registered at most once.
	 */
	private Radio93682$AudioServiceReceiver audioServiceReceiver;
	private Radio93682$SetRingtoneReceiver setRingtoneReceiver;
	private Radio93682$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Whether the track resource arrays need expanding by the manager service rather than being
	 * built inline; it decides loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when a configuration change retains the instance and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Remembers a spinner request made while refreshItem did not exist yet; onCreateOptionsMenu
	 * shows the spinner once the item exists, and the flag is saved across recreation.
	 */
	private boolean progressVisible;

	/**
	 * The current UI theme id.
	 */
	int themeId = -1;
	
	/**
	 * The current player type.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A simple method to show a message without repeating or delaying.
	 * 
	 * @param message
	 */
	private void showToast(String message) {
        // Reuses one Toast so a new message replaces the one on screen instead of queuing behind
        // it; null or empty messages are skipped.
        if (message != null && message.length() > 0) {
        	if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	}
	        if (toast != null) {
        		toast.setText(message);
        		toast.show();
        	}
        }
	}
	/**
	 * A Toast to display info messages
	 */
	private Toast toast = null;

	// The binder for the audio service.
	AudioService audioService;
	/**
	 * serviceBound and serviceBinding together keep onStart and playTrack from starting a second
	 * bindService while one is pending or active; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	// Context menu config options
	private boolean ringtoneEnabled = false;
	/**
	 * Each flag gates both adding its entry in onCreateContextMenu and acting on it in
	 * onContextItemSelected.
	 */
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	
    /**
     * Whether we should show the share action
     */
	private boolean showShareAction = false;
	
	/**
	 * A reference to the text view used to display the current track title.
	 */
	private TextView trackTitleView;
	
	/**
	 * A reference to the album art view.
	 */
	private ImageView albumArtView;

	boolean blinkVisible = false;

	/**
	 * A reference to the play button, so we don't have to keep using findViewById()
	 */
	private ImageButton playButton;

	/**
	 * A reference to the pause button, so we don't have to keep using findViewById()
	 */
	private ImageButton pauseButton;

	/**
	 * A reference to the stop button, so we don't have to keep using findViewById()
	 */
	private ImageButton stopButton;

    /**
     * The display rotation at the last onCreate().
     */
    private int displayRotation = -1;

    /**
     * The list state saved during onSaveInstanceState().
     */
    private Parcelable savedListState;
    
	/**
	 * The audio service connection listener.
	 */
	private ServiceConnection audioConnection = new RadioPlayerConnection(this);

	/**
	 * Shared by all instances; onCreate uses it to resolve the action bar's button_grid resource
	 * id.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	// The bound audio cache service.
	AudioCacheService audioCacheService;
	boolean starting;
	
	private ServiceConnection cacheConnection = new RadioCacheConnection(this);

	private static boolean sessionStarted = true;
    
    /**
     * Returns the name of the ringtone type for the specified type.
     * 
     * @param type the specified type
     * @return the name
     * @throws IllegalArgumentException if the type is invalid
     */
    private String getRingtoneTypeName(int type) {
    	String name;
    	switch (type) {
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return name;
    }
    
    /**
     * Saves an audio item from the playlist as a ringtone.
     * 
     * @param position the position of the item in the playlist
     * @param sound the ringtone type
     * @throws IllegalArgumentException if the sound is invalid
     */
    private void setAsRingtone(int position, int sound) {
    	// Checks run in order: external storage mounted, a playlist present, a valid item, not a
    	// live stream, and the ringtone type usable on this device; the first failing check shows
    	// its own long toast and no service is started.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// Can't set a ringtone for a live stream
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(sound)), Toast.LENGTH_LONG).show();
					} else {
						// Only the phone ringtone needs telephony; notification and alarm sounds
						// proceed on devices without it.
						if (!hasTelephony() && sound == RingtoneManager.TYPE_RINGTONE) {
							// Can't set a ringtone on non-telephony device.
							Toast.makeText(Radio93682.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService does the work; its outcome comes back as
							// RINGTONE_SET or ERROR broadcasts to the SetRingtoneReceiver
							// registered in onStart.
							final Intent intent = new Intent(Radio93682.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", sound);
							
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(sound)), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Loads the playlist in the background.
     * 
     * @param maxAgeMillis The maximum age in milliseconds of a file to be loaded.
     */
    private void loadPlaylist(long maxAgeMillis) {
		// Kick off a background task to load the playlist.
		final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.action.LOAD", null, this,
				Radio93682_PlaylistManager.class);
		// Same file name that savePlaylist and expandPlaylist give the manager, so a load reads
		// what they wrote.
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93682_playlist.json");
		// onCreate passes 0 when it is restoring pending track info and one day otherwise;
		// onRestart passes one day.
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
    }
    
    /**
     * Updates the list view to display the playlist contents.
     */
    void updateListView(ListView listView) {
    	// A null list view skips everything, including the first-launch autoplay below.
    	if (listView != null) {
	    	// Create and set the list adapter.
	    	if (getListAdapter() == null) {
		        // The first call creates the adapter; later calls hand the new playlist to the
		        // existing adapter so the same adapter object stays attached to the list.
		        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93682));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
	
	        // Restore the scroll position.
	        final SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);
	
	        if (activityPrefs != null) {
	            // Reads the values written by saveListPosition in onPause; with nothing saved it
	            // selects index 0 at offset 0.
	            final int listIndex = activityPrefs.getInt("listIndex", 0);
	            final int listTop = activityPrefs.getInt("listTop", 0);
	            final ListView listView2 = getListView();
	            listView2.setSelectionFromTop(listIndex, listTop);
	        }
	        
	        // Autoplay needs a fresh launch plus both a playlist and a bound service; firstCreate
	        // is cleared only after this check has run, so later list refreshes cannot restart
	        // playback.
	        if (firstCreate && playlist != null && audioService != null) {
		    	boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
	        	
		    	// Play the first track if the service is idle, or busy with another playlist.
		    	if ((audioService.isIdle()) ||
	        			(audioService.isActive() && !playingThisPlaylist)) {
		    		// A service already active on this playlist keeps playing whatever it was
		    		// playing.
		    		playTrack(0);
	        	}
		    	
		    	firstCreate = false;
	        }
    	}
    }

    /**
     * Sets the playlist mode and displays a toast if desired.
     * 
     * @param mode The playlist mode.
     * @param toastText The toast message. If null or empty, no toast is displayed.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
		// Applies the mode to both the activity's playlist and the service's, which may be
		// separate objects, then persists it under PLAYLIST_MODE in the AudioActivity preferences
		// shared with setRepeatMode.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
    	Playlist audioPlaylist = null;
    	if (audioService != null) {
    		audioPlaylist = audioService.getPlaylist();
    	}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
        		Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
        		editor.putString("PLAYLIST_MODE", mode.name());
        		// commit writes synchronously, so the stored mode is on disk before any toast is
        		// shown.
        		editor.commit();
			}
		}
        
        if (toastText != null && toastText.length() > 0) {
        	showToast(toastText);
        }
    }

    /**
     * Sets the repeat mode and displays a toast if desired.
     * 
     * @param mode The repeat mode.
     * @param toastText The toast message. If null or empty, no toast is displayed.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
		// Repeat mode goes to the service itself and to the activity's playlist, and is persisted
		// under REPEAT_MODE beside the playlist mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
			
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
        		Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
        		editor.putString("REPEAT_MODE", mode.name());
        		editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
        }
    }

    
	/**
	 * Updates button state depending on whether we're currently playing.
	 * @param playing Whether we are currently playing
	 */
	void updatePlayPauseButtons(boolean playing) {
        // A playing state counts only when the service is playing this activity's playlist, so
        // playback of another playlist still shows the play button here.
        if (playing) {
        	playing = isPlayingThisPlaylist();
        }
		// Buttons are looked up once and cached; if a view is absent from the layout it is simply
		// skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
	    	// Exactly one of play and pause is visible when both buttons exist.
	    	if (playing) {
	        	playButton.setVisibility(View.GONE);
	        } else {
	        	playButton.setVisibility(View.VISIBLE);
	        }
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
	    	if (playing) {
	        	pauseButton.setVisibility(View.VISIBLE);
	        } else {
	        	pauseButton.setVisibility(View.GONE);
	        }
		}
	}

	/**
	 * Builds a named playlist without tracks, with the current mode and repeat off, publishes it
	 * as the manager's current playlist, then asks the manager service to fill it from the four
	 * track resource arrays and save it; the result arrives as PLAYLIST_EXPANDED or ERROR in
	 * PlaylistManagerReceiver.
	 */
	final void expandPlaylist() {
    	// Load the playlist in the background
		final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Radio93682_PlaylistManager.class);
		final Playlist p = new PlaylistExpander(this).setName("Radio93682/radio_playlist_462095_378700_93682")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		// If the builder returns null, a toast is shown, the current list is redisplayed and no
		// spinner appears.
		if (p != null) {
			Radio93682_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93682_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93682_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93682_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93682_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93682_playlist.json");
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PlaylistManagerReceiver hides it on EXPANDED or on an
			// ERROR_EXPANDING status.
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	// The play mode to set only if none is already set.
	final PlaylistMode getPlaylistMode() {
		// Prefers the activity playlist's mode, then the bound service's, then SEQUENTIAL when
		// neither exists.
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

    /**
     * Saves the list scroll position and the playlist state in preferences.
     */
    private void saveListPosition() {
        // find the position of the list.
        final int listIndex = getListView().getFirstVisiblePosition();
        // With no visible child, as for an empty list, the top offset is saved as 0.
        View view = getListView().getChildAt(0);
        final int listTop = (view == null) ? 0 : view.getTop();

        // save the position and playlist.
        final SharedPreferences activityPrefs = getPreferences(MODE_PRIVATE);

        if (activityPrefs != null) {
            SharedPreferences.Editor editor = activityPrefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // playerState and currentTrack are written only when a playlist exists; otherwise
                // their earlier values stay in the preferences.
                if (playlist != null) {
            		editor.putString("playerState", playlist.getPlaybackState().name());
            		editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }
    
    final boolean isPlayingThisPlaylist() {
		// True only when the service is bound and its playlist matches this activity's; receivers
		// and controls use it to ignore playback of other playlists.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }
    
    private boolean hasTelephony() {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE marks a
    	// device without a phone.
    	if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
    }
    
	/**
	 * The menu item id carries the raw list row set in onCreateContextMenu, and the group id
	 * selects the action.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final int i = item.getItemId();
		boolean handled = false;
		// An id of -1 carries no row, so the item goes straight to the superclass.
		if (i != -1) {
			// positionOffset turns the row into a playlist index; with offset 0, row 3 acts on
			// playlist index 3.
			final int position = positionOffset + i;
			switch (item.getGroupId()) {
			// Handled groups return true even when their option is disabled, so the superclass
			// never sees them.
			case 1:
				// Set ringtone
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				// Set notification sound
				if (notificationSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				// Set alarm sound
				if (alarmSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: {
				// Share item
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							String shareText = buildNowPlayingText(item2);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							// Shares a plain-text ACTION_SEND built from the item's now-playing
							// text; on an error toast shareIntent stays null and nothing is
							// launched.
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			}
			case 6:
				// Get track info.
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(position);

					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						trackInfoItem = item2;
						// Dialog 3 is the progress dialog whose preparation starts the fetch for
						// trackInfoItem, so the item must be set before showDialog.
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 11:
				// Download now and play.
				if (playlist != null) {
			    	AudioItem audioItem = playlist.getItem(position);
			    	// Only cacheable, non-live items download: through the bound cache service
			    	// when available, otherwise by starting it with a DOWNLOAD intent carrying the
			    	// url and the autoplay flag.
			    	if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUrl(), false, true);
						} else {
				    		Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
				    		intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
				    		startService(intent);
						}
			    	}
				}
				handled = true;
				break;
			case 12:
				// Download for later play.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUrl(), false, false);
						} else {
				    		Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
				    		intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
				    		startService(intent);
						}
			    	}
				}
				handled = true;
				break;
			case 13:
				// Cancel download.
				if (playlist != null && audioCacheService != null) {
					// Cancelling needs the bound cache service; unlike download and delete there
					// is no intent fallback.
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				handled = true;
				break;
			// Play and resume both go through playTrack with the same playlist index.
			case 14:
				// Play/switch to track
                playTrack(position);
				handled = true;
				break;
			case 15:
				// Resume/switch to track
                playTrack(position);
				handled = true;
				break;
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing; other rows are ignored but still reported handled.
			case 16:
				// Pause track
                if ((audioService != null && playlist != null) && playlist.matches(audioService.getPlaylist()) &&
						(playlist.isCurrentIndex(position))) {
                	audioService.refreshPlaylist();
                	audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
				handled = true;
				break;
			case 17:
				// Stop track
                if ((audioService != null && playlist != null) && playlist.matches(audioService.getPlaylist()) &&
						(playlist.isCurrentIndex(position))) {
                	audioService.refreshPlaylist();
                	audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
				handled = true;
				break;
			case 18:
				// Reset playback
                if (audioService != null && playlist != null) {
	                // For the playing current track the service position is reset and the item's
	                // cached value is zeroed; for any other row only the cached value is zeroed,
	                // which needs the cache service, and the list redraws only when something
	                // changed.
	                boolean changed;
	                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	                	audioService.refreshPlaylist();
	                	audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(position), 0);
						changed = true;
					} else {
						changed = false;
					}
	                if (changed) {
	                	BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                	if (adapter != null) {
	                		adapter.notifyDataSetChanged();
	                	}
					}
                }
				handled = true;
				break;
			// Deletes the cached file through the bound cache service, or otherwise by starting
			// the service with a DELETE intent.
			case 19:
				// Delete from cache
    			if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUrl());
						} else {
				    		Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
				    		startService(intent);
						}
			    	}
    			}
				handled = true;
				break;
			default:
				break;
			}
		}
		// Unknown groups and an id of -1 are passed to the superclass.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
        return handled;
    }
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		// The playback controls are inflated into the music_controls stub at runtime;
		// setInflatedId(-1) keeps the inflated layout's own root id.
		final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(-1);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			} else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                	// parseColor throws IllegalArgumentException on a bad colour; the title then
                	// keeps its layout colour.
                	try {
                		trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
                }
            }
        }
        
		// Caches the three control buttons and routes their clicks to onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
			
		}
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        
        // themeId is resolved once; -1 marks it as not yet set.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
	        
        final ListView listView = getListView();
        // Registering the list enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Whether track info was being shown or fetched before the restart.
        boolean trackInfoPending = false;
        
        // Restores the track-info and UI flags that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	// A pending fetch or open info dialog makes the playlist load below use a maximum age
        	// of 0.
        	trackInfoPending = showingTrackInfo || trackInfoItem != null;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText); // force the text to display before we connect to the service.
        	}
        	// The StartProgressWhenActionReady key holds progressVisible, the spinner request
        	// waiting for the refresh item.
        	progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Only a fresh launch with no saved state may autoplay through updateListView.
        firstCreate = (savedInstanceState == null);
		
		// When the manager is idle the playlist is built inline or loaded here; when it is already
		// loading or expanding, its coming broadcast delivers the playlist and only the refresh
		// and spinner state are set up.
		if (!Radio93682_PlaylistManager.isLoadingOrExpanding(this)) {
	    	// Check if the playlist is currently expandable
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93682_track_types,
					R.array.Radio93682_track_files);

	        // Load the playlist in the background
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// After recreation with track info pending the maximum age is 0; otherwise files
	    		// up to one day old are accepted.
	    		loadPlaylist(trackInfoPending ? 0 : DateUtils.DAY_IN_MILLIS);
	    	} else {
		    	// Non-expandable playlists are built synchronously from the four resource arrays,
		    	// with the same name, source, modes and owner that expandPlaylist uses.
		    	playlist = new PlaylistExpander(this).setName("Radio93682/radio_playlist_462095_378700_93682")
						.setTracks(this, R.array.Radio93682_track_files, R.array.Radio93682_track_titles,
								R.array.Radio93682_track_descriptions, R.array.Radio93682_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
		        updateListView(listView);
	    	}
		} else {
			// On recreation the restored flags are kept; only a fresh launch recomputes
			// expandability.
			if (savedInstanceState == null) {
				// Check if the playlist is currently expandable
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93682_track_types,
						R.array.Radio93682_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion shows the spinner; a plain load does not.
			if (Radio93682_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
        
		// Hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	// Start lifecycle logging.
		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.initialize(this);
		
		// Get the display rotation to see if it changes during a configuration change.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
    }
    
	/**
	 * Builds the context menu for an item in the list.
	 */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The cast requires the menu to come from the list registered in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The item ids below store the raw row, not this index, because onContextItemSelected adds
        // positionOffset again.
        final int position = info.position + positionOffset;
        AudioItem audioItem = null;
        
        // An index outside the playlist adds no header or entries.
        if (playlist != null && playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
            	menu.setHeaderTitle(audioItem.getTitle());
            	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also needs telephony, and setAsRingtone checks it again when
            // chosen.
            if (ringtoneEnabled && hasTelephony()) {
            	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
            	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
	            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialogs are created once per id by showDialog; contents that change per showing
    	// are filled in onPrepareDialog.
    	Dialog dialog = null;
    	switch (id) {
    	case 0:
    		dialog = AboutDialogFactory.create(this);
    		break;
    	case 2: // Track info
        	final LayoutInflater inflater = LayoutInflater.from(this);
        	// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
        	// dialog's rows.
        	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio93682ClickListener(this))
				.setOnCancelListener(new Radio93682CancelListener(this))
				.create();
            break;
    	case 3:
    		ProgressDialog progress = new ProgressDialog(this);
    		dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Radio93682DismissListener(this));
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }

    /**
     * Builds the menu options.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets its intent when the menu is built, from the playback state at
		// that moment.
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set; a spinner requested before
		// the menu existed is applied now that refreshItem is set.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showProgressAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	ActivityLifecycleHelper.onDestroy(this);

    	super.onDestroy();

        AudioService service = audioService;

        // Cancels a running track-info fetch and drops the service and album-art references so
        // none are held past destruction.
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        trackInfoItem = null;
        
        audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
    }
    
    /**
     * Handles the user clicking on an item in the list.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // adjust the position to compensate the list header offset.
        final int index = position + positionOffset;

        // A negative index is ignored; with offset 0, tapping row 2 plays playlist index 2.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, v, position, id);
    }
    
    /**
     * Builds the share intent.
     */
    private Intent buildShareIntent() {
    	// Text priority: the service's now-playing text unless it is the no-track string, plus the
    	// item url when the item shows its location; else the activity playlist's current item;
    	// else listening to the action bar title.
    	String intentText = "";
        // Uses the service's current track even when the service is on another playlist.
        if (audioService != null && audioService.hasCurrentTrack()) {
			final String str = audioService.getNowPlayingText();
			if (str != null && str.length() > 0 && !str.equals(getString(R.string.no_track))) {
				intentText = getString(R.string.listening_to, str);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLocationShown()) {
					if (intentText.length() > 0) {
						intentText += " ";
					}
					intentText += item.getUrl();
				}
	        }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	intentText = buildNowPlayingText(playlist.getCurrentItem());
        }
        // Reached when neither the service nor the playlist produced any text.
        if (intentText.length() == 0) {
        	intentText = getString(R.string.listening_to,
							ActionBarHelper.getTitle(this, themeId));
		}
        
        final Intent intent = new Intent(Intent.ACTION_SEND);
        
        intent.setType("text/plain");        
		intent.putExtra(Intent.EXTRA_TEXT, intentText);
		
		return intent;
    }
    
    /**
     * Handles menu clicks.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
        case R.id.goto_current_track: {
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
        	break;
        }
        // Shuffle changes leave handled false, so the item is still offered to ActionBarHelper and
        // the superclass.
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
        	// Without a playlist the repeat choice is ignored and falls through to the helpers.
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
        		handled = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        		handled = true;
        	}
        	break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		handled = true;
        	}
        	break;
        // The scroll position is saved before expanding so updateListView can restore it when the
        // re-expanded playlist arrives.
        case R.id.refresh:
        	// Refresh playlist.
        	saveListPosition();
        	expandPlaylist();
        	handled = true;
        	break;
        case R.id.share:
        	startActivity(buildShareIntent());
        	handled = true;
        	break;
        case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
        }
        
        // The helpers see the item only when no case here handled it.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Called when the activity loses focus.
     */
    @Override
    protected void onPause() {
    	ActivityLifecycleHelper.onPause(this);
        
        super.onPause();
        
        // save the current list position so it can be restored when the activity restarts.
        saveListPosition();

        retainingConfig = false;
    }

	/**
	 * Prepares the track info dialogs for display.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 fills each labelled row from the trackInfo fields; a null or empty value hides
		// that row's heading, divider line and text, so the dialog shows only the fields it has.
		if (id == 2) { // Show track info
			if (showingTrackInfo && trackInfoView != null) {
		    	TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows a placeholder string instead of hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
		    	TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
				    	artistText.setText(trackInfoArtist);
				    	artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
		    	TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
				    	albumText.setText(trackInfoAlbum);
				    	albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
		    	TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
				    	yearText.setText(trackInfoYear);
				    	yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		    	TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
				    	shoutcastText.setText(trackInfoShoutcast);
				    	shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		    	TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
				    	descriptionText.setText(trackInfoDescription);
				    	descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted so it runs after the new description
							// text has been laid out.
							scrollView.post(new Radio93682ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) { // Get track info
			// Dialog 3 starts the fetch that suits the item: remote metadata for live streams,
			// media metadata from an asset file descriptor for assets, or a file load otherwise;
			// each task goes into trackInfoTask so onDestroy can cancel it.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
			    	trackInfoItem = item;
					RadioMetadataCallback callback = new RadioMetadataCallback(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUrl());
				} else {
			    	trackInfoItem = item;
			    	Radio93682TrackInfoCallback callback = new Radio93682TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(callback);
						trackInfoTask = task;
				    	try {
				    		String filename = item.getUrl();
				    		String folder = playlist != null ? playlist.getFolder() : null;
				    		
				    		// With folder radio and url a.mp3 the asset radio/a.mp3 is opened; a
				    		// null or empty folder uses the url as it is.
				    		if (folder != null && !"".equals(folder)) {
				    			filename = folder + "/" + filename;
				    		}
				    		AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							// A missing asset clears the pending task and item and posts the
							// failure runnable instead of running it inside onPrepareDialog.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio93682TrackInfoRunnable(this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(callback);
						trackInfoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// A null item posts the error runnable instead of starting a fetch.
				if (handler != null) {
					handler.post(new Radio93682ErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Called when the activity is restarting.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists refresh on restart: an EXPANDED status re-expands, a SAVED
        // status reloads files up to a day old, and any other status does nothing.
        if (playlistExpandable) {
        	ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93682_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
        }
    }
    
    /**
     * Called when the activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the list in onResume and then cleared, so it is used once.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called when the activity gets focus.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();

        // Restore the saved list state, once.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        
        ActivityLifecycleHelper.onResume(this);
    }
    
    /**
     * Called when the configuration changes.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	Object retained = super.onRetainNonConfigurationInstance();
    	// Marks the coming restart as a configuration change; the next onPause clears the flag.
    	retainingConfig = true;
    	return retained;
    }

    /**
     * Saves the activity state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    	// Save the scroll position.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        
        // Saves the item being queried for track info.
        if (trackInfoItem != null) {
        	// The item is saved only while a fetch or display is pending, and its presence makes
        	// onCreate reload with maximum age 0.
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        // Saves whether we're currently showing track info.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
		// Save track info entries if showing.
		if (showingTrackInfo && trackInfoView != null) {
			// The scroll offset is read from the live view only while the dialog shows; otherwise
			// no offset is written and onCreate restores 0.
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Called when the activity becomes visible.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onStart() {
        super.onStart();
        
        ActivityLifecycleHelper.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
                
        playerType = PodcastPreferences.getPlayMode(this);
        
        // bind to the audio service.
        if (!serviceBound && ! serviceBinding) {
        	// serviceBinding is set before binding so a play in playTrack does not bind a second
        	// time while this bind is pending.
        	serviceBinding = true;
        	final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this,
        			AudioService.class);
        	intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Create the broadcast receivers.
        if (audioServiceReceiver == null) {
        	// Receivers live from onStart to onStop, so broadcasts reach the activity only while
        	// it is visible.
        	IntentFilter iFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
        	iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio93682$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, iFilter);
        	}
        }
        if (setRingtoneReceiver == null) {
        	IntentFilter iFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
        	iFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
        	iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Radio93682$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, iFilter);
        	}
        }
        if (playlistManagerReceiver == null) {
        	IntentFilter iFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	iFilter.addAction("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.ERROR");
        	iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio93682$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, iFilter);
        	}
        }
        
        // Refreshes the controls if the service is already bound; otherwise updateProgress does
        // nothing until audioService is set.
        updateProgress();
    }
    
    /**
     * Called when the activity goes out of view.
     */
    @Override
    protected void onStop() {
    	super.onStop();

    	// Save the playlist if it is expandable and not currently expanding.
    	if (playlistExpandable &&
    			!Radio93682_PlaylistManager.isSavingOrExpanding(this)) {
        	// Skipped while the manager is saving or expanding.
        	savePlaylist();
    	}

        if (cacheRefreshTask != null) {
        	cacheRefreshTask.cancel(true);
        	cacheRefreshTask = null;
        }
        
    	// Unbind from the service.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        // Unregister the broadcast receivers.
        if (audioServiceReceiver != null) {
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
	        unregisterReceiver(setRingtoneReceiver);
	        setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
	        unregisterReceiver(playlistManagerReceiver);
	        playlistManagerReceiver = null;
        }
        
        // Clear references to views.
        trackTitleView = null;
        // Cleared so setTrackTitle and resetSeekBar look the views up again on the next use.
        seekBar = null;
        
        // The spinner is removed on stop even if an expansion is still running.
        hideProgressAction();
        
    	ActivityLifecycleHelper.onStop(this);
    }

    /**
     * This fires when the user presses the home key.
     */
    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
    }


    /**
     * Sets the chosen index on the playlist; then, when the adapter has an item there and the
     * service is bound, hands the playlist to the service and sends a play command with the index.
     * A list adapter must already be set, because it is read without a null check.
     */
    void playTrack(int position) {
		final Playlist p = playlist;
		
		if (p != null) {
			p.setCurrentIndex(position);
		}
		
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
        	audioService.setPlaylist(playlist);
	    	audioService.refreshPlaylist();
        	audioService.setAutoResume(false);

        	final Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the cached title view makes the next updateProgress write the title from
			// the service again.
			trackTitleView = null;

		    // If the service is not bound, the same play intent is used to bind it; otherwise the
		    // controls refresh at once.
		    if (!serviceBound) {
	        	serviceBinding = true;
		    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		    } else {
				updateProgress();
		    }
        }
    }

    final void savePlaylist() {
    	// Save the playlist in the background
		final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.action.SAVE", null, this,
				Radio93682_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93682_playlist.json");
		// The manager saves its static current playlist, so that playlist must be set before the
		// intent is sent.
		Radio93682_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's current track.
     */
    static void attachPlaylist(Radio93682 activity, Playlist p) {
    	// Keeps the service on its current track when a reloaded playlist replaces the old one. If
    	// the service holds a different playlist object that matches p, the service's current item
    	// is found in p (by item, then by url) and made p's current index, while a non-matching
    	// service playlist makes the method return unchanged. p then takes the service's playback
    	// state and is handed to the service.
    	if (activity.audioService != null && p != null) {
        	final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Playlist.checkState() is called before the matches() and isSameInstance comparisons
				// below.
				Playlist.checkState();
				// If the service playlist is not the activity's playlist object,
				if (!servicePlaylist.isSameInstance(activity.playlist)) {
					// Returning here leaves the service on an unrelated playlist.
					if (!servicePlaylist.matches(p)) {
						return;
					}
					// If the current track in the service playlist is not the
					// service's current item,
					int newTrackIndex = servicePlaylist.getCurrentIndex();
					
					// If service index 4 still holds the service's current item, p gets index 4;
					// if the item moved, p.indexOf finds its new index, and -1 leaves p's current
					// index unchanged.
					if (newTrackIndex == -1 || !AudioItem.isSame(
							servicePlaylist.getItem(newTrackIndex),
							activity.audioService.getCurrentItem())) {
						// Look up the current track in the new playlist.
						AudioItem audioItem = activity.audioService.getCurrentItem();
						
						if (audioItem != null) {
							newTrackIndex = p.indexOf(audioItem);
							// Or alternatively, by its uri.
							if (newTrackIndex == -1) {
								newTrackIndex = p.indexOfUri(audioItem.getUrl());
							}
						} else {
							newTrackIndex = -1;
						}
					}
					if (p.isValidIndex(newTrackIndex)) {
						p.setCurrentIndex(newTrackIndex);
					}
                }
				// Pick up the playback state.
				p.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(p);
			activity.audioService.refreshPlaylist();
		}
    }

    final void updateProgress() {
    	// Does nothing unless the bound service is playing this playlist.
    	if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
	            // Set the initial title text.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
	        
	        	// A position of -1 means none is known and is shown as 0:00.
	        	final int time = audioService.getPosition();
				if (time != -1) {
					setCurrentTimeText(TimeFormatter.format(time));
				} else {
					setCurrentTimeText("0:00");
				}
	            
	            // Keep updating the seek position if we are playing.
	            if (audioService.isPlaying() && currentTimeView != null) {
	            	// progressUpdater is posted one second ahead only while playing, so paused or
	            	// stopped playback leaves the time as shown.
	            	currentTimeView.postDelayed(progressUpdater, 1000);
	            }
	        } else {
				setCurrentTimeText("0:00");
	        }
			
			updatePlayPauseButtons(audioService.isPlaying());
    	}
    }

    /**
     * Sets the status text.
     * 
     * @param title The new status text
     */
	void setTrackTitle(String title) {
		// statusText is kept even when no title view exists, so the title can be saved and
		// restored across recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Sets the current time text.
	 * 
	 * @param time The new time text
	 */
	void setCurrentTimeText(String time) {
		// Caches the time view on first use; while the view is absent, calls change nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Resets the seek bar and the current time text.
	 */
	void resetSeekBar() {
		// Looks the seek bar up lazily because onStop clears the cached reference.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Stops the progress timer and shows the current time text.
	 */
	void stopProgressTimer() {
		// Making the view visible again undoes a blink that was stopped while the time was hidden.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Returns whether the audio cache holds a file for the given uri.
	 */
	boolean isCached(String uri) {
		// Looks the uri up in the cache service's string store and checks that the stored path
		// exists on disk; false without a bound cache or for a null or empty uri.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	private Radio93682CacheRefreshTask cacheRefreshTask;

	boolean serviceStarting;

	private void showProgressAction() {
		// When the refresh item does not exist yet, the request waits in progressVisible until
		// onCreateOptionsMenu applies it.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}
	
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
        // Clearing the flag also drops a spinner request that is still waiting for the menu.
        progressVisible = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Lists only the non-empty parts after the title, so title Song, artist A and year 1999 give
	 * Song (A, 1999); the url is appended when the item shows its location, a missing title uses
	 * the url alone, and the result is wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String t = "";
		if (item != null) {
			final String s = item.getTitle();
			if (s != null && s.length() > 0) {
				final String p1 = item.getArtist();
				final String p2 = item.getAlbum();
				final String p3 = item.getYear();

				boolean has1 = (p1 != null && p1.length() > 0); 
				boolean has2 = (p2 != null && p2.length() > 0);
				boolean has3 = (p3 != null && p3.length() > 0);

				if (has1 || has2 || has3) {
					t = s + " (";
					if (has1) {
						t += p1;
						if (has2) {
							t += ", " + p2;
						}
						if (has3) {
							t += ", " + p3;
						}
					} else if (has2) {
						t += p2;
						if (has3) {
							t += ", " + p3;
						}
					} else if (has3) {
						t += p3;
					}
					t += ")";
				} else {
					t = s;
				}
				if (item.isLocationShown()) {
					if (t.length() > 0) {
						t += " ";
					}
					t += item.getUrl();
				}
			} else {
				final String b = item.getUrl();
				if (b != null && b.length() > 0) {
					t = item.getUrl();
				} else {
					t = "";
				}
			}
		}
		return getString(R.string.listening_to, t);
	}

	@Override
	public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            
            // Play sends the playlist's current index, or 0 without a playlist, after handing the
            // playlist to the service.
            if (id == R.id.play) {
					if (audioService != null) {
						// Update the playlist.
						audioService.setPlaylist(playlist);
						
						// Reset the play position.
				    	audioService.refreshPlaylist();
							
						Intent intent = new Intent(audioService.getPlayAction(),
								null, this, audioService.getClass());
						int position = 0;
						if (playlist != null) {
							position = playlist.getCurrentIndex();
						}
						intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
			    		intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
						
						startService(intent);
					}
		    } else if (id == R.id.pause) {
		    	// Pause/Play.
		    	if (audioService != null) {
	                startService(new Intent(audioService.getPauseAction(), null,
                			this, audioService.getClass()));
		    	}
            } else if (id == R.id.stop) {
            	// Stop.
		    	if (audioService != null) {
	                startService(new Intent(audioService.getStopAction(), null,
                			this, audioService.getClass()));
		    	}
            } else if (id == R.id.prev) {
            	// Select previous track.
	            if (isPlayingThisPlaylist()) {
	            	// Previous and next go to the service only while it plays this playlist;
	            	// otherwise they move the playlist's own selection and redraw the list.
	            	startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            	} else if (playlist != null) {
                	playlist.moveToPrevious();
                	
                	BaseAdapter adapter = (BaseAdapter) getListAdapter();
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
	            } else {
		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
            } else if (id == R.id.next) {
            	// Select next track.
	            if (isPlayingThisPlaylist()) {
	            	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	            } else if (playlist != null) {
	            	playlist.moveToNext(AdvanceReason.MANUAL);
	            	
                	BaseAdapter adapter = (BaseAdapter) getListAdapter();
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
                	}
	            } else {
		            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
            } else if (id == R.id.indicator_shuffle_box) {
            	// Toggle shuffle mode.
            	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                	// Any mode other than SEQUENTIAL counts as shuffle on, so the toggle turns it
                	// off.
                	setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	} else {
            		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
            } else if (id == R.id.indicator_repeat_box) {
            	// Toggle repeat mode.
            	RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
            	
				// Repeat cycles from off to one track to all tracks and back to off, starting from
				// the playlist's mode or off when there is no playlist.
				switch (mode) {
	            case ALL_TRACKS:
	            	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	            	break;
	            case OFF:
	            	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	            	break;
	            case ONE_TRACK:
	            	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	            	break;
	            default:
	            	break;
            	}
            }
        }
	}
}
