/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * playback through a bound AudioService. onCreate either builds the playlist straight from
 * resource arrays or asks the playlist manager service to load or expand it; results return
 * through broadcast receivers registered in onStart, which install the playlist and call
 * bindPlaylistAdapter. The same receivers keep the title, time, seek bar and buttons in step with
 * the service. The service is bound in onStart and unbound in onStop, so audioService may be null
 * at any time and most methods check it first. Shuffle and repeat choices are saved to shared
 * preferences, and a per-row context menu offers ringtone, share, track info and cache actions.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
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

public class Radio93668 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
	/** Provides theme resources for user interface elements. */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/** Position passed to the action bar helper. */
	int selectedPosition = -1;

	/** Contains all player information and related items. */
	Playlist playlist;
	/**
	 * Only access$7100 writes this field, and it sets it to null.
	 */
	PendingTask pendingTask;
	/** User-interface seek bar which displays the playback position. */
	SeekBar seekBar;
	/** User-interface display for the current track time. */
	TextView timeCurrentView;
	/** User-interface display for the track title. */
	private TextView trackTitleView;
	/** User-interface display for the album image. */
	private ImageView albumArtView;
	/** User-interface button (transport control) which starts or resumes playback. */
	private ImageButton playButton;
	/** User-interface button (transport control) which pauses playback. */
	private ImageButton pauseButton;
	/** User-interface button (transport control) which stops playback. */
	private ImageButton stopButton;

	/** Text describing the current playback status, such as the title of the track playing. */
	String statusText;

	/** Interface to the audio system. */
	AudioService audioService;
	/** Receives intents from the audio service. */
	private Radio93668$AudioServiceReceiver audioServiceReceiver;
	boolean serviceStarted;

	/** Provides the service interface to the audio cache service. */
	AudioCacheService audioCacheService;

	/** Receives intents from the ringtone service. */
	private Radio93668$SetRingtoneReceiver ringtoneReceiver;
	/** Receives intents from the playlist manager service. */
	private Radio93668$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop if it is still set when the activity stops.
	 */
	private CacheStateRefreshTask2 expandTask;

	/** Contains a reference to the track info dialog view. */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog; written to the saved state in
	 * onSaveInstanceState, read back in onCreate, and reset to 0 by access$4600.
	 */
	int trackInfoScrollY;
	/** Title of track */
	String trackInfoTitle;
	/** Name of album, if any. */
	String trackInfoAlbum;
	/** Name of artist, if any. */
	String trackInfoArtist;
	/** Year associated with album, if any. */
	String trackInfoYear;
	/** Shoutcast header information, if any. */
	String trackInfoShoutcast;
	/** Track description, if any. */
	String trackInfoDescription;
	/** Item for which track information was requested. */
	AudioItem pendingTrackInfoItem;
	/** Contains an Asynch task that gets track info. */
	Cancelable trackInfoTask;
	/** True if this activity was created without a saved state and has not yet started automatic playback. */
	boolean firstResume;
	/** Scroll state of the list of playlist items. */
	private Parcelable savedListState;
	/** True if the playlist is loaded and expanded by the playlist manager. */
	private boolean playlistExpandable;
	/** True if showing the track info dialog from the context menu. */
	boolean showingTrackInfo;
	/** True if a progress indicator should be shown in the Refresh menu item. */
	private boolean startProgressWhenReady;
	/** True if there is a refresh menu item. */
	private boolean needRefreshAction;
	/**
	 * Set by onRetainNonConfigurationInstance while a configuration change is under way and
	 * cleared again in onPause.
	 */
	private boolean configChanging;

	/** True if setting a ringtone is enabled. */
	private boolean ringtoneEnabled = false;
	/** True if setting a notification sound is enabled. */
	private boolean notificationSoundEnabled = false;
	/** True if setting an alarm sound is enabled. */
	private boolean alarmSoundEnabled = false;
	/** True if sharing a track is enabled. */
	private boolean shareEnabled = true;
	/** True if the share action provider is shown in the options menu. */
	private boolean showShareProvider = false;
	boolean blinkVisible = false;
	/** Offset added to list positions to get playlist indices. */
	private int listOffset;
	/** Reference to the refresh menu item. */
	private MenuItem refreshMenuItem;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/** Keeps track of the current Toast notification. */
	private Toast toast = null;
	/** True if the Audio Service has been bound. */
	boolean serviceBound = false;
	/** True if binding to the audio service has started. */
	private boolean bindingStarted = false;

	/**
	 * Created with the activity on the main thread, so tasks posted from onPrepareDialog run on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();

	/** Display rotation */
	private int displayRotationValue = -1;

	/**
	 * The same instance is passed to every bindService call and to unbindService in onStop;
	 * unbinding needs the exact connection that was bound.
	 */
	private ServiceConnection audioConnection = new AltAudioServiceConnection(this);

	private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

	/** Repeating task that blinks the current time while playback is paused. */
	RepeatingTask blinkTask = new RepeatingTask(new AltViewBlinkRunnable(this));
	/** Task that updates the user interface with the playback position. */
	Runnable progressRunnable = new AltProgressUpdateRunnable(this);


	/**
	 * Builds the text describing the track to be played, if any.
	 * @param audioItem The audio item for which to create text.
	 * @return A String describing the track.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		// Starts empty, so a null item yields the listening_to text with an empty track name.
		String trackTitle = "";
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String trackArtist = audioItem.getArtist();
				String trackAlbum = audioItem.getAlbum();
				String trackYear = audioItem.getYear();
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;
				// Non-empty parts are joined in the order artist, album, year inside one pair of
				// parentheses. For example, title "Song", no artist, album "Live", year "1999"
				// gives "Song (Live, 1999)"; with no artist, album or year the title stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle = trackTitle + " (";
					if (hasArtist) {
						trackTitle = trackTitle + trackArtist;
						if (hasAlbum)
							trackTitle = trackTitle + ", " + trackAlbum;
						if (hasYear)
							trackTitle = trackTitle + ", " + trackYear;
					} else if (hasAlbum) {
						trackTitle = trackTitle + trackAlbum;
						if (hasYear)
							trackTitle = trackTitle + ", " + trackYear;
					} else if (hasYear)
						trackTitle = trackTitle + trackYear;
					trackTitle = trackTitle + ")";
				}
				// The item's URL is appended after a space when the item asks for its location to
				// be shown.
				if (audioItem.isLocationShown()) {
					if (trackTitle.length() > 0)
						trackTitle = trackTitle + " ";
					trackTitle = trackTitle + audioItem.getUrl();
				}
			} else {
				// Items without a title are described by their URL alone, or by an empty string
				// when that is null or empty.
				trackTitle = audioItem.getUrl();
				if (trackTitle != null && trackTitle.length() > 0)
					trackTitle = audioItem.getUrl();
				else
					trackTitle = "";
			}
		}
		// The built text is inserted into the listening_to format string, so callers always get
		// the formatted sentence.
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Sets the selected item as the ringtone, notification sound or alarm sound.
	 * @param ringtoneType The type of ringtone, such as RingtoneManager.TYPE_RINGTONE.
	 * @param listPosition The position within the list of the item to be set.
	 */
	private void setAsRingtone(int listPosition, int ringtoneType) {
		// confirm that the external storage is mounted
		String state = Environment.getExternalStorageState();
		// Setting a sound needs mounted external storage; otherwise the user gets a toast naming
		// the requested sound type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				// An index outside the playlist leaves audioItem null, which ends in the
				// could-not-get-item toast.
				if (playlist.isValidIndex(listPosition))
					audioItem = playlist.getItem(listPosition);
				if (audioItem != null) {
					// Live streams have no file to copy, so they are refused for every sound type.
					if (audioItem.getTrackType().isLiveStream()) {
						String typeString = ringtoneTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, typeString);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs a phone radio; notification and alarm
						// sounds are allowed on devices without telephony.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							String message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
							return;
						}
						// The actual work happens in SetRingtoneService, which gets the item, the
						// playlist folder and the type; its result broadcasts reach
						// SetRingtoneReceiver.
						Intent setIntent = new Intent(this, SetRingtoneService.class);
						setIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
						setIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setIntent);
					}
				} else {
					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
			else {
				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			// ringtoneTypeName throws IllegalArgumentException for any type other than ringtone,
			// notification or alarm.
			String typeString = ringtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, typeString);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis through
	 * unchanged. Callers pass either 0 or one day, 1000 * 60 * 60 * 24 = 86,400,000 ms. The answer
	 * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent msgIntent = new Intent("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.LOAD", null, this, Radio93668_PlaylistManager.class);
		msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93668_playlist.json");
		msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(msgIntent);
	}

	/**
	 * Binds the playlist to the list adapter and restores the list scroll position.
	 *
	 * @param lvPlaylist The ListView that contains the playlist adapter.
	 */
	private void bindPlaylistAdapter(ListView lvPlaylist) {
		if (lvPlaylist != null) {
			// The adapter is created only once; later calls swap the playlist into the existing
			// adapter, so the list keeps its adapter across reloads.
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93668);
				setListAdapter(playlistAdapter);
			} else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}

			// restore the previous ListView scroll position:
			SharedPreferences uiPrefs = getPreferences(Activity.MODE_PRIVATE);
			// Restores the scroll position that saveListPosition stored under listIndex and
			// listTop; both default to 0, which means the top of the list.
			if (uiPrefs != null) {
				int listIndex = uiPrefs.getInt("listIndex", 0);
				int listTop = uiPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Automatic playback happens once per fresh creation, and only after both the playlist
			// and the service are available. firstResume stays true until then, so a later call,
			// for example from the playlist receiver, can still start playback.
			if (firstResume && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Track 0 starts when the service is idle, or when it is active on a different
				// playlist; a service already active on this playlist is left alone.
				if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) // automatic playback
					playTrack(0);
				firstResume = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's own playlist object, since
	 * the two may be separate instances.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(playlistMode);

		// The name "com.mivorio.dev378700.app462095.AudioActivity" is the preference file the
		// saved PLAYLIST_MODE and REPEAT_MODE are kept under.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		// The mode is stored under PLAYLIST_MODE with commit(), which writes synchronously before
		// the toast is shown.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// A null or empty message, as passed from the options menu, changes the mode silently.
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Same pattern as setPlaylistMode: it updates the service and the playlist, stores
	 * REPEAT_MODE, then optionally shows a toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (this.audioService != null)
			this.audioService.setRepeatMode(repeatMode);

		if (this.playlist != null)
			this.playlist.setRepeatMode(repeatMode);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			// One Toast is reused, so quick repeated taps replace its text instead of queueing
			// several toasts.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(toastMessage);
				this.toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while playing and while the service holds this playlist; in
		// every other case the play button shows.
		boolean hasPlaylist = playing && isPlayingThisPlaylist();

		if (this.playButton == null) {
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (hasPlaylist) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (hasPlaylist) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Selects a track and has the service play it; the result comes back as STATE_CHANGED
	 * broadcasts.
	 */
	private void playTrack(int trackIndex) {
		if (this.playlist != null)
			this.playlist.setCurrentIndex(trackIndex);

		// The item is read through the list adapter, so bindPlaylistAdapter must have run before
		// any track is played.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.refreshPlaylist();
				this.audioService.setAutoResume(false);
				// The play request goes out as a service intent carrying the track index, after
				// the service got the playlist and auto-resume was turned off, so the requested
				// track starts from this call.
				Intent msgIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
				startService(msgIntent);
				// Clearing the view reference makes refreshPlaybackUi fetch the now-playing text
				// again, because it only sets the title while this reference is null.
				this.trackTitleView = null;
				// Without a binding the service is bound now; the UI refresh then waits for the
				// connection, and otherwise it happens at once.
				if (!this.serviceBound) {
					this.bindingStarted = true;
					this.bindService(msgIntent, this.audioConnection, 0 | Context.BIND_AUTO_CREATE);
				} else
					refreshPlaybackUi();
			}
		}
	}

	/**
	 * The view is looked up lazily because onStop does not keep it and layouts may not contain it;
	 * a missing view makes this a no-op.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE, a device
		// without a phone radio, returns false.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void setTrackTitle(String text) {
		// statusText is stored even when no title view exists, so the text survives in the saved
		// state and in the receivers' comparisons.
		statusText = text;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}

	/**
	 * Rebuilds the playlist from the track resource arrays through the playlist manager service.
	 * The playlist shell is handed over through the manager's static current playlist, while the
	 * intent carries the resource ids and file name, with saving after expansion on. The result
	 * comes back as PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent msgIntent = new Intent("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93668_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		Playlist expandedPlaylist = playlistExpander
			.setName("Radio93668/radio_playlist_462095_378700_93668")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaybackMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Radio93668_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93668_track_files);
			msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93668_track_titles);
			msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93668_track_descriptions);
			msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93668_track_types);
			msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93668_playlist.json");
			msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(msgIntent);
			showRefreshProgress();
		} else {
			String message = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			bindPlaylistAdapter(getListView());
		}
	}

	final PlaylistMode getPlaybackMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// Order of precedence: the activity's playlist, then the service's mode, then
			// SEQUENTIAL when neither exists.
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	private void saveListPosition() {
		// save the current ListView scroll listIndex:
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The first child's top is zero or negative when partly scrolled off. For example, row 5
		// first visible with 12 pixels hidden stores listIndex 5 and listTop -12, which
		// setSelectionFromTop restores exactly.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences uiPrefs = getPreferences(Activity.MODE_PRIVATE);
		if (uiPrefs != null) {
			SharedPreferences.Editor editor = uiPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playback state and current track are stored alongside the scroll
					// position whenever a playlist exists.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist exists and it matches the service's
	 * playlist; the receivers and UI refreshes all depend on this test.
	 */
	final boolean isPlayingThisPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	private Intent buildShareIntent() {
		String trackTitle = "";
		// Share text prefers the service's live now-playing text unless it is the no-track string,
		// and then appends the URL when the item shows its location.
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String text = this.audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track)))
				trackTitle = getString(R.string.listening_to, text);
			AudioItem audioItem = this.audioService.getCurrentItem();
			if (audioItem != null && audioItem.isLocationShown()) {
				if (trackTitle.length() > 0)
					trackTitle = trackTitle + " ";
				trackTitle = trackTitle + audioItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle = buildNowPlayingText(this.playlist.getCurrentItem());
		}
		// When nothing could be described, the action bar title for selectedPosition is shared
		// instead.
		if (trackTitle.length() == 0) {
			// fall back to the title from the action bar helper:
			String appName = ActionBarHelper.getTitle(this, this.selectedPosition);
			trackTitle = getString(R.string.listening_to, appName);
		}
		// set the intent:
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu item may not exist yet, so the request is remembered and
			// onCreateOptionsMenu shows the progress once the item is created.
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears both the action view and any pending request, so a later onCreateOptionsMenu does not
	 * restart the progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Changes the displayed track title and time played to match the actual player state.
	 */
	final void refreshPlaybackUi() {
		// Does nothing unless the service is bound and playing this playlist.
		if (this.audioService != null && this.isPlayingThisPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				// The title is only fetched when no title view is cached, which is the case after
				// playTrack or onStop cleared it.
				if (trackTitleView == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}
				int playbackPosition = this.audioService.getPosition();
				// A position of -1 means the service knows none, so 0:00 is shown.
				if (playbackPosition != -1)
					setTimeText(TimeFormatter.format(playbackPosition));
				else
					setTimeText("0:00");
				// While playing, progressRunnable is posted once, 1000 ms later, on the time view;
				// nothing is posted when that view is missing.
				if (this.audioService.isPlaying()) {
					// schedule an update in 1 second:
					if (this.timeCurrentView != null) {
						this.timeCurrentView.postDelayed(progressRunnable, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent msgIntent = new Intent("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.SAVE", null, this, Radio93668_PlaylistManager.class);
		msgIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93668_playlist.json");
		// The intent carries only the file name; the playlist itself reaches the manager through
		// its static current playlist, so that is set before the service starts.
		Radio93668_PlaylistManager.setCurrentPlaylist(playlist);
		startService(msgIntent);
	}

	// Static accessors for use by other classes of this package:

	static String access$2800(int position) {
		// Formats a playback position for the time display, using the same TimeFormatter as
		// refreshPlaybackUi.
		return TimeFormatter.format(position);
	}

	static void access$2900(Radio93668 activity, ListView listView) {
		activity.bindPlaylistAdapter(listView);
	}

	static boolean access$3000() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the path the cache
	 * stores for that URI exists as a file.
	 */
	static boolean access$3100(Radio93668 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Takes over the selected track and playback state of the audio service's playlist, then hands the
	 * given playlist to the audio service.
	 */
	static void access$3500(Radio93668 activity, Playlist playlist) {
		// Nothing happens without a bound service or a playlist. When the service holds no
		// playlist, the new one is handed over as is.
		if (activity.audioService != null && playlist != null) {
			Playlist audioPlaylist = activity.audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				// The current index is only merged when the service's playlist is a separate
				// instance; if it is the activity's own playlist object, its index is already
				// right.
				if (!audioPlaylist.isSameInstance(activity.playlist)) {
					if (!audioPlaylist.matches(playlist))
						return;
					// When the service playlist does not match the new playlist, the method
					// returns without handing it over. A matching one keeps its index only if that
					// slot holds the item the service is actually playing.
					int audioIndex = audioPlaylist.getCurrentIndex();
					// Otherwise the playing item is located in the new playlist, first by identity
					// and then by URL; -1 means it is not in the list.
					if (audioIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(audioIndex), activity.audioService.getCurrentItem())) {
						final AudioItem playItem = activity.audioService.getCurrentItem();
						if (playItem != null) {
							audioIndex = playlist.indexOf(playItem);
							if (audioIndex == -1)
								audioIndex = playlist.indexOfUri(playItem.getUrl());
						} else
							audioIndex = -1;
					}
					// An index of -1 or one out of range leaves the new playlist's selection
					// unchanged.
					if (playlist.isValidIndex(audioIndex))
						playlist.setCurrentIndex(audioIndex);
				}
				// The playback state is copied whenever the service has a playlist, so the row of
				// the playing track shows the right state.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	static void access$3600(Radio93668 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean access$3700() {
		return true;
	}

	static boolean access$4000() {
		return true;
	}

	static AudioItem access$4200(Radio93668 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	static boolean access$4400() {
		return false;
	}

	static int access$4600(Radio93668 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Every playlist installed through the playlist manager receiver gets RepeatMode.OFF from
	 * here, whatever REPEAT_MODE preference was saved.
	 */
	static RepeatMode access$4700() {
		return RepeatMode.OFF;
	}

	static Cancelable access$5000(Radio93668 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	static void access$5500(Radio93668 activity, String text) {
		activity.setTrackTitle(text);
	}

	static void access$5600(Radio93668 activity, String text) {
		activity.setTimeText(text);
	}

	/** Stops blinking the current time and shows it. */
	static void access$5800(Radio93668 activity) {
		// Blinking only stops, and the time only becomes visible again, when both the task and the
		// time view exist.
		if (activity.blinkTask != null && activity.timeCurrentView != null) {
			activity.blinkTask.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Resets the seek bar and the displayed time. */
	static void access$6000(Radio93668 activity) {
		// The seek bar is looked up again when onStop cleared it; the time text is reset even when
		// no seek bar is found.
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setTimeText("0:00");
	}

	/** Starts blinking the current time. */
	static void access$6300(Radio93668 activity) {
		if (activity.blinkTask != null)
			activity.blinkTask.start();
	}

	/**
	 * Starts track 0 through playTrack, so the same adapter precondition applies.
	 */
	static void access$6900(Radio93668 activity) {
		activity.playTrack(0);
	}

	/**
	 * Clears firstResume so bindPlaylistAdapter no longer starts automatic playback.
	 */
	static boolean access$7000(Radio93668 activity) {
		activity.firstResume = false;
		return false;
	}

	static PendingTask access$7100(Radio93668 activity) {
		activity.pendingTask = null;
		return null;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// handle ui button press:
		if (v != null) {
			// Buttons are told apart by view id; an id not listed here is ignored.
			switch (v.getId()) {
				case R.id.play:
					if (this.audioService != null) {
						this.audioService.setPlaylist(playlist);
						this.audioService.refreshPlaylist();
						Intent msgIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
						// Play restarts the playlist's selected track, or track 0 when there is no
						// playlist, after the service has been handed this playlist.
						msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
						startService(msgIntent);
					}
					break;
				case R.id.pause:
					if (this.audioService != null) {
						startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (this.audioService != null) {
						startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				case R.id.prev:
					if (isPlayingThisPlaylist()) {
						startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
					} else if (this.playlist != null) {
						// When the service is not playing this playlist, previous and next only
						// move the selection locally, and the list is redrawn to show it.
						this.playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingThisPlaylist()) {
						startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
					} else if (this.playlist != null) {
						this.playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// The shuffle box toggles between exactly two modes, so any mode other than
					// SEQUENTIAL switches back to SEQUENTIAL.
					if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, starting from
					// the playlist's current repeat mode, or from OFF when there is no playlist.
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
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retValue = false;
		int secondaryId = item.getItemId();
		// Item ids hold the row position set in onCreateContextMenu; -1 marks an item not created
		// there, which is passed to the superclass.
		if (secondaryId != -1) {
			// The row position plus listOffset gives the playlist index, undoing the subtraction
			// made when the menu was built.
			int listIndex = listOffset + secondaryId;
			AudioItem audioItem;
			// The group id picks the action; any group not listed here goes to the superclass.
			switch (item.getGroupId()) {
				case 1: // ringtone menu item
					if (ringtoneEnabled)
						setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // notification sound menu item
					if (notificationSoundEnabled)
						setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // alarm sound menu item
					if (alarmSoundEnabled)
						setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4: // share menu item
					if (shareEnabled) {
						// set the intent:
						Intent shareIntent = null;
						audioItem = null;
						Playlist sharePlaylist = playlist;
						if (sharePlaylist != null) {
							audioItem = sharePlaylist.getItem(listIndex);
							if (audioItem != null) {
								String trackTitle = buildNowPlayingText(audioItem);
								if (trackTitle.length() == 0) {
									// fall back to the title from the action bar helper:
									String appName = ActionBarHelper.getTitle(this, this.selectedPosition);
									trackTitle = getString(R.string.listening_to, appName);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							} else {
								String message = getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, message, Toast.LENGTH_LONG).show();
							}
						} else {
							String message = getString(R.string.error_no_playlist);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				case 6: // Track Info menu item
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							this.pendingTrackInfoItem = audioItem;
							// Showing dialog 3 triggers onPrepareDialog, which starts the track
							// info fetch for pendingTrackInfoItem.
							showDialog(3);
						}
					}
					break;
				// Downloads are only offered for cacheable, non-live items. A bound cache service
				// is called directly; otherwise an AudioCacheService intent carries the URI, with
				// AUTOPLAY true here and false for the plain download below.
				case 11: // download, then play
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) { // is not a live stream
							if (this.audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, true);
							} else {
								Intent msgIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
								startService(msgIntent);
							}
						}
					}
					break;
				case 12: // download
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) { // is not a live stream
							if (this.audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, false);
							} else {
								Intent msgIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
								startService(msgIntent);
							}
						}
					}
					break;
				case 13: // cancel download
					// Cancelling needs a bound cache service; without one the request is dropped.
					if (playlist != null && this.audioCacheService != null) {
						audioItem = playlist.getItem(listIndex);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUrl());
					}
					break;
				case 14: // play track
					playTrack(listIndex);
					break;
				case 15: // play track
					playTrack(listIndex);
					break;
				case 16: // pause the current track
					if (this.audioService != null && this.playlist != null) {
						boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listIndex);
						if (isCurrentTrack) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoResume(false);
							startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
						}
					}
					break;
				case 17: // stop the current track
					if (this.audioService != null && this.playlist != null) {
						boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listIndex);
						if (isCurrentTrack) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoResume(false);
							startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
						}
					}
					break;
				case 18: // clear the saved playback position
					if (this.audioService != null && this.playlist != null) {
						boolean update = false;
						// For the track the service is currently on, the service position is reset
						// as well as the cached value; other tracks only have the value stored
						// under their item key set to 0 in the cache.
						boolean isCurrentTrack = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listIndex);
						if (isCurrentTrack) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoResume(false);
							this.audioService.resetPosition();
							update = true;
							if (audioCacheService != null)
								audioCacheService.putInt(playlist.getItemKey(listIndex), 0);
						} else if (this.audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(listIndex), 0);
							update = true;
						}
						// The list is redrawn only when a position was actually cleared.
						if (update) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19: //delete file
					if (playlist != null) {
						audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							// Deleting a cached file follows the same pattern: a direct call when
							// the cache service is bound, otherwise a DELETE intent to the
							// service.
							if (this.audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUrl());
							} else {
								Intent msgIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								msgIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								startService(msgIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			retValue = true;
		} else
			retValue = super.onContextItemSelected(item);
		return retValue;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The stub is filled with the radio controls layout; if inflating returns nothing, the
		// stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else {
				TextView tv = (TextView)inflated.findViewById(R.id.track_title);
				if (tv != null) {
					// The title colour comes from a fixed string; if parsing throws
					// IllegalArgumentException, the layout's default colour stays.
					String colorValue = "#bebebe";
					try {
						int argbValue = ColorParser.parseColor(colorValue);
						tv.setTextColor(argbValue);
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}

		// find buttons before the options menu is drawn, so their appearance can be updated:
		this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		this.stopButton = (ImageButton)findViewById(R.id.stop);
		if (this.stopButton != null)
			this.stopButton.setOnClickListener(this);

		// A theme id is only read when no position was set, which is always the case on a fresh
		// instance.
		if (this.selectedPosition == -1)
			this.selectedPosition = ActionBarHelper.getThemeId(this);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, this.selectedPosition);
		}

		final ListView listView = getListView();
		// Registering the list enables the per-row context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		boolean gettingTrackInfo = false;
		// Restores the track info dialog data and the refresh progress flags written by
		// onSaveInstanceState, using the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingTrackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Automatic playback is only considered for a fresh start, not after a restore from saved
		// state.
		this.firstResume = savedInstanceState == null;
		// check the global playlist:
		if (!Radio93668_PlaylistManager.isLoadingOrExpanding(this)) {
			// The manager is not busy, so this activity starts the work itself. An expandable
			// playlist is loaded from the saved file; a fixed one is built directly from the
			// resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93668_track_types, R.array.Radio93668_track_files);
			if (playlistExpandable) {
				// start loading the playlist:
				needRefreshAction = true;
				boolean expandImmediately = showingTrackInfo || gettingTrackInfo;
				// A track info dialog that was showing or loading forces maxAge 0; otherwise a
				// saved playlist up to one day old is accepted: 1000 * 60 * 60 * 24 = 86,400,000
				// ms.
				long maxAge = expandImmediately ? 0L : 1000 * 60 * 60 * 24;
				requestPlaylistLoad(maxAge);
			} else {
				playlist = new PlaylistExpander(this)
					.setName("Radio93668/radio_playlist_462095_378700_93668")
					.setTracks(this, R.array.Radio93668_track_files, R.array.Radio93668_track_titles, R.array.Radio93668_track_descriptions, R.array.Radio93668_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaybackMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				bindPlaylistAdapter(listView);
			}
		} else {
			// The manager is already busy, so no new request is sent; the flags are recomputed
			// only on a fresh start, because a restore already brought them back.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93668_track_types, R.array.Radio93668_track_files);
				needRefreshAction = playlistExpandable;
			}
			// While an expansion is running, the refresh progress is shown, or deferred until the
			// menu exists.
			if (Radio93668_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// use this activity to control media volume, even if not currently playing audio:
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		// record the rotation:
		final WindowManager windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		// The display rotation at creation is kept in displayRotationValue.
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			this.displayRotationValue = display.getRotation();
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextInfo) {
		super.onCreateContextMenu(menu, v, contextInfo);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextInfo;
		// The menu items store the raw row position as their id, and onContextItemSelected adds
		// listOffset again.
		int listIndex = menuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem audioItem = playlist.getItem(listIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info is only offered when the row has an item; the other entries depend
				// only on their enabled flags.
				menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
			if (this.ringtoneEnabled && this.hasTelephony())
				menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
			if (this.notificationSoundEnabled)
				menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmSoundEnabled)
				menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (this.shareEnabled)
				menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 0 is the about dialog, 2 the track info dialog and 3 the loading progress
        // shown while track info is fetched.
        switch(id) {
		case 0: // about dialog
			dialog = AboutDialogFactory.create(this);
			break;
		case 2: // track info dialog
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields and scroll view.
			this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnClick2(this))
				.setOnCancelListener(new ResetFlagOnCancel2(this))
				.create();
			break;
		case 3: // track info loading progress dialog
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by CancelTaskOnCancel2, which is given
			// this activity.
			progressDialog.setOnCancelListener(new CancelTaskOnCancel2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider is only kept when showShareProvider is set; otherwise the share item
		// is removed from the menu.
		if (this.showShareProvider) {
			final MenuItem shareTrackMenuItem = menu.findItem(R.id.share);
			if (shareTrackMenuItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)shareTrackMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// show the indeterminate progress as the refresh item's action view when needed:
		if (this.needRefreshAction) {
			// The refresh item is kept only when an expandable playlist exists; a progress request
			// deferred by showRefreshProgress is shown now.
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady)
				showRefreshProgress();
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		// The lifecycle helper runs before super.onDestroy.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService tempAudioService = this.audioService;

		// A running track info task is cancelled so it does not deliver into a destroyed activity.
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;

		// Drawables are detached from the album art view before the reference is dropped.
		if (this.albumArtView != null) {
			this.albumArtView.setImageDrawable(null);
			this.albumArtView.setBackgroundDrawable(null);
			this.albumArtView = null;
		}
	}

	/** Plays the track of the clicked row. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The playlist index is the row position plus listOffset; negative results are ignored.
		int listIndex = position + this.listOffset;
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expansion replaces the playlist, so
				// bindPlaylistAdapter can restore it afterwards.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				this.startActivity(buildShareIntent());
				handled = true;
				break;
			// The shuffle items leave handled false, so they also reach ActionBarHelper and the
			// superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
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
			// Going to the current track always ends in the no-current-track toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService tempService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Unhandled items go first to ActionBarHelper and then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// save playlist position information:
		saveListPosition();

		// Pausing ends any configuration change marked in onRetainNonConfigurationInstance.
		configChanging = false;
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View itemView;
		switch (id) {
			case 2: // track info dialog
				// Each optional section has a heading, a divider line and a text view; all three
				// are shown with the text when it is non-empty and hidden otherwise. A missing
				// title shows a placeholder instead.
				if (this.showingTrackInfo && trackInfoView != null) {
					textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
							textView.setText(this.trackInfoTitle);
						else
							textView.setText(this.getString(R.string.track_has_no_title));
					}
					// artist text:
					itemView = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
						if (itemView != null)
							itemView.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(this.trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (itemView != null)
							itemView.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					// album text:
					itemView = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
						if (itemView != null)
							itemView.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(this.trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (itemView != null)
							itemView.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					// year text:
					itemView = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
						if (itemView != null)
							itemView.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(this.trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (itemView != null)
							itemView.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					// shoutcast text:
					itemView = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
						if (itemView != null)
							itemView.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(this.trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (itemView != null)
							itemView.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					// description text:
					itemView = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
						if (itemView != null)
							itemView.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(this.trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							// ScrollToPosition is posted rather than run directly, so it runs
							// after the current message, once the dialog's views have been set up.
							final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new ScrollToPosition(this, scrollView));
						}
					}
					else {
						if (itemView != null)
							itemView.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
				break;
			case 3: // track info loading progress dialog
				// Without a pending item, nothing can be fetched and an error toast is posted
				// instead.
				if (this.pendingTrackInfoItem != null) {
					final AudioItem audioItem = this.pendingTrackInfoItem;
					// Live streams are queried remotely by URL; other items are read from assets
					// or from a file, and each task reports to a callback that knows the item.
					if (audioItem.getTrackType().isLiveStream()) { // is a live stream
						this.pendingTrackInfoItem = audioItem;
						final AltRadioStreamInfoCallback radioCallback = new AltRadioStreamInfoCallback(this, audioItem);
						final RemoteInfoTask infoTask = new RemoteInfoTask(radioCallback);
						this.trackInfoTask = infoTask;
						infoTask.execute(audioItem.getUrl());
					} else {
						this.pendingTrackInfoItem = audioItem;
						final AltTrackDetailsCallback handler = new AltTrackDetailsCallback(this, audioItem);
						if (audioItem.isAsset()) {
							final MediaMetadataTask metadataTask = new MediaMetadataTask(handler);
							this.trackInfoTask = metadataTask;
							try {
								String filePath = audioItem.getUrl();
								String sourceFile = this.playlist != null ? this.playlist.getFolder() : null;
								// Asset paths are relative to the playlist folder; for example
								// folder "radio" and URL "a.mp3" open "radio/a.mp3", and an empty
								// folder leaves the URL as is.
								if (sourceFile != null && !"".equals(sourceFile))
									filePath = sourceFile + '/' + filePath;
								AssetFileDescriptor afd = this.getAssets().openFd(filePath);
								metadataTask.execute(afd);
							} catch (IOException e) {
								// When the asset cannot be opened, the task and pending item are
								// cleared and TrackInfoUpdate is posted for the item, so the
								// dialog is still answered.
								e.printStackTrace();
								this.trackInfoTask = null;
								this.pendingTrackInfoItem = null;
								Handler more = this.handler;
								if (more != null)
									more.post(new TrackInfoUpdate(this, audioItem));
							}
						} else {
							final FileLoadTask fileTask = new FileLoadTask(handler);
							this.trackInfoTask = fileTask;
							fileTask.execute(audioItem.getUrl());
						}
					}
				} else if (this.handler != null)
					this.handler.post(new TrackInfoErrorToast5(this));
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
		// Only an expandable playlist is refreshed on restart, based on the status the manager
		// last recorded.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Radio93668_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED) {
				// A SAVED playlist is reloaded if it is at most one day old: 60 * 60 * 24 = 86,400
				// seconds, times 1000 gives 86,400,000 ms.
				long maxAge = 60 * 60 * 24;
				maxAge *= 1000;
				requestPlaylistLoad(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, which runs after this and applies it to the list
		// view.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved scroll state is applied once and then discarded, so later resumes keep the
		// user's current position.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list scroll state is also kept in savedListState for onResume.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);

		// save the track info state if a track info dialog is being loaded or has been used:
		if (this.pendingTrackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		// The track info keys written here are the same ones onCreate reads back.
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog's scroll offset is only captured while it is showing; otherwise the last
		// stored value is written.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		ActionBar actionBar = this.getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, selectedPosition);

		playerType = PodcastPreferences.getPlayMode(this);

		// Both flags are checked so a binding already started, here or in playTrack, is not
		// started twice.
		if (!this.serviceBound && !this.bindingStarted) {
			this.bindingStarted = true;
			Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// clears the field, so every registration has exactly one matching unregistration.
		if (this.audioServiceReceiver == null) {
			// set up Broadcast intents
			final IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio93668$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, audioServiceFilter);
			}
		} // end if not registered to receive broadcast intents
		if (this.ringtoneReceiver == null) {
			// set up Broadcast intents
			final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio93668$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, ringtoneFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			// set up Broadcast intents
			final IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio93668$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// The refresh only acts once the service is bound; on a first start the binding may still
		// be pending, and the service's broadcasts update the UI later.
		refreshPlaybackUi();
	} // end onStart()

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (this.playlistExpandable && !Radio93668_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// cancel the expanding task if it hasn't already finished:
		if (this.expandTask != null) {
			// A task still running is cancelled with interruption allowed and then dropped.
			this.expandTask.cancel(true);
			this.expandTask = null;
		}

		// Unbinding resets both binding flags so the next onStart binds again.
		if (this.serviceBound) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindingStarted = false;
		}

		// Receivers are removed so no broadcast updates this activity while it is stopped.
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// The cached views are dropped so the next refresh looks them up again, and
		// refreshPlaybackUi refetches the title.
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	} // end onStop()

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = this.audioService;
	}
}
