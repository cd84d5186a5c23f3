/*
 * Shows a fixed radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService by sending it action intents. Three receivers, registered in onStart and
 * unregistered in onStop, feed service state, playlist manager results and ringtone results back
 * into the activity's fields. The playlist comes from resource arrays. A non-expandable one is
 * built directly in onCreate. An expandable one goes through Radio93701_PlaylistManager, which
 * loads, expands and saves a JSON file; the playlist object is passed both ways through that
 * class's static current playlist. The list scroll position and the mode settings are kept in
 * shared preferences.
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

public class Radio93701 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugMode = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Named preference file that holds the playlist mode and repeat mode names; the list scroll
	 * position goes to the activity's own getPreferences file instead.
	 */
	private static final String AUDIO_ACTIVITY_PREFERENCES = "com.mivorio.dev378700.app462095.AudioActivity";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String CURRENT_TRACK_KEY = "currentTrack";

	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String LIST_STATE_KEY = "listState";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Context menu group ids. Each menu item's id carries the list position, so the group alone
	 * selects the action in onContextItemSelected.
	 */
	private static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID = 2;
	private static final int ALARM_SOUND_CONTEXT_MENU_GROUP_ID = 3;
	private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
	private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_TO_CACHE_CONTEXT_MENU_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP_ID = 13;
	private static final int PLAY_CONTEXT_MENU_GROUP_ID = 14;
	private static final int ENQUEUE_CONTEXT_MENU_GROUP_ID = 15;
	private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
	private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
	private static final int RESET_CACHE_ENTRY_CONTEXT_MENU_GROUP_ID = 18;
	private static final int DELETE_FROM_CACHE_CONTEXT_MENU_GROUP_ID = 19;

	/**
	 * Delay in milliseconds before positionUpdater runs after updateNowPlaying during playback.
	 */
	private static final int SECOND_Millis = 1000;
	
	private PlayerType playerType = PlayerType.STREAM;
	private Radio93701$PlaylistManagerReceiver playlistReceiver;
	private Radio93701$SetRingtoneReceiver ringtoneReceiver;
	private Radio93701$AudioServiceReceiver audioServiceReceiver;
	private CacheRefreshTask2 loadTask;
	private Toast toast = null;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
	 * onCreate so the description reopens at the same place.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details the progress dialog is fetching. It is saved across recreation, and set
	 * to null on destroy or when its asset cannot be opened.
	 */
	AudioItem pendingTrackItem;
	Cancelable infoTask;

	private boolean playlistExpandable;
	/**
	 * True only for a fresh start. The first refreshList call that sees both a playlist and the
	 * service may start track 0, then clears the flag.
	 */
	boolean needsListRefresh;
	private boolean configChanging;
	/**
	 * List scroll state from the saved bundle, applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a refresh spinner is requested before the options menu exists; onCreateOptionsMenu
	 * shows it later.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * -1 marks that no theme has been looked up yet; onCreate fills it.
	 */
	int themeId = -1;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Added to list positions to get playlist indexes; it starts at 0.
	 */
	private int positionOffset;
	
	/**
	 * These flags gate the ringtone, notification and alarm entries, both when the context menu is
	 * built and when an entry is handled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;

	boolean showingTrackInfo;
	Playlist playlist;
	CacheStore playlistTask;
	/**
	 * serviceBound and bindRequested together keep onStart and playTrack from binding twice;
	 * onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	SeekBar seekBar;
	TextView currentTimeView;

	String statusText;
	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new PlayerConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection2(this);

	/**
	 * Started while the service is paused on this playlist and stopped in the Stopped, Preparing
	 * and Playing states.
	 */
	RepeatingTask positionTimer = new RepeatingTask(new BlinkRunnable4(this));
	
	/**
	 * Posted on the elapsed-time view one second after updateNowPlaying runs during playback.
	 */
	Runnable positionUpdater = new ProgressUpdater4(this);

	private TextView trackTitleView;

	private ImageView albumArtView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private ImageButton stopButton;


	/**
	 * Builds the listening_to text from the item's title, then album, artist and year in
	 * parentheses with empty parts skipped, then the URL if the item shows its location. For
	 * example, title "Song", an empty album, artist "Band" and year "1999" give "Song (Band,
	 * 1999)". An item without a title uses only its URL. A null item, or one with neither a title
	 * nor a URL, passes an empty string to the format.
	 */
	private String buildListeningText(AudioItem item) {
		String info = "";
		if (item != null) {
			info = item.getTitle();
			if (info != null && info.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					info += " (";

					if (hasAlbum) {
						info += album;
						if (hasArtist) {
							info += ", " + artist;
						}
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasArtist) {
						info += artist;
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasYear) {
						info += year;
					}
					info += ")";
				}
				if (item.isLocationShown()) {
					if (info.length() > 0) {
						info += " ";
					}
					info += item.getUrl();
				}
			} else {
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0) {
					info = item.getUrl();
				}
				else {
					info = "";
				}
			}
		}
		return getString(R.string.listening_to, info);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * is valid, that the track is not a live stream and, for ringtones, that the device has
	 * telephony; each failed check shows a toast. Only when all pass is SetRingtoneService started
	 * with the item, the playlist folder and the type. On the toast paths, getRingtoneTypeName
	 * throws for any type other than the three RingtoneManager types.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(Radio93701.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
							Toast.makeText(Radio93701.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(Radio93701.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(Radio93701.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Radio93701.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Radio93701.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist if it is no older than
	 * maxAgeMillis; the playlist receiver handles the outcome.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.action.LOAD", null, Radio93701.this, Radio93701_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93701_playlist.json");
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only hands it the current playlist. The
	 * list then scrolls to the row index and pixel offset that savePlaybackPosition stored. A null
	 * list view makes the whole call do nothing.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter()==null) {
				setListAdapter(new PlaylistAdapter(Radio93701.this, playlist, R.layout.audio_list_row_radio93701));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int listIndex = state.getInt(LIST_INDEX_KEY, 0);
				int top = state.getInt(LIST_TOP_KEY, 0);
				lv = getListView();
				lv.setSelectionFromTop(listIndex, top);
			}
			// Autoplay on a fresh start: track 0 plays if the service is idle, or if it is active
			// on a different playlist. The flag is cleared only once both the playlist and the
			// service exist, so a call made before binding leaves it set for a later call.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean isPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !isPlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be the
	 * same object, then stores the mode name; commit writes synchronously. A null or empty message
	 * skips the toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist ps = null;
		if (audioService != null) {
			ps = audioService.getPlaylist();
		}
		if (ps != null) {
			ps.setPlaylistMode(mode);
		}
		SharedPreferences state = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service is given the mode directly rather
	 * than through its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences state = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * One Toast is reused, so rapid taps replace the shown text instead of queueing one toast per
	 * tap.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio93701.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is left visible. Pause shows only when the caller reports
	 * playing and the service holds this playlist; play shows otherwise. Each button is looked up
	 * again if it is not cached yet.
	 */
	void updatePlayPauseButtons(boolean wasPlaying) {
		boolean isPlayingThisPlaylist = wasPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns whether a cached copy of the given track exists on disk.
	boolean hasCachedFile(String uri) {
		// The cache service maps the URI to a file path; if the cache service is not bound or the
		// URI is empty, the method returns false without touching the disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Marks the position as current and reads its item from the adapter, so getListAdapter must
	 * already be set; a null item stops here. With a bound service, it hands the service the
	 * playlist and sends the play action with the track index. Clearing trackTitleView makes the
	 * next updateNowPlaying write the service's now-playing text into a freshly looked-up view. If
	 * the service is not bound yet, it binds; otherwise it updates the display at once.
	 */
	void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Radio93701.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
				startService(intent);
			
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist pl) {
		if (audioService != null && pl != null) {
			Playlist apl = audioService.getPlaylist();
			if (apl != null) {
				Playlist.checkState();
				if (!apl.isSameInstance(playlist)) {
					// A non-matching service playlist returns here, so the service keeps its own
					// playlist.
					if (!apl.matches(pl)) {
						return;
					}
					int aindex = apl.getCurrentIndex();
					if (aindex == -1 || !AudioItem.isSame(apl.getItem(aindex), audioService.getCurrentItem())) {
						// Track does not match apl
						AudioItem ai = audioService.getCurrentItem();
						if (ai != null) {
							aindex = pl.indexOf(ai);
							if (aindex == -1) {
								aindex = pl.indexOfUri(ai.getUrl());
							}
						}
						else {
							aindex = -1;
						}
					}
					if (pl.isValidIndex(aindex)) {
						pl.setCurrentIndex(aindex);
					}
				}
				// Copies the service's playback state, so pl carries what the service is currently
				// doing.
				pl.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(pl);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The time view is looked up when first needed; if it is missing, the text is dropped.
	 */
	void setElapsedTime(String elapsed) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(elapsed);
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE : typeName = getString(R.string.ringtone); break;
		case RingtoneManager.TYPE_NOTIFICATION : typeName = getString(R.string.notification_sound); break;
		case RingtoneManager.TYPE_ALARM : typeName = getString(R.string.alarm_sound); break;
		default : throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	void setTrackTitle(String title) {
		// statusText keeps the text even when the view is missing, so onSaveInstanceState can
		// restore it later.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist shell with the current playlist mode and repeat off, and puts it in the
	 * manager's static slot, where the playlist receiver later reads the result. It then starts
	 * the manager's expand action with the four track resource arrays and the JSON file name,
	 * asking for a save afterwards, and shows the spinner. If the build returns null, it shows a
	 * toast and redraws the existing playlist instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.action.EXPAND", null, Radio93701.this.getApplicationContext(), Radio93701_PlaylistManager.class);
		Playlist plist = new PlaylistExpander(this)
			.setName("Radio93701/radio_playlist_462095_378700_93701")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(Radio93701.this.getClass().getName())
			.build();
		if (plist != null) {
			Radio93701_PlaylistManager.setCurrentPlaylist(plist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93701_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93701_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93701_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93701_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93701_playlist.json");
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * Precedence: the activity's playlist first, then the service's mode, then SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset, which refreshList restores; an empty
	 * list has no child, so the offset is 0. With a playlist, it also stores the playback state
	 * name and the current index.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top;
		if (firstView == null) {
			top = 0;
		}
		else {
			top = firstView.getTop();
		}
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				// Save list position
				editor.putInt(LIST_INDEX_KEY, listIndex);
				editor.putInt(LIST_TOP_KEY, top);
				// Save playlist playback state
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlaybackState().name());
					editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		// Playlists are compared with matches rather than by reference, because the service may
		// hold a different object for the same list.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Only a reported PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager is
	 * treated as having telephony.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		TelephonyManager telephony = (TelephonyManager) Radio93701.this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasTelephony = true;
		}
		return hasTelephony;
	}

	/**
	 * Message precedence: first the service's now-playing text (unless it is empty or the no-track
	 * string), plus the stream URL when the item shows its location. Otherwise the playlist's
	 * current item through buildListeningText. If still empty, the action bar title. For example,
	 * now-playing text "Station" with a hidden location gives listening_to formatted with
	 * "Station".
	 */
	private Intent createShareIntent() {
		String shareMsg = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = "";
			trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				shareMsg = getString(R.string.listening_to, trackName);
			}
			AudioItem streamInfo = audioService.getCurrentItem();
			if (streamInfo != null && streamInfo.isLocationShown()) {
				if (shareMsg.length() > 0) {
					shareMsg += " ";
				}
				shareMsg += streamInfo.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			shareMsg = buildListeningText(item);
		}

		if (shareMsg.length() == 0) {
			shareMsg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		return shareIntent;
	}

	/**
	 * Before the options menu has created the refresh item, the request is remembered and
	 * onCreateOptionsMenu shows the spinner.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the pending flag keeps a later menu creation from showing a stale spinner.
		progressWhenReady = false;
	}

	/**
	 * Acts only while the service holds this playlist. The title is written only when
	 * trackTitleView is null, which playTrack and onStop arrange. A position of -1 shows 0:00.
	 * During playback, positionUpdater is posted on the time view one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int time = audioService.getPosition();
				if (time != -1) {
					setElapsedTime(TimeFormatter.format(time));
				}
				else {
					setElapsedTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater , SECOND_Millis);
					}
				}
			}
			else {
				setElapsedTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.action.SAVE", null, this, Radio93701_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93701_playlist.json");
		// The playlist goes into the manager's static slot first, because the save intent carries
		// only the file name.
		Radio93701_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, the play intent asks for index 0.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service is on another playlist, previous and next only move this
				// playlist's cursor and redraw the rows; playback does not start.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Radio93701.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Radio93701.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SHUFFLE and SEQUENTIAL; any mode other than SEQUENTIAL
				// turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
				// OFF when there is no playlist.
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

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position that onCreateContextMenu put there; positionOffset
		// turns it into a playlist index. Groups not listed below fall through to the superclass.
		int position = item.getItemId();
		if (position != AdapterView.INVALID_POSITION) {
			position += positionOffset;
			boolean handling;
			switch (item.getGroupId()) {
			case RINGTONE_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (notificationSoundAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_SOUND_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (alarmSoundAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (shareAllowed) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null) {
							String shareMsg = buildListeningText(item1);
							if (shareMsg.length() == 0) {
								shareMsg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
						}
						else {
							Toast.makeText(Radio93701.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Radio93701.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case TRACK_INFO_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						item1.getTrackType().isLiveStream();
						pendingTrackItem = item1;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					// Downloads skip live streams and items that are not cacheable. With a bound
					// cache service the call is direct; otherwise AudioCacheService is started
					// with the URI and an autoplay flag, which is true here and false for the
					// plain cache download.
					if (item1 != null && item1.isCacheable() && !item1.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item1.getUrl(), false, true);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item1.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case DOWNLOAD_TO_CACHE_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null && item1.isCacheable() && !item1.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item1.getUrl(), false, false);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item1.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (playlist != null && audioCacheService != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						audioCacheService.cancelDownload(item1.getUrl());
					}
				}
				break;
			case DELETE_FROM_CACHE_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item1.getUrl());
						}
						else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item1.getUrl());
							startService(intent);
						}
					}
				}
				break;
			case PLAY_CONTEXT_MENU_GROUP_ID :
				handling = true;
				playTrack(position);
				break;
			// Enqueue starts the track the same way play does.
			case ENQUEUE_CONTEXT_MENU_GROUP_ID :
				handling = true;
				playTrack(position);
				break;
			case PAUSE_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (audioService != null) {
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is playing.
					if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case STOP_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (audioService != null) {
					if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resetting stores 0 under the item's key. For the current track of the playing
			// playlist, the service position is reset too. The rows are redrawn only when
			// something was changed.
			case RESET_CACHE_ENTRY_CONTEXT_MENU_GROUP_ID :
				handling = true;
				if (audioService != null && playlist != null) {
					boolean update = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						update = true;
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
						}
					}
					else {
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
							update = true;
						}
					}
					if (update) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default :
				handling = false;
			}
			if (handling) {
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The control bar is inflated into a ViewStub; an inflated id of -1 lets the inflated
		// layout keep its own id.
		ViewStub infoStub = (ViewStub) findViewById(R.id.music_controls);
		if (infoStub != null) {
			infoStub.setLayoutResource(R.layout.radio_controls);
			infoStub.setInflatedId(-1);
			View infoView = infoStub.inflate();
			if (infoView == null) {
				infoStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) infoView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color that cannot be parsed leaves the title's default color.
					try {
						// Set the text color of audio track title.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		{
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				int gridTheme = themeHelper.getResourceId(this, "button_grid");
				ActionBarHelper.setupActionBar(actionBar, false, gridTheme);
				ActionBarHelper.applyTheme(this, actionBar, themeId);
			}
		}
		ListView lv = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		// After recreation, the pending info item, the track info dialog contents, the title text
		// and the refresh flags come back from the bundle.
		if (savedInstanceState != null)
		{
			// Restore pending info process
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		needsListRefresh = savedInstanceState == null;
		
		// If the manager service is already loading or expanding, no new request is sent; the
		// playlist receiver picks up the result. On a fresh start, the refresh action is enabled
		// only for an expandable playlist, and an expansion already under way shows the spinner.
		if (Radio93701_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Radio93701.this, R.array.Radio93701_track_types, R.array.Radio93701_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio93701_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		else {
			// Otherwise, an expandable playlist is loaded from its saved file with a one-day age
			// limit (86400000 ms), or with 0 while track info is pending or showing. A
			// non-expandable playlist is built directly from the resource arrays and shown at
			// once.
			playlistExpandable = Playlist.isExpandable(Radio93701.this, R.array.Radio93701_track_types, R.array.Radio93701_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				if (showingTrackInfo || pendingTrackItem != null) {
					maxAge = 0;
				}
				else {
					maxAge = 86400000;
				}
				loadPlaylist(maxAge);
			}
			else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
								.setName("Radio93701/radio_playlist_462095_378700_93701")
								.setTracks(Radio93701.this, R.array.Radio93701_track_files, R.array.Radio93701_track_titles, R.array.Radio93701_track_descriptions, R.array.Radio93701_track_types)
								.setSource(PlaylistSource.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(Radio93701.this.getClass().getName())
								.build();
				refreshList(lv);
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.initialize(this);

		Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position;
		// Item ids hold the raw list position, and the offset is added again when an entry is
		// selected. Without a valid playlist index, no entries are added. The track info entry
		// needs a non-null item, and the ringtone entry also needs telephony.
		position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			{
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(TRACK_INFO_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(RINGTONE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(ALARM_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// trackInfoView is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Radio93701.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
					.setOnCancelListener(new DialogCancelListener4(this))
					.create();
			}
			break;
		case GETTING_TRACK_INFO_DIALOG:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DownloadCancelListener(this));
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets a share intent built now, so it describes the track playing when
		// the menu was created.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		mi.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown once the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;

		// Cancels the info fetch and drops references; unbinding the service and removing the
		// receivers happen in onStop.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = position + positionOffset;
		// Positions that fall below 0 after adding the offset are ignored.
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop :
			handled = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh :
			handled = true;
			// The scroll position is saved first, so refreshList can restore it once the expanded
			// playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			break;
		case R.id.share :
			handled = true;
			startActivity(createShareIntent());
			break;
		// The shuffle items set handled to false, so after changing the mode they still pass to
		// ActionBarHelper and the superclass. The repeat items count as handled only when a
		// playlist exists.
		case R.id.shuffle_mode_on :
			handled = false;
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off :
			handled = false;
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off :
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single :
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all :
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
			break;
		case R.id.goto_current_track :
			handled = true;
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(Radio93701.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default :
			handled = false;
			break;
		}
		if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved each time the activity leaves the foreground.
		savePlaybackPosition();
		
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The track info dialog is filled only while showingTrackInfo is set. Artist, album, year,
		// shoutcast and description each show their heading, line and text only when non-empty; an
		// empty title shows a placeholder.
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText;
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText;
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText;
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText;
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText;
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText;

				titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				}
				else {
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

				albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				}
				else {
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

				yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				}
				else {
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

				shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				}
				else {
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

				descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted so it runs after the dialog has laid
							// out its content.
							scrollView.post(new ScrollRunnable6(this, scrollView));
						}
					}
				}
				else {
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
		}
		else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Starts the fetch that matches the item: a remote info task on the URL for live
			// streams, a metadata task on the asset file (under the playlist folder if one is set)
			// for assets, and a file load task otherwise. infoTask keeps the task so onDestroy can
			// cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					StreamInfoHandler handler = new StreamInfoHandler(Radio93701.this, item);
					infoTask = new RemoteInfoTask(handler);
					((RemoteInfoTask)infoTask).execute(item.getUrl());
				}
				else {
					pendingTrackItem = item;

					TrackInfoCallback6 callback = new TrackInfoCallback6(Radio93701.this, item);
					if (item.isAsset()) {
						infoTask = new MediaMetadataTask(callback);
						try {
							String uri = item.getUrl();
							String filepath = playlist != null ? playlist.getFolder() : null;
							if (filepath != null && !"".equals(filepath)) {
								filepath = filepath + "/" + uri;
							}
							else {
								filepath = uri;
							}
							((MediaMetadataTask)infoTask).execute(getAssets().openFd(filepath));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch is abandoned and a
							// PlaybackStarter for the item is posted instead.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlaybackStarter(Radio93701.this, item));
							}
						}
					}
					else {
						infoTask = new FileLoadTask(callback);
						((FileLoadTask)infoTask).execute(item.getUrl());
					}
				}
			}
			else {
				// With no pending item, an error toast is posted to the UI handler.
				if (uiHandler != null) {
					uiHandler.post(new TrackErrorToast(Radio93701.this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist re-checks the manager's saved status: EXPANDED triggers
		// another expansion, SAVED reloads with a one-day limit, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			
			PlaylistStatus status = Radio93701_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use, so a later resume does not jump back to an old position.
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		if (pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The scroll offset is saved only while the track info dialog is showing and its view
		// exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_KEY, progressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayMode(this);
		
		// Bind to service
		if (!serviceBound && !bindRequested) {
			// Binds only once per start; bindRequested stays true until onStop unbinds.
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, Radio93701.this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// Register for broadcasts
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered only when its field is null; onStop
			// unregisters it and nulls the field, so each start registers it once.
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio93701$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio93701$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			playlistReceiver = new Radio93701$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the controls in line with the service's state whenever the activity becomes
		// visible.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio93701_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Resetting both flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Clears the cached views; setTrackTitle and the state receiver look them up again when
		// needed.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
