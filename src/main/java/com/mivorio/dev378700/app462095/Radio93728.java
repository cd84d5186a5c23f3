/*
 * Activity that shows a radio playlist as a list with play, pause and stop controls, acting as the
 * front end of a bound audio service and a playlist manager service. onCreate either builds the
 * playlist from resource arrays or asks the manager to load or expand it. The results come back as
 * broadcasts to receivers registered in onStart and removed in onStop, alongside the audio service
 * binding. User actions become intents to the audio, cache or ringtone services, and the service's
 * broadcasts drive the title, seek bar, time text and buttons through package-visible helpers that
 * the receivers call. List scroll, playlist and repeat modes, and track-info dialog state are kept
 * in preferences or the saved instance bundle.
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
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio93728 extends SherlockListActivity implements View.OnClickListener {
	// general
	private CacheSyncTask8 playlistLoadTask;
	CacheStore playlistLoader;
	private MenuItem refreshMenuItem;
	private View trackInfoView;
	/**
	 * Background lookup behind the track-info progress dialog; it is cancelled in onDestroy.
	 */
	Cancelable trackInfoTask;
	/**
	 * Stays -1 until onCreate resolves it from ActionBarHelper; it is used for the action bar
	 * theme and the default share text.
	 */
	int themeId = -1;
	private static boolean debugFlag = true;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * The screen's playlist. It may be null until the manager answers, and the receivers replace
	 * it when a load or expansion finishes.
	 */
	Playlist playlist;
	/**
	 * A single toast is created lazily and reused, so each mode message replaces the text of the
	 * previous one.
	 */
	private Toast statusToast = null;
	
	// wait for service to connect
	boolean serviceBound = false;
	/**
	 * Set when a bind is started, so that onStart does not bind a second time before the
	 * connection reports. onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	private boolean retainingConfig;
	private int lastRotation = -1;
	
	// track info dialog
	boolean showingTrackInfo;
	/**
	 * Item whose details progress dialog 3 is fetching. It is saved in the bundle, so a lookup in
	 * progress is repeated after recreation.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Values shown by track-info dialog 2; they are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState while the
	 * dialog shows.
	 */
	int trackInfoScrollY;
	/**
	 * Main-thread handler used by onPrepareDialog to post the fallback and error runnables.
	 */
	private final Handler uiHandler = new Handler();
	
	// bind the cache manager service
	private ServiceConnection cacheConnection = new Radio93728CacheConnection(this);

	// bind the audio player service
	private ServiceConnection audioConnection = new Radio93728PlaybackConnection(this);

	/**
	 * Repeats the blink runnable while playback is paused; startBlinking starts it and
	 * stopBlinking stops it.
	 */
	RepeatingTask timeUpdater = new RepeatingTask(new Radio93728BlinkRunnable(this));

	/**
	 * Posted one second ahead by updatePlayerUi while the service is playing.
	 */
	Runnable timeUpdateTask = new Radio93728ProgressUpdater(this);


	// Audio player service
	AudioService audioService;
	/**
	 * True only for a fresh creation with no saved state. The first updateListView call that finds
	 * the service bound may start track 0 and then clears it.
	 */
	boolean initialSyncPending;

	// Receive audio-player state changes
	private Radio93728$AudioServiceReceiver audioServiceReceiver;

	private Radio93728$SetRingtoneReceiver setRingtoneReceiver;

	private Radio93728$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Records a spinner request made while the refresh menu item did not exist yet;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean refreshInProgress;

	private ImageView artView;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
	 * is saved across recreation.
	 */
	String statusText;
	/**
	 * The time view and the seek bar are looked up lazily. onStop clears seekBar, so it is found
	 * again later.
	 */
	TextView currentTimeView;
	SeekBar seekBar;

	/**
	 * Each button is cached on first lookup, in onCreate or in updatePlayPauseButtons.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// audio-file cache
	boolean cacheEnabled;
	/**
	 * Bound cache service. When it is null, the cache actions fall back to start-service intents.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * List scroll state from the bundle. onResume applies it once and then drops it.
	 */
	private Parcelable listState;


	private static ThemeHelper styleHelper = new ThemeHelper();
	/**
	 * Whether the track arrays need expansion by the manager. It decides between loading through
	 * the manager and building the playlist in place, and whether onStop saves and onRestart
	 * reloads.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Fixed switches for context-menu entries and the share action. They are never reassigned, so
	 * only the share entry is added to the context menu and the share action is removed from the
	 * options menu.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * Keeps the refresh menu item; it is set for expandable playlists.
	 */
	private boolean needsRefreshAction;
	private boolean showShareAction = false;
	/**
	 * Added to list positions to get playlist indexes. It is never assigned, so positions and
	 * indexes coincide.
	 */
	private int listOffset;
	boolean blinkVisible = false;


	/**
	 * Builds the share text for one item. The title comes first, then album, artist and year in
	 * parentheses for the parts that are present, joined by commas, then the URL when the item
	 * shows its location. An item without a title gives only its URL. For example, title Song with
	 * album Live and artist Band gives "Song (Live, Band)". The result is then formatted into the
	 * listening_to string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if (audioItem.isLocationShown()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUrl();
				}
			} else {
				nowPlayingText = audioItem.getUrl();
				if (nowPlayingText != null && nowPlayingText.length() > 0) {
					nowPlayingText = audioItem.getUrl();
				} else {
					nowPlayingText = "";
				}
			}
		}
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * Hands a playlist item to SetRingtoneService as a ringtone, notification or alarm sound. Each
	 * failed check ends with a toast instead: external storage not mounted, item missing, item a
	 * live stream, or a ringtone on a device without a phone radio.
	 */
	private void setItemAsSound(final int index, final int target) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(target)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {
			AudioItem audioItem = null;
			if (playlist.isValidIndex(index)) {
				audioItem = playlist.getItem(index);
			}
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(target)), Toast.LENGTH_LONG).show();
				} else if (!isCellular() && target == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent svc = new Intent(this, SetRingtoneService.class);
					svc.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
					svc.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					svc.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", target);
					this.startService(svc);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist if it is no more than
	 * maxAgeAllowed milliseconds old. The PlaylistManagerReceiver handles the LOADED and
	 * NOT_LOADED replies.
	 */
	private void loadPlaylist(long maxAgeAllowed) {
		Intent svc = new Intent("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.action.LOAD", null, this, Radio93728_PlaylistManager.class);
		svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93728_playlist.json");
		svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeAllowed);
		this.startService(svc);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position saved by savePositionState. On a fresh creation with the service bound,
	 * it starts track 0 if the service is idle or is active on another playlist.
	 * initialSyncPending is cleared only once that check has run, so a later call can still do it
	 * when the service binds late.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93728);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// These are the activity's own preferences; both values default to 0, the top of
				// the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			
			
			if (initialSyncPending && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !playingThisPlaylist)) {
					playTrack(0);
				}
				initialSyncPending = false;
			}
		}
	}

	/**
	 * Applies the mode to the screen's playlist and to the service's playlist, which can be
	 * separate objects, and stores it under PLAYLIST_MODE. A toast appears only for a non-empty
	 * message, so the menu changes pass null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				audioServicePlaylist.setPlaylistMode(mode);
			}
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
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
	 * Follows the same steps as setPlaylistMode, except that the service receives the mode
	 * directly and the key is REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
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
	 * Empty messages are ignored. Otherwise the toast is created once and afterwards only given
	 * new text and shown again.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows pause in place of play only when playing is requested and this screen's playlist is
	 * the service's. Otherwise play is shown, so another playlist playing never shows pause here.
	 * Buttons missing from the layout are skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playing && isPlayingThisPlaylist()) {
			playing = true;
		} else {
			playing = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The cache service maps a URI to a local path, and the track counts as cached only if a file
	 * exists at that path. A null or empty URI, or an unbound cache, gives false.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Marks the index as current, pushes the playlist to the service and starts its play action
	 * with that index. The same index is read from the list adapter, so the adapter must already
	 * be set and the index must be within its range. Nothing is sent while the service is unbound.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// Auto-resume is turned off before every play the user starts.
				audioService.setAutoResume(false);
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
				startService(audioIntent);
				// Clearing the cached title view makes the next updatePlayerUi take the title from
				// the service.
				trackTitleView = null;
				// If the connection has not reported yet, a bind is requested with the play
				// intent; otherwise the controls are refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlayerUi();
				}
			}
		}
	}

	// Syncs the given playlist with the one the audio service is playing.
	void syncWithServicePlaylist(Playlist newPlaylist) {
		// If the service holds a playlist that matches the new one but is a different object from
		// the screen's playlist, the service's current index is carried over. The index is used as
		// it is if it still points at the service's current item. Otherwise the current item is
		// looked up in the new playlist, first by identity and then by URL. An index of -1 or out
		// of range leaves the new playlist's index unchanged. A playlist that does not match
		// returns early and changes nothing. In every other case the playback state is copied and
		// the new playlist is installed in the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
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
	 * Stops the blink and sets the time text visible. It does nothing until the time view has been
	 * looked up.
	 */
	void stopBlinking() {
		if (timeUpdater != null && currentTimeView != null) {
			timeUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (timeUpdater != null) {
			timeUpdater.start();
		}
	}

	/**
	 * Sets the seek bar and the time text back to the start, looking up the seek bar if onStop
	 * cleared it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	
	/**
	 * Only the three RingtoneManager sound types have names; any other value throws, so callers
	 * pass only those constants.
	 */
	private String getSoundTypeName(int type) {
		String s;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				s = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				s = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				s = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return s;
	}
	
	
	/**
	 * statusText is stored even when no title view exists; it is the value that
	 * onSaveInstanceState saves.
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
	 * Builds a playlist with its name, source, modes and owner (no tracks are set here) and
	 * publishes it as the manager's current playlist. It then asks the manager to fill it from the
	 * four track resource arrays and save it to JSON. The spinner stays until PLAYLIST_EXPANDED or
	 * an ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast is shown and the
	 * list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent svc = new Intent("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93728_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expanded = expander.setName("Radio93728/radio_playlist_462095_378700_93728")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			Radio93728_PlaylistManager.setCurrentPlaylist(expanded);
			svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93728_track_files);
			svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93728_track_titles);
			svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93728_track_descriptions);
			svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93728_track_types);
			svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93728_playlist.json");
			svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListView(listView);
		}
	}
	
	/**
	 * Prefers the screen's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * Saves the first visible row and its pixel offset (0 when the list has no children) for
	 * updateListView to restore, and also the playback state name and current index when there is
	 * a playlist.
	 */
	private void savePositionState() {
		ListView listView = getListView();
		int currentPosition = listView.getFirstVisiblePosition();  
		  View currentChild = listView.getChildAt(0);  
		  int currentOffset = (currentChild == null) ? 0 : currentChild.getTop();
		  SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		  if (prefs != null) {
			  SharedPreferences.Editor editor = prefs.edit();
			  if (editor != null) {
				  editor.putInt("listIndex", currentPosition);
				  editor.putInt("listTop", currentOffset);
				  if (playlist != null) {
					  editor.putString("playerState", playlist.getPlaybackState().name());
					  editor.putInt("currentTrack", playlist.getCurrentIndex());
				  }
				  editor.commit();
			  }
		  }
	}
	
	/**
	 * False when the service is unbound or there is no playlist; the receivers use this check to
	 * ignore broadcasts meant for other playlists.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Any phone type other than NONE counts as cellular. If no telephony service is returned, the
	 * device is treated as cellular.
	 */
	private boolean isCellular() {
		final TelephonyManager tm = (TelephonyManager) Radio93728.this.getSystemService(Context.TELEPHONY_SERVICE);
		boolean cellular = false;
		if (tm != null) {
			final int phoneType = tm.getPhoneType();
			cellular = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			cellular = true;
		}
		return cellular;
	}
	
	/**
	 * With a current service track, the text is the service's now-playing text (skipped when it
	 * equals the no-track string) plus the URL if the item shows it. Otherwise it is built from
	 * the playlist's current item. An empty result falls back to "listening to" plus the action
	 * bar title. The intent carries plain text.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLocationShown()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(item);
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	/**
	 * Shows the spinner in the refresh item if the item exists. Otherwise it records a pending
	 * request, which onCreateOptionsMenu shows once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Clears the spinner and any pending request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Does nothing unless the service is playing this playlist. The title is set only when the
	 * title view is not cached, which is the case after playTrack or onStop cleared it. The
	 * position is shown, or 0:00 when the service reports -1, and while playing the progress task
	 * is posted one second later. The buttons follow the service's playing state.
	 */
	final void updatePlayerUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTime = audioService.getPosition();
				if (currentTime != -1) {
					setCurrentTimeText(TimeFormatter.format(currentTime));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(timeUpdateTask, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}
	
	/**
	 * The playlist reaches the manager through its static setter, not the intent; only the file
	 * name travels as an extra.
	 */
	final void savePlaylist() {
		Intent svc = new Intent("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.action.SAVE", null, Radio93728.this, Radio93728_PlaylistManager.class);
		svc.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93728_playlist.json");
		Radio93728_PlaylistManager.setCurrentPlaylist(playlist);
		Radio93728.this.startService(svc);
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

	/**
	 * Play, pause and stop become start intents to the audio service and do nothing while it is
	 * unbound.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play pushes the playlist first, then starts the current index (0 with no
					// playlist) with player type 3, the same type used when binding in onStart.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist(); 
					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					svc.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					svc.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					this.startService(svc);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(svc);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(svc);
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go through the service when it is playing this playlist.
				// Otherwise only the screen's playlist cursor moves and the rows redraw, without
				// starting playback.
				if (isPlayingThisPlaylist()) {
					Intent svc = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(svc);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(svc);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE and reports which one is
				// now active.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
				// playlist it starts from OFF.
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
				}
			}
		}
	}

	/**
	 * Context items carry the list position as the item id and an action code as the group id;
	 * adding listOffset gives the playlist index. Each known group counts as handled even when its
	 * action is disabled or its checks fail, and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int offset = item.getItemId();
		if (offset != -1) {
			offset = offset + listOffset;
			int group = item.getGroupId();

			switch (group) {
				case 1:  // ringtone
					if (ringtoneMenuEnabled) {
						setItemAsSound(offset, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;

				case 2:  // notification
					if (notificationMenuEnabled) {
						setItemAsSound(offset, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;

				case 3: // alarm
					if (alarmMenuEnabled) {
						setItemAsSound(offset, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;

				case 4: // share
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							// The item is read without an isValidIndex check. The share text falls
							// back to the title text only when it is empty.
							AudioItem item0 = playlist.getItem(offset);
							if (item0 != null) {
								String nowPlayingText = buildNowPlayingText(item0);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							this.startActivity(shareIntent);
						}
					}
					handled = true;
					break;

				// Stores the item and opens progress dialog 3, whose onPrepareDialog starts the
				// lookup.
				case 6: // track info
					if (playlist != null) {
						AudioItem item0 = playlist.getItem(offset);
						if (item0 != null) {
							item0.getTrackType().isLiveStream();
							{
								pendingTrackInfoItem = item0;
								showDialog(3);
							}
						}
					}
					handled = true;
					break;

				case 11:  // cache/play 
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(offset);
						// Groups 11 and 12 download through the bound cache, or through a DOWNLOAD
						// intent when it is unbound. They differ only in the autoplay flag, true
						// for 11, which the last startDownload argument mirrors. Live streams and
						// items that cannot be cached are skipped.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, true);
							} else {
								Intent svc = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								svc.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								svc.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
								Radio93728.this.startService(svc);
							}
						}
					}
					handled = true;
					break;

				case 12: // cache only
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(offset);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, false);
							} else {
								Intent svc = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								svc.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								svc.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
								Radio93728.this.startService(svc);
							}
						}
					}
					handled = true;
					break;

				case 13: // stop caching
					// Cancelling needs the bound cache; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(offset);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUrl());
						}
					}
					handled = true;
					break;

				case 14: // play
					playTrack(offset);
					handled = true;
					break;

				case 15: // play
					playTrack(offset);
					handled = true;
					break;

				case 16: // pause
					// Pause and stop act only when the item is the current one in the playlist the
					// service holds.
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
								audioService.refreshPlaylist();
								audioService.setAutoResume(false);
								Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								this.startService(svc);
							}
						}
					}
					handled = true;
					break;

				case 17: // stop
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
								audioService.refreshPlaylist();
								audioService.setAutoResume(false);
								Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								this.startService(svc);
							}
						}
					}
					handled = true;
					break;

				case 18: // reset
					// Reset rewinds the service when the item is current, and it stores 0 under
					// the item's key in the cache store. For items that are not current, this
					// needs the bound cache. Rows redraw only if something was reset, and nothing
					// happens without a bound audio service.
					boolean refreshListDisplay=false;
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
								audioService.refreshPlaylist();
								audioService.setAutoResume(false);
								audioService.resetPosition();
								if (audioCacheService != null) {
									audioCacheService.putInt(playlist.getItemKey(offset), 0);
								}
								refreshListDisplay = true;
							} else if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getItemKey(offset), 0);
								refreshListDisplay = true;
							}
							if (refreshListDisplay) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					handled = true;
					break;

				case 19: // clear cache
					// Clear cache deletes the cached file through the bound service, or through a
					// DELETE intent when it is unbound.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(offset);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUrl());
							} else {
								Intent svc = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								svc.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								Radio93728.this.startService(svc);
							}
						}
					}
					handled = true;
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the radio controls into the stub, wires the buttons and theme, and restores
		// dialog and title state. It then gets the playlist: if the manager is already loading or
		// expanding, it waits for the manager's broadcast; an expandable playlist is loaded from a
		// saved copy; otherwise the playlist is built directly from the resource arrays and shown.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
			stub.setInflatedId(-1);
			View stubInflated = stub.inflate();
			if (stubInflated != null) {
				TextView textView = (TextView) stubInflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A color the parser rejects leaves the default text color.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// ignore
					}
				}
			} else {
				stub.setVisibility(View.GONE);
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
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, styleHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info lookup or dialog in progress forces the load below to ignore the saved
			// copy (maximum age 0).
			trackInfoPending = pendingTrackInfoItem != null || showingTrackInfo;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play the first track in updateListView.
		initialSyncPending = savedInstanceState == null;
		// Load the playlist
		if (Radio93728_PlaylistManager.isLoadingOrExpanding(this)) {
			// On recreation these flags were restored from the bundle, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio93728_track_types, R.array.Radio93728_track_files);
				needsRefreshAction = playlistIsExpandable;
			}
			if (Radio93728_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio93728_track_types, R.array.Radio93728_track_files);
			if (playlistIsExpandable) {
				needsRefreshAction = true;
				boolean ignoreSaved = showingTrackInfo || trackInfoPending;
				// 86400000 ms is 24 hours; a saved playlist older than that is not used.
				long maxAgeAllowed = 86400000;
				if (ignoreSaved) {
					maxAgeAllowed = 0;
				}
				loadPlaylist(maxAgeAllowed);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Radio93728/radio_playlist_462095_378700_93728")
				.setTracks(this, R.array.Radio93728_track_files, R.array.Radio93728_track_titles, R.array.Radio93728_track_descriptions, R.array.Radio93728_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				updateListView(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Entries are added only for a valid playlist index. The item id is the raw list position,
		// which onContextItemSelected offsets again. The ringtone entry also requires a phone
		// radio.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo how = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = how.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, how.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && isCellular()) {
				menu.add(1, how.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, how.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, how.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, how.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 shows track info in an inflated view kept in trackInfoView for onPrepareDialog.
		// Dialog 0 is the about box. Dialog 3 is an indeterminate progress dialog whose
		// cancellation goes to a listener holding the activity.
		Dialog dialog;
		switch (id) {
			case 2: // track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio93728ClickFlagListener(this))
					.setOnCancelListener(new Radio93728CancelFlagListener(this))
					.create();
				break;
	
			case 0: // about
				dialog = AboutDialogFactory.create(this);
				break;
	
			case 3: // getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio93728CancelTaskListener(this));
				dialog = progressDialog;
				break;
	
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is removed because showShareAction is never set. The refresh item is kept
		// for expandable playlists and picks up a spinner that was requested before the menu
		// existed.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ActionProvider actionProvider = shareItem.getActionProvider();
				if (actionProvider != null) {
					ShareActionProvider shareProvider = (ShareActionProvider) actionProvider;
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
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
		// Cancels any track-info lookup and drops the references to the service and the artwork.
		// The service binding itself is released in onStop.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// A tap on a row starts that track; negative indexes are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
			// This item always answers with the no-current-track toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
	
			case R.id.refresh:
				// The scroll position is saved before expanding, so updateListView restores it
				// when the expanded playlist arrives.
				savePositionState();
				expandPlaylist();
				handled = true;
				break;

			case R.id.repeat_mode_off:
				// The repeat items count as handled only with a playlist. The shuffle items are
				// not marked handled, so after changing the mode they still go to ActionBarHelper
				// and then to the superclass.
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
	
			case R.id.share:
				final Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
	
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(svc);
				}
				handled = true;
				break;
	
		}
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, menuItem)) {
				return true;
			}
		}
		if (handled) {
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}
	}
	
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// List scroll and playback state are saved on every pause.
		savePositionState();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For dialog 2, fills in the title and shows artist, album, year, shoutcast and
		// description each with its heading and divider only when the value is non-empty, hiding
		// all three views otherwise. For dialog 3, starts the lookup for pendingTrackInfoItem.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View labelText = trackInfoView.findViewById(R.id.artist_heading);
				View dividerView = trackInfoView.findViewById(R.id.artist_line);
				TextView infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (labelText != null) {
						labelText.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (infoText != null) {
						infoText.setText(trackInfoArtist);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelText != null) {
						labelText.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (infoText != null) {
						infoText.setVisibility(View.GONE);
					}
				}
				labelText = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				infoText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (labelText != null) {
						labelText.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (infoText != null) {
						infoText.setText(trackInfoAlbum);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelText != null) {
						labelText.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (infoText != null) {
						infoText.setVisibility(View.GONE);
					}
				}
				labelText = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				infoText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (labelText != null) {
						labelText.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (infoText != null) {
						infoText.setText(trackInfoYear);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelText != null) {
						labelText.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (infoText != null) {
						infoText.setVisibility(View.GONE);
					}
				}
				labelText = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				infoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (labelText != null) {
						labelText.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (infoText != null) {
						infoText.setText(trackInfoShoutcast);
						infoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelText != null) {
						labelText.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (infoText != null) {
						infoText.setVisibility(View.GONE);
					}
				}
				labelText = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				infoText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (labelText != null) {
						labelText.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (infoText != null) {
						infoText.setText(trackInfoDescription);
						infoText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted to the scroll view so it runs after the new description text
							// has been laid out.
							sv.post(new Radio93728ScrollRunnable(this, sv));
						}
					}
				} else {
					if (labelText != null) {
						labelText.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (infoText != null) {
						infoText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams are queried remotely by URL. Other items have their metadata read
				// from an asset file descriptor, or from the URL as a file.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;
					Radio93728StreamInfoHandler streamInfoHandler = new Radio93728StreamInfoHandler(this, item);
					RemoteInfoTask task = new RemoteInfoTask(streamInfoHandler);
					trackInfoTask = task;
					task.execute(item.getUrl());
				} else {
					pendingTrackInfoItem = item;
					Radio93728MetadataHandler metadataHandler = new Radio93728MetadataHandler(this, item);
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(metadataHandler);
						trackInfoTask = task;
						try {
							String fileName = item.getUrl();
							// The asset path is the playlist folder (or the default folder when
							// there is no playlist) followed by the item URL.
							String playlistFolder = playlist != null ? playlist.getFolder() : "Radio93728/radio_playlist_462095_378700_93728";
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								fileName = playlistFolder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio93728FallbackRunnable(this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(metadataHandler);
						trackInfoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// With no pending item, an error toast is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new Radio93728TrackInfoErrorToast(this));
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
		// For expandable playlists, acts on the manager's last status: EXPANDED runs the expansion
		// again, and SAVED loads a copy up to 24 hours old. Other statuses do nothing.
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93728_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		// Restores the list state supplied by onRestoreInstanceState, once.
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// listState is also kept in the field, so the next onResume reapplies it even without
		// recreation.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read only while the dialog is showing; otherwise no scroll value is
		// written.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		// Binds to the audio service unless it is bound or a bind is pending, and registers each
		// of the three receivers that is not yet registered; onStop undoes both. updatePlayerUi
		// does nothing until the service is known.
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93728$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio93728$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93728$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlayerUi();
	}
	
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding. Then it
		// releases the binding and the receivers registered in onStart, and clears the cached
		// views so they are looked up again on return.
		super.onStop();
		if (playlistIsExpandable) {
			if (!Radio93728_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
		// With the title view cleared, the next updatePlayerUi sets the title from the service
		// again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}


}
