/*
 * A list screen that shows a radio/audio playlist with play, pause, stop, previous and next
 * controls, and drives a separately running AudioService. In onStart it binds to that service and
 * registers three receivers (playback, ringtone, playlist manager); onStop saves, unbinds and
 * unregisters them, so each start is paired with one stop. The playlist is either built
 * synchronously from resource arrays or, when expandable, loaded and expanded by
 * Radio93636_PlaylistManager, whose result broadcasts swap in the new playlist through the
 * receiver. Clicks, context menu items and options menu items become intents to the audio, cache
 * or ringtone service. List position and playlist/repeat modes persist in SharedPreferences;
 * track-info dialogs are filled by background tasks.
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
import android.widget.ListAdapter;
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

public class Radio93636 extends SherlockListActivity implements View.OnClickListener {
	// Theme
	private static ThemeHelper styleHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate looks the theme up only while it is still -1, and the
	 * share text falls back to the title for this theme.
	 */
	int themeId = -1;
	
	// Constants
	private static boolean debugEnabled = true;
	
	/**
	 * The activity's own playlist. The playlist receiver replaces it after a load or expand, and
	 * matches() against the service's playlist decides whether controls act on the service or only
	 * move the local selection.
	 */
	Playlist playlist;
	
	// Player types
	private PlayerType playbackType = PlayerType.STREAM;

	// Toasts
	private Toast toast = null;
	
	// Service
	AudioService audioService;
	/**
	 * onStart binds only when both flags are false; serviceBinding is raised before each
	 * bindService so a pending bind is not repeated, and onStop clears both only when
	 * serviceConnected is true.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	
	// Cache service
	AudioCacheService audioCacheService;
	boolean cacheServiceConnected;
	
	/**
	 * These flags gate both the entries added in onCreateContextMenu and their handling in
	 * onContextItemSelected; with the values set here, only sharing is offered. shareEnabled
	 * separately decides whether the options menu keeps its share action provider.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	
	// Offset applied to list positions
	private int positionOffset;

	/**
	 * Set or read only by unshown code; nothing in this class reads it.
	 */
	boolean dialogShown = false;
	
	// Track info dialog view
	private View trackInfoView;
	
	// Async info task
	Cancelable pendingTask;
	/**
	 * The track whose details are being fetched. It is set before showDialog(GETTING_INFO_DIALOG),
	 * read in onPrepareDialog to start the fetch, and saved in the instance bundle so the fetch
	 * restarts after recreation.
	 */
	AudioItem pendingItem;
	
	// Handlers
	private final Handler mainHandler = new Handler();
	
	// Track info dialog
	boolean showingTrackInfo;
	
	/**
	 * The track-info values that onPrepareDialog shows in TRACK_INFO_DIALOG; an empty or null
	 * value hides its section. All are written to and read back from the saved instance bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	// Lifecycle
	private boolean retainingConfig = false;
	
	/**
	 * ListView state captured in onSaveInstanceState and read back in onRestoreInstanceState;
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	
	// Rotation
	private int lastRotation = -1;
	
	// Playback controls
	SeekBar seekBar;
	/**
	 * Looked up lazily by setElapsedText. It also serves as the view that progressUpdater is
	 * posted on, and as the view that the progress ticker blinks.
	 */
	TextView currentTimeView;
	/**
	 * Cleared by playTrack and onStop. Because updatePlaybackUi fetches the service's now-playing
	 * text only while this is null, clearing it forces one fresh title read.
	 */
	private TextView trackTitleView;
    
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Not read in this class; loadTask below is cancelled in onStop.
	 */
	CacheStore playlistLoader;
	private SecondCacheSyncTask loadTask;

	// Connections
	private ServiceConnection playerConnection = new PlaybackConnection2(this);
	
	private ServiceConnection cacheConnection = new CacheConnection3(this);
	
	// Receivers
	private Radio93636$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Non-null means registered: onStart registers a receiver only when its field is null, and
	 * onStop unregisters it and nulls the field, so each registration is released exactly once.
	 */
	private Radio93636$SetRingtoneReceiver ringtoneReceiver;
	private Radio93636$PlaylistManagerReceiver playlistReceiver;
	
	// The status of playback
	String statusText;
	
	// UI
	private MenuItem refreshMenuItem;
	/**
	 * Records a request for the refresh spinner made while the refresh menu item does not exist
	 * yet; onCreateOptionsMenu replays the request once the item has been found.
	 */
	private boolean showProgress;
	/**
	 * True only for expandable playlists; when false, onCreateOptionsMenu removes the refresh
	 * item.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True only when onCreate ran without saved state. refreshList uses it to auto-start playback
	 * once, then clears it, so later reloads and rotations do not restart playback.
	 */
	boolean firstLoad;
	/**
	 * Decided in onCreate from the track type and file arrays and kept across recreation; it
	 * controls the async load path, the onRestart reload and the onStop save.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Loads or refreshes the current audio playlist.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		// The PlaylistManager service loads the saved JSON file. The outcome returns as
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts; the second makes the receiver call
		// expandPlaylist.
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.action.LOAD", null, this, Radio93636_PlaylistManager.class);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93636_playlist.json");
		// The caller picks the age limit: onCreate passes DateUtils.DAY_IN_MILLIS, but passes 0
		// while a track-info dialog is being restored. onRestart always passes a day.
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(i);
	}
	
	/**
	 * Sets the playback track for the audio service.
	 */
	void playTrack(int position) {
		// The local index moves even when no service is bound, so the row is selected even if
		// nothing plays.
		if (this.playlist != null)
			this.playlist.setCurrentIndex(position);
		// The list adapter must already be set, because it is dereferenced without a null check.
		ListAdapter playlistAdapter = getListAdapter();
		AudioItem track = (AudioItem) playlistAdapter.getItem(position);
		if (track != null) {
			// Without a service object nothing is sent; only the local index has changed.
			if (this.audioService != null) {
				// Set the playlist
				this.audioService.setPlaylist(this.playlist);
				// Set the audio service to sync up shuffle mode
				this.audioService.refreshPlaylist();
				// Explicit track selection turns off automatic resume on the service before the
				// play intent goes out.
				this.audioService.setAutoResume(false);
				
				// Set the song
				Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				// The service is told the adapter position, which is also the index just set on
				// the playlist.
				i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
				startService(i);
				
				// Update the UI
				this.trackTitleView = null;
				// The service object can still be held while the connection flag is clear, as
				// after onStop (which unbinds but keeps audioService). The same intent then
				// rebinds, and the UI waits for the connection.
				if (!this.serviceConnected) {
					this.serviceBinding = true;
					bindService(i, this.playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
					updatePlaybackUi();
			}
		}
	}
	
	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps the current playlist into the
	 * existing adapter, which is assumed to be a PlaylistAdapter.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			ListAdapter la = getListAdapter();
			if (la == null) {
				// Set a new adapter from the playlist
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93636));
			}
			else {
				PlaylistAdapter pla = (PlaylistAdapter) la;
				if (pla != null)
					pla.setPlaylist(this.playlist);
			}
		
			// Apply playlist preferences
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// Read the preferences
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}
			
			// Restore playback if stopped on first load
			if (this.firstLoad && this.playlist != null && this.audioService != null) {
				// Check if the playlist is playing
				boolean isPlaylist = playlist.matches(audioService.getPlaylist());
				// When the service is active on this same playlist, it is left alone, so returning
				// to the screen does not interrupt playback.
				if (audioService.isIdle() || (audioService.isActive() && !isPlaylist))
					playTrack(0);
				// Ignore reloads after rotation
				this.firstLoad = false;
			}
		}
	}
	
	/**
	 * Shows the indeterminate spinner in place of the refresh item when that item exists;
	 * otherwise it remembers the request in showProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		// Set up the progress indicator
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared once applied so that onCreateOptionsMenu does not apply the spinner a second
			// time.
			this.showProgress = false;
		}
		else
			this.showProgress = true;
	}
	
	/**
	 * Called when expansion finishes or fails, and in onStop. It also drops any pending spinner
	 * request, so a recreated menu starts without the spinner.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.showProgress = false;
	}
	
	/**
	 * Refreshes the title, elapsed time and play/pause buttons, but only while the service plays
	 * this activity's playlist; otherwise the screen is left unchanged.
	 */
	final void updatePlaybackUi() {
		// Check if we're currently playing
		if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
			// Check the playlist status
			if (this.audioService.hasCurrentTrack()) {
				// Update the title
				if (trackTitleView == null) {
					String trackTitle = this.audioService.getNowPlayingText();
					setTrackTitle(trackTitle);
				}
				// Update the progress text
				int trackPosition = this.audioService.getPosition();
				// A position of -1 means the service reports no position, and it is shown as 0:00.
				if (trackPosition != -1) {
					String elapsed = TimeFormatter.format(trackPosition);
					setElapsedText(elapsed);
				}
				else
					setElapsedText("0:00");
				if (this.audioService.isPlaying()) {
					// Update the elapsed time if playing
					if (this.currentTimeView != null) {
						// While playing, progressUpdater is scheduled to run a second later to
						// advance the elapsed time.
						this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
					}
				}
			}
			else {
				setElapsedText("0:00");
			}
			
			// Update the play/pause controls
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	
	/**
	 * Drives the blinking of the elapsed time: the receivers start it on pause, and
	 * stopProgressTicker stops it and forces the time view visible again.
	 */
	RepeatingTask progressTicker = new RepeatingTask(new VisibilityBlinkRunnable(this));
	
	/**
	 * Updates the elapsed time while playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * Saves the current list position and player state
	 */
	private void savePlaybackState() {
		// Get the current position and state
		int trackIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int top = (listItem == null) ? 0 : listItem.getTop();
		
		// Always save the index and scroll position to preferences
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", trackIndex);
				editor.putInt("listTop", top);
				
				// Save playback state if a playlist is present
				if (this.playlist != null) {
					// Playback state and current index are added only when a playlist exists; the
					// list position is written either way.
					editor.putString("playerState", this.playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				// commit() writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the default handling finishes the
		// activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			
			// Play re-hands the playlist to the service and refreshes it so the service's shuffle
			// state is in sync, then asks the service to play the current index, or 0 without a
			// playlist.
			if (viewId == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					// Set the audio service to sync up shuffle mode
					this.audioService.refreshPlaylist();
					Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					if (this.playlist != null)
						i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", this.playlist.getCurrentIndex());
					else
						i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", 0);
					// The same player type value is sent when onStart binds to the service.
					i.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			}
			else if (viewId == R.id.pause) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			}
			else if (viewId == R.id.stop) {
				if (this.audioService != null) {
					Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(i);
				}
			}
			else if (viewId == R.id.prev) {
				// Check if the playlist is playing
				if (this.isPlayingCurrentPlaylist()) {
					Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(i);
				}
				else {
					if (this.playlist != null) {
						this.playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				// Same split as previous: the service advances only when it is on this playlist;
				// otherwise the local playlist moves with a MANUAL reason and the highlight is
				// redrawn.
				if (this.isPlayingCurrentPlaylist()) {
					Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(i);
				}
				else {
					if (this.playlist != null) {
						this.playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles shuffle: anything other than SEQUENTIAL, including SHUFFLE, turns into
				// SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Check the current mode
				RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Without a
				// playlist the current mode counts as OFF, so the first tap selects ONE_TRACK.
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
	}
	
	/**
	 * Sets the playlist mode (sequential or shuffle).
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// Update playlist
		if (this.playlist != null)
			this.playlist.setPlaylistMode(mode);
		
		// Update audio service
		Playlist pl = this.audioService != null ? this.audioService.getPlaylist() : null;
		// Both the activity's playlist and the service's playlist are updated, since they can be
		// different objects.
		if (pl != null)
			pl.setPlaylistMode(mode);
		
		// Save in preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("PLAYLIST_MODE", mode.name());
				prefsEdit.commit();
			}
		}
		
		// Options-menu callers pass null for a silent change; the buttons pass a message to
		// confirm the toggle.
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * Sets the repeat mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Update audio service
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		
		// Update the playlist
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		
		// Save in preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				// Stored under REPEAT_MODE next to PLAYLIST_MODE in the same preferences file.
				prefsEdit.putString("REPEAT_MODE", mode.name());
				prefsEdit.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * Displays a short toast message, reusing the same toast.
	 */
	private void showToast(String message) {
		// A single Toast is reused, so rapid toggles replace its text instead of queueing one
		// toast per tap.
		if (message != null && message.length() > 0) {
			// Check that the toast is available
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	
	/**
	 * Checks whether the given track has been downloaded to the cache.
	 */
	boolean isTrackCached(String uri) {
		// The string that the cache service stores under the URI is taken as a file path, and the
		// track counts as cached only if that file exists. The result is false without a bound
		// cache service or with an empty URI.
		return this.audioCacheService != null && uri != null && uri.length() > 0
			&& new File(this.audioCacheService.getStringValue(uri)).exists();
	}
	
	/**
	 * Hands a newly loaded playlist to the audio service, keeping the current track
	 * selected when the service is already playing the same playlist.
	 */
	void multiPlaylistConditional(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = this.audioService.getPlaylist();
			// With no playlist in the service, the matching below is skipped and the new playlist
			// is installed directly.
			if (audioPlaylist != null) {
				Playlist.checkState();
				
				// If necessary, link the playlist
				if (!audioPlaylist.matches(this.playlist)) {
					// Only continue if the service is playing this playlist
					if (!audioPlaylist.matches(newPlaylist))
						return;
					
					// Match the current track in the audio playlist
					int playlistIndex = audioPlaylist.getCurrentIndex();
					// The service playlist's index is kept if its item equals the service's
					// current item. Otherwise the new playlist is searched, first for the item and
					// then by URL. Example: the service's item at index 4 is the current item, so
					// index 4 is selected in the new playlist, if valid.
					if (playlistIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(playlistIndex), this.audioService.getCurrentItem())) {
						// Match the current AudioService track in the new playlist
						AudioItem playlistAudioItem = this.audioService.getCurrentItem();
						if (playlistAudioItem != null) {
							playlistIndex = newPlaylist.indexOf(playlistAudioItem);
							if (playlistIndex == -1)
								playlistIndex = newPlaylist.indexOfUri(playlistAudioItem.getUrl());
						}
						else
							playlistIndex = -1;
					}
					
					// Select the current track in the new playlist
					if (newPlaylist.isValidIndex(playlistIndex))
						newPlaylist.setCurrentIndex(playlistIndex);
				}
				
				// Copy the playback state
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			
			// Store the new playlist in the audio service
			this.audioService.setPlaylist(newPlaylist);
			
			// Sets the audio service playlist mode
			this.audioService.refreshPlaylist();
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		// Get the position
		int groupId = item.getGroupId();
		int id = item.getItemId();
		if (id != -1) {
			id += this.positionOffset;
			
			switch (groupId) {
			// Groups 1 to 4 and 6 are the ones onCreateContextMenu adds; each permission flag is
			// checked again here before acting.
			case 1:
				// Set ringtone
				if (this.ringtoneAllowed)
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				// Set notification sound
				if (this.notificationAllowed)
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				// Set alarm sound
				if (this.alarmAllowed)
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Share this track
				if (this.shareAllowed) {
					Intent shareIntent = null;
					if (this.playlist != null) {
						AudioItem trackToShare = this.playlist.getItem(id);
						if (trackToShare != null) {
							String trackToShareTitle = buildNowPlayingText(trackToShare);
							if (trackToShareTitle.length() == 0)
								trackToShareTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
				    		shareIntent.putExtra(Intent.EXTRA_TEXT, trackToShareTitle);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (shareIntent != null)
						this.startActivity(shareIntent);
				}
				break;
			case 6:
				// Show the track info for the selected item
				if (this.playlist != null) {
					AudioItem trackInfo = this.playlist.getItem(id);
					if (trackInfo != null) {
						trackInfo.getTrackType().isLiveStream();
						this.pendingItem = trackInfo;
						// showDialog leads to onPrepareDialog, which reads pendingItem and starts
						// the matching background fetch.
						showDialog(GETTING_INFO_DIALOG);
					}
				}
				break;
			case 11:
				// Download and play
				if (this.playlist != null) {
					AudioItem itemToDownload = this.playlist.getItem(id);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise a DOWNLOAD intent starts the service
					// with AUTOPLAY set.
					if (itemToDownload != null && itemToDownload.isCacheable() && !itemToDownload.getTrackType().isLiveStream()) {
						// Use the existing service to download
						if (this.audioCacheService != null)
							this.audioCacheService.startDownload(itemToDownload.getUrl(), false, true);
						else {
							// Start the download
							Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDownload.getUrl());
							i.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
				break;
			// Same as group 11, except AUTOPLAY is false; the direct call likewise passes false
			// where group 11 passes true.
			case 12:
				// Start download only
				if (this.playlist != null) {
					AudioItem itemToDownload = this.playlist.getItem(id);
					if (itemToDownload != null && itemToDownload.isCacheable() && !itemToDownload.getTrackType().isLiveStream()) {
						// Use the existing service to download
						if (this.audioCacheService != null)
							this.audioCacheService.startDownload(itemToDownload.getUrl(), false, false);
						else {
							// Start the download
							Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDownload.getUrl());
							i.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				break;
			case 13:
				// Cancel download
				if (this.playlist != null) {
					// Cancelling needs a bound cache service; unlike download and delete, there is
					// no intent fallback.
					if (this.audioCacheService != null) {
						AudioItem itemToCancel = this.playlist.getItem(id);
						if (itemToCancel != null)
							this.audioCacheService.cancelDownload(itemToCancel.getUrl());
					}
				}
				break;
			// Context list
			case 14:
				// Groups 14 and 15 both play the chosen track.
				playTrack(id);
				break;
			case 15:
				// Play in playlist mode
				playTrack(id);
				break;
			// Pause is sent only when this row is the current track of the playlist that the
			// service is playing; other rows do nothing.
			case 16:
				// Check if the playlist is playing
				if (this.audioService != null && this.playlist != null) {
					// Check if the playlist is playing
					boolean isPlaylist = this.playlist.matches(audioService.getPlaylist());
					// Pause the track
					if (isPlaylist && this.playlist.isCurrentIndex(id)) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoResume(false);
						Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						startService(i);
					}
				}
				break;
			case 17:
				// Check if the playlist is playing
				if (this.audioService != null && this.playlist != null) {
					// Check if the playlist is playing
					boolean isPlaylist = this.playlist.matches(audioService.getPlaylist());
					// Stop the track
					if (isPlaylist && this.playlist.isCurrentIndex(id)) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoResume(false);
						Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						startService(i);
					}
				}
				break;
			// Resets the saved position to 0 under the item's key in the cache service. If the row
			// is the track that is playing, the service's own position is reset too. The list
			// redraws only if something was changed.
			case 18:
				// Get playlist
				if (this.audioService != null && this.playlist != null) {
					// Set a flag to indicated whether we should refresh the list
					boolean refreshList = false;
					
					// Check if we should stop service first
					boolean isPlaylist = this.playlist.matches(audioService.getPlaylist());
					
					if (isPlaylist && this.playlist.isCurrentIndex(id)) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoResume(false);
						this.audioService.resetPosition();
						if (this.audioCacheService != null) {
							String uri = this.playlist.getItemKey(id);
							this.audioCacheService.putInt(uri, 0);
						}
						refreshList = true;
					}
					else {
						if (this.audioCacheService != null) {
							String uri = this.playlist.getItemKey(id);
							this.audioCacheService.putInt(uri, 0);
							refreshList = true;
						}
					}
					
					if (refreshList) {
						BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				// Delete the cached file
				if (this.playlist != null) {
					AudioItem itemToDelete = this.playlist.getItem(id);
					if (itemToDelete != null) {
						if (this.audioCacheService != null)
							this.audioCacheService.deleteCachedFile(itemToDelete.getUrl());
						else {
							Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDelete.getUrl());
							startService(i);
						}
					}
				}
				break;
			default:
				// Unknown group ids go to the superclass. Every group handled above returns true,
				// even when its flag or a null check meant nothing was done.
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
			handled = super.onContextItemSelected(item);
		return handled;
	}
	
	/**
	 * Gets the currently selected playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (this.playlist != null)
				mode = this.playlist.getPlaylistMode();
			else if (this.audioService != null)
				mode = this.audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}
	
	/**
	 * Builds "title (album, artist, year)", leaving out missing parts. Example: title "Song", no
	 * album, artist "A", year "1999" gives "Song (A, 1999)", with " " and the URL appended when
	 * the location is shown. The result is wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem track) {
		// Now playing
		String trackTitle = "";
			
		// Check the current track
		if (track != null) {
			// Check for a title tag
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				// Append the album, artist and year (if possible)
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parenthesis is added only if at least one of album, artist or year is
				// present; a bare title stays as it is.
				if (hasAlbum || hasArtist || hasYear) {
					String sep = ", ";
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist)
							title += sep + artist;
						if (hasYear)
							title += sep + year;
					}
					else if (hasArtist) {
						title += artist;
						if (hasYear)
							title += sep + year;
					}
					else if (hasYear)
						title += year;
					title += ")";
				}
				
				// Append ShoutCast information if possible
				if (track.isLocationShown()) {
					String shoutcast = track.getUrl();
					if (title.length() > 0)
						title += " ";
					title += shoutcast;
				}
				trackTitle = title;
			}
			else {
				// Fall back to the track URI
				title = track.getUrl();
				if (title != null && title.length() > 0)
					trackTitle = track.getUrl();
			}
		}
		
		// Append the text
		return getString(R.string.listening_to, trackTitle);
	}
	
	/**
	 * Saves the current playlist.
	 */
	final void savePlaylist() {
		// The playlist goes to the manager through its static current-playlist slot, not through
		// the intent, so it is stored just before the service starts.
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.action.SAVE", null, this, Radio93636_PlaylistManager.class);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93636_playlist.json");
		Radio93636_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(i);
	}
	
	/**
	 * Scans for and loads new episodes.
	 */
	final void expandPlaylist() {
		// Dispatch directly to the loading service
		Context c = getApplicationContext();
		Intent loadIntent = new Intent("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.action.EXPAND", null, c, Radio93636_PlaylistManager.class);
		
		// Load and expand the playlist
		String playlistFolder = "Radio93636/radio_playlist_462095_378700_93636";
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist = expander.setName(playlistFolder)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();
				
		if (expandedPlaylist != null) {
			Radio93636_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93636_track_files);
			loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93636_track_titles);
			loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93636_track_descriptions);
			loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93636_track_types);
			
			// Set dynamic playlist variables
			loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93636_playlist.json");
			// The manager is asked to save once it has expanded the playlist.
			loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			// Start the service
			startService(loadIntent);
			
			// Set up the progress indicator
			this.showRefreshProgress();
		}
		else {
			// If the builder returns null, the user is told and the existing playlist is redrawn
			// instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Refresh the UI
			refreshList(this.getListView());
		}
	}
	
	/**
	 * The gate used by most UI updates: true only when the service exists and plays a playlist
	 * that matches the activity's.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return this.audioService != null
			&& this.playlist != null
			&& this.playlist.matches(this.audioService.getPlaylist());
	}
	
	/**
	 * The playing flag is forced false unless the service plays this playlist, so a different
	 * playlist's playback shows the play button here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Update the UI if we're in the current playlist
		if (playing && isPlayingCurrentPlaylist())
			playing = true;
		else
			playing = false;
		
		// Get the current button
		if (this.playButton == null)
			this.playButton = (ImageButton) findViewById(R.id.play);
		
		// Check if we have a play button (some layouts may not)
		if (this.playButton != null) {
			// Exactly one of play and pause is visible; each is looked up lazily and skipped if
			// the layout lacks it.
			if (playing)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		
		// Get the current button
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		
		// Check if we have a pause button (some layouts may not)
		if (this.pauseButton != null) {
			if (playing)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stops the elapsed time blinking and shows the time again.
	 */
	void stopProgressTicker() {
		// Stopping needs the time view already resolved; it is forced visible because a stopped
		// blink may have left it hidden.
		if (this.progressTicker != null && this.currentTimeView != null) {
			this.progressTicker.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts blinking the elapsed time.
	 */
	void startProgressTicker() {
		if (this.progressTicker != null)
			this.progressTicker.start();
	}
	
	/**
	 * Resets the seek bar and the elapsed time.
	 */
	void resetProgress() {
		// The seek bar is looked up again after onStop cleared it.
		if (this.seekBar == null)
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		setElapsedText("0:00");
	}
	
	private String getTypeLabel(int ringtoneType) {
		// Translate the ringtone type
		String typeName = null;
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
			// Callers pass only the three RingtoneManager types; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	/**
	 * Info dialog ids.
	 */
	private final static int TRACK_INFO_DIALOG = 2;
	private final static int GETTING_INFO_DIALOG = 3;
	
	void setTrackTitle(String title) {
		// statusText changes even without a view, because it is saved in the instance bundle and
		// compared with no_track by the playback receiver.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	void setElapsedText(String elapsed) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(elapsed);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Set the track UI layout
        ViewStub trackStub = (ViewStub) findViewById(R.id.music_controls);
        if (trackStub != null) {
			// The controls layout is inflated into the music_controls stub. An inflated id of -1
			// is View.NO_ID, so the inflated root keeps its own id.
			trackStub.setLayoutResource(R.layout.radio_controls);
			trackStub.setInflatedId(-1);
			View inflated = trackStub.inflate();
	        if (inflated == null)
	        	trackStub.setVisibility(View.GONE);
	        else {
	    		// Set the track title color
	    		TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
	    		if (trackTitle != null) {
	    			try {
	    				// If the color is rejected, the title keeps its layout color.
	    				int textColor = ColorParser.parseColor("#bebebe");
	    				trackTitle.setTextColor(textColor);
	    			} catch (IllegalArgumentException e) {
	    				// Keep the existing color
	    			}
	    		}
	        }
		}

        // onClick dispatches on the view id; these three buttons are wired here when the layout
        // provides them.
        if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
        
 		// Get the theme definition
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
        
 		// Apply the theme
 		ActionBar bar = getSupportActionBar();
 		if (bar != null) {
 			ActionBarHelper.setupActionBar(bar, false, styleHelper.getResourceId(this, "button_grid"));
 			ActionBarHelper.applyTheme(this, bar, themeId);
 		}
        
        // Context menu
        ListView playlistView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(playlistView);
        
        // Restore track info
        boolean trackInfoActive;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// A track-info dialog counts as active if a fetch was pending or the dialog was
        	// showing; this shortens the playlist age limit below.
        	trackInfoActive = pendingItem != null ? true : showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	// Restore status
    		this.statusText = savedInstanceState.getString("StatusText");
    		if (this.statusText != null)
    			setTrackTitle(this.statusText);
        	showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        	trackInfoActive = false;
        
        // Initialize the list
        this.firstLoad = (savedInstanceState == null);
        // If the manager is not already loading or expanding, this instance starts the work.
        // Expandable playlists load asynchronously; others are built here from the resource arrays
        // and shown at once.
        if (!Radio93636_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Determine if the playlist is expandable
			this.playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio93636_track_types,
				R.array.Radio93636_track_files);
			
			// Determine how to initialize the playlist
			if (this.playlistExpandable) {
				// Set up the progress indicator (once we know it exists)
				this.needRefreshAction = true;
				
				// Load, refresh, or expand the playlist
				this.loadPlaylist(!showingTrackInfo && !trackInfoActive ? DateUtils.DAY_IN_MILLIS : 0L);
			}
			else {
				// Load the playlist on the UI thread
				String playlistFolder = "Radio93636/radio_playlist_462095_378700_93636";
				this.playlist = new PlaylistExpander(this)
					.setName(playlistFolder)
					.setTracks(this,
						R.array.Radio93636_track_files,
						R.array.Radio93636_track_titles,
						R.array.Radio93636_track_descriptions,
						R.array.Radio93636_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				
				this.refreshList(playlistView);
			}
		}
        else {
        	// The manager is busy, for example after a rotation during a load. A fresh launch
        	// recomputes the flags; a restored one keeps the flags read from the bundle.
        	if (savedInstanceState == null) {
        		// Check if the playlist is expandable
        		this.playlistExpandable = Playlist.isExpandable(this,
        			R.array.Radio93636_track_types,
    				R.array.Radio93636_track_files);
        		this.needRefreshAction = this.playlistExpandable;
        	}
        	
    		// Only an expansion in progress shows the spinner; a plain load does not.
    		if (Radio93636_PlaylistManager.isExpanding(this))
    			showRefreshProgress();
        }
        
        // Set the stream for the volume button controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        	this.lastRotation = display.getRotation();
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Get the Playlist
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item id stays the raw adapter position; onContextItemSelected adds the same offset
		// again when the item is chosen.
		int position = adapterMenuInfo.position + this.positionOffset;
		
		// No menu is built for a missing playlist or an out-of-range position.
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem selectedItem = this.playlist.getItem(position);
			if (selectedItem != null) {
    			// Set the title
    			menu.setHeaderTitle(selectedItem.getTitle());
    			// Set track info option
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
    		}
    		else {
				// Set the generic menu title
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    			
			// Add ringtones if possible
			if (this.ringtoneAllowed && hasTelephony())
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			if (this.notificationAllowed)
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmAllowed)
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			// Add a share option
			if (this.shareAllowed)
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // True when no TelephonyManager is available or the phone type is not PHONE_TYPE_NONE, so
        // devices without the manager count as phones.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ? true : false;   
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		ProgressDialog progress;
    	// The activity's managed dialogs are created once per id; per-show contents are filled in
    	// onPrepareDialog.
    	switch(id) {
    	case 0:
    		// About dialog
        	return AboutDialogFactory.create(this);
		case TRACK_INFO_DIALOG:
			// Create an attributes dialog
			LayoutInflater factory = LayoutInflater.from(this);
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    		alertDialog = new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title)
	    		.setView(trackInfoView)
		    	.setPositiveButton(android.R.string.ok, new DismissButtonListener(this))
		    	.setOnCancelListener(new CancelDismissListener(this))
		    	.create();
    		return alertDialog;
    	case GETTING_INFO_DIALOG:
    		progress = new ProgressDialog(this);
    		progress.setMessage(getString(R.string.getting_track_info));
    		progress.setIndeterminate(true);
    		// Cancelling the progress dialog goes to a listener that stops the pending info fetch.
    		progress.setOnCancelListener(new CancelLoadListener(this));
    		return progress;
        }
        return super.onCreateDialog(id);
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Set the share intent for the options menu
		if (this.shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		// Default options
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Set up the progress indicator (once we know it exists)
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.showProgress)
				showRefreshProgress();
		}
		else {
			// Remove the refresh
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Text priority: the service's now-playing text (unless it equals no_track), plus the URL when
	 * its location is shown; else the playlist's current item; else "listening to" with the theme
	 * title.
	 */
	private Intent buildShareIntent() {
		// Check the currently playing item
		String title = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			// Get the title
			String nowPlaying = this.audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String noTrackText = getString(R.string.no_track);
				if (!nowPlaying.equals(noTrackText))
					title = getString(R.string.listening_to, nowPlaying);
			}
			// Add any ShoutCast info
			AudioItem nowPlayingItem = this.audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.isLocationShown()) {
				if (title.length() > 0)
					title += " ";
				title += nowPlayingItem.getUrl();
			}
		}
		else {
			// Check the current playlist
			if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
				AudioItem playingItem = this.playlist.getCurrentItem();
				title = buildNowPlayingText(playingItem);
			}
		}

		if (title.length() == 0)
			title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
			
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService lt = audioService;
		// Any pending track-info task is cancelled, and references to the service, the pending
		// item and the art image are dropped.
		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if(artView != null){
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The offset maps a list row to a playlist index; negative results are ignored.
    	int trackPosition = position + this.positionOffset;
        if (trackPosition >= 0)
        	playTrack(trackPosition);
        super.onListItemClick(l, v, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Save the position
			savePlaybackState();
			// Ask the provider for new episodes
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so ActionBarHelper and the superclass still
			// receive them.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat changes count as handled only when a playlist exists.
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
			}
			if (!handled)
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled && ActionBarHelper.handleOptionsItem(this, item))
			handled = true;
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// List position and playback state are saved every time the activity leaves the
		// foreground.
		savePlaybackState();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
    	if (id == TRACK_INFO_DIALOG) {
    		// Contents are filled only while a track-info view exists and showingTrackInfo is set;
    		// each section is hidden when its value is null or empty.
    		if (this.showingTrackInfo && this.trackInfoView != null) {
    			// Update the play title
    			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null) {
    				if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
    					titleText.setText(this.trackInfoTitle);
    				else
    					titleText.setText(getString(R.string.track_has_no_title));
    			}
    			
				// Update the artist sections
    			View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
    			if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
    				// Hide the sections
    				if (artistHeading != null) artistHeading.setVisibility(View.GONE);
    				if (artistLine != null) artistLine.setVisibility(View.GONE);
    				if (artistText != null) artistText.setVisibility(View.GONE);
    			}
    			else {
    				// Show the sections
    				if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
    				if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
    				if (artistText != null) {
    					artistText.setText(this.trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			}
				
				// Update the album sections
    			View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = this.trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
    			if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
    				// Hide the sections
    				if (albumHeading != null) albumHeading.setVisibility(View.GONE);
    				if (albumLine != null) albumLine.setVisibility(View.GONE);
    				if (albumText != null) albumText.setVisibility(View.GONE);
    			}
    			else {
    				// Show the sections
    				if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
    				if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
    				if (albumText != null) {
    					albumText.setText(this.trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			// Update the release year sections
    			View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = this.trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
    			if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
    				// Hide the sections
    				if (yearHeading != null) yearHeading.setVisibility(View.GONE);
    				if (yearLine != null) yearLine.setVisibility(View.GONE);
    				if (yearText != null) yearText.setVisibility(View.GONE);
    			}
    			else {
    				// Show the sections
    				if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
    				if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
    				if (yearText != null) {
    					yearText.setText(this.trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			// Update the ShoutCast sections
    			View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
    			if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
    				// Hide the sections
    				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
    				if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
    				if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
    			}
    			else {
    				// Show the sections
    				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
    				if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
    				if (shoutcastText != null) {
    					shoutcastText.setText(this.trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			// Update the description section
    			View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
    			if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
    				// Hide the description
    				if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
    				if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
    				if (descriptionText != null) descriptionText.setVisibility(View.GONE);
    			} 
    			else {
    				// Show the description
    				if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
    				if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
    				if (descriptionText != null) {
    					descriptionText.setText(this.trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    					
    					// Restore the scroll position
    					ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
    					// The scroll is posted so it runs after the dialog's layout pass;
    					// scrolling before layout would have no effect.
    					if (sv != null) {
    						sv.post(new ScrollToPositionRunnable5(this, sv));
    					}
    				}
    			}
    		}
    	}
    	else if (id == GETTING_INFO_DIALOG) {
    		AudioItem item = this.pendingItem;
    		if (item != null) {
				// Live streams get their info remotely from the URL; other tracks have their
				// metadata read from an asset or a file.
				if (item.getTrackType().isLiveStream()) {
					// Handle remote streams
					this.pendingItem = item;
					MetadataCallback6 callback = new MetadataCallback6(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					this.pendingTask = task;
					task.execute(new String[] { item.getUrl() });
				}
				else {
					// Read the metadata of local tracks
					this.pendingItem = item;
					TrackInfoCallback10 callback = new TrackInfoCallback10(this, item);
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(callback);
						this.pendingTask = task;
						// Open the input stream
						try {
							String filename = item.getUrl();
							String path = this.playlist != null ? this.playlist.getFolder() : null;
							// Asset path example: folder "x" and file "a.mp3" give "x/a.mp3"; a
							// null or empty folder leaves just the filename.
							String assetPath = (path == null || "".equals(path)) ?
								filename : path + "/" + filename;
							AssetFileDescriptor fd = getAssets().openFd(assetPath);
							task.execute(new AssetFileDescriptor[] { fd });
						}
						catch (IOException e) {
							// Log any exceptions
							e.printStackTrace();
							// Clear the pending request
							this.pendingTask = null;
							this.pendingItem = null;
							if (this.mainHandler != null)
								this.mainHandler.post(new TrackInfoRunnable2(this, item));
						}
					}
					else {
						FileLoadTask task = new FileLoadTask(callback);
						this.pendingTask = task;
						task.execute(new String[] { item.getUrl() });
					}
				}
			}
			else {
    			// Without a pending item, for example after recreation lost it, the main handler
    			// posts an "unable to get info" runnable.
    			if (this.mainHandler != null)
    				this.mainHandler.post(new UnableToGetInfoRunnable4(this));
    		}
    	}
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}
    
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists reload here: EXPANDED expands again, SAVED reloads with a
		// one-day age limit, and other statuses do nothing.
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			
			PlaylistStatus playlistStatus = Radio93636_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Parcelable position = savedInstanceState.getParcelable("listState");
		this.listState = position;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being torn down for a configuration change; onPause clears
		// the flag.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
    	super.onSaveInstanceState(b);
    	// The list state is also kept in the field, so onResume can reapply it if the activity
    	// continues.
    	this.listState = this.getListView().onSaveInstanceState();
    	b.putParcelable("listState", this.listState);
    	
    	// Save track info
    	if (this.pendingItem != null)
    		b.putParcelable("GettingTrackInfo", this.pendingItem);
    	b.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    	// The dialog's scroll offset is captured only while it is showing; otherwise the last
    	// stored value is saved.
    	if (this.showingTrackInfo && this.trackInfoView != null) {
    		// Save scroll position
    		View sv = this.trackInfoView.findViewById(R.id.scrollview);
    		if (sv != null) {
    			this.trackInfoScrollY = sv.getScrollY();
    			b.putInt("TrackInfoScrollY", this.trackInfoScrollY);
    		}
    	}
    	b.putString("TrackInfoTitle", this.trackInfoTitle);
    	b.putString("TrackInfoAlbum", this.trackInfoAlbum);
    	b.putString("TrackInfoArtist", this.trackInfoArtist);
    	b.putString("TrackInfoYear", this.trackInfoYear);
    	b.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    	b.putString("TrackInfoDescription", this.trackInfoDescription);
    	
    	// Save state
    	b.putBoolean("StartProgressWhenActionReady", this.showProgress);
    	
    	// Save UI
    	b.putBoolean("NeedRefreshAction", this.needRefreshAction);
    	
    	// Feature status
    	b.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    	
    	// Status
    	b.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Get the preferences
		this.playbackType = PodcastPreferences.getPlayMode(this);
		
		// (Re)bind the service
		if (!this.serviceConnected && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent mediaIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			mediaIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			this.bindService(mediaIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (this.audioServiceReceiver == null) {
			// Each filter lists exactly the actions that its receiver's onReceive compares.
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio93636$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				registerReceiver(this.audioServiceReceiver, filter);
		}
		
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio93636$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
				registerReceiver(this.ringtoneReceiver, filter);
		}
		
		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93636.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Radio93636$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null)
				registerReceiver(this.playlistReceiver, filter);
		}
		
		// Refresh the UI
		updatePlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable) {
			// The playlist is saved unless the manager is already saving or expanding, in which
			// case the manager saves it itself.
			if (!Radio93636_PlaylistManager.isSavingOrExpanding(this)) {
				// Force save in case playlist was not expanded
				savePlaylist();
			}
		}
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		// Disconnect the service
		if (this.serviceConnected) {
			unbindService(this.playerConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		// Cached views are cleared so they are looked up again, and the title refetched, after
		// restart.
		this.trackTitleView = null;
		this.seekBar = null;
		
		// Clear the progress indicator
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService lt = this.audioService;
	}
	
	/**
	 * Sets the selected list item as a ringtone, notification sound or alarm sound.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Ensure we have access to external storage
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem currentAudioItem = null;
			if (this.playlist != null) {
				// An invalid index leaves the item null, which leads to the "could not get
				// selected item" toast below.
				if (playlist.isValidIndex(position))
				currentAudioItem = this.playlist.getItem(position);
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			
			if (currentAudioItem != null) {
				// Live streams cannot be set
				if (currentAudioItem.getTrackType().isLiveStream()) {
		    		// Indicate that direct assignment is not possible
					Toast.makeText(this,
						getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
						Toast.LENGTH_LONG).show();
				}
				else {
					// Determine if we have telephony
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", currentAudioItem);
						i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						// The outcome arrives as RINGTONE_SET or ERROR broadcasts, which the
						// ringtone receiver registered in onStart listens for.
						startService(i);
					}
				}
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}
}
