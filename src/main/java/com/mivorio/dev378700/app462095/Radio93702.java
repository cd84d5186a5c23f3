/*
 * Shows a radio playlist built from the Radio93702 resource arrays and controls an AudioService
 * through start-service intents and a binding made in onStart. Expandable playlists are loaded,
 * expanded and saved by Radio93702_PlaylistManager. The activity passes playlists through the
 * manager's static current-playlist slot, and the results come back as broadcasts that the
 * receiver classes apply to this activity's package-visible fields. The playlist and audioService
 * fields are the shared state, and most playback UI updates run only when the service's playlist
 * matches this one. Receivers live from onStart to onStop; list scroll, track info and status text
 * outlast recreation.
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

public class Radio93702 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;
	/**
	 * Shared across instances and used only to look up the button_grid resource id for the action
	 * bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * The list shown on screen. The playlist manager receiver replaces it after a load or
	 * expansion. It is compared with the service's playlist through matches() to decide whether
	 * playback events concern this screen.
	 */
	Playlist playlist;

    /**
     * Switches for the ringtone, notification, alarm and share context-menu entries and their
     * handlers. shareProviderEnabled decides whether the options menu keeps a share action
     * provider or removes the share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean blinkVisible = false;
	
	// Buttons 
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
	// UI references
    TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	SeekBar seekBar;

	// Progress/rotation management
    private MenuItem refreshMenuItem;	
	/**
	 * List scroll state taken from the restored bundle. onResume applies it once the list exists
	 * and then clears it.
	 */
	private Parcelable savedListState;
    /**
     * Set when a refresh spinner is asked for before the options menu has created the refresh
     * item; onCreateOptionsMenu replays it. It is saved in the bundle so a rotation during
     * expansion keeps the spinner.
     */
    private boolean progressWhenReady;
    private boolean configChangeInProgress;
    /**
     * Stays -1 until onCreate records the display rotation.
     */
    private int displayRotation = -1;
	
	/**
	 * Started while the service is paused on this playlist and stopped in the other playback
	 * states; each repeat runs a BlinkRunnable22 built with this activity.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnable22(this));
	
	/**
	 * Null until the binding delivers a service and set back to null in onDestroy. Code that uses
	 * it first tests it or calls isPlayingThisPlaylist.
	 */
	AudioService audioService;
	/**
	 * When null, download and delete requests go out as intents to AudioCacheService instead of
	 * direct calls, and isCached reports false.
	 */
	AudioCacheService audioCacheService;

	/**
	 * True only for a fresh create with no saved bundle. refreshList uses it once to start track 0
	 * when the service is idle or busy with another playlist, then clears it.
	 */
	boolean needsInitialSync;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private RadioCacheSyncTask trackInfoLoader;
	CacheStore backgroundLoader;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int ABOUT_ID = 0;
	static final int RADIO_TRACK_INFO_ID = 2;
	static final int PROGRESS_DIALOG = 3;

	// Context menu groups
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_STOP_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_DOWNLOADED = 15;
	private static final int MENU_GROUP_PAUSE_IN_PLAYER = 16;
	private static final int MENU_GROUP_STOP_PLAYING_IN_PLAYER = 17;
	private static final int MENU_GROUP_MARK_AS_UNPLAYED = 18;
	private static final int MENU_GROUP_DELETE_FROM_DEVICE = 19;

	/**
	 * Whether the track info dialog is up. It is saved in the bundle and checked before the dialog
	 * is filled or its scroll offset is saved.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;	
	/**
	 * The item whose details are being fetched behind the progress dialog. It is parceled into the
	 * bundle so a recreated activity still knows a request was pending.
	 */
	AudioItem pendingTrackInfoItem;
	
	// Track info dialog data
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The running info loader, cancelled in onDestroy.
     */
    Cancelable trackInfoTask;
	
	/**
	 * playlistExpandable says whether the tracks go through the playlist manager;
	 * needRefreshAction says whether the refresh menu item is kept. Both survive in the bundle.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;

	private Radio93702$AudioServiceReceiver audioServiceReceiver;
	private Radio93702$SetRingtoneReceiver ringtoneReceiver;	
	private Radio93702$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme.
     */
    private int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;

    /**
     * One toast reused by showMessage, so quick toggles replace its text instead of queueing new
     * toasts.
     */
    private Toast toast = null;

    /**
     * The last text given to setTrackTitle, kept even when no title view exists. It is saved in
     * the bundle and compared with the no-track string by the receivers.
     */
    String statusText;

	boolean cacheServiceBound;

	// Offset between list positions and playlist indexes
	private int firstItemOffset;
    
	/**
	 * playTrack reads serviceBound, and onStop clears it. bindPending stops onStart from issuing a
	 * second bindService while a bind request is still outstanding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	// handler for UI updates
	private final Handler uiHandler = new Handler();
	
	/**
	 * Connection callbacks handed to bindService, each built with this activity.
	 */
	private ServiceConnection playerConnection = new PlayerConnection2(this);
	private ServiceConnection cacheConnection = new CacheConnection22(this);
	
    /** Displays audio playback progress in UI. */
    Runnable positionUpdater = new ProgressUpdater22(this);   
	
	/**
	 * Looks up the time view on first use; if the layout has no such view, the text is dropped.
	 * Once the view is found, stopProgressTimer can also act, because it requires currentTimeView.
	 */
	void setTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}
	
	/**
	 * Builds "title (artist, album, year)" from whichever parts are non-empty, then wraps it in
	 * the listening_to format string. For title Song, no artist, album Live and year 1999 it gives
	 * "Song (Live, 1999)"; with no parts it gives just "Song". An item that shows its location
	 * gets a space and its URL appended. An untitled item falls back to its URL, and a null item
	 * to an empty string, which still goes through the format.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String title;
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					String titleInfo = title + " (";
					if (hasArtist) {
						titleInfo += artist;
						if (hasAlbum) {
							titleInfo += ", "+album;
						}
						if (hasYear) {
							titleInfo += ", "+year;
						}
					}else if (hasAlbum) {
						titleInfo += album;
						if (hasYear) {
							titleInfo += ", "+year;
						}
					} else if (hasYear) {
						titleInfo += year;
					}
					titleInfo += ")";
					title = titleInfo;
				}
				if (item.isLocationShown()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUrl();
				}
			} else {
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0) {
					title = item.getUrl();
				} else {
					title = "";
				}
			}
		} else {
			title = "";
		}
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * statusText is updated first so the text survives in the bundle even when the view is
	 * missing. playTrack and onStop clear trackTitleView to force a fresh lookup.
	 */
	void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}
	
	/**
	 * Applies the mode to the screen's playlist and to the service's playlist, which can be
	 * separate objects, then stores its name under PLAYLIST_MODE in the AudioActivity preferences.
	 * A null or empty message means no toast; the options-menu items rely on this.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String showMessage) {		
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist aPlaylist = null;
		if (audioService != null) {
			aPlaylist = audioService.getPlaylist();
		}
		if (aPlaylist != null) {
			aPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}		
		if (showMessage != null && showMessage.length() > 0) {
			showMessage(showMessage);
		}
	}
		
	/**
	 * Follows the same pattern as setPlaylistMode, but the service gets the mode through its own
	 * setRepeatMode and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String showMessage) {		
		// Apply to the currently playing list, if any
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		// Apply to the sections list, if any
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}		
		if (showMessage != null && showMessage.length() > 0) {
			showMessage(showMessage);
		}
	}
		
	private void showMessage(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "",  Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * The pause button shows only when isPlaying is true and the service is playing this playlist;
	 * otherwise play is visible. So a service playing a different playlist still leaves play
	 * showing here. Once both buttons are found, exactly one of them is visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}	
	}

	/**
	 * Fixed answers for this screen: no seek bar, elapsed time and now-playing text shown, no
	 * audio cache, and repeat off.
	 */
	static boolean usesSeekBar() {
		return false;
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean isAudioCacheEnabled() {
		return false;
	}

	/**
	 * The playlist manager receiver applies this value to every loaded or expanded playlist, so
	 * repeat goes back to OFF on each load.
	 */
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Treats a URI as cached when the cache service holds a string for it and a file exists at
	 * that path. The result is false without a cache service or with an empty URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}
	
    /**
     * The check that most playback UI updates depend on: a service, a playlist, and a service
     * playlist that matches this one.
     */
    final boolean isPlayingThisPlaylist() {
    	return audioService != null && playlist != null &&
    			playlist.matches(audioService.getPlaylist());
    }
    
	/**
	 * Makes the index current, hands the playlist to the service and sends a play intent carrying
	 * TRACK_INDEX, with auto-resume off. The item is read from the list adapter, so the adapter
	 * must already be set. Clearing trackTitleView makes updateNowPlaying set the title again.
	 * Without a binding it binds with the same intent and marks the bind pending; otherwise the
	 * screen is refreshed immediately.
	 */
	void playTrack(int itemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(
				itemIndex);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", itemIndex);
			startService(playIntent);
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}		
	}

	// Hands the given playlist to the audio service, keeping the playing track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			// With no previous service playlist, the new one is handed over unchanged.
			if (oldPlaylist != null) {
				Playlist.checkState();
				// Only a different instance needs the current track carried over. If it doesn't
				// match the new list, the method returns and the service keeps its own playlist.
				// If it does match, the new list is pointed at the track the service is on.
				if (!oldPlaylist.isSameInstance(playlist)) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int startTrack = oldPlaylist.getCurrentIndex();
					// The old index is trusted only when its item is the service's current item.
					// Otherwise the current item is looked up in the new list, first as an item
					// and then by URL. For example, if old index 2 holds another track and the
					// playing item sits at index 5 of the new list, playback continues at 5.
					if (startTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(startTrack), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							startTrack = newPlaylist.indexOf(currentItem);
							if (startTrack == -1) {
								startTrack = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							startTrack = -1;
						}
					}
					// Continue at the current position
					if (newPlaylist.isValidIndex(startTrack)) {
						newPlaylist.setCurrentIndex(startTrack);
					}
				}
				// The playback state is copied whenever an old playlist existed, including the
				// same-instance case.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
			
    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException. Callers pass only those three types.
     */
    private String ringtoneTypeName(int ringtoneType) {
    	String typeName;
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		typeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		typeName = getString(R.string.alarm_sound);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		typeName = getString(R.string.notification_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return typeName;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for ringtones only, that the device has a phone. Each
     * failure shows a toast and returns. Otherwise SetRingtoneService is started with the item,
     * the playlist folder and the type, and its outcome arrives as SetRingtoneReceiver broadcasts.
     */
    private void setTrackAsSound(int itemIndex, int ringtoneType) {
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		Toast.makeText(this,
    				getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
    				Toast.LENGTH_LONG).show();
    		return;
    	}
    	if (playlist != null) {
        	AudioItem selectedItem = null;
        	if (playlist.isValidIndex(itemIndex)) {
        		selectedItem = playlist.getItem(itemIndex);
        	}
        	if (selectedItem == null) {
        		Toast.makeText(this,
        				R.string.error_could_not_get_selected_item,
        				Toast.LENGTH_LONG).show();
        		return;
        	}
        	if (selectedItem.getTrackType().isLiveStream()) {
        		Toast.makeText(this,
        				getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
        				Toast.LENGTH_LONG).show();
        		return;
        	}
        	if (!isVoiceCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
        		Toast.makeText(this,
        				R.string.unable_to_set_ringtone_on_wifi,
        				Toast.LENGTH_LONG).show();
        		return;        		
        	}
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM",
                    selectedItem);
        	intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
        			playlist.getFolder());
            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
        } else {
    		Toast.makeText(this,
    				R.string.error_no_playlist,
    				Toast.LENGTH_LONG).show();
        }
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// firstItemOffset turns the row position into a playlist index; at its default of 0, row 3
		// is index 3. Negative results are ignored.
		int itemIndex = firstItemOffset + position;
        if (itemIndex >= 0) {
        	playTrack(itemIndex);
        }
        super.onListItemClick(l, v, position, id);
	}

	/**
	 * Puts a playlist built without tracks into the manager's static slot, then starts the EXPAND
	 * service with the ids of the four track resource arrays and the JSON file name. The
	 * PLAYLIST_EXPANDED or ERROR broadcast that comes back clears the spinner shown here. If the
	 * builder yields null, a toast is shown and the list is redrawn from the current playlist.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio93702_PlaylistManager.class);
        Playlist aPlaylist = new PlaylistExpander(this)
                .setName("Radio93702/radio_playlist_462095_378700_93702")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (aPlaylist != null) {
            Radio93702_PlaylistManager.setCurrentPlaylist(aPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93702_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93702_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93702_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93702_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93702_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }		
	}

    /**
     * Prefers the screen's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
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
     * The playlist must be in the manager's static slot before the SAVE service starts, because
     * the intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.action.SAVE",
                null,
                this,
                Radio93702_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93702_playlist.json");
        Radio93702_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Passes maxAgeMilliseconds as the manager's MAX_AGE_MILLISECS extra. onCreate passes one day,
     * or 0 when track info was pending. A PLAYLIST_NOT_LOADED reply makes the receiver expand the
     * playlist.
     */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.action.LOAD",
                null,
                this,
                Radio93702_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93702_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(intent);        
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. Each
     * call restores the scroll position saved by savePlaybackPosition. On a fresh start it plays
     * track 0 if the service is idle, or active on another playlist. needsInitialSync is cleared
     * only when both playlist and service exist, so a call made before binding leaves the check
     * for a later refresh.
     */
    void refreshList(ListView listView) {
    	if (listView != null) {
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93702));
    		} else {
    			PlaylistAdapter theAdapter = (PlaylistAdapter) getListAdapter();
    			if (theAdapter != null) {
    				theAdapter.setPlaylist(playlist);
    			}
    		}
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if (prefs != null) {
    			int listIndex = prefs.getInt("listIndex", 0);
    			int listTop = prefs.getInt("listTop", 0);
    			getListView().setSelectionFromTop(listIndex, listTop);
    		}
    		if (needsInitialSync && playlist != null && audioService != null) {
    			boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
    			// By Java precedence this reads isIdle() || (isActive() && !isCurrentPlaylist).
    			if (audioService.isIdle() || audioService.isActive() && !isCurrentPlaylist) {
    				playTrack(0);
    			}
    			needsInitialSync = false;
    		}
    	}
    }

    /**
     * Stores the first visible row and its top pixel offset; row 7 scrolled 20 px up gives
     * listIndex 7 and listTop -20, which refreshList passes to setSelectionFromTop. The playlist's
     * playback state name and current index are stored alongside.
     */
    private void savePlaybackPosition() {
    	int listIndex = getListView().getFirstVisiblePosition();
    	View firstChild = getListView().getChildAt(0);
    	int listTop = firstChild == null ? 0 : firstChild.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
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
     * A device with no TelephonyManager counts as voice capable; only PHONE_TYPE_NONE rules it
     * out.
     */
    private boolean isVoiceCapable() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * When the service has a current track, the text is its now-playing text (unless empty or the
     * no-track message), plus the URL when the item shows its location. Otherwise the playlist's
     * current item is described. If neither gives any text, the message names the app title.
     */
    private Intent buildShareIntent() {
    	String sharedText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
        	String nowPlayingText = audioService.getNowPlayingText();
        	if (nowPlayingText != null &&
        			nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
        		sharedText = getString(R.string.listening_to, nowPlayingText);
        	}
        	AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (sharedText.length() > 0) {
                    sharedText += " ";
                }
                sharedText += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	sharedText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (sharedText.length() == 0) {
        	sharedText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sharedText);
        return intent;
    }
    
    /**
     * Before the options menu has created the refresh item, the request is only recorded in
     * progressWhenReady.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressWhenReady = false;
    	} else {
    		progressWhenReady = true;
    	}
    }

    /**
     * Looks up the seek bar lazily, like the other view setters, then zeroes it and the time text.
     */
    void resetPosition() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setTimeText("0:00");
    }

    /**
     * Does nothing until the time view has been found, and leaves that view visible after stopping
     * the task.
     */
    void stopProgressTimer() {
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
     * Also drops a deferred spinner request, so a menu created later starts without the spinner.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	progressWhenReady = false;
    }
    
    /**
     * Runs only while the service plays this playlist. The title is set only when trackTitleView
     * hasn't been looked up yet, which playTrack and onStop arrange by clearing it. A position of
     * -1 shows 0:00. While playing, positionUpdater is posted to run after 1000 ms on the time
     * view.
     */
    final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
	        if (audioService.hasCurrentTrack()) {
	        	if (trackTitleView == null) {
	        		setTrackTitle(
                            audioService.getNowPlayingText());
	            }
	            int position = audioService.getPosition();
	            if (position != -1) {
	                setTimeText(
                            TimeFormatter.format(position));
	            } else {
	                setTimeText("0:00");
	            }
	            if (audioService.isPlaying()) {
	                if (currentTimeView != null) {
	                	currentTimeView.postDelayed(positionUpdater, 1000);
	                }
	            }
	        } else {
	            setTimeText("0:00");
	        }
			updatePlayPauseButtons(audioService.isPlaying());
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * ActivityLifecycleHelper is told before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();		
	}
    
	/**
	 * Play hands the playlist to the service and starts its current index, or 0 without a
	 * playlist, with PLAYER_TYPE 3. Previous and next go to the service when it plays this
	 * playlist. Otherwise they only move the local current index and redraw the list, and without
	 * a playlist they show a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int viewId = v.getId();
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
				startService(playIntent);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}  else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}		
		} else if (viewId == R.id.prev) {
			if (isPlayingThisPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(prevIntent);
			} else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter theAdapter = (BaseAdapter) getListAdapter();
                if (theAdapter != null) {
                    theAdapter.notifyDataSetChanged();
                }
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
				  Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	            startService(nextIntent);
			} else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter theAdapter = (BaseAdapter) getListAdapter();
                if (theAdapter != null) {
                    theAdapter.notifyDataSetChanged();
                }
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
				   Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle_box) {
			PlaylistMode mode = getPlaylistMode();
			if (mode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It starts from
			// the playlist's repeatMode field, or from OFF without a playlist.
			RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
			switch (mode) {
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
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int itemIndex = firstItemOffset + itemId;
		switch (item.getGroupId()) {
        case MENU_GROUP_RINGTONE:
            if (ringtoneEnabled) {
				setTrackAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case MENU_GROUP_NOTIFICATION:
            if (notificationSoundEnabled) {
                setTrackAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case MENU_GROUP_ALARM:
            if (alarmSoundEnabled) {
                setTrackAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        case MENU_GROUP_SHARE:
        	if (shareEnabled) {
        		Intent intent = null;
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemIndex);
    				if (selectedItem != null) {
    					String nowPlayingText = buildNowPlayingText(selectedItem);
    		        	if (nowPlayingText.length() == 0) {
    		            	nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    		            }
    					intent = new Intent(Intent.ACTION_SEND);
    					intent.setType("text/plain");
    					intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
    				} else {
    					Toast.makeText(this, R.string.error_could_not_get_selected_item,
    							Toast.LENGTH_LONG).show();
    				}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
            	if (intent != null) {
            		startActivity(intent);
            	}
        	}
        	break;
        // Only records the item and shows the progress dialog; onPrepareDialog starts the actual
        // info loader.
        case MENU_GROUP_TRACK_INFO:
    		if (playlist != null) {
    			AudioItem selectedItem = playlist.getItem(itemIndex);
    			if (selectedItem != null) {
    				selectedItem.getTrackType().isLiveStream();
    				// Show progress prompt 
    				pendingTrackInfoItem = selectedItem;
    				showDialog(PROGRESS_DIALOG);
    			}
    		}
        	break;
        // Only cacheable, non-live items are downloaded. With a bound cache service the call is
        // direct. Otherwise a DOWNLOAD intent carries the URL and the AUTOPLAY flag, which is true
        // here and false in the plain download group below.
        case MENU_GROUP_DOWNLOAD_AND_PLAY:
        	if (playlist != null) {
        		AudioItem selectedItem = playlist.getItem(itemIndex);
        		if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
        			if (audioCacheService != null) {
        				audioCacheService.startDownload(selectedItem.getUrl(), false, true);
        			} else {
        				Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
        						null,
        			            getApplicationContext(),
        			            AudioCacheService.class);
        				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
        						selectedItem.getUrl());
        				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
        						true);
        	            startService(downloadIntent);
        			}
        		}
        	}
        	break;
        case MENU_GROUP_DOWNLOAD:
        	if (playlist != null) {
        		AudioItem selectedItem = playlist.getItem(itemIndex);
        		if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
        			if (audioCacheService != null) {
        				audioCacheService.startDownload(selectedItem.getUrl(), false, false);
        			} else {
        				Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
        						null,
        			            getApplicationContext(),
        			            AudioCacheService.class);
        				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
        						selectedItem.getUrl());
        				downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
        						false);
        	            startService(downloadIntent);
        			}
        		}
        	}
        	break;
        case MENU_GROUP_STOP_DOWNLOAD:
        	if (playlist != null && audioCacheService != null) {
        		AudioItem selectedItem = playlist.getItem(itemIndex);
        		if (selectedItem != null) {
                	audioCacheService.cancelDownload(selectedItem.getUrl());
        		}
        	}
        	break;            	
        case MENU_GROUP_PLAY:
            playTrack(itemIndex);
        	break;
        case MENU_GROUP_PLAY_DOWNLOADED:
            playTrack(itemIndex);
        	break;
        // Pause and stop act only when the item is the current track of the playlist the service
        // is playing.
        case MENU_GROUP_PAUSE_IN_PLAYER:
        	if (audioService != null && playlist != null &&
        			playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent pauseIntent = new Intent(audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(pauseIntent);
            }
        	break;
        case MENU_GROUP_STOP_PLAYING_IN_PLAYER:
        	if (audioService != null && playlist != null &&
        			playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(stopIntent);
            }
        	break;
        // Sets the value stored under the item's playlist key in the cache service to 0. When the
        // item is the service's current track, the service position is reset too. The list is
        // redrawn only if something changed.
        case MENU_GROUP_MARK_AS_UNPLAYED:
        	if (audioService != null && playlist != null) {
        		boolean modified;
                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    audioService.resetPosition();
                    if (audioCacheService != null) {
                    	audioCacheService.putInt(playlist.getItemKey(itemIndex), 0);
                    }
                    modified = true;
                } else if (audioCacheService != null) {
                	audioCacheService.putInt(playlist.getItemKey(itemIndex), 0);
                	modified = true;
                } else {
                	modified = false;
                }
            	if (modified) {
                    BaseAdapter theAdapter = (BaseAdapter) getListAdapter();
                    if (theAdapter != null) {
                        theAdapter.notifyDataSetChanged();
                    }
            	}
            }
        	break;            	
        // Deletes the cached copy directly through the bound cache service, or through a DELETE
        // intent when it is not bound.
        case MENU_GROUP_DELETE_FROM_DEVICE:
            if (playlist != null) {
            	AudioItem selectedItem = playlist.getItem(itemIndex);
                if (selectedItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteCachedFile(selectedItem.getUrl());
                    } else {
                        Intent deleteIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", selectedItem.getUrl());
                        startService(deleteIntent);
                    }
                }
            }
            break;
        default:
        	return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
        	controlsStub.setLayoutResource(R.layout.radio_controls);
        	// NO_ID keeps the inflated layout's own root id instead of replacing it.
        	controlsStub.setInflatedId(View.NO_ID);
        	View inflated = controlsStub.inflate();
        	if (inflated == null) {
        		controlsStub.setVisibility(View.GONE);
        	} else {
        		TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
        		if (trackTitle != null) {
        			// If the parser rejects the color, the title keeps its layout color.
        			try {
        				trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
        			} catch (IllegalArgumentException e) {
        			}
        		}
        	}
        }
		// setup the listeners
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
		if ( stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		 if ( stopButton != null) {
			 stopButton.setOnClickListener(this);
		 }
         if (themeId == -1) {
             themeId = ActionBarHelper.getThemeId(this);
         }
         
 		ActionBar actionBar = getSupportActionBar();
 		if (actionBar != null) {
 			ActionBarHelper.setupActionBar(actionBar,
 								 false,
 								 themeHelper.getResourceId(this, "button_grid"));
 			ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
 		ListView listView = getListView();

		registerForContextMenu(listView);
    	boolean savedShowingTrackInfo;
		if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending info request counts as showing track info, which later forces a
            // playlist reload with a zero age limit.
            savedShowingTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			savedShowingTrackInfo = false;
		}
        // Only a fresh launch lets refreshList auto-start track 0.
        needsInitialSync = (savedInstanceState == null);
        if (!Radio93702_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93702_track_types,
            		R.array.Radio93702_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMilliseconds = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || savedShowingTrackInfo) {
                    // Reload regardless of the saved playlist's age while track info is pending
                    maxAgeMilliseconds = 0L;
                }
            	loadPlaylist(maxAgeMilliseconds);
            } else {
                playlist = new PlaylistExpander(this)
                .setName("Radio93702/radio_playlist_462095_378700_93702")
                .setTracks(this,
                    R.array.Radio93702_track_files, 
            		R.array.Radio93702_track_titles, 
            		R.array.Radio93702_track_descriptions, 
            		R.array.Radio93702_track_types)
            		.setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                refreshList(listView);
            }
        } else {
        	// Expandability is recomputed only on a fresh start; after recreation the bundle
        	// values are kept.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this,
        										R.array.Radio93702_track_types, 
        										R.array.Radio93702_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	// Ensure that the refresh progress icon is shown when needed
        	if (Radio93702_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }

		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }        
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position + firstItemOffset;
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem selectedItem = playlist.getItem(itemIndex);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isVoiceCapable()) {
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_ID:
            dialog = AboutDialogFactory.create(this);
			break;
		case RADIO_TRACK_INFO_ID:
	        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this)
	        		.setTitle(R.string.track_info_dialog_title)
	        		.setView(trackInfoView)
	        		.setPositiveButton(android.R.string.ok, new RadioDismissFlagListener(this))
	        		.setOnCancelListener(new RadioCancelFlagListener2(this))
	        		.create();
			break;
		case PROGRESS_DIALOG: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new RadioCancelTaskListener2(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();        
		inflater.inflate(R.menu.radio_list_options_menu, menu);      
		if (shareProviderEnabled) {
	        MenuItem share = menu.findItem(R.id.share);
	        if (share != null) {
	        	ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
		            provider.setShareIntent(buildShareIntent());
                }
	        }
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // Initialize the refreshItem
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
            	showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
        AudioService dyingService = audioService;
		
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = false;
		switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(stopIntent);
            }
            done = true;
            break;
		case R.id.refresh:
			// The scroll position is saved first because refreshList restores it from preferences
			// once the expansion arrives.
			savePlaybackPosition();
			expandPlaylist();
			done = true;
			break;
        case R.id.share:
            startActivity(buildShareIntent());
            done = true;
            break;
        case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService player = audioService;
        	}
            Toast.makeText(this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            done = true;
        	break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
        	if (playlist != null) {
	            setRepeatMode(RepeatMode.OFF, null);
	            done = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
	            setRepeatMode(RepeatMode.ONE_TRACK, null);
	            done = true;
        	}
        	break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
	            setRepeatMode(RepeatMode.ALL_TRACKS, null);
	            done = true;
        	}
        	break;
        default:
        	break;
        }
		done = done ? true : ActionBarHelper.handleOptionsItem(this, item);
		return done ? true : super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPause() {
		ActivityLifecycleHelper.onPause(this);

		super.onPause();
		
		savePlaybackPosition();
		configChangeInProgress = false;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		 if (id == RADIO_TRACK_INFO_ID) {
			 if (showingTrackInfo && trackInfoView != null) {
	            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	            if (textView != null) {
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                    textView.setText(trackInfoTitle);
	                } else {
	                    textView.setText(getString(R.string.track_has_no_title));
	                }
	            }
	            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);       
	            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	                if (artistHeading != null) {
	                    artistHeading.setVisibility(View.VISIBLE);
	                }
	                if (artistLine != null) {
	                    artistLine.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(trackInfoArtist);
	                    textView.setVisibility(View.VISIBLE);
	                }
	            } else {
	                // Hide artist field
	                if (artistHeading != null) {
	                    artistHeading.setVisibility(View.GONE);
	                }
	                if (artistLine != null) {
	                    artistLine.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	                if (albumHeading != null) {
	                    albumHeading.setVisibility(View.VISIBLE);
	                }
	                if (albumLine != null) {
	                    albumLine.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(trackInfoAlbum);
	                    textView.setVisibility(View.VISIBLE);
	                }
	            } else {
	                // Hide album field
	                if (albumHeading != null) {
	                    albumHeading.setVisibility(View.GONE);
	                }
	                if (albumLine != null) {
	                    albumLine.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear != null && trackInfoYear.length() > 0) {
	                if (yearHeading != null) {
	                    yearHeading.setVisibility(View.VISIBLE);
	                }
	                if (yearLine != null) {
	                    yearLine.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(trackInfoYear);
	                    textView.setVisibility(View.VISIBLE);
	                }
	            } else {
	                // Hide year field
	                if (yearHeading != null) {
	                    yearHeading.setVisibility(View.GONE);
	                }
	                if (yearLine != null) {
	                    yearLine.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	                if (shoutcastHeading != null) {
	                    shoutcastHeading.setVisibility(View.VISIBLE);
	                }
	                if (shoutcastLine != null) {
	                    shoutcastLine.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(trackInfoShoutcast);
	                    textView.setVisibility(View.VISIBLE);
	                }
	            } else {
	                // Hide SHOUTcast field
	                if (shoutcastHeading != null) {
	                    shoutcastHeading.setVisibility(View.GONE);
	                }
	                if (shoutcastLine != null) {
	                    shoutcastLine.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	                if (descriptionHeading != null) {
	                    descriptionHeading.setVisibility(View.VISIBLE);
	                }
	                if (descriptionLine != null) {
	                    descriptionLine.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(trackInfoDescription);
	                    textView.setVisibility(View.VISIBLE);
	                    // Scroll to previous position
	                    ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                    if (scroll != null) {
	                        // Posted to the scroll view so the saved offset is applied after the
	                        // dialog lays out its text.
	                        scroll.post(new RadioScrollRunnable2(this, scroll));
	                    }
	                }
	            } else {
	                // Hide description
	                if (descriptionHeading != null) {
	                    descriptionHeading.setVisibility(View.GONE);
	                }
	                if (descriptionLine != null) {
	                    descriptionLine.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	        }
		} else if (id == PROGRESS_DIALOG) {
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    StreamInfoHandler2 infoHandler = new StreamInfoHandler2(this, item);
                    RemoteInfoTask infoLoader = new RemoteInfoTask(infoHandler);
                    trackInfoTask = infoLoader;
                    infoLoader.execute(new String[]{item.getUrl()});
                } else {
					pendingTrackInfoItem = item;
                    TrackInfoCallback22 callback = new TrackInfoCallback22(this, item);
					if (item.isAsset()) { 
						MediaMetadataTask metadataLoader = new MediaMetadataTask(callback);
						trackInfoTask = metadataLoader;
						try {
							String filename = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Folder radio and file a.mp3 give radio/a.mp3; a null or empty folder
							// uses the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
							metadataLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlaybackStarter2(this, item));
							}
						}
					} else {
						FileLoadTask fileLoader = new FileLoadTask(callback);
						trackInfoTask = fileLoader;
						fileLoader.execute(new String[]{item.getUrl()});
					}
				}
			} else {
				// With no pending item there is nothing to load, so an error runnable is posted
				// instead.
				if (uiHandler != null) {
					uiHandler.post(new RadioTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        if (playlistExpandable) {
            // When returning to the app, check that the playlist is up to date
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93702_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list state restored from the bundle is applied here once, then cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChangeInProgress = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
		savedListState = getListView().onSaveInstanceState();
	    savedInstanceState.putParcelable("listState", savedListState);
	    if (pendingTrackInfoItem != null) {
	        savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
    }   

	@Override
	protected void onStart() {
        super.onStart();

		ActivityLifecycleHelper.onStart(this);
		
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayMode(this);
		if (!serviceBound &&
				!bindPending) {
			bindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START",
					null,
					this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE); 
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93702$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93702$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93702.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93702$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateNowPlaying();
    }

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable &&
				!Radio93702_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		// Unbind from service
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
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

	@Override
	protected void onUserLeaveHint() {
		AudioService player = audioService;
	}
}
