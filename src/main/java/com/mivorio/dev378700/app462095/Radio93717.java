/*
 * Runs the radio playlist screen: it lists the playlist, drives playback through a bound audio
 * service and keeps its controls in step with that service. When the track resources are
 * expandable, a playlist manager service supplies the playlist by loading a saved JSON copy or,
 * failing that, by expanding the resource arrays; otherwise the playlist is built from those
 * arrays at once. Between onStart and onStop the activity stays bound to the service, and three
 * receivers call into its package-private fields. onStop unbinds, unregisters and clears cached
 * views so that onStart can rebuild them. Shuffle and repeat modes are applied to both playlists
 * and persisted in shared preferences.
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

public class Radio93717 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate uses it to look up the button grid resource for the action
	 * bar.
	 */
	private static ThemeHelper themeProvider = new ThemeHelper();
	
	/**
	 * Null whenever no service instance is held, including after onDestroy. Callers here check it
	 * before sending commands.
	 */
	AudioService audioService;

	private Radio93717$AudioServiceReceiver audioServiceReceiver;
	private Radio93717$SetRingtoneReceiver setRingtoneReceiver;
	private Radio93717$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cached view. onStop clears it, and the audio receiver's stopped-state handler looks it up
	 * again.
	 */
	SeekBar seekBar; // non-private

	/**
	 * Cached on first use by setTimeText; refreshNowPlaying also posts the position updater on
	 * this view.
	 */
	TextView timeCurrentView; // non-private
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Created lazily and reused, so each new message replaces the previous toast's text.
	 */
	private Toast statusToast = null;

	/**
	 * These flags gate both the context menu entries and their handlers. With these defaults only
	 * sharing is offered.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int actionBarTheme = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up a share
	 * provider.
	 */
	private boolean shareActionEnabled = false;

	private boolean retainingConfiguration; // From onRetainNonConfigurationInstance()
	/**
	 * Kept only when needRefreshAction is set. While it is null, showRefreshProgress falls back to
	 * startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem; // May be null
	/**
	 * Records a progress request made before the options menu existed. onCreateOptionsMenu applies
	 * it, and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Decides whether the refresh item stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable; // Whether the playlist is expandable (according to resources)
	/**
	 * The list shown on screen. It may be a different object from the service's playlist, so the
	 * two are compared with matches().
	 */
	Playlist playlist;
	/**
	 * Bound to the thread that creates the activity; used to post the track-info fallback and
	 * error runnables.
	 */
	private final Handler handler = new Handler();
	/**
	 * List scroll state saved with the instance; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * The last text given to setTrackTitle. It is saved with the instance state, and the receivers
	 * compare it with the no-track string.
	 */
	String statusText;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask7 loadTask;

	Cancelable counterView;
	/**
	 * Inflated by onCreateDialog for the track info dialog and filled in by onPrepareDialog.
	 */
	View trackInfoView;

	/**
	 * Dialog ids for showDialog; onCreateDialog and onPrepareDialog both switch on these values.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_WAIT_TRACKINFO = 3;

	boolean showingTrackInfo; // non-private
	int trackInfoScrollY; // non-private
	/**
	 * The item whose info is being fetched. It is saved across recreation, so a pending request
	 * counts as track info being displayed.
	 */
	AudioItem pendingTrackInfoItem; // non-private

	/**
	 * The running info task; onDestroy cancels it.
	 */
	Cancelable trackInfoTask; // non-private
	/**
	 * These fields hold the results shown in the track info dialog and are saved and restored with
	 * the instance state.
	 */
	String trackInfoTitle; // non-private
	String trackInfoAlbum; // non-private
	String trackInfoArtist; // non-private
	String trackInfoYear; // non-private
	String trackInfoShoutcast; // non-private
	String trackInfoDescription; // non-private


	/**
	 * When null, downloads and deletes fall back to starting AudioCacheService with an intent,
	 * while cancel and reset actions are skipped.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Read from preferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	boolean blinkVisible = false;

	/**
	 * serviceBound and bindPending together stop onStart from binding twice; onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new AudioServiceConnection10(this);
	boolean audioReady;
	private ServiceConnection cacheConnection = new CacheServiceConnection13(this);
	/**
	 * Only the paused handlers start this updater; the audio receiver stops it for the other
	 * states.
	 */
	RepeatingTask progressUpdater = new RepeatingTask(new BlinkRunnable8(this));
	/**
	 * True only for a start without saved state; updateListAdapter clears it after the first
	 * autoplay check.
	 */
	boolean isFirstLaunch; // non-private
	
	/**
	 * Posted one second after refreshNowPlaying sees the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdaterAlt2(this);
	
	/**
	 * Builds the text for an item: the title, then album, artist and year in parentheses, joined
	 * by commas and skipping empty ones, then the URL when the item shows its location. For
	 * example, title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)".
	 * Without a title only the URL is used, and a null item gives an empty message. The result is
	 * always formatted into the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String msg = "";
		if (item != null) {
			msg = item.getTitle();
			if (msg != null && msg.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean bAlbum = album != null && album.length() > 0;
				boolean bArtist = artist != null && artist.length() > 0;
				boolean bYear = year != null && year.length() > 0;
				
				if (bAlbum || bArtist || bYear) {
					msg += " (";
					if (bAlbum) {
						msg += album;
						if (bArtist) {
							msg += ", " + artist;
						}
						if (bYear) {
							msg += ", " + year;
						}
					} else if (bArtist) {
						msg += artist;
						if (bYear) {
							msg += ", " + year;
						}
					} else if (bYear) {
						msg += year;
					}
					msg += ")";
				}
				
				if (item.isLocationShown()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += item.getUrl();
				}
			} else {
				msg = item.getUrl();
				if (msg == null || msg.length() <= 0) {
					msg = "";
				} else {
					msg = item.getUrl();
				}
			}
		}
		
		return getString(R.string.listening_to, msg);
	}

	/**
	 * Checks, in order, for mounted external storage, a playlist, a valid item, an item that is
	 * not a live stream and, for ringtones only, phone service; each failure shows its own toast.
	 * On success the item, the playlist folder and the type go to SetRingtoneService. The type
	 * must be one of the three RingtoneManager types, because the error toasts call
	 * ringtoneTypeName, which throws otherwise.
	 */
	private void setAsRingtoneFromItem(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
	 * milliseconds (86400000 is 24 hours). The result arrives as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, on which the receiver expands the playlist instead.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		// Start a service to load the playlist
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.action.LOAD", null, this, Radio93717_PlaylistManager.class);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93717_playlist.json");
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Points the list at the current playlist, reusing the existing adapter or creating one, then
	 * restores the scroll position stored by saveListPosition. A null ListView skips everything,
	 * including the first-launch autoplay.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			// Reflect any changes in the playlist
			if (getListAdapter() != null) {
				PlaylistAdapter lad = (PlaylistAdapter) getListAdapter();
				if (lad != null) {
					lad.setPlaylist(playlist);
				}
			} else {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93717));
			}

			// Restore the previous list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Start playback on first launch if requested
			if (isFirstLaunch && playlist != null && audioService != null) {
				boolean bPlayingThisList = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !bPlayingThisList)) {
					playTrack(0);
				}
				isFirstLaunch = false;
			}
		}
	}

	/**
	 * Applies the mode to the on-screen playlist and to the service's playlist, which may be
	 * separate objects, then stores the enum name under PLAYLIST_MODE. A null or empty toastText,
	 * as the options menu passes, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist ap = audioService != null ? audioService.getPlaylist() : null;
		if (ap != null) {
			ap.setPlaylistMode(mode);
		}

		// Always save new mode setting and display a message
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the mode goes to the service itself rather than
	 * to its playlist and is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Always save new mode setting and display a message
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows either play or pause. The caller's flag counts only when this playlist is the
	 * service's, so a service busy with another list leaves play visible. The buttons are looked
	 * up lazily because they may not be cached yet.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean bPlaying = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (bPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (bPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the given track has been downloaded to the audio cache
	boolean isCachedFile(String uri) {
		// True only when the cache service exists, the URI is non-empty and the value the cache
		// service stores for that URI names an existing file.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Marks the index current, hands the playlist to the service with auto-resume off, and starts
	 * the service with a play intent that carries the index. Nothing is sent when the service is
	 * null or the adapter returns null for the index.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem ai = (AudioItem) getListAdapter().getItem(trackIndex);
		if (ai != null) {
			// Start playback
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Clearing the cached title view makes refreshNowPlaying call setTrackTitle again,
				// so the new track's text appears. When not bound, a bind is started with the same
				// intent instead of refreshing now.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
					bindService(intent, audioConnection, android.content.Context.BIND_AUTO_CREATE);
				} else {
					refreshNowPlaying();
				}
			}
		}
	}

	// Copy the current track and playback state from the audio service's playlist into the new playlist
	void syncWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist p = audioService.getPlaylist();
			if (p != null) {
				Playlist.checkState();
				// When the service already holds the activity's current playlist object, index
				// matching is skipped and only the playback state is copied.
				if (!p.isSameInstance(playlist)) {
					if (!p.matches(newPlaylist)) {
						return;
					}
					int trackIndex = p.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(p.getItem(trackIndex), audioService.getCurrentItem())) {
						// Look the current track up in the new playlist
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							trackIndex = newPlaylist.indexOf(trackItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(trackItem.getUrl());
							}
						} else {
							trackIndex = -1;
						}
					}
					// Only an index that isValidIndex accepts is applied; otherwise the new
					// playlist keeps its own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private TextView trackTitleView;
	/**
	 * Records the text in statusText even when no title view exists, so it can still be saved and
	 * restored. The view is looked up only when it is not cached.
	 */
	void setTrackTitle(String text) {
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Looks the time view up lazily and does nothing while the layout lacks it.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
	}

	/**
	 * Builds a named playlist with the current shuffle mode and repeat off, without setting
	 * tracks, and registers it with the playlist manager. It then asks the manager to fill it from
	 * the four resource arrays and save it. A PLAYLIST_EXPANDED or expansion ERROR broadcast later
	 * hides the progress shown here. If the builder returns null, a toast appears and the list is
	 * refreshed with the playlist already held.
	 */
	final void expandPlaylist() {
		// Expand the playlist
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93717_PlaylistManager.class);
		PlaylistExpander pb;
		Playlist p;
		pb = new PlaylistExpander(this);
		p = pb
			.setName("Radio93717/radio_playlist_462095_378700_93717")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (p != null) {
			// Set source playlist explicitly as it will not be available when the service is run
			Radio93717_PlaylistManager.setCurrentPlaylist(p);

			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93717_track_files);
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93717_track_titles);
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93717_track_descriptions);
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93717_track_types);
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93717_playlist.json");
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Prefers the on-screen playlist's mode, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode pm = null;
		if (pm == null) {
			if (playlist != null) {
				pm = playlist.getPlaylistMode();
			} else if (audioService != null) {
				pm = audioService.getPlaylistMode();
			} else {
				pm = PlaylistMode.SEQUENTIAL;
			}
		}
		return pm;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter, plus the playlist's
	 * playback state name and current index. A list with no child views stores offset 0.
	 */
	private void saveListPosition() {
		// Save the current scrolling position and playlist state
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True when the service holds a playlist matching this one, whether or not audio is sounding;
	 * false while no service or playlist exists.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null 
				&& playlist != null 
				&& playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE returns
	 * false, which blocks setting a ringtone.
	 */
	private boolean hasPhoneService() {
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (phoneManager == null || (phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * When the service holds this list, the command goes to the service. Otherwise only the local
	 * current index moves and the list redraws, without starting playback.
	 */
	private void playNext() {
		if (isPlayingThisPlaylist()) {
			startService(new Intent(audioService.getNextAction(), null, Radio93717.this, audioService.getClass()));
		} else {
			if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter lad = (BaseAdapter) getListAdapter();
				if (lad != null) {
					lad.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Mirrors playNext, moving back instead of forward.
	 */
	private void playPrev() {
		if (isPlayingThisPlaylist()) {
			startService(new Intent(audioService.getPreviousAction(), null, Radio93717.this, audioService.getClass()));
		} else {
			if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter lad = (BaseAdapter) getListAdapter();
				if (lad != null) {
					lad.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or the no-track string, adding the
	 * URL when the item shows it. Otherwise it describes the playlist's current item, and if
	 * nothing was built it shares the action bar title. The result is a plain-text ACTION_SEND
	 * intent.
	 */
	private Intent buildShareIntent() {
		String shareMsg = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String titleText = audioService.getNowPlayingText();
			if (titleText != null 
					&& titleText.length() > 0 
					&& !titleText.equals(getString(R.string.no_track))) {
				shareMsg = getString(R.string.listening_to, titleText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLocationShown()) {
					if (shareMsg.length() > 0) {
						shareMsg += " ";
					}
					shareMsg += item.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareMsg = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareMsg.length() == 0) {
			shareMsg = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio93717.this, actionBarTheme));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		return sendIntent;
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view. Before the menu exists it only
	 * sets startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	/**
	 * Also clears any deferred request, so a later menu creation does not show progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	/**
	 * Does nothing unless the service holds this playlist. The title is set only when the title
	 * view is not cached, which is why playTrack and onStop clear that cache. A position of -1
	 * shows 0:00, and the position updater is posted one second later only while the service is
	 * playing.
	 */
	final void refreshNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}		
				int time = audioService.getPosition();
				if(time!=-1){
					setTimeText(TimeFormatter.format(time));
				}
				else{
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Registers this playlist as the manager's current one before starting the SAVE action with
	 * the JSON file name. The PLAYLIST_SAVED broadcast that follows is ignored by the receiver.
	 */
	final void savePlaylist() {
		// Start a service to save the playlist
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.action.SAVE", null, this, Radio93717_PlaylistManager.class);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93717_playlist.json");
		Radio93717_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(Radio93717.this);
		
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			default:
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio93717.this, audioService.getClass()));
				}
				break;
			case R.id.play:
				if (audioService != null) { 
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio93717.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio93717.this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				playPrev();
				break;
			case R.id.next:
				playNext();
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as shuffle, so the toggle always returns
				// to SEQUENTIAL from it.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist counts as
				// OFF, so the first press sets ONE_TRACK.
				switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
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
		boolean bSuccess = true;
		int index = item.getItemId();
		if (index != -1) {
			index = listOffset + index;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) {
					setAsRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setAsRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setAsRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							String shareMsg = buildNowPlayingText(ai);
							if (shareMsg.length() == 0) {
								shareMsg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6: // Track Metadata
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						ai.getTrackType().isLiveStream();
						// Only stores the item; the wait dialog's onPrepareDialog starts the task
						// that reads its info.
						pendingTrackInfoItem = ai;

						// Show a dialog while getting track info
						showDialog(DIALOG_WAIT_TRACKINFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. Without the cache service
					// reference the download is requested by intent, with autoplay set for this
					// group and cleared for group 12.
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(ai.getUrl(), false, true);
						} else {
							Intent intent = null;
							intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", ai.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);

							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(ai.getUrl(), false, false);
						} else {
							Intent intent = null;
							intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", ai.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);

							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the cache service reference; this group has no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						audioCacheService.cancelDownload(ai.getUrl());
					}
				}
				break;
			case 14:
				// Play immediately
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop apply only to the service's current track of this playlist; other
				// items are ignored.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, Radio93717.this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, Radio93717.this, audioService.getClass()));
				}
				break;
			case 18:
				// Resets the value stored under the item's key to 0 in the cache service. For the
				// service's current track the player position is reset too and the list always
				// redraws; for other items it redraws only when the cache service exists to write
				// to.
				boolean bChanged = false;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						// Stop the current track before removing it
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();

						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(index), 0);
						}
						bChanged = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(index), 0);
							bChanged = true;
						}
					}
					if (bChanged) {
						BaseAdapter lad = (BaseAdapter) getListAdapter();
						if (lad != null) {
							lad.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Only delete the file
				// Does not remove it from the playlist or player
				if (playlist != null) {
					AudioItem ai = playlist.getItem(index);
					if (ai != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(ai.getUrl());
						} else {
							Intent intent = null;
							intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", ai.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				bSuccess = super.onContextItemSelected(item);
				break;
			}
		} else {
			bSuccess = super.onContextItemSelected(item);
		}
		return bSuccess;
	}

	/**
	 * Builds the controls, restores saved state and then picks the playlist source. If the manager
	 * is idle, an expandable playlist is loaded, with maximum age 0 while track info is displayed
	 * and 24 hours otherwise, and any other playlist is built from the resource arrays at once. If
	 * the manager is busy, its broadcast supplies the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the stub indicated in the layout XML, hiding it if it could not be inflated for some reason
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id instead of giving it the stub's id.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color the parser rejects leaves the layout's default text color.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Do nothing
					}
				}
			}
		}

		// Setup UI controls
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

		// Theming
		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, themeProvider.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, ab, actionBarTheme);
		}

		// Get a reference to the Audio List
		ListView lv = getListView();
		registerForContextMenu(lv);

		// Restore settings
		boolean bDisplayingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a pending track info request or a shown track info dialog counts
			bDisplayingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
			// Restore any existing track info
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

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a start without saved state may autoplay in updateListAdapter.
		isFirstLaunch = (savedInstanceState == null);
		if (!Radio93717_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93717_track_types, R.array.Radio93717_track_files); 
			if (playlistExpandable) {
				// Load the saved playlist; the argument is its maximum age
				needRefreshAction = true;
				startPlaylistLoad((showingTrackInfo || bDisplayingTrackInfo) ? 0 : 86400000L);
			} else {
				// Create the default playlist
				PlaylistExpander pb;
				pb = new PlaylistExpander(this);
				playlist = pb
					.setName("Radio93717/radio_playlist_462095_378700_93717")
					.setTracks(this, R.array.Radio93717_track_files, R.array.Radio93717_track_titles, R.array.Radio93717_track_descriptions, R.array.Radio93717_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				updateListAdapter(lv);
			}
		} else {
			if (savedInstanceState == null) {
				// Check whether the playlist is expandable if not just rotating the screen
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93717_track_types, R.array.Radio93717_track_files); 
			}
			if (Radio93717_PlaylistManager.isExpanding(this)) {
				// Ensure that the progress refresh action is again shown
				showRefreshProgress();
			}
		}

		// Use hardware buttons to control music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(Radio93717.this);

		AppInitializer.initialize(this);

		// Remember the display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay(); 
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Use absolute index, not relative to displayed list
		int index = info.position + listOffset;

		// Do nothing if not a valid item
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}

		AudioItem ai = playlist.getItem(index);
		if (ai != null) {
			menu.setHeaderTitle(ai.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneMenuEnabled && hasPhoneService()) {
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		}

		if (notificationMenuEnabled) {
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		}

		if (alarmMenuEnabled) {
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareMenuEnabled) {
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;
		case DIALOG_TRACKINFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OnClickResetListenerAlt(this))
					.setOnCancelListener(new OnCancelResetListenerAlt(this)).create();
			break;
		case DIALOG_WAIT_TRACKINFO:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListenerAlt(this));
			dialog = pd;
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
		
		// Set up or remove the share action
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// Setup a ShareActionProvider
				final ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (mShareActionProvider != null) {
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					mShareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Add the default menu items
		mi.inflate(R.menu.default_options_menu, menu);
		
		// Keep a reference to the refresh action item if it is needed
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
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
		ActivityLifecycleHelper.onDestroy(Radio93717.this);

		super.onDestroy();

		AudioService oldService = audioService;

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
	protected void onListItemClick(ListView l, View v, int relPos, long id) {
		int absPos = listOffset + relPos;
		if (absPos >= 0) {
			playTrack(absPos); 
		}
		super.onListItemClick(l, v, relPos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bHandled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Radio93717.this, audioService.getClass()));
			}
			bHandled = true;
			break;
		case R.id.refresh:
			// Save the current scrolling position in case it changed
			saveListPosition();
			expandPlaylist();
			bHandled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			bHandled = true;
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
				bHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				bHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				bHandled = true;
			}
			break;
		case R.id.goto_current_track:
			// This item shows the no-current-track toast in every case.
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			bHandled = true;
			break;
		default:
			break;
		}

		// Give the action bar helper a chance to handle the item before the super class
		return bHandled || ActionBarHelper.handleOptionsItem(Radio93717.this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(Radio93717.this);
		super.onPause();

		// Save the current scrolling position and playlist information
		saveListPosition();

		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACKINFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView dialogTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (dialogTitle != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						dialogTitle.setText(trackInfoTitle);
					} else {
						dialogTitle.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						final ScrollView trackInfoScroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (trackInfoScroller != null) {
							trackInfoScroller.post(new ScrollToPositionRunnableAlt(this, trackInfoScroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_WAIT_TRACKINFO) {
			final AudioItem ai = pendingTrackInfoItem;
			if (ai != null) {
				// Streams and files need different tasks to read their track info
				if (ai.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = ai;
					MetadataListener2 callback = new MetadataListener2(this, ai);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;
					task.execute(ai.getUrl());
				} else {
					pendingTrackInfoItem = ai;
					final Handler hn = handler;
					ItemInfoListenerAlt callback = new ItemInfoListenerAlt(this, ai);
					// Assets are read through a file descriptor
					if (ai.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(callback);
						trackInfoTask = task;
						try {
							String trackFile = ai.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set:
							// folder "radio" and URL "a.mp3" open "radio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								trackFile = folder + "/" + trackFile;
							}
							task.execute(getAssets().openFd(trackFile));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (hn != null) {
								hn.post(new ShowTrackRunnableAlt(this, ai));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(callback);
						trackInfoTask = task;
						task.execute(ai.getUrl());
					}
				}
			} else {
				// Without a pending item, an error runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new ToastTrackErrorAlt(this));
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

		// Reload or expand the playlist if needed
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93717_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L); 
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list scroll position if one is pending
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(Radio93717.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo) { 
			// Remember the scroll position of the track info dialog
			if (trackInfoView != null) {
				final View trackInfoScroller = trackInfoView.findViewById(R.id.scrollview);
				if (trackInfoScroller != null) {
					trackInfoScrollY = trackInfoScroller.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		} 

		// Save any track info
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(Radio93717.this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

		playerType = PodcastPreferences.getPlayMode(this);
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, Radio93717.this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, android.content.Context.BIND_AUTO_CREATE);
		}

		// Listen for audio service broadcasts
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio93717$AudioServiceReceiver(Radio93717.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Radio93717$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93717.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Radio93717$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Update the controls if the service is already bound
		refreshNowPlaying();
	}


	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio93717_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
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

		ActivityLifecycleHelper.onStop(Radio93717.this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}
	
}
