/*
 * Activity that shows a radio playlist as a list and drives an AudioService through start-service
 * intents plus a bound connection. On create it either builds the playlist from resource arrays
 * or, for expandable tracks, asks the playlist manager service to load or expand it. Results
 * arrive at the playlist receiver, which takes the playlist from the manager's static current
 * slot. Between onStart and onStop it binds to the service and registers three receivers, and most
 * methods check the service reference for null. List position, shuffle and repeat modes live in
 * shared preferences, and track-info dialog state survives recreation through the saved bundle.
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

public class Radio93723 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Preference keys for the list scroll position, written by savePlaybackPosition and read back
	 * in updateList.
	 */
	private static final String KEY_LIST_INDEX = "listIndex";
	private static final String KEY_LIST_TOP = "listTop";
	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	private static final String KEY_PLAYER_STATE = "playerState";
	/**
	 * Bundle keys for the track-info dialog and title state, written in onSaveInstanceState and
	 * read in onCreate.
	 */
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_PROGRESS_RUNNING = "StartProgressWhenActionReady";
	private static final String KEY_HAS_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_STATUS_TEXT = "StatusText";

	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Keys in the shared AudioActivity preferences file, written by setShuffleMode and
	 * setRepeatMode with the enum name.
	 */
	static final String SHUFFLE_MODE_KEY = "PLAYLIST_MODE";
	static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	private static ThemeHelper buttonStyler = new ThemeHelper();
	private static boolean defaultFlag = true;

	/**
	 * Track whose info is being fetched; set before the progress dialog is shown, read in
	 * onPrepareDialog, saved across recreation and cleared in onDestroy.
	 */
	AudioItem gettingTrackItem;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState only while
	 * the dialog is showing.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private CacheSyncTask93723 infoTask;
	/**
	 * Running metadata task, cancelled in onDestroy.
	 */
	Cancelable loadTask;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * bindRequested keeps onStart and playTrack from binding twice before the connection reports;
	 * onStop resets both flags after unbinding.
	 */
	private boolean bindRequested = false;
	boolean serviceBound = false;
	/**
	 * True only on a fresh start; updateList then auto-plays once and clears it.
	 */
	boolean initialLoad;
	Playlist playlist;
	private Toast statusToast = null;
	private int displayRotation = -1;
	private boolean retainingConfig;
	private ImageView albumArtView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private Parcelable listState;
	private Radio93723$AudioServiceReceiver audioServiceReceiver;
	private Radio93723$SetRingtoneReceiver ringtoneReceiver;
	private Radio93723$PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	boolean blinkVisible = false;
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows it then.
	 */
	private boolean progressRunning;
	boolean resumeAfterStop;
	/**
	 * Timer started by the Paused case of the service receiver and stopped by the other states.
	 */
	RepeatingTask seekTimer = new RepeatingTask(new BlinkRunnable93723(this));
	/**
	 * Posted with a one-second delay by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater93723(this);
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionVisible = false;

	AudioService audioService;
	CacheStore pendingLoad;
	AudioCacheService audioCacheService;

	private final Handler handler = new Handler();

	private ServiceConnection playerConnection = new PlayerServiceConnection93723(
			this);

	private ServiceConnection cacheConnection = new CacheServiceConnection93723(
			this);
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string and it
	 * is saved across recreation.
	 */
	String statusText;

	/**
	 * Formats the display label for the specified track.
	 * 
	 * @param item An {@code AudioItem} object that represents a track.
	 * @return Returns the display label for the specified track.
	 */
	private String formatTrackLabel(AudioItem item) {
		// Builds the title followed by the non-empty artist, album and year in parentheses, joined
		// by ", "; for example title T, artist A and year Y give "T (A, Y)", and title T with only
		// album B gives "T (B)". When the item shows its location, the URL is appended after a
		// space. Without a title the URL alone is used, and a null item gives an empty label.
		String label = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				boolean haveArtist = false;
				boolean haveAlbum = false;
				boolean haveYear = false;
				String artist = item.getArtist();
				if ((artist != null) && (artist.length() > 0)) {
					haveArtist = true;
				}
				String album = item.getAlbum();
				if ((album != null) && (album.length() > 0)) {
					haveAlbum = true;
				}
				String year = item.getYear();
				if ((year != null) && (year.length() > 0)) {
					haveYear = true;
				}
				if ((haveArtist == true) || (haveAlbum == true)
						|| (haveYear == true)) {
					title += " (";
					if (haveArtist == true) {
						title += artist;
						if (haveAlbum == true) {
							title += ", " + album;
						}
						if (haveYear == true) {
							title += ", " + year;
						}
					} else if (haveAlbum == true) {
						title += album;
						if (haveYear == true) {
							title += ", " + year;
						}
					} else if (haveYear == true) {
						title += year;
					}
					title += ")";
				}
				if (item.isLocationShown() == true) {
					String uri = item.getUrl();
					if (title.length() > 0) {
						title += " ";
					}
					title += uri;
				}
				label = title;
			} else {
				label = item.getUrl();
				if ((label == null) || (label.length() <= 0)) {
					label = "";
				}
			}
		}
		// Every path, including a null item, goes through the listening_to format string.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks external storage, a playlist, a valid index and a non-live track, and for ringtones
	 * also a phone; then it passes the item, the playlist folder and the type to
	 * SetRingtoneService. Each failed check shows a long toast instead, and the service reports
	 * back through broadcasts to the ringtone receiver.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) == true) {
			if (playlist != null) {
				// Get the selected item
				AudioItem item = null;
				// An invalid index leaves item null and falls through to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(itemIndex) == true) {
					item = playlist.getItem(itemIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream() == true) {
						// Can't set a live stream as a ringtone
						Toast
								.makeText(
										this,
										getString(R.string.unable_to_set_live_stream
												, getRingtoneTypeName(ringtoneType)
												), Toast.LENGTH_LONG).show();
					} else if ((isTelephonyAvailable() == false)
							&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						// Telephony is not available on the device
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Set the item as a ringtone, notification, or alarm
						// sound.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent
								.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM",
										item);
						intent.putExtra(
								"com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist
										.getFolder());
						intent
								.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
										ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast
					.makeText(
							this,
							getString(R.string.unable_to_set_no_external_storage
									, getRingtoneTypeName(ringtoneType)
									), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the playlist from storage.
	 * 
	 * @param maxAge The maximum age that is applied to the playlist.
	 */
	private void loadPlaylist(long maxAge) {
		// Asks the playlist manager to load the saved JSON file; the outcome arrives as
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist receiver. maxAge is in
		// milliseconds, so 86400000 is one day; onCreate passes 0 while track info is shown or
		// restored.
		Intent intent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.action.LOAD", null, this,
				Radio93723_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
				"Radio93723_playlist.json");
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void updateList(ListView list) {
		if (list != null) {
			// The first call creates the adapter, and later calls only swap its playlist, so the
			// list keeps one adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio93723));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset saved by savePlaybackPosition; without saved
			// values the list starts at row 0, offset 0.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(KEY_LIST_INDEX, 0);
				int top = prefs.getInt(KEY_LIST_TOP, 0);
				ListView view = getListView();
				view.setSelectionFromTop(index, top);
			}
			// On a fresh start, plays track 0 if the service is idle, or active on another
			// playlist. initialLoad is cleared only when the service is available, so with the
			// service missing a later call can still auto-play.
			if ((initialLoad == true) && (playlist != null)
					&& (audioService != null)) {
				boolean isPlayingPlaylist = playlist
						.matches(audioService.getPlaylist());
				if ((audioService.isIdle() == true)
						|| ((audioService.isActive() == true) && (isPlayingPlaylist == false))) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Hands newPlaylist to the service, first copying the service's current track and playback
	 * state into it. If the service holds a different instance that does not match newPlaylist, it
	 * returns without touching the service. When the service playlist's index is -1 or points at
	 * another item than the one playing, the playing item is found in newPlaylist by item, then by
	 * URL; for example, if that item sits at 4, index 4 is set.
	 */
	static void syncPlaylist(Radio93723 activity, Playlist newPlaylist) {
		if ((activity.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds the activity's own instance, the index lookup is
				// skipped and only the state is copied.
				if (servicePlaylist.isSameInstance(activity.playlist) == false) {
					if (servicePlaylist.matches(newPlaylist) == false) {
						return;
					}
					int curTrack = servicePlaylist.getCurrentIndex();
					if ((curTrack == -1)
							|| (AudioItem.isSame(servicePlaylist.getItem(curTrack),
									activity.audioService.getCurrentItem()) == false)) {
						AudioItem curItem = activity.audioService
								.getCurrentItem();
						if (curItem != null) {
							curTrack = newPlaylist.indexOf(curItem);
							if (curTrack == -1) {
								curTrack = newPlaylist
										.indexOfUri(curItem.getUrl());
							}
						} else {
							curTrack = -1;
						}
					}
					// An index still -1 after the lookups is not applied, so newPlaylist keeps its
					// own current index.
					if (newPlaylist.isValidIndex(curTrack) == true) {
						newPlaylist.setCurrentIndex(curTrack);
					}
				}
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			// Also reached when the service had no playlist, in which case it simply adopts
			// newPlaylist.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refreshPlaylist();
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlists, stores its name in the
	 * shared AudioActivity preferences and toasts a non-empty prompt; menu callers pass null to
	 * stay silent.
	 */
	private void setShuffleMode(PlaylistMode mode, String prompt) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(SHUFFLE_MODE_KEY, mode.name());
				prefsEdit.commit();
			}
		}
		if ((prompt != null) && (prompt.length() > 0)) {
			showToast(prompt);
		}
	}

	/**
	 * Same pattern as setShuffleMode, but the service gets the mode through its own setter rather
	 * than through its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String prompt) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(REPEAT_MODE_KEY, mode.name());
				prefsEdit.commit();
			}
		}
		if ((prompt != null) && (prompt.length() > 0)) {
			showToast(prompt);
		}
	}

	private void showToast(String prompt) {
		if ((prompt != null) && (prompt.length() > 0)) {
			// One toast is created lazily and reused, so rapid mode changes replace its text
			// instead of queuing new toasts.
			if (statusToast == null) {
				statusToast = Toast.makeText(Radio93723.this, "",
						Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(prompt);
				statusToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean paying) {
		// Show the pause button instead of the play button while the player
		// is playing this playlist.
		boolean playing = false;
		// Pause is shown only when the caller reports playing and the service is on this playlist;
		// otherwise play is shown, so the two buttons never show together.
		if ((paying == true) && (isPlayingPlaylist() == true)) {
			playing = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing == true) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing == true) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Starts playing the track at the given index.
	void playTrack(int index) {
		// Sets the index and makes the activity playlist the service's playlist before the play
		// intent, so TRACK_INDEX refers to this playlist. The list adapter must already exist,
		// since it is used without a check.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updateNowPlaying set the title again from
				// the service.
				trackTitleView = null;
				// If not bound yet, it binds with the same intent instead of refreshing the
				// controls now.
				if (serviceBound == false) {
					bindRequested = true;
					bindService(intent, playerConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	void showElapsedTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException, so only those constants may be passed.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setTrackTitle(String title) {
		// statusText is recorded even when the view is not found, so it can still be saved and
		// compared.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist() {
		// Builds a playlist with name, source, modes and owner, publishes it through the manager's
		// static slot, and asks the manager to fill it from the four resource arrays and save the
		// result. The reply comes as PLAYLIST_EXPANDED or ERROR at the playlist receiver, while
		// refresh progress is shown. If the builder returns null, a toast is shown and the list is
		// redrawn with the current playlist.
		Intent intent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio93723_PlaylistManager.class);
		// Set up the parameters for the expander.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Radio93723/radio_playlist_462095_378700_93723")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			// Now send the playlist to the playlist manager for expanding.
			Radio93723_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio93723_track_files);
			intent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio93723_track_titles);
			intent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio93723_track_descriptions);
			intent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio93723_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
					"Radio93723_playlist.json");
			intent.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	// Returns the playlist mode, falling back to the activity playlist or the
	// service playlist if no mode is set.
	final PlaylistMode getPlaylistMode() {
		// mode starts null, so the check always passes: the activity playlist's mode wins, then
		// the service's, then SEQUENTIAL.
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

	private void savePlaybackPosition() {
		// Remember our place in the track list.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = 0;
		if (view != null) {
			top = view.getTop();
		}
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putInt(KEY_LIST_INDEX, index);
				prefsEdit.putInt(KEY_LIST_TOP, top);
				if (playlist != null) {
					prefsEdit.putString(KEY_PLAYER_STATE, playlist.getPlaybackState()
							.name());
					prefsEdit.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				prefsEdit.commit();
			}
		}
	}

	/**
	 * Determines whether the service is playing this activity's playlist.
	 * 
	 * @return Returns true if the service is playing the activity playlist,
	 *         otherwise it returns false.
	 */
	final boolean isPlayingPlaylist() {
		// Compares with matches rather than by instance; false while the service reference or
		// either playlist is null.
		boolean match = false;
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (playlist != null) {
				match = playlist.matches(servicePlaylist);
			}
		}
		return match;
	}

	/**
	 * Determine whether or not telephony is available on this device.
	 * 
	 * @return Returns true if a phone is available on the device, otherwise it
	 *         returns false.
	 */
	private boolean isTelephonyAvailable() {
		// Defaults to true when no TelephonyManager is returned; only PHONE_TYPE_NONE gives false.
		boolean phoneAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int type = telephonyManager.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				phoneAvailable = false;
			}
		}
		return phoneAvailable;
	}

	private Intent createShareIntent() {
		// Prefers the service's now-playing text, skipping the no-track string, plus the URL when
		// the item shows its location. Otherwise it uses the label of the activity's current
		// track, and if the text is still empty, listening_to with the station title.
		String shareString = "";
		if ((audioService != null) && (audioService.hasCurrentTrack() == true)) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)
					&& (nowPlaying.equals(getString(R.string.no_track)) == false)) {
				shareString = getString(R.string.listening_to,
						nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.isLocationShown() == true)) {
				String uri = item.getUrl();
				if (shareString.length() > 0) {
					shareString += " ";
				}
				shareString += uri;
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			shareString = formatTrackLabel(item);
		}
		if (shareString.length() == 0) {
			String stationName = ActionBarHelper.getTitle(this,
					themeId);
			shareString = getString(
					R.string.listening_to,
					stationName);
		}
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, shareString);
		return i;
	}

	/**
	 * Checks whether the track with the given URI is in the audio cache.
	 */
	boolean isCached(String uri) {
		// Looks the URI up in the cache service's string store and treats the track as cached only
		// if that path exists on disk; false while the cache service reference is null.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Displays the progress indicator in the action bar.
	 */
	private void showRefreshProgress() {
		// Before the menu has created the refresh item, progressRunning records the request so
		// onCreateOptionsMenu can show it; once the progress is shown, the flag is cleared.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	/**
	 * Hides the progress indicator in the action bar.
	 */
	final void hideRefreshProgress() {
		// Clears the pending flag as well, so a later menu creation does not show progress again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRunning = false;
	}

	/**
	 * Updates the track info and the elapsed time and whether the play and
	 * pause buttons are shown.
	 */
	final void updateNowPlaying() {
		// Does nothing unless the service is on this playlist. The title is set only when the view
		// reference was cleared, as after playTrack or onStop, and a position of -1 shows 0:00.
		if ((audioService != null) && (isPlayingPlaylist() == true)) {
			if (audioService.hasCurrentTrack() == true) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int elapsed = audioService.getPosition();
				if (elapsed != -1) {
					String elapsedString = TimeFormatter.format(elapsed);
					showElapsedTime(elapsedString);
				} else {
					showElapsedTime("0:00");
				}
				// If the player is paused, don't start the update timer.
				if ((audioService.isPlaying() == true)
						&& (timeCurrentView != null)) {
					// The updater is posted through the label's view after one second and not
					// posted while paused, so a paused time stays fixed.
					timeCurrentView
							.postDelayed(positionUpdater, 1000L);
				}
			} else {
				showElapsedTime("0:00");
			}
			// Runs in both branches, so the buttons follow the service even without a current
			// track.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Save the playlist to storage.
	 */
	final void savePlaylist() {
		// The intent carries only the file name; the playlist itself goes through the manager's
		// static slot, which must be set before the service starts.
		Intent intent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.action.SAVE", null, this,
				Radio93723_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
				"Radio93723_playlist.json");
		Radio93723_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Processes the callbacks from activities that were started from this
	 * activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the BACK button.
	 */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	// --------------------------------------------------------------------
	// ------------------ Event handler methods ---------------------------
	// --------------------------------------------------------------------

	/**
	 * Handles onClick (ImageButton) events.
	 */
	@Override
	public void onClick(View v) {
		// Play hands the playlist to the service again and plays from its current index, 0 without
		// a playlist; pause and stop only send their actions.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService
							.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService
							.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService
							.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Go to the previous track if the service is playing the
				// playlist. If playing another playlist, use the activity
				// playlist.
				if (isPlayingPlaylist() == true) {
					Intent intent = new Intent(audioService
							.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Only the activity playlist moves; nothing is played, and the list is redrawn
					// to show the new current row.
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Go to the next track if the service is playing the playlist.
				// If playing another playlist, use the activity playlist.
				if (isPlayingPlaylist() == true) {
					Intent intent = new Intent(audioService
							.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Moves the activity playlist forward with a MANUAL reason and redraws the
					// list, without playing.
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL is
				// switched to SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on)
							);
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off)
							);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles off, one track, all tracks and back to off; with no playlist it starts
				// from OFF.
				RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)
							);
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)
							);
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)
							);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles context menu events.
	 * 
	 * @param item The selected menu item.
	 * @return Returns true if the event was handled, otherwise returns false.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// The item id holds the list position set in onCreateContextMenu, and listOffset is added
		// to get the playlist index; the group id picks the action. An id of -1 and unknown groups
		// go to the superclass.
		int index = item.getItemId();

		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// Groups 1 to 3 act only while their feature flag is set, then go through the
				// checks in setAsRingtone.
				if (ringtoneEnabled == true) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled == true) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled == true) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled == true) {
					Intent i = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							String shareString = formatTrackLabel(trackItem);
							// An empty label falls back to the station name, as in
							// createShareIntent.
							if (shareString.length() == 0) {
								String stationName = ActionBarHelper.getTitle(this, themeId);
								shareString = getString(
										R.string.listening_to,
										stationName);
							}
							i = new Intent(android.content.Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, shareString);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						// The track info is loaded when the progress dialog
						// is prepared.
						gettingTrackItem = trackItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				// Download the track to the cache and play it.
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					// Only cacheable, non-live tracks are downloaded. The cache service is called
					// directly when its reference is set, else a DOWNLOAD intent with AUTOPLAY
					// true starts it.
					if ((trackItem != null) && (trackItem.isCacheable() == true)
							&& (trackItem.getTrackType().isLiveStream() == false)) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(
									trackItem.getUrl(), false, true);
						} else {
							Intent msgIntent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
									trackItem.getUrl());
							msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(msgIntent);
						}
					}
				}
				break;
			case 12:
				// Download the track to the cache without playing it.
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					// Same checks as the download-and-play case, but AUTOPLAY is false in both
					// paths.
					if ((trackItem != null) && (trackItem.isCacheable() == true)
							&& (trackItem.getTrackType().isLiveStream() == false)) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(
									trackItem.getUrl(), false, false);
						} else {
							Intent msgIntent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
									trackItem.getUrl());
							msgIntent
									.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(msgIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the cache service reference; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						audioCacheService.cancelDownload(trackItem.getUrl());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the selected track.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if ((audioService != null) && (playlist != null)) {
					// Pauses only when the service is on this playlist and the chosen row is its
					// current track; auto-resume is turned off first.
					boolean playing = playlist
							.matches(audioService.getPlaylist());
					boolean selected = playing && playlist.isCurrentIndex(index);
					if ((playing == true) && (selected == true)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService
								.getPauseAction(), null, this, audioService
								.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					// Same conditions as the pause case, but sends the stop action.
					boolean playing = playlist
							.matches(audioService.getPlaylist());
					boolean selected = playing && playlist.isCurrentIndex(index);
					if ((playing == true) && (selected == true)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService
								.getStopAction(), null, this, audioService
								.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean dirty = false;
					// Reset the saved position of the selected track, stopping
					// it first if it is the track being played.
					boolean playing = playlist
							.matches(audioService.getPlaylist());
					boolean selected = playing && playlist.isCurrentIndex(index);
					if ((playing == true) && (selected == true)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							// The stored position under the item's key is set to 0 in the cache
							// service.
							audioCacheService.
									putInt(playlist.getItemKey(index), 0);
						}
						dirty = true;
					} else if (audioCacheService != null) {
						audioCacheService.
								putInt(playlist.getItemKey(index), 0);
						dirty = true;
					}
					// The list is redrawn so the row shows the reset position.
					if (dirty == true) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						// Deletes the cached file directly, or through a DELETE intent when the
						// cache service reference is null.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(trackItem.getUrl());
						} else {
							Intent msgIntent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							msgIntent.putExtra(
									"com.mivorio.dev378700.app462095.extra.FROM_URI",
									trackItem.getUrl());
							startService(msgIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the activity, its controls and its playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub; the title colour is set from a fixed
		// colour string, and the default colour is kept if parsing fails.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}
		// Button references are cached and their clicks go to onClick.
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
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					buttonStyler.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		boolean restoringTrackInfo;
		// Restores the dialog, title and progress state; restoringTrackInfo is true when an info
		// fetch or the info dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(KEY_SHOWING_TRACK_INFO);
			gettingTrackItem = (AudioItem) savedInstanceState
					.getParcelable(KEY_GETTING_TRACK_INFO);
			restoringTrackInfo = (gettingTrackItem != null) ? true
					: showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRunning = savedInstanceState
					.getBoolean(KEY_PROGRESS_RUNNING);
			needRefreshAction = savedInstanceState
					.getBoolean(KEY_HAS_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			restoringTrackInfo = false;
		}
		// Only a fresh start, with no bundle, auto-plays in updateList.
		initialLoad = (savedInstanceState == null);
		// With the manager idle, an expandable playlist is loaded from storage with a one-day max
		// age, or 0 while track info is shown or restored. A non-expandable playlist is built
		// straight from the resource arrays and shown.
		if (Radio93723_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio93723_track_types,
					R.array.Radio93723_track_files);
			if (playlistExpandable == true) {
				needRefreshAction = true;
				loadPlaylist(((showingTrackInfo == false) && (restoringTrackInfo == false)) ? 86400000L
						: 0L);
			} else {
				playlist = new PlaylistExpander(this)
						.setName("Radio93723/radio_playlist_462095_378700_93723")
						.setTracks(this, R.array.Radio93723_track_files,
								R.array.Radio93723_track_titles,
								R.array.Radio93723_track_descriptions,
								R.array.Radio93723_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// While the manager is busy, its result is left to the playlist receiver; on a fresh
			// start only the flags are set, and progress is shown if it is expanding.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, R.array.Radio93723_track_types,
						R.array.Radio93723_track_files);
			}
			if (Radio93723_PlaylistManager.isExpanding(this) == true) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		// The display rotation at creation is stored in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Processes the callback from the activity's context menu event.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// menuInfo is cast to the adapter type, so this menu serves the list only.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position + listOffset;
		if (playlist != null) {
			// Items are added only for a valid playlist index. Each item id is the raw list
			// position, to which onContextItemSelected adds listOffset again, and the group
			// numbers must match the cases there. The ringtone item also needs a phone.
			if (playlist.isValidIndex(itemIndex) == true) {
				AudioItem item = playlist.getItem(itemIndex);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if ((ringtoneEnabled == true)
						&& (isTelephonyAvailable() == true)) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled == true) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled == true) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled == true) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Handles dialogs that are generated by this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		// Dialog contents are filled in onPrepareDialog; the info view is kept in trackInfoView so
		// onPrepareDialog and onSaveInstanceState can reach it.
		switch (dialogId) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetFlagClickListener93723(this))
					.setOnCancelListener(
							new DismissCancelListener93723(
									this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by a listener that holds this activity.
			progressDialog.setOnCancelListener(new CancelTaskListener93723(
					this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
		}
		return dialog;
	}

	/**
	 * Creates the activity's options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is removed unless shareActionVisible is set; when kept, its provider gets
		// the share intent built at menu creation.
		if (shareActionVisible == true) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (actionProvider != null) {
					String historyFile = "share_history.xml";
					actionProvider.setShareHistoryFileName(historyFile);
					Intent shareIntent = createShareIntent();
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a progress request made
		// before the item existed is shown now.
		if (needRefreshAction == true) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRunning == true) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Releases resources when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels the metadata task and drops the track, service and album-art references along
		// with the view's drawables.
		if (loadTask != null) {
			// Cancel any loadTask running
			loadTask.cancel(true);
			loadTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Handles the event when an item is clicked on (tapped) in the audio list.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position plus listOffset; negative indexes are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles options menu events.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		// A true result skips ActionBarHelper and the superclass; the shuffle items leave it
		// false, so they are also passed on.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService
						.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding so updateList can restore it when the
			// expanded playlist arrives.
			savePlaybackPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// The no-current-track toast is shown in every case.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		return (result == true) || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the onPause callback and calls the superclass.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause, and retainingConfig is cleared.
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * Prepares the dialog window to be shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Show the track info in the dialog if it exists.
			if ((showingTrackInfo == true) && (trackInfoView != null)) {
				// Each optional field's heading, divider line and text are shown only when its
				// value is non-empty; a missing title shows the no-title string instead.
				TextView textView;
				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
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
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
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
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restore the saved scroll position once the view
						// has been laid out.
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable93723
									(this, scrollView));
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The fetch starts when the progress dialog is prepared. Live streams use
			// RemoteInfoTask on the URL, assets use MediaMetadataTask on an asset descriptor, and
			// other tracks use FileLoadTask on the URL. The task is kept in loadTask for
			// cancelling, and with no item a runnable reports the failure.
			AudioItem item = gettingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream() == true) {
					// Live streams get their metadata from the remote stream.
					gettingTrackItem = item;
					StreamInfoListener93723 streamInfoListener = new StreamInfoListener93723(
							this, item);
					RemoteInfoTask remoteInfoLoader = new RemoteInfoTask(
							streamInfoListener);
					loadTask = remoteInfoLoader;
					remoteInfoLoader.execute(item.getUrl());
				} else {
					gettingTrackItem = item;

					// Set up the listener to receive the track info from the
					// async task.
					TrackInfoListener93723 trackInfoListener = new TrackInfoListener93723
							(this, item);
					if (item.isAsset() == true) {
						// Read the tag info from the bundled asset.
						MediaMetadataTask task = new MediaMetadataTask(
								trackInfoListener);
						loadTask = task;
						try {
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset tracks are resolved relative to the playlist folder when it is
							// set; no folder while the playlist is not loaded yet.
							if ((folder != null) && ("".equals(folder) == false)) {
								// For example, folder F and file name a.mp3 open F/a.mp3.
								fileName = folder + "/" + fileName;
							}
							task
									.execute(getAssets()
											.openFd(fileName));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable is posted to show the track info for the item.
							e.printStackTrace();
							loadTask = null;
							gettingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable93723(this, item));
							}
						}
					} else {
						// Read the tag info from the file.
						FileLoadTask loader = new FileLoadTask(trackInfoListener);
						loadTask = loader;
						loader.execute(item.getUrl());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable93723(this));
				}
			}
		}
	}

	/**
	 * Prepares the options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles the onRestart callback and calls the superclass.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists it reads the manager's stored status: EXPANDED expands again,
		// and SAVED reloads from storage with a one-day max age.
		if (playlistExpandable == true) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93723_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Playlist was expanded and saved to storage
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Restores the list state that was saved in onSaveInstanceState().
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept in the field until onResume, which applies it once and clears it.
		listState = (Parcelable) savedInstanceState
				.getParcelable(KEY_LIST_STATE);
	}

	/**
	 * Handles the onResume callback and calls the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	/**
	 * Returns the object to be used to restore the activity state if the
	 * system recreates it due to something like a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set for configuration changes and cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list position and the track info dialog state so they can be
	 * restored when the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is also kept in the field.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(KEY_LIST_STATE, listState);
		if (gettingTrackItem != null) {
			savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO,
					gettingTrackItem);
		}
		savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is refreshed only while the info dialog is showing; the field strings,
		// flags and title are saved in every case.
		if (showingTrackInfo == true) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y,
							trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST,
				trackInfoShoutcast);
		savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);
		savedInstanceState.putBoolean(KEY_PROGRESS_RUNNING, progressRunning);
		savedInstanceState.putBoolean(KEY_HAS_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE,
				playlistExpandable);
		savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
	}

	/**
	 * Handles the onStart callback and calls the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Reset the player type in case it has changed.
		playerType = PodcastPreferences.getPlayMode(this);

		// Binds once per start, with the START intent creating the service if needed. The
		// receivers are registered only when their field is null, which onStop restores.
		if ((serviceBound == false) && (bindRequested == false)) {
			// Bind to the audio service.
			bindRequested = true;
			Intent startServiceIntent = new Intent(
					"com.mivorio.dev378700.app462095.audio.action.START", null, this,
					AudioService.class);
			startServiceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
					3);
			bindService(startServiceIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93723$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93723$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93723.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio93723$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		// Refreshes the controls for a service that may have changed while the activity was
		// stopped.
		updateNowPlaying();
	}

	/**
	 * Handles the onStop callback and calls the superclass.
	 * 
	 * Saves an expandable playlist to storage unless the playlist manager is
	 * already busy with it, unbinds from the service and unregisters the
	 * receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Skipped while the manager is already saving or expanding.
		if ((playlistExpandable == true)
				&& (Radio93723_PlaylistManager.isSavingOrExpanding(this) == false)) {
			savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound == true) {
			unbindService(playerConnection);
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
		// The cached views are dropped and looked up again later, as by setTrackTitle and the
		// Stopped case.
		trackTitleView = null;
		seekBar = null;
		// Progress is hidden; after recreation it comes back through the saved progress flag or
		// the manager's expanding state.
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * Called when the user leaves this activity.
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
