/*
 * Shows a radio playlist in a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives a bound AudioService by sending it action intents. The playlist is either
 * built directly from resource arrays in onCreate or obtained through Radio93707_PlaylistManager.
 * That manager's LOAD, EXPAND and SAVE requests answer with broadcasts, and the playlist passes
 * between activity and manager through the manager's static current playlist. onStart binds the
 * service and registers three receivers; onStop saves, unbinds and unregisters them, and the
 * receivers read and write this activity's package-private fields. Track info runs from a
 * context-menu choice through a progress dialog whose preparation starts a background lookup, with
 * its state kept across recreation in the saved bundle.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio93707 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Playlist shown in the list. It is replaced by PlaylistManagerReceiver and compared with the
	 * service's playlist to decide whether this screen controls playback.
	 */
	Playlist playlist;
	private static boolean sShowDebugFlag = true;
	private static ThemeHelper sThemeHelper = new ThemeHelper();
	/**
	 * List scroll state taken from the restored bundle and applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * True when a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner then.
	 */
	private boolean progressActive;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources allow expansion through the playlist manager; it gates loading
	 * in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a start without saved state; refreshListAdapter uses it once to auto-play the
	 * first track.
	 */
	boolean firstStart;
	boolean serviceAvailable;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound and bindingRequested together keep onStart and playTrack from binding twice;
	 * onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;
	private boolean retainingConfiguration;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView albumArtView;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private Toast toast;
	/**
	 * Added to each list position to get the playlist index in click and context-menu handling.
	 */
	private int listOffset;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeResId = -1;
	private int displayRotation = -1;
	/**
	 * Feature switches: each matching context-menu entry is added only when its flag is set, and
	 * the handler checks the flag again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean blinkVisible = false;
	private PlayerType playerType = PlayerType.STREAM;
	private final Handler handler = new Handler();
	/**
	 * Both connections receive this activity; audioServiceConnection is the one passed to
	 * bindService and unbindService below.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(
			this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection10(
			this);
	private Radio93707$AudioServiceReceiver audioServiceReceiver;
	private Radio93707$SetRingtoneReceiver ringtoneReceiver;
	private Radio93707$PlaylistManagerReceiver playlistManagerReceiver;
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrackInfoItem;
	Cancelable playlistTask;
	/**
	 * Dialog ids and context-menu group ids are separate namespaces, so DIALOG_TRACK_INFO and
	 * CONTEXT_MENU_NOTIFICATION_SOUND can both be 2.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context-menu group ids: onCreateContextMenu puts the action in the group and the list
	 * position in the item id, and onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_PAUSE_PREVIEW = 18;
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_DELETE = 19;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;

	/**
	 * Builds share text for one item. The title comes first, then whichever of album, artist and
	 * year are non-empty, in parentheses, then the URL when the item shows its location; with no
	 * title, only the URL is used. Example: title "Song", album "Live", no artist, year "1999"
	 * gives "Song (Live, 1999)". The result is wrapped in the listening_to string, also for a null
	 * item.
	 */
	private String describeTrack(AudioItem audioItem) {
		String description = "";

		if (audioItem != null) {
			String title = audioItem.getTitle();

			if (title != null && title.length() > 0) {
				description = title;

				String album = audioItem.getAlbum();
				String composer = audioItem.getArtist();
				String copyright = audioItem.getYear();

				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveComposer = composer != null && composer.length() > 0;
				boolean haveCopyright = copyright != null && copyright.length() > 0;

				if (haveAlbum || haveComposer || haveCopyright) {
					description += " (";

					if (haveAlbum) {
						description += album;

						if (haveComposer) {
							description += ", " + composer;
						}

						if (haveCopyright) {
							description += ", " + copyright;
						}
					} else if (haveComposer) {
						description += composer;

						if (haveCopyright) {
							description += ", " + copyright;
						}
					} else if (haveCopyright) {
						description += copyright;
					}

					description += ")";
				}

				// Only reached when there is a title, so description is non-empty and a space
				// separates it from the URL.
				if (audioItem.isLocationShown()) {
					if (description.length() > 0) {
						description += " ";
					}

					description += audioItem.getUrl();
				}
			} else {
				String uri = audioItem.getUrl();

				if (uri != null && uri.length() > 0) {
					description = audioItem.getUrl();
				}
			}
		}

		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the item is not live. For ringtones it also checks for telephony. The first failure shows a
	 * toast; otherwise the item, playlist folder and type go to SetRingtoneService. Every caller
	 * passes TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private void setTrackAsSound(int offset, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;

				if (playlist.isValidIndex(offset)) {
					audioItem = playlist.getItem(offset);
				}

				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						String message = getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra(
								"com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
								type);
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
			String message = getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds,
	 * for example 1000*60*60*24 = 86,400,000 for one day. The answer arrives as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent playlistManagerIntent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.action.LOAD",
				null,
				this,
				Radio93707_PlaylistManager.class);
		playlistManagerIntent
				.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
						"Radio93707_playlist.json");
		playlistManagerIntent.putExtra(
				"com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(playlistManagerIntent);
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, then
	 * restores the scroll position saved by savePlaybackState. On the first start, once both a
	 * playlist and a bound service exist, it plays track 0 when the service is idle or is active
	 * on another playlist. firstStart stays set until both exist, so a later call can still start
	 * playback.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			PlaylistAdapter adapter;

			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio93707);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop are the first visible row and its pixel offset; for example,
			// setSelectionFromTop(12, -30) puts row 12 thirty pixels above the top again.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int firstIndex = prefs.getInt("listIndex", 0);
				int positionY = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstIndex, positionY);
			}

			if (firstStart && playlist != null && audioService != null) {
				boolean isForeground = playlist
						.matches(audioService.getPlaylist());

				if (audioService.isIdle()
						|| (audioService.isActive() && !isForeground))
					playTrack(0);

				firstStart = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlists and stores its name as
	 * PLAYLIST_MODE in the AudioActivity preferences. A null or empty message shows no toast.
	 */
	private void applyShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist = null;

		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showStatus(message);
		}
	}

	/**
	 * Works like applyShuffleMode for repeat, but sets the mode on the service itself and stores
	 * REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showStatus(message);
		}
	}

	/**
	 * A single Toast is reused, so a new message replaces the text of one still showing instead of
	 * queueing another.
	 */
	private void showStatus(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * Shows pause and hides play only when playback is active and the service plays this playlist;
	 * otherwise play is shown. The buttons are looked up lazily because they may not be cached
	 * yet.
	 */
	void updatePlayPauseButtons(boolean active) {
		boolean showStop = (active) && (isPlayingPlaylist());
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			if (showStop) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			if (showStop) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when a cache service is bound, the URI is non-empty and the cache's stored path
	 * for that URI names an existing file.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Marks index as current, pushes the playlist into the service and sends the play action with
	 * TRACK_INDEX. The list adapter must already be set, since the item is read from it. Nothing
	 * is sent while the service is unbound.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(this.playlist);
				audioService.refreshPlaylist();

				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);

				startService(intent);

				// Clearing the cached title view makes updateNowPlaying fetch the title again,
				// because it sets the title only when this view is null.
				this.trackTitleView = null;

				// bindingRequested is set before binding so onStart does not bind a second time;
				// when already bound, the display is refreshed now.
				if (!serviceBound) {
					this.bindingRequested = true;
					bindService(intent, audioServiceConnection,
							BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track selected in it.
	 * If the service holds a different playlist object that does not match newPlaylist, the
	 * service is left alone. A service without a playlist simply receives newPlaylist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();

			if (oldPlaylist != null) {
				Playlist.checkState();

				// When the service already holds the activity's playlist object, no index mapping
				// is done; the receivers store newPlaylist in that field before calling here.
				if (!oldPlaylist.isSameInstance(playlist)) {
					// An unrelated playlist leaves the service untouched.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}

					// The old index is kept if its item is the service's current item. Otherwise
					// the current item is searched for in newPlaylist, first by identity and then
					// by URL. Example: old index 3 holds X but the service plays Y, which sits at
					// 5 in the new list, so index 5 becomes current.
					int index = oldPlaylist.getCurrentIndex();

					if (index == -1
							|| !AudioItem.isSame(oldPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);

							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or one out of range leaves newPlaylist's own current index as
					// it is.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looks up the time view lazily; if the layout has none, the text is dropped.
	 */
	void setTimeText(String text) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = ((TextView) findViewById(R.id.time_current));
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * statusText is stored even when no title view exists, so it is saved in the bundle and the
	 * receivers can compare it with no_track.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;

		if (this.trackTitleView == null) {
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a named playlist without calling setTracks, publishes it as the manager's current
	 * playlist and sends EXPAND with the four track resource arrays, asking the manager to save
	 * afterwards. PLAYLIST_EXPANDED later installs the result, and the spinner stays until that
	 * broadcast or ERROR_EXPANDING arrives. If the builder returns null, a toast appears and the
	 * list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio93707_PlaylistManager.class);

		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist expandedPlaylist = builder
				.setName("Radio93707/radio_playlist_462095_378700_93707")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (expandedPlaylist != null) {
			Radio93707_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			expandIntent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio93707_track_files);
			expandIntent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio93707_track_titles);
			expandIntent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio93707_track_descriptions);
			expandIntent
					.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio93707_track_types);
			expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
					"Radio93707_playlist.json");
			expandIntent.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Falls back from the activity's playlist to the bound service, and then to SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		if (mode == null)
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		return mode;
	}

	/**
	 * Last text given to setTrackTitle; it is saved as StatusText and restored in onCreate.
	 */
	String statusText;

	/**
	 * Records the list scroll position for refreshListAdapter. When a playlist exists, it also
	 * stores the playlist's playback state name and current index as playerState and currentTrack.
	 * A list with no children stores offset 0.
	 */
	private void savePlaybackState() {
		int firstIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int positionY = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstIndex);
				editor.putInt("listTop", positionY);

				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when a service is bound and its playlist matches this activity's. The controls and
	 * receivers use it to choose between commanding the service and changing the playlist locally.
	 */
	final boolean isPlayingPlaylist() {
		boolean isForeground = false;

		if (audioService != null && playlist != null) {
			isForeground = playlist.matches(audioService
					.getPlaylist());
		}

		return isForeground;
	}

	/**
	 * Counts as having telephony when no TelephonyManager is available; otherwise any phone type
	 * except PHONE_TYPE_NONE counts.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		if (manager != null) {
			int phoneType = manager.getPhoneType();
			result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	/**
	 * Builds plain-text share content from the service's now-playing text, skipped when it equals
	 * no_track, plus the URL when the item shows its location. Without a current service track it
	 * describes the playlist's current item instead, and if the text is still empty it uses the
	 * action bar title.
	 */
	private Intent createShareIntent() {
		String description = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null && audioItem.isLocationShown()) {
				if (description.length() > 0) {
					description += " ";
				}

				description += audioItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeTrack(playlist.getCurrentItem());
		}

		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeResId));
		}
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", description);
		return intent;
	}

	/**
	 * Without a refresh menu item, the request is remembered in progressActive;
	 * onCreateOptionsMenu calls back here once the item exists, which clears the flag.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressActive = false;
		} else {
			this.progressActive = true;
		}
	}

	/**
	 * Also drops any deferred request, so a later menu creation will not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Runs only while the service plays this playlist. It sets the title when the title view is
	 * not cached and shows the position, with -1 shown as 0:00. While playing it schedules
	 * positionUpdater one second later, and it always syncs the buttons.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && (isPlayingPlaylist())) {
			if (audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int playbackPosition = audioService.getPosition();
				if (playbackPosition != -1) {
					setTimeText(TimeFormatter.format(playbackPosition));
				} else {
					setTimeText("0:00");
				}
				if ((audioService.isPlaying())
						&& (this.timeCurrentView != null)) {
					this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService
					.isPlaying());
		}
	}

	/**
	 * playbackTimer repeats BlinkRunnable6; it is started on Paused and stopped on the other
	 * states. positionUpdater is posted from updateNowPlaying.
	 */
	RepeatingTask playbackTimer = new RepeatingTask(new BlinkRunnable6(this));
	Runnable positionUpdater = new ProgressUpdater5(this);
	Cancelable trackInfoTask;
	private CacheSyncTaskB expandTask;

	/**
	 * The intent carries only the file name, so the playlist is handed over through the manager's
	 * static current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent playlistManagerIntent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.action.SAVE",
				null,
				this,
				Radio93707_PlaylistManager.class);
		playlistManagerIntent
				.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
						"Radio93707_playlist.json");
		Radio93707_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManagerIntent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play, pause and stop become service intents. Previous and next
	 * go to the service only when it plays this playlist; otherwise they move the playlist's
	 * current index and redraw the list. The two indicator boxes toggle shuffle and cycle repeat.
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play resumes at the playlist's current index, or 0 without a playlist, after pushing
			// the playlist into the service.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					else
						trackIndex = 0;
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// A true isPlayingPlaylist guarantees that audioService is non-null here.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
					applyShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					applyShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast at
				// each step.
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * The item id holds the list position and the group holds the action, as set in
	 * onCreateContextMenu; listOffset turns the position into a playlist index. Any id other than
	 * -1 counts as handled, except that an unknown group goes to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean didSomething = false;

		int index = item.getItemId();

		if (index != -1) {
			didSomething = true;
			index = this.listOffset + index;
			int group = item.getGroupId();

			switch (group) {
			// The lookup itself starts when the progress dialog is prepared, which reads
			// pendingTrackInfoItem.
			case CONTEXT_MENU_TRACK_INFO: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();

						pendingTrackInfoItem = audioItem;
						showDialog(Radio93707.DIALOG_GETTING_TRACK_INFO);
					}
				}

				break;
			}
			// Downloads only cacheable, non-live items, either directly through a bound cache
			// service or by starting AudioCacheService with FROM_URI and AUTOPLAY. The two
			// download entries differ only in the last startDownload argument and the AUTOPLAY
			// value.
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUrl(),
									false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent
									.putExtra(
											"com.mivorio.dev378700.app462095.extra.FROM_URI",
											audioItem.getUrl());
							downloadIntent
									.putExtra(
											"com.mivorio.dev378700.app462095.extra.AUTOPLAY",
											true);
							startService(downloadIntent);
						}
					}
				}

				break;
			}
			case CONTEXT_MENU_DOWNLOAD: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUrl(),
									false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent
									.putExtra(
											"com.mivorio.dev378700.app462095.extra.FROM_URI",
											audioItem.getUrl());
							downloadIntent
									.putExtra(
											"com.mivorio.dev378700.app462095.extra.AUTOPLAY",
											false);
							startService(downloadIntent);
						}
					}
				}

				break;
			}
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
			// Deletes the cached file through the bound cache service, or through the DELETE
			// action when none is bound.
			case CONTEXT_MENU_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUrl());
						} else {
							Intent deleteIntent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent
									.putExtra(
											"com.mivorio.dev378700.app462095.extra.FROM_URI",
											audioItem.getUrl());
							startService(deleteIntent);
						}
					}
				}
				break;
			case CONTEXT_MENU_PLAY:
				playTrack(index);
				break;
			case CONTEXT_MENU_RESUME:
				playTrack(index);
				break;
			// Pause and stop act only when the service plays this playlist and the chosen row is
			// its current track; auto-resume is turned off first.
			case CONTEXT_MENU_PAUSE:
				if (audioService != null && playlist != null) {
					boolean isPlayingPlaylist = playlist
							.matches(audioService.getPlaylist());
					boolean currentTrack = isPlayingPlaylist && playlist.isCurrentIndex(index);

					if ((isPlayingPlaylist && currentTrack)) {
						audioService.refreshPlaylist();

						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
				}

				break;
			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null) {
					boolean isPlayingPlaylist = playlist
							.matches(audioService.getPlaylist());
					boolean currentTrack = isPlayingPlaylist && playlist.isCurrentIndex(index);

					if ((isPlayingPlaylist && currentTrack)) {
						audioService.refreshPlaylist();

						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
				}

				break;
			// Resets the row's saved position. For the service's current track, the playback
			// position is reset too, and with a bound cache service the value stored under the
			// item's key becomes 0. The list is redrawn only when something changed.
			case CONTEXT_MENU_PAUSE_PREVIEW: {
				if (audioService != null && playlist != null) {
					boolean updateList = false;
					boolean isPlayingPlaylist = playlist
							.matches(audioService.getPlaylist());
					boolean currentTrack = isPlayingPlaylist && playlist.isCurrentIndex(index);

					if ((isPlayingPlaylist && currentTrack)) {
						audioService.refreshPlaylist();

						audioService.setAutoResume(false);
						audioService.resetPosition();

						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(index), 0);
						}

						updateList = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(index), 0);
						updateList = true;
					}

					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			}

			case CONTEXT_MENU_RINGTONE:
				if (ringtoneEnabled) {
					setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION_SOUND:
				if (notificationSoundEnabled) {
					setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM_SOUND:
				if (alarmSoundEnabled) {
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares a description of the chosen row, not the now-playing track that the menu's
			// share action uses.
			case CONTEXT_MENU_SHARE:
				if (this.shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null) {
							String description = describeTrack(audioItem);

							if (description.length() == 0) {
								description = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(this, this.themeResId));
							}

							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT",
									description);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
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
			default:
				return super.onContextItemSelected(item);
			}
		}

		boolean result = didSomething;

		if(!result) {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the radio controls into the music_controls stub, wires the buttons and theme,
	 * restores track info and progress state from the bundle, then chooses where the playlist
	 * comes from.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);

			View container = stub.inflate();

			if (container == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) container
						.findViewById(R.id.track_title);

				if (titleView != null) {
					// A color that fails to parse leaves the layout's title color in place.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = ((ImageButton) findViewById(R.id.stop));
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		if (this.themeResId == -1) {
			this.themeResId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,
					false, sThemeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeResId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		boolean trackInfoPending;

		if (savedInstanceState == null) {
			trackInfoPending = false;
		} else {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");

			// A lookup in progress or an open info dialog counts as pending track info, which
			// changes the load age below.
			trackInfoPending = this.pendingTrackInfoItem != null ? true : showingTrackInfo;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			this.progressActive = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Only a start without saved state triggers auto-play in refreshListAdapter.
		firstStart = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is loaded asynchronously; otherwise the
		// playlist is built from resources here and shown at once. When the manager is busy, its
		// broadcast will deliver the playlist, and the spinner is shown if it is expanding.
		if (!Radio93707_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio93707_track_types,
					R.array.Radio93707_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// Normally a maximum age of one day, 1000*60*60*24 = 86,400,000 ms; it is 0 while
				// track info is pending.
				long maxAge = (!showingTrackInfo && !trackInfoPending) ? 1000 * 60 * 60 * 24 : 0;
				loadPlaylist(maxAge);
			} else {
				// Create the playlist ourselves.

				PlaylistExpander builder = new PlaylistExpander(
						this);
				playlist = builder
						.setName("Radio93707/radio_playlist_462095_378700_93707")
						.setTracks(this, R.array.Radio93707_track_files,
								R.array.Radio93707_track_titles,
								R.array.Radio93707_track_descriptions,
								R.array.Radio93707_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				refreshListAdapter(listView);
			}
		} else {
			// After recreation these flags come from the bundle instead.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this,
						R.array.Radio93707_track_types,
						R.array.Radio93707_track_files);
				this.playlistExpandable = needRefreshAction;
			}

			if (Radio93707_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries for the long-pressed row, with the row position as item id and the action as
	 * group. Nothing is added when the position is not a valid playlist index. The ringtone entry
	 * also needs telephony, which setTrackAsSound requires for ringtones.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offset = this.listOffset + info.position;

		if (playlist != null && playlist.isValidIndex(offset)) {
			AudioItem audioItem = playlist.getItem(offset);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (this.ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates three dialogs: the about dialog, the track info dialog and an indeterminate progress
	 * dialog whose cancel listener receives this activity. The track info dialog's inflated view
	 * is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener5(this))
					.setOnCancelListener(
							new DialogCancelListener5(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TrackInfoCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * When enabled, share uses a ShareActionProvider preloaded with createShareIntent; otherwise
	 * the item is removed. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner deferred by showRefreshProgress is shown now.
	 */
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu
					.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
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
	 * Cancels a running track info lookup and drops references to the pending item, the service
	 * and the album art drawables.
	 */
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.pendingTrackInfoItem = null;
		this.audioService = null;

		if (this.albumArtView != null) {
			this.albumArtView.setImageDrawable(null);
			this.albumArtView.setBackgroundDrawable(null);
			this.albumArtView = null;
		}
	}

	/**
	 * A negative index is ignored, and the superclass handler runs in either case.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = this.listOffset + position;
		if (index >= 0) playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items handled here set result; otherwise ActionBarHelper and then the superclass get the
	 * item.
	 */
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass()));
			}

			result = true;
			break;
		// The scroll position is saved first so refreshListAdapter can restore it when the
		// expanded playlist arrives.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		// The shuffle items leave result false, so the item is still passed on after the mode
		// changes.
		case R.id.shuffle_mode_on:
			applyShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}

			Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;

			break;
		}

		if ((result) || (ActionBarHelper.handleOptionsItem(this, item))) {
			result = true;
		} else {
			result = result || super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Saves the scroll position each time the screen pauses and clears the flag set by
	 * onRetainNonConfigurationInstance.
	 */
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfiguration = false;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == Radio93707.DIALOG_TRACK_INFO) {
			// Runs only while showingTrackInfo. The title falls back to track_has_no_title.
			// Artist, album, year, shoutcast and description each show their heading, divider and
			// text when non-empty; otherwise all three are hidden.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView view = (TextView) this.trackInfoView.findViewById(R.id.title_text);

				if (view != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						view.setText(this.trackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (view != null) {
						view.setText(this.trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.album_text);

				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (view != null) {
						view.setText(this.trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (view != null) {
						view.setText(this.trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (view != null) {
						view.setText(this.trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				view = (TextView) this.trackInfoView.findViewById(R.id.description_text);

				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (view != null) {
						view.setText(this.trackInfoDescription);
						view.setVisibility(View.VISIBLE);

						// The scroll runnable is posted rather than run here, so it executes after
						// this method has set the new text.
						ScrollView scrollview = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);

						if (scrollview != null) {
							scrollview.post(new ScrollRunnable7(this, scrollview));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == Radio93707.DIALOG_GETTING_TRACK_INFO) {
			// Chooses the lookup by item type: a live stream goes to RemoteInfoTask with the URL,
			// an asset to MediaMetadataTask with an asset descriptor, and anything else to
			// FileLoadTask with the URL. The running task is kept in trackInfoTask so onDestroy
			// can cancel it.
			AudioItem audioItem = this.pendingTrackInfoItem;

			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) // Stream
                {
					this.pendingTrackInfoItem = audioItem;
					StreamMetadataListener listener = new StreamMetadataListener(this, audioItem);

					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
					this.trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(audioItem.getUrl());
				} else {
					this.pendingTrackInfoItem = audioItem;
					StreamInfoListener listener = new StreamInfoListener(this, audioItem);

					if (audioItem.isAsset()) {
						MediaMetadataTask metadataTask = new MediaMetadataTask(listener);
						this.trackInfoTask = metadataTask;

						// Asset tracks are looked up inside the playlist's
						// folder, if it has one.

						try {
							String location = audioItem.getUrl();
							String folderName = playlist != null ? playlist.getFolder() : null;
							String path;

							// Example: folder "radio" and location "a.mp3" open radio/a.mp3, while
							// a null or empty folder opens a.mp3.
							if (folderName != null && !"".equals(folderName)) {
								path = folderName + "/" + location;
							} else {
								path = location;
							}

							metadataTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and ClearInfoRunnable is posted to the handler instead of running
							// inside this dialog callback.
							e.printStackTrace();
							this.trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new ClearInfoRunnable(this, audioItem));
							}
						}
					} else {
						FileLoadTask fileLoadTask = new FileLoadTask(listener);
						this.trackInfoTask = fileLoadTask;
						fileLoadTask.execute(audioItem
								.getUrl());
					}
				}
			} else {
				// Without a pending item, TrackInfoErrorRunnable2 is posted instead of a lookup
				// being started.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-reads the manager's stored status. EXPANDED expands again,
	 * SAVED reloads with a one-day maximum age, and any other status does nothing.
	 */
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93707_PlaylistManager
					.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * listState is applied once and then cleared, so later resumes keep the list where the user
	 * left it.
	 */
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys here must match those read in onCreate and onRestoreInstanceState. TrackInfoScrollY is
	 * written only while the info dialog is shown and has a scroll view.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, registers each receiver
	 * once and refreshes the display.
	 */
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeResId);

		this.playerType = PodcastPreferences.getPlayMode(this);

		if ((!this.serviceBound) && (!this.bindingRequested)) {
			this.bindingRequested = true;

			Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this,
					AudioService.class);
			// PLAYER_TYPE 3 is the same value the play button sends.
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created only when its field is null. onStop unregisters and nulls them,
		// so every registration is paired with one unregistration.
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93707$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93707$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93707.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93707$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels expandTask, unbinds and unregisters, and drops cached views so the next start looks
	 * them up again.
	 */
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Radio93707_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (this.serviceBound) {
			unbindService(audioServiceConnection);
			this.serviceBound = false;
			this.bindingRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Nulling trackTitleView also makes the next updateNowPlaying set the title again.
		this.trackTitleView = null;
		this.seekBar = null;
		// Clears the spinner along with any deferred spinner request.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
