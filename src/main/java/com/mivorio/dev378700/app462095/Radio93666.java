/*
 * List screen for a fixed radio playlist defined by string-array resources. Its play, pause, stop,
 * previous and next controls drive a bound audio service through start-service intents. onStart
 * binds the service and registers three broadcast receivers that write playback, playlist-manager
 * and ringtone results back into this activity's package-private fields; onStop unbinds and
 * unregisters them. An expandable playlist is loaded from, expanded into and saved to a JSON file
 * by the playlist manager service, and results pass through that manager's static current
 * playlist; otherwise the playlist is built directly from resources. List scroll position,
 * playlist mode and repeat mode persist in shared preferences, and track-info dialog state
 * survives recreation through the instance state bundle.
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

public class Radio93666 extends SherlockListActivity implements View.OnClickListener {

	private static boolean usingTestMode = true;

	/**
	 * Shared by all instances; onCreate uses it to look up the action bar's button_grid drawable
	 * id.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	
	/**
	 * Feature switches for the track context menu and the options menu. With these values the
	 * context menu offers share but no ringtone, notification or alarm entries, and the share item
	 * is removed from the options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	
	/**
	 * True when the track resources describe a playlist that the manager expands and persists. It
	 * gates reloading in onRestart and saving in onStop, and it is kept in the instance state.
	 */
	private boolean playlistExpandable;
	
	private int displayRotation = -1;
	
	/**
	 * Set in onCreate only on a fresh start. The first updateListAdapter call that has both
	 * playlist and service may then start track 0, and it clears the flag so this happens once.
	 */
	boolean needsListRefresh;
	/**
	 * Whether the options menu keeps its refresh item; this is true for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * progressPending records a spinner request made before the menu existed; onCreateOptionsMenu
	 * replays it once refreshMenuItem is found.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Views are cached after their first findViewById lookup. onStop clears trackTitleView and
	 * seekBar, and playTrack also clears trackTitleView, so code using them must handle null or
	 * look them up again.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	private ImageView albumArtView;
	SeekBar seekBar;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * -1 means not yet resolved. onCreate fills it, and it feeds the action bar theme and the
	 * fallback share title.
	 */
	int themeId = -1;
	
	private Radio93666$AudioServiceReceiver audioServiceReceiver;
	private Radio93666$SetRingtoneReceiver ringtoneReceiver;
	private Radio93666$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * This class only clears this field and never sets it, so every use checks for null; onDestroy
	 * sets it to null.
	 */
	AudioService audioService;
	/**
	 * Optional. Cache actions in the context menu fall back to start-service intents when it is
	 * null.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceConnected;

	/**
	 * A single toast is reused, so each new message replaces the text of the one on screen.
	 */
	private Toast toast = null;
	
	private CacheSyncTask16 cacheTask;
	
	/**
	 * onStart binds only when neither flag is set, and playTrack binds when serviceConnected is
	 * false. onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindingInProgress = false;
	
	/**
	 * State of the track-info flow. infoTask is the running lookup, gettingTrackInfoItem is the
	 * item being queried, the trackInfo strings fill dialog 2, and trackInfoScrollY is its
	 * description scroll offset. All of them go into the saved instance state.
	 */
	Cancelable infoTask;
	AudioItem gettingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	private View trackInfoView;
	
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
	 * compare it with the no_track string, and it is saved and restored with the instance state.
	 */
	String statusText;
	
	/**
	 * Created with the activity, so it posts to the thread that built it; it is used to post
	 * track-info fallbacks so they run after onPrepareDialog returns.
	 */
	private final Handler uiHandler = new Handler();
	boolean blinkVisible = false;

	/**
	 * The list on screen. It may be null until loaded, and the playlist manager receiver replaces
	 * it wholesale.
	 */
	Playlist playlist;
	CacheStore trackLoader;

	private boolean retainingConfig;
	
	/**
	 * listState carries the list view's saved state from onRestoreInstanceState to onResume.
	 * listOffset is added to each list position to get a playlist index, and it is never assigned
	 * in this class.
	 */
	private Parcelable listState;
	private int listOffset;

	/**
	 * Used by bindService in onStart and playTrack and by unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection19(this);
	
	private ServiceConnection playlistServiceConnection = new CacheServiceConnection32(this);
	
	/**
	 * Builds the listening_to sentence for an item. With a title, the result is the title followed
	 * by a parenthesised list of the non-empty title, artist and getYear value, then the URL after
	 * a space if the item shows its location. For example, title News, artist Ann and no year give
	 * News (News, Ann). Without a title the URL is used. A null item, or one with neither title
	 * nor URL, passes an empty string to the format.
	 */
	private String buildTrackText(AudioItem item) {
		String trackText = "";
		if (item != null) {
			trackText = item.getTitle();
			if (trackText != null && trackText.length() > 0) {
				boolean hasTitle = false;
				boolean hasArtist = false;
				boolean hasGenre = false;
				String title = item.getTitle();
				String artist = item.getArtist();
				String genre = item.getYear();
				if (title != null && title.length() > 0) {
					hasTitle = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (genre != null && genre.length() > 0) {
					hasGenre = true;
				}
				if (hasTitle || hasArtist || hasGenre) {
					trackText += " (";
					if (hasTitle) {
						trackText += title;
						if (hasArtist) {
							trackText += ", " + artist;
						}
						if (hasGenre) {
							trackText += ", " + genre;
						}
					} else if (hasArtist) {
						trackText += artist;
						if (hasGenre) {
							trackText += ", " + genre;
						}
					} else if (hasGenre) {
						trackText += genre;
					}
					trackText += ")";
				}
				// trackText cannot be empty here because the title was non-empty, so the space is
				// always added.
				if (item.isLocationShown()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += item.getUrl();
				}
			} else {
				trackText = item.getUrl();
				if (trackText == null || trackText.length() <= 0) {
					trackText = "";
				} else {
					trackText = item.getUrl();
				}
			}
		}
		trackText = getString(R.string.listening_to, trackText);
		return trackText;
	}
    
    /**
     * Checks in order that external storage is mounted, that a playlist and a valid item exist,
     * that the item is not a live stream and, for ringtones, that the device has telephony; the
     * first failure shows a toast. Only when every check passes does it start SetRingtoneService
     * with the item, the playlist folder and the RingtoneManager type. soundType must be one of
     * the three types handled by getSoundTypeName, or building the message throws.
     */
    private void setAsSound(int trackPosition, int soundType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedItem =
					playlist.isValidIndex(trackPosition) ? playlist.getItem(trackPosition) : null;
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(soundType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(soundType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist, accepting a copy no older
	 * than maxAge milliseconds. onCreate passes one day, or 0 while track info is being restored,
	 * and onRestart passes one day; the manager receiver handles the loaded and not-loaded
	 * replies.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent;
		intent = new Intent("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.LOAD", null, this,
				Radio93666_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93666_playlist.json");
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the PlaylistAdapter on the first call and otherwise swaps in the current playlist;
	 * the cast requires the existing adapter to be a PlaylistAdapter. It then restores the scroll
	 * saved by saveListPosition, or row 0 at offset 0 if nothing was saved.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// Have the playlist adapter fill out the view
				setListAdapter(
					new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93666));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				int listIndex;
				int listTop;
				listIndex = sharedPreferences.getInt("listIndex", 0);
				listTop = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// On a fresh start, track 0 is started when the service is idle, or active on a
			// different playlist. For example, a service already active on this same playlist
			// gives flag true and nothing restarts.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean flag = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !flag)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, persists it under
	 * PLAYLIST_MODE and toasts the message if there is one; menu callers pass null to stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		// From here on this local shadows the playlist field and holds the service's copy.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		SharedPreferences sharedPreferences;
		sharedPreferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor;
			editor = sharedPreferences.edit();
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
	 * Same pattern as setPlaylistMode for repeat mode, set through the service rather than its
	 * playlist and saved under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences sharedPreferences;
		sharedPreferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor;
			editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Null or empty messages are ignored. The toast is created on first use and then re-texted and
	 * shown again.
	 */
	private void showToast(String message) {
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
	 * Exactly one of play and pause is visible. Pause shows only when playing is true and the
	 * service holds this playlist, so while another playlist plays this screen shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean usePause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (usePause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (usePause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is present, the uri is non-empty, and the string the cache
	 * service returns for that uri names an existing file.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}
	
	/**
	 * Marks trackIndex as current, hands the playlist to the service with auto-resume off, and
	 * sends a play intent carrying the index. The track is read from the list adapter, so the
	 * adapter must already be set. If the service is not connected yet, the same intent is also
	 * used to bind; otherwise the now-playing display is refreshed at once.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(
					audioService.getPlayAction(), null, Radio93666.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Dropping the cached title view makes updateNowPlaying, which writes the title
				// only when this is null, show the new track's title.
				trackTitleView = null;
				if (!serviceConnected) {
					bindingInProgress = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}
	
	// Points the audio service at the given playlist, carrying over its current track and state
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds the activity's playlist object, no index
				// remapping is needed. Otherwise the new list must match the service's list, or
				// the method returns and leaves the service untouched.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service list's current index is kept only if its item is the service's
					// current item. Otherwise the current item is searched in the new list with
					// indexOf, then by URL, and pos stays -1 when it is not found. For example, if
					// the service's item sits at index 2 of the new list by URL, the new list's
					// current index becomes 2.
					int pos = servicePlaylist.getCurrentIndex();
					if (pos == -1 || !AudioItem.isSame(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
						AudioItem match = audioService.getCurrentItem();
						if (match != null) {
							pos = newPlaylist.indexOf(match);
							if (pos == -1) {
								pos = newPlaylist.indexOfUri(match.getUrl());
							}
						} else {
							pos = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(pos)) {
						newPlaylist.setCurrentIndex(pos);
					}
				}
				// The new list takes the service's playback state even when it is the same object.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Looks the time view up on demand, so calls made while the view is missing do nothing.
	 */
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundText = null;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundText = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundText = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundText = getString(R.string.alarm_sound);
			break;
		}
		if (soundText == null) {
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundText;
	}
	
	/**
	 * Stores the text in statusText before touching the view, so the value survives without a view
	 * and is saved with the instance state.
	 */
	void setTrackTitle(String titleText) {
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}
	
	/**
	 * Builds a playlist shell with the fixed name, repeat off and the current mode, without
	 * calling setTracks, and publishes it as the manager's current playlist. It then asks the
	 * manager to expand it from the four track resource arrays and save the result to the JSON
	 * file. The spinner shows until an expanded or ERROR_EXPANDING broadcast hides it. If the
	 * builder returns null, a toast is shown and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent;
		intent = new Intent("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio93666_PlaylistManager.class);
		Playlist list = null;
		list = new PlaylistExpander(this).
				setName("Radio93666/radio_playlist_462095_378700_93666")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (list != null) {
			Radio93666_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93666_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93666_track_titles);
			intent.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio93666_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio93666_track_types);
			intent.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
					"Radio93666_playlist.json");
			intent.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Prefers the activity's playlist, then the service's, then SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Saves the first visible row and its pixel offset from the top, so updateListAdapter can
	 * restore the scroll with setSelectionFromTop; with no rows the offset is 0. It also saves the
	 * playlist's playback state name and current index in the same preferences.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences sharedPreferences;
		sharedPreferences = getPreferences(Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * False until both the service and the playlist exist. Otherwise it is true when this playlist
	 * matches the service's; this gates every receiver update, the pause button and the routing of
	 * prev and next.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = playlist.matches(audioService.getPlaylist());
		}
		return result;
	}
	
	/**
	 * Assumes telephony when no TelephonyManager is returned. Only PHONE_TYPE_NONE makes it false,
	 * which blocks setting a ringtone and hides that menu entry.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
			int phoneType = manager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * The text comes from the service's current track when it has one, skipping the no_track
	 * placeholder and appending the URL if the item shows it. Otherwise it comes from the
	 * playlist's current item through buildTrackText, and when the text is empty it falls back to
	 * listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		// Construct the default 'message'
		String sendText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				sendText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLocationShown()) {
				if (sendText.length() > 0) {
					sendText += " ";
				}
				sendText += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			sendText = buildTrackText(item);
		}
		if (sendText.length() == 0) {
			sendText = getString(
					R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, sendText);

		return shareIntent;
	}
	
	private void showRefreshProgress() {
		// Ensure that the ActionView is set and showing
		if (refreshMenuItem!= null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Clearing progressPending as well keeps a later menu build from showing a spinner that is no
	 * longer wanted.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Refreshes only when the service holds this playlist. A position of -1 shows 0:00, and while
	 * the service is playing progressUpdater is posted to run one second later. The buttons follow
	 * the service's isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only when the cached view was dropped; once setTrackTitle
				// finds the view, later calls leave the title as it is.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int duration = audioService.getPosition();
				if (duration != -1) {
					setCurrentTime(TimeFormatter.format(duration));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Publishes the activity's playlist as the manager's current playlist before starting the SAVE
	 * request, because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.SAVE", null, Radio93666.this,
				Radio93666_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93666_playlist.json");
		final Playlist playlist = this.playlist;
		Radio93666_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
	}
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	// Implements method of OnClickListener
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			// Play hands the playlist to the service again before asking it to play.
			case R.id.play:
				if (audioService != null) {
  					audioService.setPlaylist(playlist);
	  				audioService.refreshPlaylist();
					Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						Radio93666.this,
						audioService.getClass());
					// Uses the playlist's current index, or 0 with no playlist; player type 3 is
					// the same value onStart sends.
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
  					startService(intent);
  				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(
						new Intent(
							audioService.getPauseAction(),
							null,
							Radio93666.this,
							audioService.getClass())
					);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(
						new Intent(
							audioService.getStopAction(),
							null,
							Radio93666.this,
							audioService.getClass())
					);
				}
				break;
			// Prev and next go through the service only when it is playing this playlist.
			// Otherwise they move this playlist's cursor and redraw the list without starting
			// playback.
			case R.id.prev:
  				if (isPlayingThisPlaylist()) {
  					startService(
  						new Intent(
  							audioService.getPreviousAction(),
  							null,
  							Radio93666.this,
  							audioService.getClass()
  						)
  					);
  				} else if (playlist != null) {
  					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
  				} else {
  					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
  				}
				break;
			case R.id.next:
  				if (isPlayingThisPlaylist()) {
  					startService(
  						new Intent(
  							audioService.getNextAction(),
  							null,
  							Radio93666.this,
  							audioService.getClass()
  							)
  					);
  				} else if (playlist != null){
  					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
  				} else {
  					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
  				}
				break;
			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
			case R.id.indicator_shuffle_box:
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the playlist's repeatMode
			// field; with no playlist the cycle starts from OFF.
			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * The item id is the list position given in onCreateContextMenu, and the group id selects the
	 * action; adding listOffset gives the playlist index. Groups 1 to 3 check their allow flags
	 * again. Any handled group returns true, and id -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result = false;
		int itemId = menuItem.getItemId();
		if (itemId != -1) {
			int trackPosition = itemId + listOffset;
			switch (menuItem.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsSound(trackPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundAllowed) {
					setAsSound(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundAllowed) {
					setAsSound(trackPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share builds the text for the chosen track, not the current one, with the same
				// empty-text fallback as buildShareIntent.
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackPosition);
						if (item != null) {
							String sendText;
							sendText = buildTrackText(item);
							if (sendText.length() == 0) {
								sendText = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, sendText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Track info remembers the item and shows progress dialog 3, whose onPrepareDialog
			// starts the lookup.
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackPosition);
					if (item != null) {
						item.getTrackType().isLiveStream();
						gettingTrackInfoItem = item;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 differ only in the last startDownload argument and the AUTOPLAY
			// extra. Only cacheable items that are not live streams qualify, and without the cache
			// service the request is sent as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackPosition);
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUrl(), false, true);
						} else {
							Intent intent;
							intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackPosition);
					if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUrl(), false, false);
						} else {
							Intent intent;
							intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel needs the cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(trackPosition);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUrl());
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(trackPosition);
				break;
			case 15:
				playTrack(trackPosition);
				break;
			// Pause (16) and stop (17) act only when the chosen row is this playlist's current
			// track and the service holds this playlist.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							Radio93666.this,
							audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getStopAction(),
								null,
								Radio93666.this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resets the stored position. For the current track the service position is reset as
			// well. When the cache service is present it stores 0 under the item's key, and the
			// list is redrawn only if something was reset.
			case 18:
				if (audioService != null && playlist != null) {
					boolean updated = false;
					boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						updated = true;
						if (audioCacheService != null) {
							audioCacheService.putInt(
								playlist.getItemKey(trackPosition),
								0);
						}
					} else if (audioCacheService != null) {
						updated = true;
						audioCacheService.putInt(
							playlist.getItemKey(trackPosition),
							0);
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Delete goes to the cache service or, without it, to a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackPosition);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item.getUrl());
						} else {
							Intent intent;
							intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}
	 
	/**
	 * Inflates the controls, wires the buttons and action bar, and restores saved state. It then
	 * either loads, builds, or waits for the playlist, depending on whether the manager is already
	 * loading or expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		boolean trackInfoInSavedState = false;
		// The radio controls layout is inflated into the music_controls stub; if inflation yields
		// nothing, the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (textView != null) {
					// If the colour fails to parse, the layout's own title colour stays.
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) { }
				}
			}
		}

		// Only play, pause and stop get this activity as click listener in this method.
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
		
		// themeId is resolved once per instance and is not looked up again if already set.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			int drawableId = styleHelper.getResourceId(this, "button_grid");
			ActionBarHelper.setupActionBar(actionBar, false, drawableId);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// Restores the track-info fields and menu flags written by onSaveInstanceState. The title
		// is applied again only when a status text was saved.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoInSavedState = gettingTrackInfoItem != null || showingTrackInfo;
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
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Refresh the list once it is loaded when starting without stored state
		needsListRefresh = savedInstanceState == null;
		
		// Load the playlist
		if (!Radio93666_PlaylistManager.isLoadingOrExpanding(this)) {
			// With nothing in progress, an expandable playlist is loaded from file and gets a
			// refresh action; otherwise the playlist is built directly from the four resource
			// arrays and bound at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93666_track_types, R.array.Radio93666_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				maxAge = !showingTrackInfo && !trackInfoInSavedState ? DateUtils.DAY_IN_MILLIS : 0;
				loadPlaylist(maxAge);
			} else {
				PlaylistMode playlistMode = getPlaylistMode();
				playlist = new PlaylistExpander(this).
						setName("Radio93666/radio_playlist_462095_378700_93666").
						setTracks(this, R.array.Radio93666_track_files,
								R.array.Radio93666_track_titles,
								R.array.Radio93666_track_descriptions,
								R.array.Radio93666_track_types).
						setSource(PlaylistSource.AUTOMATIC).
						setPlaylistMode(playlistMode).
						setRepeatMode(RepeatMode.OFF).
						setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// A load or expand is already running. On a fresh start the expandable flags are
			// computed again, and an expand in progress shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93666_track_types, R.array.Radio93666_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio93666_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Entries use the adapter position as item id, which onContextItemSelected offsets by
	 * listOffset; nothing is added for an invalid index. The ringtone entry needs telephony as
	 * well as its flag.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int selectedPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(selectedPosition)) {
			AudioItem item = playlist.getItem(selectedPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 0 is the about box. Dialog 2 is the track-info view, kept in trackInfoView so
	 * onPrepareDialog can fill it. Dialog 3 is a cancellable indeterminate progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this)).
					setOnCancelListener(new DialogCancelListener11(this)).
					create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * The share provider is set up only when shareEnabled is true. The refresh item is kept only
	 * when needRefreshAction is set, and a spinner requested earlier is shown again now that
	 * refreshMenuItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
  		MenuInflater menuInflater;
  		menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info task and drops the service reference and the album art drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	/**
	 * Plays the tapped row; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * callSuper set to true makes the result true at once, so neither ActionBarHelper nor the
	 * superclass runs. Shuffle items leave it false and fall through to them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean callSuper = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
					audioService.getStopAction(), null, Radio93666.this, audioService.getClass()));
			}
			callSuper = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateListAdapter restores it once the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			callSuper = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			callSuper = true;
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
				callSuper = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				callSuper = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				callSuper = true;
			}
			break;
		case R.id.goto_current_track:
			boolean validTrack = false;
			if (playlist != null && audioService != null) {
			}
			if (!validTrack) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			callSuper = true;
			break;
		}
		boolean result = callSuper || ActionBarHelper.handleOptionsItem(this, menuItem);
		if (!result) {
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}
	
	/**
	 * Saves the scroll position and playback state on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * Fills dialogs 2 and 3 each time they are shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// A missing title shows a placeholder. Every other field hides its heading, divider and
		// value when its text is empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				View infoView = trackInfoView;
				TextView textView;
				textView = (TextView)infoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View line;
				View heading;
				TextView valueView;
				
				heading = infoView.findViewById(R.id.artist_heading);
				line = infoView.findViewById(R.id.artist_line);
				valueView = (TextView)infoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoArtist);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
				
				heading = infoView.findViewById(R.id.album_heading);
				line = infoView.findViewById(R.id.album_line);
				valueView = (TextView)infoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoAlbum);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
				
				heading = infoView.findViewById(R.id.year_heading);
				line = infoView.findViewById(R.id.year_line);
				valueView = (TextView)infoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoYear);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
				
				heading = infoView.findViewById(R.id.shoutcast_heading);
				line = infoView.findViewById(R.id.shoutcast_line);
				valueView = (TextView)infoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoShoutcast);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
				
				heading = infoView.findViewById(R.id.description_heading);
				line = infoView.findViewById(R.id.description_line);
				valueView = (TextView)infoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoDescription);
						valueView.setVisibility(View.VISIBLE);
						
						// The scroll is posted so it runs after the view has been laid out.
						ScrollView scrollView;
						scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable9(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			if (gettingTrackInfoItem != null) {
				AudioItem item = gettingTrackInfoItem;
				if (item.getTrackType().isLiveStream()) {
					gettingTrackInfoItem = item;
					RadioStreamInfoCallback callback;
					callback = new RadioStreamInfoCallback(this, item);
					RemoteInfoTask task;
					task = new RemoteInfoTask(callback);
					infoTask = task;
					task.execute(item.getUrl());
				} else {
					// Not a stream, read the track details from its file
					gettingTrackInfoItem = item;
					TrackDetailsCallback2 callback;
					callback = new TrackDetailsCallback2(this, item);
					if (item.isAsset()) {
						MediaMetadataTask task;
						task = new MediaMetadataTask(callback);
						infoTask = task;
						try {
							// Asset paths are relative to the playlist folder when it has one; for
							// example, folder music and url a.mp3 open music/a.mp3.
							String subPath = item.getUrl();
							String path = playlist != null ? playlist.getFolder() : null;
							if (path != null && !"".equals(path)) {
								// Merge the path and subpath to get the full file name
								subPath = path + "/" + subPath;
							}
							task.execute(getAssets().openFd(subPath));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							gettingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoApplyRunnable(this, item));
							}
						}
					} else {
						FileLoadTask task;
						task = new FileLoadTask(callback);
						infoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// With no item to query, the unable-to-get-info runnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoToast2(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for expandable playlists: a saved status of EXPANDED triggers a new expand, and SAVED
	 * triggers a reload that accepts a copy up to a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status;
			status = Radio93666_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	/**
	 * The list state is held until onResume, which applies it once and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list state and everything onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog is showing; otherwise nothing is
		// written, and onCreate reads back 0.
		if (showingTrackInfo && trackInfoView != null) {
			View infoView = trackInfoView;
			View view = infoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio service with a START intent unless it is already bound or binding. It then
	 * registers each of the three receivers not already registered and refreshes the now-playing
	 * display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayMode(this);
		
		if (!serviceConnected && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent;
			intent = new Intent(
				"com.mivorio.dev378700.app462095.audio.action.START", null, Radio93666.this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93666$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93666$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93666$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		updateNowPlaying();
	}
	
	/**
	 * Saves an expandable playlist unless a save or expand is already running, then cancels the
	 * cache task, unbinds the service and unregisters every receiver so none fire while stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Save the playlist, if necessary
		if (playlistExpandable && !Radio93666_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindingInProgress = false;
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
		
		// These caches are cleared so the views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audio = audioService;
	}
	
	/**
	 * Repeating task started on pause and stopped on play, prepare and stop by the audio receiver;
	 * its runnable is given this activity.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new ViewBlinkRunnable(this));
	
	/**
	 * updateNowPlaying posts this one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable9(this);
	
}
