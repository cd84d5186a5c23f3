/*
 * Radio list screen: shows a playlist built from the Radio93647 resource arrays, plays chosen
 * tracks through AudioService and mirrors its state in a title, a time text and play/pause
 * buttons. onCreate either asks the playlist manager service to load a saved JSON copy, when the
 * tracks are expandable, or builds the playlist directly and binds the list. Results come back as
 * broadcasts to the receivers registered in onStart and removed in onStop, and those receivers
 * call the static helpers below to install the playlist and update views. The playlist and
 * audioService fields are shared with the receivers, and view fields are looked up lazily and
 * cleared in onStop.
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

public class Radio93647 extends SherlockListActivity implements View.OnClickListener {

	private static boolean useLegacyMode = true;
	/**
	 * Resolves the button_grid resource id used when onCreate sets up the action bar; one instance
	 * is shared by every screen.
	 */
	private static ThemeHelper themeResolver = new ThemeHelper();
	
	/**
	 * True when the track arrays need expanding; then the playlist comes from the manager service,
	 * onStop saves it and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; compared with
	 * the no-track string before blanking and saved across recreation.
	 */
	String statusText;
	private View trackInfoView;
	/**
	 * Task fetching details for the track info progress dialog; onDestroy cancels it.
	 */
	Cancelable trackInfoLoader;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while that
	 * dialog shows.
	 */
	int trackInfoScrollY;
	TextView currentTimeView;
	/**
	 * Player service; every use here checks it for null, and onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * Refresh action item, or null while the menu isn't built or when the refresh action was
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	Playlist playlist;
	CacheStore playlistLoadTask;
	/**
	 * Shared with the audio receiver, which checks it for null; only resetProgress looks it up,
	 * and onStop clears it.
	 */
	SeekBar seekBar;
	/**
	 * Cached title view; null means not looked up yet, which updateNowPlaying also takes as the
	 * cue to rewrite the title.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ServiceConnection playerConnection = new PlayerServiceConnection5(this);
	private ServiceConnection cacheConnection  = new CacheServiceConnection25(this);
	private Radio93647$AudioServiceReceiver audioServiceReceiver;
	private Radio93647$SetRingtoneReceiver ringtoneReceiver;
	private Radio93647$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * List state from onRestoreInstanceState; onResume applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indexes; nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Toast statusToast = null;
	private TrackInfoTask trackInfoTask;
	boolean isServiceBound = false;
	/**
	 * Keeps onStart from asking for a second bind while one is pending; onStop resets it together
	 * with isServiceBound after a successful bind.
	 */
	private boolean bindRequested = false;
	/**
	 * Remembers a requested spinner while the refresh item doesn't exist yet, so
	 * onCreateOptionsMenu can start it.
	 */
	private boolean showRefreshProgress;
	boolean showingTrackInfo;
	/**
	 * True only on a fresh create; bindListAdapter consumes it once to decide on autoplay.
	 */
	boolean needsInitialLoad;
	boolean blinkVisible = false;

	/**
	 * These fixed flags gate the context menu entries and the handling of their selections, and
	 * shareMenuEnabled gates the share action of the options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = false;
	private boolean retainingConfiguration;

	/**
	 * Whether the options menu keeps the refresh action; set when the playlist is expandable and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Item whose details dialog 3 is loading; it is saved in instance state, and a restored one
	 * makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * -1 means not resolved yet; onCreate then asks ActionBarHelper for it.
	 */
	int themeId = -1;
	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Carries the track info error and no-track runnables from onPrepareDialog onto the thread
	 * that created the activity.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;

	// Helpers used by the receivers and callbacks of this screen; the boolean ones are fixed for the radio list.

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void bindList(Radio93647 radio, ListView listView) {
		radio.bindListAdapter(listView);
	}

	static boolean isSeekable() {
		return false;
	}

	/**
	 * True only if the cache service is bound, the uri is non-empty and the path the cache stores
	 * under that uri exists as a file.
	 */
	static boolean isTrackCached(Radio93647 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * The pause button appears only when playing is true and the service is on this playlist; see
	 * updatePlayPauseButtons.
	 */
	static void setPlayingState(Radio93647 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static AudioItem clearPendingTrackInfoItem(Radio93647 radio) {
		radio.pendingTrackInfoItem = null;
		return null;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static int resetTrackInfoScrollY(Radio93647 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Repeat mode given to every playlist the manager receiver installs, replacing whatever mode
	 * it carried.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static Cancelable clearTrackInfoLoader(Radio93647 radio) {
		radio.trackInfoLoader = null;
		return null;
	}

	static void updateTrackTitle(Radio93647 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void updateTimeText(Radio93647 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Does nothing unless both the timer and the time view exist, so a time view not yet looked up
	 * leaves the timer running; after stopping, the time view is forced visible.
	 */
	static void stopProgressTimer(Radio93647 radio) {
		if (radio.progressTimer != null && radio.currentTimeView != null) {
			radio.progressTimer.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up first because onStop clears it; the time text is reset even when the
	 * layout has no seek bar.
	 */
	static void resetProgress(Radio93647 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startProgressTimer(Radio93647 radio) {
		if (radio.progressTimer != null) {
			radio.progressTimer.start();
		}
	}

	static void playFirstTrack(Radio93647 radio) {
		radio.playTrack(0);
	}

	static boolean clearInitialLoad(Radio93647 radio) {
		radio.needsInitialLoad = false;
		return false;
	}

	static CacheStore clearPlaylistLoadTask(Radio93647 radio) {
		radio.playlistLoadTask = null;
		return null;
	}

	// Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
	static void applyPlaylist(Radio93647 radio, Playlist playlist) {
		// With no service or no playlist nothing happens; a service without a playlist simply
		// receives this one, otherwise the index and state are synced first.
		if (radio.audioService != null && playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's playlist matches the screen's current one, the index sync is
				// skipped and only the playback state is copied; when it matches neither the
				// current nor the new playlist, the service keeps its own and this method returns.
				if (!servicePlaylist.matches(radio.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// The service playlist's index counts only if its item is the service's
					// current item; otherwise that item is looked up in the new playlist by
					// identity, then by URL, giving -1 if absent. Example: the service plays URL u
					// and the new playlist has u at position 5 as a different object, so indexOf
					// gives -1 and indexOfUri gives 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem current = radio.audioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1) {
								index = playlist.indexOfUri(current.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// untouched.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Copies the service's state into the playlist so rows built from it show that
				// state.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refreshPlaylist();
		}
	}

	/**
	 * Binds the list to the playlist, restores the position saved by saveListPosition and, once
	 * per fresh create, may autoplay; a null list view skips all of it, including the autoplay
	 * check.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the playlist into the existing
			// adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93647));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 and 0 put the first row at the top when no position was saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// If the playlist or service is still missing, needsInitialLoad stays set and a later
			// call can still autoplay.
			if (needsInitialLoad && playlist != null && audioService != null) {	
				boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
				boolean autoPlay = audioService.isIdle();
				// Autoplay starts track 0 if the service is idle, or if it is active on
				// some other playlist.
				if (!autoPlay && audioService.isActive() && !isPlayingThisPlaylist) {
					autoPlay = true;
				}
				if (autoPlay) {
					playTrack(0);
				}
				// Cleared after the check so later refreshes and reloads never autoplay.
				needsInitialLoad = false;
			}
		}
	}
	
	/**
	 * Sets the mode on both the screen's playlist and the service's, which can be separate
	 * objects, then stores its name under PLAYLIST_MODE; commit writes synchronously. A null or
	 * empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			Playlist playlist = audioService.getPlaylist();
			if (playlist != null) {
				playlist.setPlaylistMode(mode);
			}
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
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
	 * Same steps as setPlaylistMode for the repeat mode, except the service gets it through
	 * setRepeatMode rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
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

	/**
	 * Reuses one Toast, so a new message replaces the shown text instead of queueing another
	 * toast.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(Radio93647.this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Selects track i and asks the service to play it. The list adapter must already be set, since
	 * the track is read from it; nothing is sent when the adapter returns null or audioService is
	 * null.
	 */
	private void playTrack(int i) {
		if (playlist != null) {
			playlist.setCurrentIndex(i);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(i);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			// The start intent carries the track index and also serves as the bind intent below.
			Intent startIntent = new Intent(audioService.getPlayAction(), null, Radio93647.this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", i);
			startService(startIntent);
			// Clearing the cached title view makes updateNowPlaying, which writes the title only
			// while this field is null, show the new track's text.
			trackTitleView = null;
			// When not bound, a bind is requested and the title and time wait for a later
			// updateNowPlaying; when bound, they are refreshed now.
			if (!isServiceBound) {
				bindRequested = true;
				bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Builds a named playlist without tracks, publishes it as the manager's current playlist and
	 * asks the manager to fill it from the track resource arrays and save it to the JSON file; the
	 * result arrives as a PLAYLIST_EXPANDED or ERROR broadcast. A null build shows a toast and
	 * binds the list to the playlist already held.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93647_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander
				.setName("Radio93647/radio_playlist_462095_378700_93647")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		if (playlist != null) {
			Radio93647_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93647_track_files);
			expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93647_track_titles);
			expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93647_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93647_track_types);
			expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93647_playlist.json");
			expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stops on the expanded or error broadcast, or in onStop.
			startRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Precedence: the screen's playlist, then the service, then SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * Asks the manager to read the JSON playlist, passing maxAge in milliseconds; it answers with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.action.LOAD", null, this, Radio93647_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93647_playlist.json");
		loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Without a menu item yet only the flag is set, and onCreateOptionsMenu starts the spinner
	 * once the item exists.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Clears both the shown spinner and any pending one.
	 */
	final void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}
	
	/**
	 * True whenever the service holds a matching playlist, whether or not it is playing.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * statusText is updated even when the title view can't be found.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Refreshes title, time and buttons from the service, only while it is on this playlist. The
	 * title is written only when the cached title view is null, a position of -1 shows 0:00, and
	 * while playing progressUpdater is posted to run after one second, which needs the time view
	 * to exist.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000l);
						}
					}
				}
				else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * Started when the service pauses and stopped on Preparing, Playing and Stopped;
	 * stopProgressTimer also resets the time view's visibility.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new ProgressTimerTask(this));

	/**
	 * Looks the time view up lazily; when it is missing the text is dropped.
	 */
	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Posted by updateNowPlaying to run one second after a refresh while the service plays.
	 */
	Runnable progressUpdater = new ProgressRunnable2(this);
	
	/**
	 * The playlist must be published to the manager before the save request starts, since the
	 * request carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.action.SAVE", null, this, Radio93647_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93647_playlist.json");
		Radio93647_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Stores the first visible row and its top offset in pixels for bindListAdapter, plus the
	 * playback state and current index; an empty list has no child, so the offset is 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * GSM and CDMA count as telephony and PHONE_TYPE_NONE does not; any other phone type, or no
	 * telephony manager, also yields true.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null) {
			switch (telephonyManager.getPhoneType()) {
				case TelephonyManager.PHONE_TYPE_CDMA:
				case TelephonyManager.PHONE_TYPE_GSM:
					return true;
					
				case TelephonyManager.PHONE_TYPE_NONE:
					return false;

			}
		}
		return true;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and, for the ringtone type only, telephony; each failure shows its own toast. Passing sends
	 * the item, folder and type to SetRingtoneService, whose result is broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int i, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(i)) {
					item = playlist.getItem(i);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG)
								.show();
					}
					else {
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, 
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						}
						else {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						}
					}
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
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Accepts only the notification, ringtone and alarm types and throws IllegalArgumentException
	 * for any other, so an unknown type throws on the toast paths of setAsRingtone.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	/**
	 * When both views exist exactly one of play and pause is visible; pause shows only when
	 * playing and the service is on this playlist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showingPauseButton = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPauseButton) {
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
			if (showingPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds this screen's menu and then the default menu; the share action stays only when
	 * shareMenuEnabled, and the refresh item only when needRefreshAction.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			// The item is stored before starting a pending spinner, so startRefreshProgress
			// attaches the spinner to it instead of just setting the flag again.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				startRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MODE_HANDLED marks a case handled here; any other value passes the item on to
		// ActionBarHelper and then super.
		final int MODE_ERROR = -2;
		final int MODE_HANDLED = 0;

		// handled starts equal to MODE_HANDLED, so the result is true unless super is asked and
		// returns false; when ActionBarHelper takes the item it also stays true.
		int handled = 0;

		int switchHandled = MODE_ERROR;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, Radio93647.this, audioService.getClass());
					startService(i);
				}
				switchHandled = MODE_HANDLED;
				break;

			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				switchHandled = MODE_HANDLED;
				break;

			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				switchHandled = MODE_HANDLED;
				break;

			// The shuffle cases change the mode but leave switchHandled unset, so the item is
			// still passed on to ActionBarHelper and super.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			// Repeat changes need a playlist; without one the item goes on to ActionBarHelper and
			// super.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					switchHandled = MODE_HANDLED;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					switchHandled = MODE_HANDLED;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					switchHandled = MODE_HANDLED;
				}
				break;
				
			// Shows the no-current-track toast in every case, with or without a playlist.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				switchHandled = MODE_HANDLED;
				break;

			default:
				break;
		}

		if (switchHandled != MODE_HANDLED) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item) ? MODE_HANDLED : MODE_ERROR;
			}
		}
		return (handled == MODE_HANDLED);
	}

	/**
	 * Text precedence: the service's now-playing title, unless it is the no-track string, followed
	 * by the URL when the item shows its location; else the screen playlist's current item; else
	 * the activity title. The intent is a plain-text ACTION_SEND.
	 */
	private Intent buildShareIntent() {
		String nowListeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowListeningTo = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLocationShown()) {
				if (nowListeningTo.length() > 0) {
					nowListeningTo += " ";
				}
				nowListeningTo += item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowListeningTo = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowListeningTo.length() == 0) {
			nowListeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowListeningTo);
		return intent;
	}

	/**
	 * Formats the item into the listening-to string. Example: title Song, no artist, album LP,
	 * year 1999 gives Song (LP, 1999); with artist X it gives Song (X, LP, 1999). An item without
	 * a title falls back to its URL, and a null item to empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				text = title;
				if ((hasArtist || hasAlbum || hasYear)) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				// The URL is appended only for titled items whose location is shown.
				if (item.isLocationShown()) {
					text += (text.length() > 0) ? " " : "";
					text += item.getUrl();
				}
			}
			else {
				String uri = item.getUrl();
				text = (uri != null && uri.length() > 0) ? item.getUrl() : "";
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Saves the list position on every pause so bindListAdapter can restore it later.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfiguration = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// A saved pending item tells onCreate that a track info fetch was under way.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog shows; otherwise onCreate reads the
		// default 0.
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list later, in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onDestroy() {
		// Cancels a running track info fetch and drops the service and image references; unbinding
		// is left to onStop.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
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
					Intent startIntent = new Intent(audioService.getPlayAction(), null, Radio93647.this, audioService.getClass());
					// Plays the playlist's current index, or 0 without a playlist; the service
					// gets the playlist first so the index refers to it.
					startIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, Radio93647.this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, Radio93647.this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev) {
				// While the service is on this playlist, prev and next go to the service;
				// otherwise only the local selection moves and the list is redrawn to show it.
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, Radio93647.this, audioService.getClass());
					startService(i);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, Radio93647.this, audioService.getClass());
					startService(i);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with a toast
				// each time.
				boolean shuffle = getPlaylistMode() == PlaylistMode.SEQUENTIAL;
				if (shuffle) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it starts
				// from OFF, so the first tap sets ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (mode) {
					case OFF:
						mode = RepeatMode.ONE_TRACK;
						setRepeatMode(mode, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						mode = RepeatMode.ALL_TRACKS;
						setRepeatMode(mode, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						mode = RepeatMode.OFF;
						setRepeatMode(mode, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflates the radio controls into the stub; setInflatedId(-1) leaves the inflated root
		// with its own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					// A color the parser rejects is ignored and the default text color stays.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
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

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeResolver.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		boolean getTrackInfo = false;

		// Restores the track info fields and flags; a saved pending item sets getTrackInfo, which
		// only affects the load age below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				getTrackInfo = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Autoplay is considered only for a fresh create, never after recreation.
		needsInitialLoad = (savedInstanceState == null);

		// If the manager is idle, the playlist is either requested from it or built here; if it is
		// busy, its result comes as a broadcast and only the flags and spinner are set.
		if (!Radio93647_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
												R.array.Radio93647_track_types,
												R.array.Radio93647_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// One day is 86,400,000 ms; a max age of 0 is passed instead when track info was
				// pending or shown.
				final long ONE_DAY_MILLIS = 86400000l;

				loadPlaylist((getTrackInfo || showingTrackInfo) ? 0 : ONE_DAY_MILLIS);
			}
			else {
				// Tracks that need no expansion are built straight from the resource arrays and
				// bound at once, with no manager round trip.
				playlist = new PlaylistExpander(this)
				.setName("Radio93647/radio_playlist_462095_378700_93647")
				.setTracks(this, R.array.Radio93647_track_files,
									R.array.Radio93647_track_titles,
									R.array.Radio93647_track_descriptions,
									R.array.Radio93647_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();

				bindListAdapter(listView);
			}
		}
		else {
			// After recreation the restored flags are kept; only a fresh create recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
																		R.array.Radio93647_track_types,
																		R.array.Radio93647_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio93647_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		
		AppInitializer.initialize(this);

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Group ids encode the action and the item id is the adapter position, read back in
		// onContextItemSelected; positions outside the playlist get no entries, and the track info
		// entry needs a non-null item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs both its flag and telephony; the others need only their
			// flags.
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled;

		// The playlist index is listOffset plus the item id, and an id of -1 goes to super. Every
		// listed group reports handled, even when its guard blocks the action.
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = listOffset + itemId;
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
						Intent intent = null;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String nowListeningTo = buildNowPlayingText(audioItem);
								if (nowListeningTo.length() == 0) {
									nowListeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowListeningTo);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Remembers the item and opens dialog 3, whose onPrepareDialog starts
							// the fetch.
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Downloads apply only to cacheable, non-live items; a bound cache service
						// is called directly, otherwise a DOWNLOAD intent starts it. Group 11 asks
						// for autoplay after the download and group 12 does not.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, true);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, false);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUrl());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16:
					// Pause and stop act only when the service is on this playlist and the item is
					// its current one.
					if (audioService != null && playlist != null) {
						boolean ok = (playlist.matches(audioService.getPlaylist())) &&
								(playlist.isCurrentIndex(position));
						if (ok) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent i = new Intent(audioService.getPauseAction(), null, Radio93647.this, audioService.getClass());
							startService(i);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean ok = (playlist.matches(audioService.getPlaylist())) &&
								(playlist.isCurrentIndex(position));
						if (ok) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent i = new Intent(audioService.getStopAction(), null, Radio93647.this, audioService.getClass());
							startService(i);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						// For the service's current item the service position is reset and the
						// stored value under the item key is zeroed; for any other item only the
						// stored value is zeroed, which needs the cache service. The list is
						// redrawn when something changed.
						boolean resetCurrent = (playlist.matches(audioService.getPlaylist())) &&
								(playlist.isCurrentIndex(position));
						boolean update = false;
						if (resetCurrent) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							update = true;
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getItemKey(position), 0);
							}
						}
						else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
							update = true;
						}
						if (update) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deleting uses the bound cache service when present, otherwise a
								// DELETE intent.
								audioCacheService.deleteCachedFile(audioItem.getUrl());
							}
							else {
								Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			itemHandled = true;
		}
		else {
			itemHandled = super.onContextItemSelected(item);
		}
		
		return itemHandled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 0 is the about box, 2 the track info dialog whose inflated view is kept in
		// trackInfoView for onPrepareDialog and onSaveInstanceState, and 3 the indeterminate
		// progress shown while info loads.
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.create(this);
				break;
			case 2:
				LayoutInflater trackInfoFactory = LayoutInflater.from(Radio93647.this);
				trackInfoView = trackInfoFactory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener4(this))
					.setOnCancelListener(new TrackInfoCancelListener5(this))
					.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener5(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; otherwise the tapped track starts playing.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The track info dialog is filled only while showingTrackInfo is set; each field shows its
		// heading, divider and text when non-empty and hides all three otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitleHeading = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitleHeading != null) {
					// An empty title shows the no-title string instead of hiding the heading.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitleHeading.setText(trackInfoTitle);
					}
					else {
						trackTitleHeading.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistHeadingText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistHeadingText != null) {
						artistHeadingText.setText(trackInfoArtist);
						artistHeadingText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistHeadingText != null) {
						artistHeadingText.setVisibility(View.GONE);
					}
				}
				
				View trackAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View trackAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackAlbumHeadingText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackAlbumHeading != null) {
						trackAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackAlbumLine != null) {
						trackAlbumLine.setVisibility(View.VISIBLE);
					}
					if (trackAlbumHeadingText != null) {
						trackAlbumHeadingText.setText(trackInfoAlbum);
						trackAlbumHeadingText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackAlbumHeading != null) {
						trackAlbumHeading.setVisibility(View.GONE);
					}
					if (trackAlbumLine != null) {
						trackAlbumLine.setVisibility(View.GONE);
					}
					if (trackAlbumHeadingText != null) {
						trackAlbumHeadingText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearHeadingText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearHeadingText != null) {
						yearHeadingText.setText(trackInfoYear);
						yearHeadingText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearHeadingText != null) {
						yearHeadingText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastHeadingText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastHeadingText != null) {
						shoutcastHeadingText.setText(trackInfoShoutcast);
						shoutcastHeadingText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastHeadingText != null) {
						shoutcastHeadingText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionHeadingText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionHeadingText != null) {
						descriptionHeadingText.setText(trackInfoDescription);
						descriptionHeadingText.setVisibility(View.VISIBLE);

						// The scroll runnable is posted so it runs after the dialog has been laid
						// out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToBottomRunnable3(this, scrollView));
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
					if (descriptionHeadingText != null) {
						descriptionHeadingText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Each preparation of dialog 3 starts a new fetch for the pending item: live streams
			// go to RemoteInfoTask by URL, assets to MediaMetadataTask by file descriptor, other
			// items to FileLoadTask by URL.
			final AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = audioItem;
					TrackInfoFetchCallback cb = new TrackInfoFetchCallback(this, audioItem);
					RemoteInfoTask getInfoNetTask = new RemoteInfoTask(cb);
					trackInfoLoader = getInfoNetTask;
					getInfoNetTask.execute(audioItem.getUrl());
				}
				else {
					pendingTrackInfoItem = audioItem;
					TrackInfoResultCallback cb = new TrackInfoResultCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MediaMetadataTask getInfoTask = new MediaMetadataTask(cb);
						trackInfoLoader = getInfoTask;
						try {
							String uri = audioItem.getUrl();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// The asset path is folder/uri when the playlist has a non-empty
							// folder. Example: folder radio and uri a.mp3 give radio/a.mp3; with
							// no folder it is a.mp3.
							String filePath = ((folder != null && !"".equals(folder)) ? folder + "/" + uri : uri);
							getInfoTask.execute(getAssets().openFd(filePath));
						}
						catch (IOException e) {
							// If the asset can't be opened, the fetch state is cleared and an
							// error runnable is posted in place of a result.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorRunnable5(this, audioItem));
							}
						}
					}
					else {
						FileLoadTask getInfoTask = new FileLoadTask(cb);
						trackInfoLoader = getInfoTask;
						getInfoTask.execute(audioItem.getUrl());
					}
				}
			}
			else {
				// With no pending item, a no-track runnable is posted instead of a fetch.
				if (uiHandler != null) {
					uiHandler.post(new NoTrackSelectedRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playbackMode = PodcastPreferences.getPlayMode(this);

		// Binds at most once per pending request; a second request becomes possible only after
		// onStop resets both flags following a successful bind.
		if (!isServiceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created and registered only when absent, so each is registered once per
		// started period and removed in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93647$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93647$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93647$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// No broadcasts arrive while stopped, since onStop unregisters the receivers, so the views
		// are refreshed from the service here.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio93647_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinds only after a successful bind and resets both flags so onStart can bind again.
		if (isServiceBound) {
			unbindService(playerConnection);
			isServiceBound = false;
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
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Dropping cached views makes them be looked up again and makes the next updateNowPlaying
		// rewrite the title.
		trackTitleView = null;
		seekBar = null;

		stopRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the list state saved across recreation once, then drops it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag again.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status re-runs expansion, and a
		// SAVED status reloads the file with a one-day max age.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Radio93647_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// age in milliseconds =
				// 1000 milliseconds/second *
				// 60 seconds/minute *
				// 60 minutes/hour *
				// 24 hours/day
				final long MAX_AGE = 1000l * 60l * 60l * 24l;
				loadPlaylist(MAX_AGE);
			}
		}
	}

}
