/*
 * Runs one radio playlist as a list screen and drives a bound AudioService from it. The playlist
 * is either built directly from resource arrays or loaded and expanded by the
 * Radio93640_PlaylistManager service, which answers through broadcasts. Controls, menus and list
 * clicks become intents that carry the service's play, pause, stop, next and previous actions,
 * while three receivers registered in onStart and unregistered in onStop bring state back into the
 * package-private fields and methods. The playlist, audioService and statusText fields are shared
 * with the receivers and the service connection objects. List scroll and the shuffle and repeat
 * settings are written to preferences.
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

public class Radio93640 extends SherlockListActivity implements View.OnClickListener 
{
    private static boolean defaultFlagUnused = true;
    /**
     * Used in onCreate to resolve the "button_grid" resource id for the action bar.
     */
    private static ThemeHelper styleHelper = new com.mivorio.dev378700.app462095.ThemeHelper();
	
	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop, so null
	 * means not registered.
	 */
	private Radio93640$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask7 expandTask;
    /**
     * Filled from the default display's rotation at the end of onCreate; -1 means it was not read.
     */
    private int displayRotation = -1;
	/**
	 * Set true when the system retains a non-configuration instance and set back to false in each
	 * onPause.
	 */
	private boolean configRetained;
	/**
	 * The list view's saved state, moved from onSaveInstanceState or onRestoreInstanceState into
	 * the list at the next onResume.
	 */
	private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * True when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it then and clears the flag.
     */
    private boolean progressActive;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a playlist that must be expanded by the playlist
     * manager instead of being built directly.
     */
    private boolean playlistExpandable;
    
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId.
     */
    int actionBarStyle = -1; 
	/**
	 * Track-info dialog state, saved and restored across recreation through the instance state
	 * bundle.
	 */
	boolean showingTrackInfo;
    View trackInfoView;
	int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Item whose details the progress dialog is fetching; a non-null value saved across recreation
	 * makes onCreate skip the cached playlist.
	 */
	AudioItem pendingTrackInfoItem;
	Cancelable trackInfoTask;
	
    Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    
    boolean cacheReady;
    /**
     * True only when the activity was created without saved state; the first full
     * updateListAdapter call then may start track 0.
     */
    boolean initialLoad;
    boolean blinkVisible = false;
    
	private Toast statusToast = null;
	/**
	 * Added to list view positions to turn them into playlist indices.
	 */
	private int listOffset;
	
	/**
	 * Cached title view; playTrack and onStop reset it to null so the view is looked up again and
	 * refreshPlaybackUi rewrites the title.
	 */
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	CacheStore ringtoneTask;

	
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists, so it can be saved
	 * and shown again.
	 */
	String statusText;
	SeekBar seekBar;
	
	/**
	 * serviceBound is cleared in onStop after unbinding. bindPending marks a bindService call that
	 * is still waiting, so onStart and playTrack do not bind twice.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	
	/**
	 * Only sharing is enabled; the ringtone, notification and alarm entries stay off, so those
	 * menu items are never added.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareProviderEnabled = false;
	
	AudioService audioService;
	private Radio93640$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	private Radio93640$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Posts reset and error tasks from onPrepareDialog so they run after the current dialog
	 * callback returns.
	 */
	private final Handler uiHandler = new Handler();
	
    private ServiceConnection audioServiceConnection = new Radio93640PlayerConnection(this);
    
    private ServiceConnection cacheServiceConnection = new Radio93640CacheConnection(this);

    
    /**
     * Started when playback pauses and stopped in every other playback state.
     */
    RepeatingTask playbackTimer = new RepeatingTask(new Radio93640VisibilityBlinker(this));
    /**
     * Posted with a one-second delay from refreshPlaybackUi while audio is playing.
     */
    Runnable positionUpdater = new Radio93640ProgressUpdater(this);

    /**
     * Decides whether the device can have a ringtone: the ringtone menu entry is added and a
     * ringtone is set only when this is true.
     */
    private boolean hasTelephony() 
    {
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

    	// Without a telephony manager the device is treated as a phone; only PHONE_TYPE_NONE
    	// counts as no telephony.
    	if (tm == null) {
    		
    		// Gotta assume there's telephony hardware
    		
    		return true;
    	} else 
    		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
    			return false;
    		} else {
    			return true;
    		}
    }

    /**
     * Without a menu item yet, the request is stored in progressActive, and onCreateOptionsMenu
     * shows the progress once the item exists.
     */
    private void showRefreshProgress() 
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
	}

	/**
	 * progressActive is cleared even when no menu item exists, so a later menu creation does not
	 * show a finished refresh.
	 */
	void hideRefreshProgress() 
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
        progressActive = false;
	}
	
    /**
     * Creates the list adapter on the first call and afterwards only swaps its playlist. It then
     * restores the scroll position saved by savePlaybackState and, on a first launch, may start
     * playback. A null list view skips all of this.
     */
    void updateListAdapter(ListView listView) 
	{    
		if (listView != null) {
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(
	    				this,
	    				playlist, 
					R.layout.audio_list_row_radio93640));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				
				// The saved first visible row and its pixel offset put the list back where
				// savePlaybackState left it, for example row 5 with its top 12 pixels above the
				// list's top edge.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// initialLoad is cleared only once both the playlist and the service are present, so a
			// call made before the service binds can still start playback later.
			if (initialLoad && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				
				// Track 0 starts when the service is idle, or when it is active on a different
				// playlist; a service already on this playlist keeps its track.
				if (audioService.isIdle() || 
						(audioService.isActive() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * The cache service maps a URI to a local path, and the item counts as cached only if that
	 * file exists; an empty or null URI is never cached.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	// Hands a newly loaded playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without both a service and a new playlist nothing is handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();

			// When the service has no playlist yet, the new one is handed over as it is, without a
			// position or state copied.
			if (audioServicePlaylist != null) {
				Playlist.checkState();
				// If the service holds the activity's old playlist, no position is copied. If it
				// holds neither the old nor the new playlist, the method returns, leaving the
				// service's playlist alone.
				if (!audioServicePlaylist.matches(playlist)) {
					if (!audioServicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service playlist's index is trusted only when it points at the item the
					// service is really playing; otherwise that item is searched for in the new
					// playlist, first as the same object and then by URL.
					int currentPosition = audioServicePlaylist.getCurrentIndex();

					if (currentPosition == -1 || !AudioItem.isSame(
							audioServicePlaylist.getItem(currentPosition),
							audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							currentPosition = newPlaylist.indexOf(audioItem);
							if (currentPosition == -1) {
								currentPosition = newPlaylist.indexOfUri(audioItem.getUrl());
							}
						} else {
							currentPosition = -1;
						}
					}

					// A position of -1 or one outside the new playlist leaves the new playlist's
					// own index unchanged.
					if (newPlaylist.isValidIndex(currentPosition)) {
						newPlaylist.setCurrentIndex(currentPosition);
					}
				}
				// The playback state is copied from the service, so the list shows whether the
				// current track is playing, paused or stopped.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
    
	/**
	 * Sets the mode on the activity playlist and on the service's playlist, which can be a
	 * separate object, stores the mode name under PLAYLIST_MODE, and shows statusMessage when it
	 * is not empty.
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the value is stored before the method returns.
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}
    
	/**
	 * Same pattern as applyPlaylistMode: the service takes the repeat mode directly, and the name
	 * is stored under REPEAT_MODE in the same preferences file.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}
	
	/**
	 * One toast is reused, so a quick second message replaces the first one's text instead of
	 * waiting behind it.
	 */
	private void showToast(String statusString) {
    	if (statusString != null && statusString.length() > 0) {
    		if (statusToast == null) {
    			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (statusToast != null) {
    			statusToast.setText(statusString);
    			statusToast.show();
    		}
    	}
    }
	
	/**
	 * Exactly one of play and pause is visible. A playing request counts only while the service
	 * holds this playlist; otherwise the play button shows.
	 */
	void updatePlayPauseButtons(boolean playing) {
    	playing = playing && isServicePlaying();
    	
    	if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}
    	
    	if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);

    	}
    	if (pauseButton != null) {
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
    }
	
	/**
	 * Looks up the time view lazily, because onCreate does not fetch it and receivers may call
	 * this first.
	 */
	void setTimeText(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}
	
	/**
	 * The list adapter must already be set, because the item is read from it. The position is a
	 * playlist index, not a raw list position.
	 */
	void playTrack(int position) {
    	if (playlist != null) {
	        playlist.setCurrentIndex(position);
    	}

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        
        if (selectedItem != null) {
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
            	audioService.refreshPlaylist();
            	// Auto-resume is turned off before the play request so the chosen track is the one
            	// that starts.
            	audioService.setAutoResume(false);
        		Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        		
        		playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
        		startService(playIntent);
        		// Clearing the cached title view makes refreshPlaybackUi write the new track's
        		// title.
        		trackTitleView = null;
        		// When not yet bound, the screen is refreshed later through the connection object;
        		// when bound, it is refreshed at once.
        		if (!serviceBound) {
        			bindPending = true;
        			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        		} else {
        			refreshPlaybackUi();
        		}
        	}
        }	
	}
    
	/**
	 * Only the ringtone, notification and alarm types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
    	String ringtoneTypeName = null;
    	
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		ringtoneTypeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		ringtoneTypeName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		ringtoneTypeName = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);    		
    	}
    	
    	return ringtoneTypeName;
    }
    
    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index, an item
     * that is not a live stream, and telephony for the ringtone type only. The first failed check
     * shows a long toast and stops. When all pass, SetRingtoneService gets the item, the playlist
     * folder and the type, and reports back through SetRingtoneReceiver.
     */
    private void startSetRingtone(final int position, final int ringtoneType) {	
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {

				AudioItem selectedItem = null;
				
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}

        		if (selectedItem != null) {
	        		if (selectedItem.getTrackType().isLiveStream()) {
	    				Toast.makeText(this,
	    						getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
	    						Toast.LENGTH_LONG).show();
	        		} else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
	    				Toast.makeText(this,
	    						R.string.unable_to_set_ringtone_on_wifi,
	    						Toast.LENGTH_LONG).show();

	    			} else {
	    				Intent intent = new Intent(this, SetRingtoneService.class);
	    				intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", selectedItem);
	    				intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    				intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	    				
	    				startService(intent);
	    			}
        		} else {
    				Toast.makeText(this, 
    						R.string.error_could_not_get_selected_item,
    						Toast.LENGTH_LONG).show();
        		}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * maxCacheAge is in milliseconds. The manager answers with PLAYLIST_LOADED, or with
     * PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void loadPlaylist(long maxCacheAge) {
    	Intent loadIntent = new Intent("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.LOAD", 
		null, this, Radio93640_PlaylistManager.class);

    	loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93640_playlist.json"); 
    	loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
    	startService(loadIntent);
    }
    
    /**
     * Builds an empty playlist with the current shuffle mode and repeat off, stores it as the
     * manager's current playlist, and passes the ids of the resource arrays so the manager can
     * fill it. The manager saves the result and broadcasts PLAYLIST_EXPANDED. If the builder
     * returns null, the list is refreshed with the existing playlist instead.
     */
    final void expandPlaylist() 
    {
    	Intent expandIntent = new Intent("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.EXPAND",
    			null, getApplicationContext(), Radio93640_PlaylistManager.class);
    	
    	Playlist playlist = new PlaylistExpander(this)
    		.setName("Radio93640/radio_playlist_462095_378700_93640")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
    		.setOwner(getClass().getName())
    		.build();
	    	
    	if (playlist != null) {
    		Radio93640_PlaylistManager.setCurrentPlaylist(playlist);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93640_track_files);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93640_track_titles);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93640_track_descriptions);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93640_track_types);
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93640_playlist.json");
    		expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    		startService(expandIntent);

    		// Progress stays visible until an expanded or expansion-error broadcast, or onStop,
    		// hides it.
    		showRefreshProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateListAdapter(getListView());		
		}    	
    }
    
    /**
     * The local starts null, so the branch always runs: the activity playlist's mode wins, then
     * the service's, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

    	return playlistMode;
    }
	
	/**
	 * Stores the first visible row and its pixel top in this activity's own preferences, with the
	 * playback state name and current index when a playlist exists. The pixel top is 0 when the
	 * list has no child views.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int listTop = (topView == null) ? 0 : topView.getTop();
    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    	
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", listIndex);
    			editor.putInt("listTop", listTop);
    			if (playlist != null) {
    				editor.putString("playerState", playlist.getPlaybackState().name());
    				editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			editor.commit();
    		}
    	}
    }
	
	/**
	 * True whenever the bound service holds this playlist, whether it is playing, paused or
	 * stopped.
	 */
	final boolean isServicePlaying() {
		return audioService != null && 
				playlist != null && 
				playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * The service's current track comes first: its now-playing text wrapped in the listening-to
	 * string, followed by its URL when the item's location is shown. Without a current track in
	 * the service, the playlist's current item is used. If both give nothing, the action bar title
	 * is wrapped instead.
	 */
	private Intent buildShareIntent() {
		String titleText = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
	
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(com.mivorio.dev378700.app462095.R.string.no_track))) {
				titleText = getString(com.mivorio.dev378700.app462095.R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isLocationShown()) {
				if (titleText.length() > 0) {
					titleText += " ";
				}
				titleText += audioItem.getUrl();
			}
		} else if (playlist != null) {
			int trackIndex = playlist.getCurrentIndex();
			if (trackIndex != -1) {
				titleText = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		
		if (titleText.length() == 0) {
			titleText = getString(com.mivorio.dev378700.app462095.R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, titleText);
		
		return shareIntent; 
	}
	
	/**
	 * A title with metadata yields, for example, title "Song", artist "A" and year "1999" giving
	 * "Song (A, 1999)", with the URL appended when the location is shown. An item without a title
	 * falls back to its URL or to an empty text. The result is always wrapped in the listening-to
	 * string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String titleText = "";
		
		if (item != null) {
			titleText = item.getTitle();
			
			if (titleText != null && titleText.length() > 0) {
				String artistText = item.getArtist();
				String albumText = item.getAlbum();
				String yearText = item.getYear();

				boolean hasArtist = (artistText != null && artistText.length() > 0);
				boolean hasAlbum = (albumText != null && albumText.length() > 0);
				boolean hasYear = (yearText != null && yearText.length() > 0);

				// Present fields appear in the order artist, album, year, each joined by ", ", and
				// missing ones are skipped.
				if (hasArtist || hasAlbum || hasYear) {
					titleText += " (";
					if (hasArtist) {
						titleText += artistText;
						if (hasAlbum) {
							titleText += ", " + albumText;
						}
						if (hasYear) {
							titleText += ", " + yearText;
						}
					} else if (hasAlbum) {
						titleText += albumText;
						if (hasYear) {
							titleText += ", " + yearText;
						}
					} else if (hasYear) {
						titleText += yearText;
					}
					titleText += ")";
				}
				
				if (item.isLocationShown()) {
					if (titleText.length() > 0) {
						titleText += " ";
					}
					titleText += item.getUrl();
				}
			} else {
				String uriString = item.getUrl();
				if (uriString != null && uriString.length() > 0) {
					titleText = item.getUrl();
				} else {
					titleText = "";
				}
			}
		}
		
		return getString(R.string.listening_to, titleText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
	}

    @Override
    public void onBackPressed() 
    {
    	ActivityLifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Play hands the activity playlist to the service and plays its current index, or 0 without a
     * playlist. Previous and next go to the service only while it holds this playlist; otherwise
     * they move the local index and redraw the list. The shuffle box toggles between SEQUENTIAL
     * and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
	public void onClick(View v) 
	{
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
	        		audioService.setPlaylist(playlist);
	            	audioService.refreshPlaylist();
	        		Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

	        		playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	        		playIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

	        		startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
	        		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));				
				}
			} else if (id == R.id.prev) {
				if (isServicePlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, 
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, 
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Without a playlist the cycle starts from OFF, so the first tap turns on
				// ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

				switch (repeatMode) {
		    	case OFF:
		    		applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    		break;	
		    	case ONE_TRACK:
		    		applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    		break;
		    	case ALL_TRACKS:
		    		applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    		break;
		    	default:
		    		break;
				}
			}
		}
	}

	/**
	 * The item id is the raw list position set in onCreateContextMenu, and listOffset turns it
	 * into a playlist index. The group id picks the action. An id of -1 and any unlisted group go
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retValue;
		int menuPosition = item.getItemId();

		if (menuPosition != -1) {
			menuPosition += listOffset;
			
			int groupId = item.getGroupId();

	    	switch (groupId) {
	    	// Group ids 1 to 4 and 6 match those added in onCreateContextMenu; the rest can only
	    	// come from menus built elsewhere.
	    	case 1: // set as ringtone
	    		if (ringtoneMenuEnabled) {
	    			startSetRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	
	    	case 2: // set as notification sound
	    		if (notificationMenuEnabled) {
	    			startSetRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	
	    	case 3: // set as alarm sound
	    		if (alarmMenuEnabled) {
	    			startSetRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    		
	    	case 4: // share
	    		if (shareMenuEnabled) {
	    			Intent sharingIntent = null;
	    			
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(menuPosition);

	    				if (audioItem != null) {
		    				String nowPlayingText = buildNowPlayingText(audioItem);
		    				
		    				if (nowPlayingText.length() == 0) {
		    					nowPlayingText = getString(com.mivorio.dev378700.app462095.R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
		    				}
		    				
		    				sharingIntent = new Intent(Intent.ACTION_SEND);
		    		
		    				sharingIntent.setType("text/plain");
		    				sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
	    				} else {
	    					Toast.makeText(this, 
	    							com.mivorio.dev378700.app462095.R.string.error_could_not_get_selected_item,
	    							Toast.LENGTH_LONG).show();
	    				}
	    			} else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    			if (sharingIntent != null) {
	    				startActivity(sharingIntent);
	    			}
	    		}
	    		break;

	    	// The track-info fetch itself starts in onPrepareDialog for dialog 3, which reads
	    	// pendingTrackInfoItem.
	    	case 6: // track info
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(menuPosition);
	    			
	    			if (audioItem != null) {
	    				audioItem.getTrackType().isLiveStream();
		    			pendingTrackInfoItem = audioItem;
		                showDialog(3);
	    			}
	    		}
	    		break;

	    	// Only cacheable items that are not live streams can be downloaded. With a bound cache
	    	// service the download starts directly; otherwise the cache service is started with a
	    	// DOWNLOAD intent and an AUTOPLAY flag of true.
	    	case 11: // download and play
	    		{
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(menuPosition);
	    				if (audioItem != null && audioItem.isCacheable() &&
	    						!audioItem.getTrackType().isLiveStream()) {
		    		        if (audioCacheService != null) {
		    		        	audioCacheService.startDownload(audioItem.getUrl(), false, true);
	    		   
		    		        } else {
			    				Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
			    						null, getApplicationContext(), AudioCacheService.class);
			    				
			    				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
			    				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
			    				startService(downloadIntent);
		    		        }
	    				}
	    			}
	    		}
	    		break;
	    	// Same as case 11, but autoplay is off, so the file is only stored.
	    	case 12: // download only
	    		{
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(menuPosition);
	    				if (audioItem != null && audioItem.isCacheable() &&
	    						!audioItem.getTrackType().isLiveStream()) {
		    		        if (audioCacheService != null) {
		    		        	audioCacheService.startDownload(audioItem.getUrl(), false, false);
	    		   
		    		        } else {
			    				Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
			    						null, getApplicationContext(), AudioCacheService.class);
			    				
			    				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
			    				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
			    				startService(downloadIntent);
		    		        }
	    				}
	    			}
	    		}
	    		break;
	    	case 13: // cancel download
	    		{
	    			if (playlist != null && audioCacheService != null) { 
	    				AudioItem audioItem = playlist.getItem(menuPosition);
	    				
	    				if (audioItem != null) {
		    		        audioCacheService.cancelDownload(audioItem.getUrl());
	    				}
	    			}
	    		}
	    		break;

	    	case 14: // play now
	    		playTrack(menuPosition);
	    		break;

	    	case 15: // play next
	    		playTrack(menuPosition);
	    		break;

	    	// Pause and stop act only when the service holds this playlist and the chosen row is
	    	// its current track.
	    	case 16: // pause the current track
	    		if (audioService != null && playlist != null &&
						(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition))) {
	            	audioService.refreshPlaylist();
	            	audioService.setAutoResume(false);
	        		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	    		}
	    		break;

	    	case 17: // stop the current track
	    		if (audioService != null && playlist != null &&
	    				(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition))) {
	    			audioService.refreshPlaylist();
	            	audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    		}
	    		break;
	    		
	    	// The stored position for the item's key is set to 0 in the cache service. If the item
	    	// is the service's current track, the service's own position is reset too. The list
	    	// redraws only when something changed.
	    	case 18: // reset the cached state of the item
	    		{
	        		if (audioService != null && playlist != null) {
	    				boolean refreshList = false;
	    				
	        			if (playlist.matches(audioService.getPlaylist()) && 
	    						(playlist.isCurrentIndex(menuPosition))) {
	        				audioService.refreshPlaylist();
	        				audioService.setAutoResume(false);
	        				audioService.resetPosition();
	        				if (audioCacheService != null) {
	        					audioCacheService.putInt(
	        							playlist.getItemKey(menuPosition), 
	        							0);
	        				}
	        				refreshList = true;
	        			} else if (audioCacheService != null) {
	        				audioCacheService.putInt(
	        						playlist.getItemKey(menuPosition), 
	        						0);
	        				refreshList = true;
	        			}
	        			
	        			if (refreshList) {
		    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    				if (adapter != null) {
		    					adapter.notifyDataSetChanged();
		    				}
	        			}
	    			}		
	    		}
	    		break;
	    	// With a bound cache service the file is deleted directly; otherwise a DELETE intent
	    	// is sent to the cache service.
	    	case 19: // delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuPosition);
					
    				if (audioItem != null) {
	    		        if (audioCacheService != null) {
	    		        	audioCacheService.deleteCachedFile(audioItem.getUrl());
			            
	    		        } else {
		    				Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", 
		    				null, getApplicationContext(), AudioCacheService.class);
		    				
		    				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
		    				startService(downloadIntent);
	    		        }
    				}
				}
	    		break;
	    	    	
	        default:
			    return super.onContextItemSelected(item);
	    	}

	    	retValue = true;
		} else {
			retValue = super.onContextItemSelected(item);
		}

		return retValue;
	}

	/**
	 * Builds the screen, restores the dialog and title state, and then picks one of three ways to
	 * get a playlist. If the manager is already loading or expanding, it waits for that broadcast.
	 * If the resource arrays need expansion, it asks the manager to load the saved copy. Otherwise
	 * it builds the playlist directly from the arrays and fills the list at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		boolean restoreTrackInfo = false;
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        
        if (controlsStub != null) {
        	// The stub becomes the radio controls layout; NO_ID keeps the inflated layout's own
        	// root id.
        	controlsStub.setLayoutResource(R.layout.radio_controls);
        	controlsStub.setInflatedId(ViewStub.NO_ID);
        	View viewStubParent = controlsStub.inflate();
           
        	if (viewStubParent == null) {
        		controlsStub.setVisibility(View.GONE);
        	} else {
        		TextView titleView = (TextView)viewStubParent.findViewById(R.id.track_title);
        		if (titleView != null) {
        			// A colour string that cannot be parsed leaves the title's default colour.
        			try {
        				titleView.setTextColor(ColorParser.parseColor("#bebebe"));
        			} catch (IllegalArgumentException ex) {
        				
        			}
        		}
        	}
        }
        
     	// All three buttons send their clicks to onClick.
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

    	if (actionBarStyle == -1) {
    		actionBarStyle = ActionBarHelper.getThemeId(this);
    	}
    	
    	ActionBar actionBar = getSupportActionBar();
    	
    	if (actionBar != null) {
    		ActionBarHelper.setupActionBar(actionBar, 
    				false, 
    				styleHelper.getResourceId(this, "button_grid"));
	        ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
    	}

		ListView listView = getListView();

    	// Long presses on list rows open the menu built in onCreateContextMenu.
    	registerForContextMenu(listView);
    	
    	// Keys read here must match those written in onSaveInstanceState.
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		
    		if (pendingTrackInfoItem != null) {
    			restoreTrackInfo = true;
    		}
    		
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		
    		progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		initialLoad = (savedInstanceState == null);

		if (Radio93640_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {

				// With no saved state, expandability is computed here, because the bundle did not
				// supply it.
				needRefreshAction = playlistExpandable = 
						Playlist.isExpandable(this, 
								R.array.Radio93640_track_types,
								R.array.Radio93640_track_files);
			}
			// Only an expansion shows progress; the finishing broadcast then hides it.
			if (Radio93640_PlaylistManager.isExpanding(this)) {
	    		showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio93640_track_types,
					R.array.Radio93640_track_files);
			if (playlistExpandable) {
                needRefreshAction = true;
				
				// A maximum age of 86,400,000 ms, which is one day, allows the saved playlist to
				// be reused. When the track-info dialog is showing or being restored, a maximum
				// age of 0 is passed instead.
				long readIfLessThanMinutesOld = (!showingTrackInfo && !restoreTrackInfo) ? (24*60*60*1000) : 0;

	        	loadPlaylist(readIfLessThanMinutesOld);
	        } else {
	        	playlist = new PlaylistExpander(this)
		    		.setName("Radio93640/radio_playlist_462095_378700_93640")
		    		.setTracks(this, 
		    				R.array.Radio93640_track_files, 
		    				R.array.Radio93640_track_titles, 
		    				R.array.Radio93640_track_descriptions, 
		    				R.array.Radio93640_track_types)
		    		.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
		    		.setOwner(getClass().getName())
		    		.build();

		    	    // The playlist is built directly here, so the list can be filled at once,
		    	    // without waiting for a broadcast.
		    	    updateListAdapter(listView);
	        }
		}			
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
					
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

    /**
     * Menu items use the raw list position as their id, and onContextItemSelected adds listOffset
     * again. The track-info entry appears only when the row has an item, and the ringtone entry
     * also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int menuPosition = info.position + listOffset;
    	
    	if (playlist != null && playlist.isValidIndex(menuPosition)) {
    		AudioItem item = playlist.getItem(menuPosition);
    		
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		
    		if (ringtoneMenuEnabled && hasTelephony()) {
    			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationMenuEnabled) {
    			menu.add(2, info.position, 0,
    					R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmMenuEnabled) {
    			menu.add(3, info.position, 0,
    					R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareMenuEnabled) {
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    		}
    	}
    }
	
	/**
	 * Dialog 0 is the about box, 2 shows track details, and 3 is the progress shown while details
	 * load. Their contents are filled in onPrepareDialog before each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;
		case 2: // track info
            LayoutInflater factory = LayoutInflater.from(this);
            
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, 
                		new ResetFlagOnClick(this))
                .setOnCancelListener(new ResetFlagOnCancel(this))
                .create();
            break;
		case 3: // getting track info
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadOnCancel(this));
		}
		break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider flag is false, so the share item is removed. The refresh item is kept
	 * only while needRefreshAction is true, and any progress requested earlier is shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
        
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info task and drops the service reference and the album art
	 * drawables.
	 */
	@Override
	protected void onDestroy() 
	{
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService currentAudioService = audioService;

	
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Negative playlist positions are skipped; every click still reaches the superclass.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
	    int trackPosition = position + listOffset;
	    
	    if (trackPosition >= 0) {
	    	playTrack(trackPosition);
	    }
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Stop, refresh, share, goto-current-track and the repeat items, when a playlist exists, are
	 * marked handled. The shuffle items do not set processed, so after applying the mode they also
	 * pass to ActionBarHelper and then the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean processed = false;
        
        switch (item.getItemId()) {
        	   
        case R.id.stop:
    		if (audioService != null) {
    			Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

    			startService(service);
    		}
        	processed = true;
        	break;
    
        case R.id.refresh:
        	// The scroll position is saved first, so updateListAdapter can restore it when the
        	// expanded playlist arrives.
        	savePlaybackState();
        	expandPlaylist();
            processed = true;
            break;

        case R.id.share:
        	startActivity(buildShareIntent());
        	processed = true;
        	break;

        case R.id.shuffle_mode_on:
        	applyPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        
        case R.id.shuffle_mode_off:
        	applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        
        case R.id.repeat_mode_off:
    		if (playlist != null) {
    			applyRepeatMode(RepeatMode.OFF, null);
            	processed = true;
    		}
    		break;

        case R.id.repeat_mode_single:
    		if (playlist != null) {
    			applyRepeatMode(RepeatMode.ONE_TRACK, null);
            	processed = true;
    		}
    		break;

        case R.id.repeat_mode_all:
    		if (playlist != null) {
    			applyRepeatMode(RepeatMode.ALL_TRACKS, null);
            	processed = true;
    		}
    		break;

        case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService currentAudioService = audioService;
        	}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	processed = true;
        	break;
        } 
        
        return processed ? true : 
        	ActionBarHelper.handleOptionsItem(this, item) ? true : 
        	super.onOptionsItemSelected(item);
    }

    @Override
	protected void onPause() 
	{
    	ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saved on every pause so updateListAdapter can restore the scroll position after a
		// reload.
		savePlaybackState();
    	configRetained = false;
	}

    /**
     * For dialog 2, each section's heading, line and text are shown with the stored value, or all
     * three are hidden when it is empty; a missing title shows a placeholder. For dialog 3, the
     * fetch for pendingTrackInfoItem starts: live streams by remote lookup of the URL, assets by
     * reading metadata from an asset file, and other items by loading the URL.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	
    	switch (id) {
    	case 2: // track info
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
    			
    			if (titleText != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleText.setText(trackInfoTitle);
    				} else {
    					titleText.setText(getString(R.string.track_has_no_title));
    				}
        		}
    			
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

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
    			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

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
    			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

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
    			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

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
    			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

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
        		
        				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        			 	if (scrollView != null) {
        			 		// The scroll is posted so it runs after the dialog's layout, once the
        			 		// description's height is known.
        			 		scrollView.post(new ScrollToPositionTask4(this, scrollView));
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
    		break;
   		case 3: // getting track info
    		if (pendingTrackInfoItem != null) {
		        AudioItem audioItem = pendingTrackInfoItem;
		        
        		if (audioItem.getTrackType().isLiveStream()) {
        			pendingTrackInfoItem = audioItem;
        			Radio93640StreamInfoHandler streamInfoHandler = new Radio93640StreamInfoHandler(this, audioItem);
    		        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(streamInfoHandler);
    		        trackInfoTask = remoteInfoTask;
    		        remoteInfoTask.execute(new String[] { audioItem.getUrl() });
        		} else {
    		        pendingTrackInfoItem = audioItem;
    		        Radio93640TrackInfoCallback trackInfoCallback = new Radio93640TrackInfoCallback(this, audioItem);
    		        
    		        if (audioItem.isAsset()) {
    		        	MediaMetadataTask metadataTask = new MediaMetadataTask(trackInfoCallback);
    		        	trackInfoTask = metadataTask;
    		        	
    		        	String fileName;
    					try {
							fileName = audioItem.getUrl();
						
		    		        String assetPath = playlist != null ? playlist.getFolder() : null;
		    		        
		    		        // An empty folder leaves the path as the file name. For example,
		    		        // folder "music" with URL "a.mp3" gives "music/a.mp3".
		    		        if (assetPath == null || 
		    		        		"".equals(assetPath)) {
		    		        	assetPath = fileName;
		    		        	
		    		        } else {
		    		        	assetPath += "/" + fileName;
		    		        }    
	    		        	
	    		        	metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    					trackInfoTask = null;
	    					pendingTrackInfoItem = null;
	    			        
	    			        if (uiHandler != null) {
	    			        	uiHandler.post(new Radio93640ResetTrackInfoTask(this, audioItem));
	    			        }
	    				}
    		        } else {
    			        FileLoadTask fileLoadTask = new FileLoadTask(trackInfoCallback);
    			        trackInfoTask = fileLoadTask;
    			        fileLoadTask.execute(new String[] { audioItem.getUrl() });
    		        }
        		}
    		} else if (uiHandler != null) {
    			uiHandler.post(new ErrorToastTask(this));
    		}
    		break;
    	}
    }
    
 	@Override
     public boolean onPrepareOptionsMenu(Menu menu) {
 		return super.onPrepareOptionsMenu(menu);
     }

	/**
	 * Only expandable playlists are reloaded. An EXPANDED status expands again, and a SAVED status
	 * loads the saved copy with a one-day maximum age.
	 */
	@Override
	protected void onRestart() 
	{
    	super.onRestart();
    	if (playlistExpandable) {
	        ActivityLifecycleHelper.onRestart();
	        PlaylistStatus playlistStatus = Radio93640_PlaylistManager.readStatus(this);
	
	        if (playlistStatus == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (playlistStatus == PlaylistStatus.SAVED) {
	        	loadPlaylist(24*60*60*1000);	
	        }
    	}
	}
    
    @Override
	protected void onRestoreInstanceState(Bundle state) 
	{
    	super.onRestoreInstanceState(state);
    	// The list state is applied in onResume, after the list has been set up.
    	listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
    	configRetained = true;
    	return super.onRetainNonConfigurationInstance();
	}
    
    @Override
	public void onSaveInstanceState(Bundle state) 
	{
		super.onSaveInstanceState(state);
		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is captured only while track details are showing; otherwise
		// the last stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
	    	}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", progressActive);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service unless a binding exists or is pending, and registers the three
	 * receivers only when they are null, matching their removal in onStop. It ends by refreshing
	 * the controls from the service.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
		playerType = PodcastPreferences.getPlayMode(this);

    	if (!serviceBound && !bindPending) {
        	bindPending = true;

        	Intent service = new Intent(
    				"com.mivorio.dev378700.app462095.audio.action.START",
    				null,
    				this,
    				AudioService.class);
    		service.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
    		bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}

    	if (audioServiceReceiver == null) {
			IntentFilter filter;
			
			filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioServiceReceiver = new Radio93640$AudioServiceReceiver(this);
			
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	        }
    	}
    	
    	if (setRingtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio93640$SetRingtoneReceiver(this);
    		
    		if (setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, filter);
    		}
    	}

    	if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Radio93640$PlaylistManagerReceiver(this);
    		
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
    	}

    	refreshPlaybackUi();
	}

    /**
     * Does nothing unless the service holds this playlist. The title is written only when the
     * cached title view is null. A position of -1 shows "0:00", and a next position update is
     * posted only while audio plays.
     */
    final void refreshPlaybackUi() {
		if (audioService != null) {
			if (isServicePlaying()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					
					if (currentPosition != -1) {
						setTimeText(TimeFormatter.format(currentPosition));
					} else {
						setTimeText("0:00");
					}

					if (audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				} else {
		    		setTimeText("0:00");
				}
			
		    	updatePlayPauseButtons(audioService.isPlaying());
			}
		}
    }

    /**
     * The save intent carries only a file name; the manager reads the playlist from
     * setCurrentPlaylist, so that call must come before startService.
     */
    final void savePlaylist() {
    	Intent saveIntent = new Intent("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.SAVE",
    			null, this, Radio93640_PlaylistManager.class);

    	saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93640_playlist.json");
    	Radio93640_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(saveIntent);
    }
	
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * unbinds, clearing both binding flags so the next onStart binds again, and unregisters every
     * receiver so none can reach this activity while it is stopped. The cached views are cleared
     * because the receivers and refresh methods look them up again.
     */
    @Override
	protected void onStop() 
	{
		super.onStop(); 

		if (playlistExpandable && !Radio93640_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		if (serviceBound) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		bindPending = false;
		}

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
		
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
    	ActivityLifecycleHelper.onStop(this);
	}

    /**
     * statusText is updated even when the title view cannot be found, so the text is still saved
     * with the instance state.
     */
    void setTrackTitle(String title) 
    {
    	statusText = title;
    	
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
	@Override
	protected void onUserLeaveHint() 
	{
    }
}
