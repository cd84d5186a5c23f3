/*
 * A list screen that shows a fixed set of radio tracks, built from string-array resources, and
 * controls playback through a bound audio service. The playlist is either built directly in
 * onCreate or, when it is expandable, loaded or expanded by the playlist manager service, whose
 * replies come back through the playlist receiver. Playback state, position and title broadcasts
 * arrive through the audio receiver. Both of these receivers and the service binding are set up in
 * onStart and torn down in onStop, and the receivers write straight into package-private fields
 * such as playlist, audioService, seekBar and statusText. Context-menu actions send intents to the
 * cache, ringtone and audio services, and scroll position, modes and player state are kept in
 * shared preferences.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio93678
		extends SherlockListActivity
		implements View.OnClickListener
{

	private static boolean debugFlag = true;
	/**
	 * Shared by all instances; onCreate asks it for the resource id named button_grid for the
	 * action bar.
	 */
	private static ThemeHelper actionBarStyler = new ThemeHelper();

	/**
	 * File name the playlist manager is told to load from and save to; it goes into the load,
	 * expand and save intents.
	 */
	private static final String PREFS_PLAYLIST_FILENAME = "Radio93678_playlist.json";

	/**
	 * Ids for the managed dialogs shown with showDialog. The getting-info id shows a progress
	 * dialog while onPrepareDialog starts the metadata task.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context-menu group ids. onContextItemSelected chooses the action by group id, while the item
	 * id carries the row position.
	 */
	private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
	private static final int CONTEXT_GROUP_SET_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_ADD_TO_LIBRARY = 11;
	private static final int CONTEXT_GROUP_CACHE_FILE = 12;
	private static final int CONTEXT_GROUP_REMOVE_FROM_LIBRARY = 13;
	private static final int CONTEXT_GROUP_PLAY = 14;
	private static final int CONTEXT_GROUP_PLAY_SHUFFLED = 15;
	private static final int CONTEXT_GROUP_PAUSE = 16;
	private static final int CONTEXT_GROUP_STOP = 17;
	private static final int CONTEXT_GROUP_REMOVE_FROM_PLAYLIST = 18;
	private static final int CONTEXT_GROUP_REMOVE_FROM_DJ_LIBRARY = 19;

	/**
	 * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
	 * onResume, which then clears it.
	 */
	private Parcelable listState;

	/**
	 * Replaced from preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	Playlist playlist;
	/**
	 * True only when onCreate had no saved state. updateListAdapter uses it to decide once whether
	 * to play track 0, then clears it.
	 */
	boolean initialLoad;

	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Toast statusToast = null;

	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 if there is no display.
	 */
	private int lastRotation = -1;

	/**
	 * Service handles used only after a null check; onDestroy drops the audio service reference.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * bindRequested stops onStart from binding a second time while a bind is pending. onStop
	 * unbinds only when serviceBound is set and resets both flags.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	CacheStore pendingLoad;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	/**
	 * Added to adapter positions to get playlist indices. Nothing in this class assigns it, so it
	 * is 0 and a row position equals its playlist index.
	 */
	private int listOffset;
	boolean cacheRequested;
	/**
	 * These flags decide which context-menu entries are added and acted on. As initialised, only
	 * share is enabled, so the ringtone, notification and alarm entries are not offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean showShareAction = false;
	/**
	 * refreshNeeded keeps the refresh menu item. progressActive records that progress was asked
	 * for before the item existed. playlistIsExpandable selects loading through the manager. All
	 * three are saved across recreation.
	 */
	private boolean refreshNeeded;
	private boolean progressActive;
	private boolean playlistIsExpandable;
	private MenuItem refreshMenuItem;
	boolean blinkVisible = false;

	/**
	 * Created on the thread that builds the activity, so runnables posted to it run there, in the
	 * same order they were posted.
	 */
	private final Handler handler = new Handler();

	/**
	 * Last text given to setTrackTitle. It is saved in the instance state and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper is notified before the default back handling runs.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int viewId = v.getId();
		if (viewId == R.id.play) {
			if (audioService != null) {
				// Make sure we have the right playlist
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				// The intent names the service class explicitly and carries the playlist's current
				// index, or 0 when there is no playlist, plus the player type extra.
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				i.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
				startService(i);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(i);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
		} else if (viewId == R.id.prev) {
			// While the service plays this playlist, previous and next are sent to the service.
			// Otherwise only the local current index moves and the list redraws, with no playback.
			if (isPlayingThisPlaylist()) {
				Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(i);
			} else {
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
		} else if (viewId == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(i);
			} else {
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
		} else if (viewId == R.id.indicator_shuffle_box) {
			// Only SEQUENTIAL counts as off, so any other mode switches back to SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {

				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			// Reads the playlist's repeat field directly, or OFF with no playlist, and cycles OFF
			// to ONE_TRACK to ALL_TRACKS and back to OFF.
			RepeatMode repeat = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

			switch (repeat) {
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
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		// The item id is the row position from onCreateContextMenu, and listOffset is added back
		// to get the playlist index. An id of -1 goes straight to the superclass.
		int filterIndex = item.getItemId();
		if (filterIndex != -1) {
			int groupIndex = item.getGroupId();
			int position = listOffset + filterIndex;
			switch (groupIndex) {
			case CONTEXT_GROUP_SET_RINGTONE:
				// Each ringtone-style action runs only while its flag is set. startSetRingtone
				// makes the remaining storage, item and telephony checks.
				if (ringtoneEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case CONTEXT_GROUP_SET_NOTIFICATION:
				if (notificationEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXT_GROUP_SET_ALARM:
				if (alarmEnabled) {
					startSetRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case CONTEXT_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

					// Builds a plain-text send intent from the selected item's details; a missing
					// playlist or item shows an error toast instead.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);
							String shareText;
							if (nowPlaying.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							} else {
								shareText = nowPlaying;
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case CONTEXT_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The item is stored before showDialog because onPrepareDialog reads
						// trackInfoItem to start the metadata task.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case CONTEXT_GROUP_ADD_TO_LIBRARY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly and the break skips the intent. Otherwise a
					// DOWNLOAD intent is sent. The third startDownload argument and the AUTOPLAY
					// extra are true here and false for CACHE_FILE.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUrl(), false, true);
							break;
						}
						// Not bound to the cache service yet, so send it the request
						Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
						i.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
						startService(i);
					}
				}
				break;

			case CONTEXT_GROUP_CACHE_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUrl(), false, false);
							break;
						}
						// Not bound to the cache service yet, so send it the request
						Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
						i.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
						startService(i);
					}
				}
				break;

			case CONTEXT_GROUP_REMOVE_FROM_LIBRARY:
				// This action needs the bound cache service and has no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;

			case CONTEXT_GROUP_PLAY:
				playTrack(position);
				break;

			case CONTEXT_GROUP_PLAY_SHUFFLED:
				// Plays the track exactly as CONTEXT_GROUP_PLAY does; the shuffle mode is not
				// changed here.
				playTrack(position);
				break;

			case CONTEXT_GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					// Acts only when the row is the current item of the playlist the service is
					// using. Auto-resume is turned off before the pause is sent.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						// Send the pause action to the audio service.
						Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;

			case CONTEXT_GROUP_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						// Send the stop action to the audio service.
						Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(i);
					}
				}
				break;

			case CONTEXT_GROUP_REMOVE_FROM_PLAYLIST:
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the service's current item, auto-resume is turned off and the position
					// reset. In that case, or whenever the cache service is bound, 0 is stored
					// under the item's key and the rows are redrawn. Without either, nothing
					// changes.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							String fileName = playlist.getItemKey(position);
							audioCacheService.putInt(fileName, 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						String fileName = playlist.getItemKey(position);
						audioCacheService.putInt(fileName, 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case CONTEXT_GROUP_REMOVE_FROM_DJ_LIBRARY:
				// Deletes the cached copy through the bound cache service, or sends a DELETE
				// intent when the service is not bound.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUrl());
							break;
						}
						// Not bound to the cache service yet, so send it the request
						Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
						startService(i);
					}
				}
				break;

			default:
				// An unknown group returns the superclass result directly, skipping the handled
				// flag.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub is inflated with the radio layout. NO_ID leaves the inflated root with
		// the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A parse failure is ignored, and the title keeps the layout's color.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {

					}
				}
			}
		}

		// Get a reference to the playback control buttons
		if (this.playButton == null) {
			// Each button is looked up once and sent to onClick; updatePlayPauseButtons looks them
			// up again if they are still null.
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		// Get a theme id and apply it to the action bar
		if (themeId == -1) {
			// -1 means no theme has been chosen yet for this instance.
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		boolean showingDialog = false;
		// A saved trackInfoItem means a track-info dialog was pending, which below forces the
		// playlist file to be re-read.
		if (savedInstanceState != null) {
			// Restore the track info dialog state
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(KEY_TRACK_INFO_ITEM);
			if (trackInfoItem != null) {
				showingDialog = true;
			}

			trackInfoTitle = savedInstanceState.getString(KEY_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_SCROLL_Y, 0);

			// Restore the displayed playback status text, if any
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				// Re-applies the saved title text to the view.
				setTrackTitle(statusText);
			}

			// Get whether the refresh action item should be showing progress
			progressActive = savedInstanceState.getBoolean(KEY_PROGRESS_ACTIVE);

			// Get whether the action bar should show a refresh button
			refreshNeeded = savedInstanceState.getBoolean(KEY_REFRESH_NEEDED);

			// Get whether the playlist should be saved & loaded
			playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);

		}

		// Only a fresh start may start playback automatically once the list is shown
		initialLoad = (savedInstanceState == null);

		// Decides how the playlist is obtained only when the manager is idle. An expandable list
		// is requested from the manager's file, and any other list is built from the resource
		// arrays and shown at once. While the manager is busy, the playlist arrives later through
		// the receiver, and a fresh start only recomputes the flags.
		if (!Radio93678_PlaylistManager.isLoadingOrExpanding(Radio93678.this)) {
			playlistIsExpandable = Playlist.isExpandable(Radio93678.this, R.array.Radio93678_track_types, R.array.Radio93678_track_files);
			if (playlistIsExpandable) {
				refreshNeeded = true;
				// The age limit is 24 * 60 * 60 * 1000 = 86,400,000 ms. A limit of 0 makes a file
				// of any age too old, so it is re-read.
				long maxAgeToAcceptMillisecs;
				if (showingTrackInfo || showingDialog) {
					// Force the playlist to be re-read
					maxAgeToAcceptMillisecs = 0L;
				} else {
					// Reload the playlist from file if it's more than 24 hours old.
					maxAgeToAcceptMillisecs = 24L * 60L * 60L * 1000L;
				}
				loadPlaylist(maxAgeToAcceptMillisecs);
			} else {
				// Create the playlist with the individual list items, and update the ListView.
				playlist = new PlaylistExpander(this)
						.setName("Radio93678/radio_playlist_462095_378700_93678")
						.setTracks(this, R.array.Radio93678_track_files, R.array.Radio93678_track_titles, R.array.Radio93678_track_descriptions, R.array.Radio93678_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		} else {
			if (savedInstanceState == null) {
				// The chained assignment sets both refreshNeeded and playlistIsExpandable to the
				// same value.
				refreshNeeded = playlistIsExpandable = Playlist.isExpandable(Radio93678.this, R.array.Radio93678_track_types, R.array.Radio93678_track_files);
			}
			if (Radio93678_PlaylistManager.isExpanding(Radio93678.this)) {
				// Shows the spinner now, or marks it pending until the menu exists.
				showRefreshProgress();
			}
		}

		// Set up volume control events to go to the audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		// Record the display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Records the rotation at creation in lastRotation.
		Display d = wm.getDefaultDisplay();
		if (d != null) {
				lastRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu item ids are list positions; the list offset is added back when an item is selected.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu item id keeps the raw row position, and listOffset is added back when an item
		// is selected. With listOffset 0, row 3 is playlist index 3.
		int position = info.position + listOffset;

		if (playlist == null || !playlist.isValidIndex(position)) {
			// Only valid playlist items get a context menu.
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			// Track info is offered only when the row has an item.
			menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs telephony; notification and alarm sounds do not.
		if (ringtoneEnabled && isTelephonyAvailable()) {
			menu.add(CONTEXT_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(CONTEXT_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(CONTEXT_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Metadata task started by onPrepareDialog. It is cancelled when the progress dialog is
	 * cancelled and in onDestroy.
	 */
	Cancelable trackInfoTask;
	private View trackInfoView;
	/**
	 * showingTrackInfo and the trackInfo text fields feed the track-info dialog and are saved and
	 * restored across recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; each must stay the same on both
	 * sides for the state to come back.
	 */
	private static final String KEY_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TITLE = "TrackInfoTitle";
	private static final String KEY_ALBUM = "TrackInfoAlbum";
	private static final String KEY_ARTIST = "TrackInfoArtist";
	private static final String KEY_YEAR = "TrackInfoYear";
	private static final String KEY_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_PROGRESS_ACTIVE = "StartProgressWhenActionReady";
	private static final String KEY_REFRESH_NEEDED = "NeedRefreshAction";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * The Activity calls this once per dialog id, while onPrepareDialog fills the dialog in each
	 * time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater li = LayoutInflater.from(this);
			// The view is kept so that onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK and cancel both clear the dialog state so a later recreation does not
						// reopen it.
						showingTrackInfo = false;
						trackInfoItem = null;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
						trackInfoItem = null;
					}
				})
				.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog dialogGettingTrackInfo = new ProgressDialog(this);
			dialog = dialogGettingTrackInfo;
			dialogGettingTrackInfo.setMessage(getString(R.string.getting_track_info));
			dialogGettingTrackInfo.setIndeterminate(true);
			dialogGettingTrackInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog stops the running task and forgets the item,
					// but only when a task is running.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
					}
				}
			});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Get the activity's menu inflater
		MenuInflater inflater = getSupportMenuInflater();

		// Inflate the main options menu for this activity
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// With the share action shown, its provider gets a history file and the current share
		// intent. Otherwise the item is removed so it also stays out of the overflow menu.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			// If we're not showing the share action at the top level, remove it from the menu
			// completely so that it doesn't get shown in the overflow menu.
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refreshNeeded. A spinner requested before the menu
		// existed is shown now that the item is available.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Add the menu items from the super class
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper is told before the superclass tears down.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		// Cancels any metadata task and drops references to the service and the art drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = listOffset + position;
		// A negative index, which only a negative listOffset could produce, is not played.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Plays a playlist index through the audio service. The index is moved first, so it changes
	 * even when the adapter has no item there or there is no service.
	 */
	void playTrack(int position) {
		// Remember the new position
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// Get the selected item
		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if (item == null) {
			return;
		}

		// The service gets this playlist and auto-resume is turned off before the play intent
		// carries the index.
		if (audioService != null) {
			// Make sure we have the right playlist
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
			startService(i);
			// Clearing the cached view makes updatePlaybackUi write the title, since it sets the
			// title only when trackTitleView is null.
			trackTitleView = null;

			if (!serviceBound) {
				// Bind to the service as well
				bindRequested = true;
				// The same play intent is used to bind when no binding exists yet.
				bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Already bound, so refresh the playback controls
				updatePlaybackUi();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}

			handled = true;
			break;

		case R.id.refresh:
			// Persist the state of the list, and expand the playlist again
			savePlayerState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			// Show the share chooser UI for the current item.
			startActivity(buildShareIntent());
			handled = true;
			break;

		// The shuffle entries leave handled false, so the helper and the superclass still see
		// them.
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

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}
		// Handled items stop here; otherwise the action bar helper and then the superclass get a
		// turn.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// The scroll position and player state are written on every pause, so they survive however
		// the activity ends.
		savePlayerState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field shows its heading, line and text only when it has text; the title
		// falls back to a no-title string.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				// Set the title
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Set the artist
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				// Set the album
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				// Set the year
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);;
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				// Set the Shoutcast information
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);;
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				// Set the description
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);;
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posting runs the runnable after the current UI work, once the text
							// just set has been laid out.
							sv.post(new ScrollToEndRunnable22(this, sv));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Starts the metadata task for the chosen item. Live streams are queried by URL,
			// assets are opened from the APK, and other files are loaded by URL.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new MetadataInfoCallback(this, item));
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(item.getUrl());
				} else {
					trackInfoItem = item;
					ShowInfoCallback2 callback = new ShowInfoCallback2(this, item);
					if (item.isAsset()) {
						MediaMetadataTask mediaMetadataTask = new MediaMetadataTask(callback);
						trackInfoTask = mediaMetadataTask;
						try {
							String audioFile = item.getUrl();

							// Asset files live in the playlist's folder, if it has one
							String pathName = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist's folder when it has one: folder
							// "radio" and file "a.mp3" give "radio/a.mp3".
							if (pathName != null && !"".equals(pathName)) {
								audioFile = pathName + '/' + audioFile;
							}

							mediaMetadataTask.execute(getAssets().openFd(audioFile));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and the
							// info runnable is posted in their place.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable22(this, item));
							}
						}
					} else {
						FileLoadTask fileLoadTask = new FileLoadTask(callback);
						trackInfoTask = fileLoadTask;
						fileLoadTask.execute(item.getUrl());
					}
				}
			} else {
				// With no item there is nothing to look up, so the error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable22(this));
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

		// After a restart, an expandable list is rebuilt according to the manager's last status:
		// EXPANDED expands again and SAVED reloads with the 24-hour limit. Any other status does
		// nothing.
		if (playlistIsExpandable) {
			// Re-expand or reload the playlist depending on what the playlist manager last did.
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Radio93678_PlaylistManager.readStatus(Radio93678.this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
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

		// The restored scroll state is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Save the position in the list when we're being stopped so we can restore it later
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			state.putParcelable(KEY_TRACK_INFO_ITEM, trackInfoItem);
		}
		state.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				state.putInt(KEY_SCROLL_Y, trackInfoScrollY);
			}
		}
		state.putString(KEY_TITLE, trackInfoTitle);
		state.putString(KEY_ALBUM, trackInfoAlbum);
		state.putString(KEY_ARTIST, trackInfoArtist);
		state.putString(KEY_YEAR, trackInfoYear);
		state.putString(KEY_SHOUTCAST, trackInfoShoutcast);
		state.putString(KEY_DESCRIPTION, trackInfoDescription);

		state.putBoolean(KEY_PROGRESS_ACTIVE, progressActive);
		state.putBoolean(KEY_REFRESH_NEEDED, refreshNeeded);
		state.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		state.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Get the requested audio type to play
		playerType = PodcastPreferences.getPlayMode(this);

		// Create the connection to the audio player
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered only when their field is null. onStop unregisters them and
		// nulls the fields, so the next start registers them again.
		if (audioServiceReceiver == null){
			IntentFilter mIntentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			mIntentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			mIntentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			mIntentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			mIntentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93678$AudioServiceReceiver(Radio93678.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, mIntentFilter);
			}
		}

		if (ringtoneReceiver == null){
			IntentFilter ringtoneInfoIntentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			ringtoneInfoIntentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			ringtoneInfoIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93678$SetRingtoneReceiver(Radio93678.this);
			if (ringtoneReceiver != null){
				registerReceiver(ringtoneReceiver, ringtoneInfoIntentFilter);
			}
		}

		if (playlistReceiver == null){
			IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio93678$PlaylistManagerReceiver(Radio93678.this);
			if (playlistReceiver != null){
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		}

		// Brings the controls up to date in case playback changed while the activity was stopped.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding.
		if (playlistIsExpandable && !Radio93678_PlaylistManager.isSavingOrExpanding(Radio93678.this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		// Unbinds only a live binding and resets both flags so the next onStart binds again.
		if (serviceBound) {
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

		// Cleared view references are looked up again by the setters on their next use.
		trackTitleView = null;
		seekBar = null;

		// Also clears the pending spinner flag.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks the manager to load the playlist file if it is no older than the limit. The reply
	 * arrives as a loaded or not-loaded broadcast in the playlist receiver.
	 */
	private void loadPlaylist(long maxAgeToAcceptMillisecs) {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.action.LOAD", null, this, Radio93678_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PREFS_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeToAcceptMillisecs);
		startService(intent);
	}

	void updateListAdapter(ListView list) {
		if (list == null) {
			return;
		}

		// The adapter is created once and later given each new playlist.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93678));
		} else {
			final PlaylistAdapter lvAdapter = (PlaylistAdapter)getListAdapter();
			if (lvAdapter != null) {
				lvAdapter.setPlaylist(playlist);
			}
		}

		// Set the previous scroll position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Restores the scroll position saved by savePlayerState.
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}
		if (initialLoad && playlist != null && audioService != null) {
			// On a fresh start, let the service decide whether to start playing the first track
			boolean playlistIsActive = playlist.matches(audioService.getPlaylist());
			// On a fresh start, playback begins at track 0 when the service is idle, or is active
			// on another playlist. initialLoad is cleared only once a playlist and service both
			// exist, so a later call can still decide.
			if (audioService.isIdle() || (audioService.isActive() && !playlistIsActive)) {
				playTrack(0);
			}
			initialLoad = false;
		}
	}

	// Moves the service's current track and state over to a newly loaded playlist
	void restoreServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist existingPlaylist = audioService.getPlaylist();
			if (existingPlaylist != null) {
				Playlist.checkState();
				// If the service holds the activity's current playlist, only the playback state is
				// copied. If it holds neither the current nor the new playlist, the method returns
				// without touching the service.
				if (!existingPlaylist.matches(playlist)) {
					if (!existingPlaylist.matches(newPlaylist)) {
						return;
					}

					// Look up the item the service is using in the playlist we just loaded.
					int newIndex = existingPlaylist.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.isSame(existingPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							newIndex = newPlaylist.indexOf(currentItem);
							if (newIndex == -1) {
								// Try looking it up by its file, too
								newIndex = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							newIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The new playlist takes the service's playback state whenever the service had a
				// playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// The service then uses the new playlist, even if it held none before.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	// Whether the given file is already in the audio cache
	boolean isFileCached(String uri) {
		// The cache service maps a URI to a path string, and the result is true only when a file
		// exists at that path.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	final void expandPlaylist() {
		// Start the background task to resolve the URIs & filenames to AudioItems
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93678_PlaylistManager.class);
		// The holder gets a trackless playlist with this screen's name and modes. The intent
		// carries the resource array ids the tracks are built from and asks the manager to save
		// after expanding.
		Playlist tempPlaylist = new PlaylistExpander(this)
				.setName("Radio93678/radio_playlist_462095_378700_93678")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();

		if (tempPlaylist != null) {
			Radio93678_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93678_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93678_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93678_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93678_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PREFS_PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the current playlist is shown instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void savePlaylist() {
		// Save the playlist state to file in the background
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93678.PlaylistManager.action.SAVE", null, this, Radio93678_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PREFS_PLAYLIST_FILENAME);
		// The intent carries only the file name, so the playlist is passed through the manager's
		// holder.
		Radio93678_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final boolean isPlayingThisPlaylist() {
		// True only when the service is using a playlist that matches this screen's.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		// The mode comes from this playlist first, then from the service, and is SEQUENTIAL when
		// neither exists.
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

	private void setPlaylistMode(PlaylistMode mode, String msg) {
		// Apply the mode to our playlist and to the one the audio service is using
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The mode is stored by enum name under PLAYLIST_MODE; commit writes it before
				// returning.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Show the toast, if given a specific change message
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void setRepeatMode(RepeatMode mode, String msg) {
		// Apply the mode to the audio service and to our playlist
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
				// Stored by enum name under REPEAT_MODE in the same preferences file as the
				// playlist mode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Show the toast, if given a specific change message
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {

			// A single toast is reused, so quick toggles replace its text instead of queueing new
			// toasts.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * Connection handed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlaylistServiceConnection93678(this);

	private Radio93678$AudioServiceReceiver audioServiceReceiver;
	private Radio93678$SetRingtoneReceiver ringtoneReceiver;
	private Radio93678$PlaylistManagerReceiver playlistReceiver;

	private CacheSyncTask18 expandTask;

	/**
	 * Builds the share text for an item. A title "Song" with artist "A" and year "1999" but no
	 * album gives "Song (A, 1999)", followed by the URL when the location is shown. Without a
	 * title the URL is used alone. The result is inserted into the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Create a "now playing" string with the track's details in parentheses
		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				nowPlaying = title;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying +=  " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}

				if (item.isLocationShown()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUrl();
				}
			} else {
				String file = item.getUrl();
				if (file != null && file.length() > 0) {
					nowPlaying = item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection210(this);

	private boolean isTelephonyAvailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing telephony manager counts as available; only PHONE_TYPE_NONE means no phone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Started when playback pauses and stopped by the other state broadcasts.
	 */
	RepeatingTask timeUpdater =
			new RepeatingTask(new BlinkRunnable23(this));

	/**
	 * Posted on the time view one second after updatePlaybackUi sees the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdater24(this);

	private void startSetRingtone(int filterIndex, int ringtoneType) {
		// The ringtone set action only makes sense when SD-card is available.
		String state = Environment.getExternalStorageState();
		// Checks in order that external storage is mounted, that there is a playlist, that the
		// index is valid and that the item is not a live stream. Without telephony a ringtone is
		// refused, but notification and alarm sounds are still sent to the service.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(filterIndex) ? playlist.getItem(filterIndex) : null);
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable()) {
						// We can't set the user's ringtone on devices without phones, but it may
						// still be useful to set a notification sound or alarm sound.
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName =  getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName =  getString(R.string.ringtone);
			break;

		default:
			// Callers pass only the three RingtoneManager types, so any other value throws here.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * -1 until onCreate asks ActionBarHelper for the theme.
	 */
	int themeId = -1;

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			// Removes the spinner and clears the pending flag, so onCreateOptionsMenu will not
			// show it again.
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	private void showRefreshProgress() {
		// With the menu item present the spinner shows now. Otherwise progressActive remembers it
		// for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	private Intent buildShareIntent() {
		String nowPlayingOrListening = "";

		// Uses the service's text when it has a track and the text is neither empty nor the
		// no-track string, and appends the URL when the location is shown. Without a current
		// track, the playlist's current item is used instead.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingOrListening = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLocationShown()) {
				if (nowPlayingOrListening.length() > 0) {
					nowPlayingOrListening += " ";
				}
				nowPlayingOrListening += item.getUrl();
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				AudioItem item = playlist.getCurrentItem();
				nowPlayingOrListening = buildNowPlayingText(item);
			}
		}

		// Falls back to the listening_to text with the action bar title.
		if (nowPlayingOrListening.length() == 0) {
			nowPlayingOrListening = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		// Fill in the intent we'll use for sharing.
		Intent shareIntent;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingOrListening);
		return shareIntent;
	}

	private void savePlayerState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// Saves the first visible row and its top offset; row 12 scrolled 30 px up is stored as 12
		// and -30 for setSelectionFromTop.
		int top = (v == null) ? 0 : v.getTop();

		// Persist the position at which the list has been scrolled to
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// The playback state is saved by enum name together with the current index.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final void updatePlaybackUi() {
		// Only a service playing this playlist updates the controls.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 means none is known, so the time shows 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only while playing this playlist, and play is shown in every other case;
		// exactly one of the two is visible.
		final boolean thisPlaylistIsActive = (playing && isPlayingThisPlaylist());
		if (playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(thisPlaylistIsActive ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(thisPlaylistIsActive ? View.VISIBLE : View.GONE);
		}
	}

	void setTimeText(String text) {
		// The time view is looked up on first use and kept after that.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the saved state still holds the
		// latest title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
}
