/*
 * Runs the radio screen: a list of tracks or stations built from resource arrays, a control bar
 * with play, pause, stop, previous and next, and action bar and context menus for sharing,
 * caching, ringtones and track info. Playback goes through a bound AudioService, commanded by
 * starting it with action intents. The service reports back through broadcasts that
 * Radio93733$AudioServiceReceiver turns into calls on this class. When the track list can be
 * expanded, Radio93733_PlaylistManager loads, expands and saves the playlist in the background and
 * Radio93733$PlaylistManagerReceiver installs the result here. onStart binds the service and
 * registers the receivers and onStop undoes both, so broadcast-driven updates arrive only while
 * the activity is started.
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

/**
 * Implements View.OnClickListener so the play, pause, stop, previous, next, shuffle and repeat
 * controls all route to onClick.
 */
public class Radio93733 extends SherlockListActivity implements View.OnClickListener {

	private static boolean firstRun = true;

	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu shows the spinner then, and the flag survives recreation through the
	 * saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Track info dialog state, kept in fields and in the saved-instance bundle so a recreated
	 * activity can show the same text and scroll position again.
	 */
	boolean showingTrackInfo;
	private CacheSyncTask9 trackInfoTask;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	Cancelable trackInfoLoader;
	int trackInfoScrollY;
	/**
	 * True only for a fresh start; updateListView may then start the first track once and clears
	 * it.
	 */
	boolean initialLoad;

	/**
	 * Whether the track arrays call for expansion through the playlist manager; it decides how
	 * onCreate builds the list, whether onStop saves it and what onRestart checks.
	 */
	private boolean playlistExpandable;

	/**
	 * Shared with the receivers, which replace it when the playlist manager finishes.
	 */
	Playlist playlist;
	/**
	 * Gates for the context menu entries; with these defaults only sharing is offered.
	 */
	private boolean alarmAllowed = false;
	private boolean notificationAllowed = false;
	private boolean ringtoneAllowed = false;
	private boolean shareAllowed = true;

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.
	 */
	int actionBarTheme = -1;

	private ImageView albumArtView;


	private TextView trackTitleView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Looked up lazily by resetProgress and set to null in onStop, so every user checks for null.
	 */
	SeekBar seekBar;

	TextView currentTimeView;

	/**
	 * Last title shown, kept so it can be restored after recreation and compared with the no-track
	 * string.
	 */
	String statusText;

	/**
	 * Every use is guarded by a null check or by isServicePlayingPlaylist, which contains one;
	 * onDestroy sets it to null.
	 */
	AudioService audioService;

	/**
	 * Whether the refresh action stays in the menu; set from playlistExpandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Null until the menu is built, or when refresh is removed; showRefreshProgress then falls
	 * back to startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;

	private static ThemeHelper gridHelper = new ThemeHelper();

	private Parcelable listState;

	private ImageButton stopButton;

	private boolean retainingConfig;
	private View trackInfoView;
	/**
	 * Added to every list position to get a playlist index; its default is 0, so row 3 maps to
	 * track 3.
	 */
	private int listOffset;
	/**
	 * One toast is reused, so repeated mode toggles replace its text instead of stacking new
	 * toasts.
	 */
	private Toast statusToast = null;
	CacheStore playlistLoader;

	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * serviceBinding blocks a second bindService while one is pending; onStop clears both flags
	 * when it unbinds.
	 */
	boolean serviceBound;
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	boolean blinkVisible = false;



	/**
	 * Posts the track info follow-ups from onPrepareDialog.
	 */
	private final Handler uiHandler = new Handler();
	private Radio93733$AudioServiceReceiver audioServiceReceiver;
	private Radio93733$SetRingtoneReceiver setRingtoneReceiver;
	private Radio93733$PlaylistManagerReceiver playlistManagerReceiver;
	private boolean showShareAction = false;

	private int displayRotation = -1;
	AudioCacheService audioCacheService;

	private ServiceConnection audioServiceConnection = new Radio93733AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio93733CacheServiceConnection(this);

	/**
	 * Polling task that drives the blinking time display; started while paused and stopped by
	 * stopBlinking.
	 */
	RepeatingTask progressPoller = new RepeatingTask(new Radio93733BlinkRunnable(this));

	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new Radio93733ProgressUpdater(this);

	/**
	 * Builds the action bar menu from two resources and drops share and refresh when they are not
	 * wanted; showShareAction starts false, so the share item is removed unless the flag is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater actionMenuInflater = getSupportMenuInflater();
		actionMenuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				if (provider != null) {
					// Set the share history file
					provider.setShareHistoryFileName("share_history.xml");
					// Set sharable intent.
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		actionMenuInflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is kept only while refresh is shown; a spinner requested before the menu
		// existed is shown now through startProgressWhenReady.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				this.showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * The shuffle items change the mode but leave handled false, so they also fall through to
	 * ActionBarHelper and the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
	    switch (item.getItemId()) {

			case R.id.stop:
				handled = true;
                if (audioService != null) {
                    // Commands go to the service as start intents carrying the service's own
                    // action string, not as method calls.
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
				break;

			case R.id.refresh:
				// The list scroll position is saved first so that updateListView can return to it
				// when the expanded list arrives.
				savePlaybackPosition();
				handled = true;
				expandPlaylist();
				break;

			case R.id.share:
	            Intent shareIntent = createShareIntent();
	            startActivity(shareIntent);
	            handled = true;
				break;

			case R.id.shuffle_mode_on:
		    	setPlaylistMode(PlaylistMode.SHUFFLE, null);
		    	break;

			case R.id.shuffle_mode_off:
		    	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		    	break;

			// Repeat items count as handled only when a playlist exists.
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
				if (playlist != null) {
					AudioService currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

	    }

	    // Short-circuit order: an item already handled skips both fallbacks.
	    if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
	    	handled = true;
		}

	    return handled;
	}

	/**
	 * Dispatches on the group id of a context menu item, while the item id holds the list position
	 * that becomes the playlist index. Groups 1 to 4 and 6 are the ones onCreateContextMenu adds;
	 * the others act on caching and on the service's current track.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = false;
		int menuItemIndex = item.getItemId();
	    // An item id of -1 carries no position, so such items go straight to the superclass.
	    if (menuItemIndex != -1) {
	    	int menuItemId = item.getGroupId();
	    	// Example: with listOffset 0, a long press on the fifth row gives item id 4 and
	    	// trackIndex 4.
	    	int trackIndex = listOffset + menuItemIndex;
	    	switch (menuItemId) {
	    	case 1:
	    		// Each sound kind is checked against its permission flag again, repeating the
	    		// check made when the menu was built.
	    		if (ringtoneAllowed) {
	    			setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
	    		}
				break;

	    	case 2:
	    		if (notificationAllowed) {
	    			setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
	    		}
				break;

	    	case 3:
	    		if (alarmAllowed) {
	    			setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
	    		}
				break;

			case 4:
				if (shareAllowed) {
					// share
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// The row's title, album, artist and year become the shared text,
							// wrapped in the listening_to string.
							String listeningText = buildTrackLabel(audioItem);
							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
							}
				            // ACTION_SEND with plain text lets the user pick any app that accepts
				            // shared text.
				            shareIntent = new Intent(Intent.ACTION_SEND);
				            shareIntent.setType("text/plain");
				            // Add data to the intent, the receiving app will decide
				            // what to do with it.
				            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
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

	    	case 6:

				if (playlist != null) {
					AudioItem playlistEntry = playlist.getItem(trackIndex);
					if (playlistEntry != null) {
						playlistEntry.getTrackType().isLiveStream();

						// The item is kept in a field because onPrepareDialog for progress dialog
						// 3 reads it to start the metadata task.
						trackInfoItem = playlistEntry;
					    showDialog(3);
					}
				}
				break;

	    	case 11:
				if (playlist != null) {
					AudioItem playlistEntry = playlist.getItem(trackIndex);
					// Only cacheable items that are not live streams can be downloaded; groups 11
					// and 12 differ only in the autoplay flag, which is true here.
					if (playlistEntry != null && playlistEntry.isCacheable() && !playlistEntry.getTrackType().isLiveStream()) {
						// With the cache service bound the download starts directly; otherwise a
						// DOWNLOAD intent starts the service with the same uri and autoplay flag.
						if (audioCacheService != null) {
							audioCacheService.startDownload(playlistEntry.getUrl(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", playlistEntry.getUrl());
							cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
	    		break;

	    	case 12:
				if (playlist != null) {
					AudioItem playlistEntry = playlist.getItem(trackIndex);
					if (playlistEntry != null && playlistEntry.isCacheable() && !playlistEntry.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// Same as group 11 but without autoplay.
							audioCacheService.startDownload(playlistEntry.getUrl(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", playlistEntry.getUrl());
							cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
	    		break;

	    	case 13:
				if (playlist != null) {
					// Cancelling needs the bound cache service; without it nothing happens.
					if (audioCacheService != null) {
						// sync
						AudioItem playlistEntry = playlist.getItem(trackIndex);
						if (playlistEntry != null) {
							audioCacheService.cancelDownload(playlistEntry.getUrl());
						}
					}
				}
	    		break;

	    	case 14:
				// play now
				playTrack(trackIndex);
			    break;

	    	case 15:
	    		playTrack(trackIndex);
	    		break;

	    	// Pause applies only when the service holds this playlist and the chosen row is its
	    	// current track; auto resume is turned off before the pause action is sent.
	    	case 16:
				if (audioService != null) {
					if (playlist != null && playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(trackIndex)) {
							// the selected index is in the current playlist
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
		    	break;

	    	// Same checks as pause, but the stop action is sent.
	    	case 17:
				if (audioService != null) {
					if (playlist != null && playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(trackIndex)) {
							// the selected index is in the current playlist
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
		    	break;

	    	// Resets a track's stored position to 0. For the service's current track the service
	    	// also rewinds; for any other track only the cache store entry keyed by getItemKey is
	    	// cleared, which needs the cache service.
	    	case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean itemChanged = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							// the selected index is in the current playlist
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getItemKey(trackIndex), 0);
							}
							itemChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(trackIndex), 0);
							itemChanged = true;
						}

						// The rows are redrawn so they show the reset position.
						if (itemChanged) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
				}
		    	break;

			// Deletes the cached copy, either directly through the bound cache service or with a
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem playlistEntry = playlist.getItem(trackIndex);
					if (playlistEntry != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(playlistEntry.getUrl());
						} else {
							Intent cleanupIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cleanupIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", playlistEntry.getUrl());
							startService(cleanupIntent);
						}
					}
				}
			    break;

			default:
				// Unknown groups return the superclass result at once and skip the handled flag
				// below.
				return super.onContextItemSelected(item);
	    	}

	    	handled = true;
	    }

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the long-press menu for one row: the group id encodes the action, and every item id
	 * carries the list position back to onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		// Rows outside the playlist get no items and no header.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem playlistEntry = playlist.getItem(trackIndex);
			if (playlistEntry != null) {
				menu.setHeaderTitle(playlistEntry.getTitle());

				// set the track info menu item
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone; notification and alarm sounds do not.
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

	/**
	 * Inflates the screen, wires the controls and the action bar, restores the saved state and
	 * then gets a playlist in one of three ways: by asking the manager to load it, by building it
	 * directly from the resource arrays, or by waiting for a manager that is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		View overlayView;

		// The control bar is inflated into a stub; when inflation yields nothing, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 (View.NO_ID) keeps the id from the layout, so the findViewById
			// calls for the controls below still match.
			stub.setInflatedId(-1);
			overlayView = stub.inflate();
			if (overlayView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) overlayView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A bad colour string throws IllegalArgumentException; the title then
						// keeps its layout colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore the error
					}
				}
			}

		}

		// Buttons are looked up only if not yet set, and each one found routes its clicks to
		// onClick.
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

		// actionBarTheme is resolved only once per instance.
		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}

	    ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					gridHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		ListView listView = getListView();
		// Registering the list lets long presses open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// The track info state is restored before the playlist logic below, which uses it to
		// choose the maximum age of the saved playlist.
		boolean restoringTrackInfo;
		// Check whether we're recreating a previously destroyed instance
	    if (savedInstanceState != null) {
	        // Restore the track info dialog state
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	// Either a pending track info request or an open dialog counts as restoring.
	    	restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;

	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);


	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null) {
		        // set the status text to the last value
	    		setTrackTitle(statusText);
	    	}

	    	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    } else {
	    	restoringTrackInfo = false;
	    }

	    // initialLoad lets updateListView start the first track only on a fresh launch, never
	    // after recreation.
	    initialLoad = (savedInstanceState == null);


	    // the PlaylistManager could be loading or saving the playlist here
		if (!Radio93733_PlaylistManager.isLoadingOrExpanding(this)) {

			// Only when the manager is idle does this instance decide how to build the playlist
			// itself.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93733_track_types, R.array.Radio93733_track_files);
	        if (playlistExpandable) {
				// load the playlist file, expand it with the media
				// files, and save it again
	   			needRefreshAction = true;

	   			// The maximum age passed is either 0 or 86,400,000 ms (24 * 60 * 60 * 1000, one
	   			// day); the receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
	   			if (showingTrackInfo || restoringTrackInfo) {
					// don't expire the playlist here
					loadPlaylist(0);
				} else {
					// don't refresh more than once a day
					loadPlaylist(24 * 60 * 60 * 1000);
				}
			} else {
				// A list that is not expandable is built synchronously from the four resource
				// arrays and shown at once, without the manager.
				playlist = new PlaylistExpander(this).setName("Radio93733/radio_playlist_462095_378700_93733").setTracks(this, R.array.Radio93733_track_files, R.array.Radio93733_track_titles, R.array.Radio93733_track_descriptions, R.array.Radio93733_track_types)
						 .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
	        // While the manager is busy, the flags come from the bundle after recreation and are
	        // recomputed only on a fresh start; the receiver installs the playlist later.
	        if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93733_track_types, R.array.Radio93733_track_files);
	   			needRefreshAction = playlistExpandable;
	        }
			// if the PlaylistManager is still expanding, show the refresh progress here
			if (Radio93733_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
	        }
		}

		// The hardware volume keys then adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.initialize(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
	        // displayRotation stays -1 when no display is returned.
	        displayRotation = display.getRotation();
		}

	}

	/**
	 * Shows the current playlist, creating the adapter once and afterwards only swapping its
	 * playlist, then scrolls to the position that savePlaybackPosition stored. On the first load
	 * with a bound service it also starts track 0 when the service is idle, or active on another
	 * playlist.
	 */
	void updateListView(ListView listView) {

		if (listView != null) {
			// PlaylistAdapter is the only adapter this class sets, so the cast below holds.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93733));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restore previous position
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				// The defaults of 0 put a list with no saved position at its top.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (initialLoad && playlist != null && audioService != null) {
				// on first load, if the service is idle or busy with another playlist
	        	// then play the first item from the playlist
				boolean usingCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !usingCurrentPlaylist)) {
		        	playTrack(0);
				}
	        	// initialLoad is cleared only when the auto-play check actually ran, so a later
	        	// call made once the service is bound can still run it.
	        	initialLoad = false;
	        }
		}
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}


	/**
	 * Cancels any track info loader and drops the references to the service and to the album art
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();


		AudioService audioServiceLocal = audioService;

		
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}


	/**
	 * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
	 * manager counts as a phone.
	 */
	private boolean hasTelephony() {

		boolean hasTelephony = false;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			hasTelephony = true;
		} else if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			} else {
				hasTelephony = true;
			}
		}
		return hasTelephony;
	}

	/**
	 * Checks storage, playlist, index and track type, then hands the item, the playlist folder and
	 * the sound type to SetRingtoneService; each failed check shows its own toast.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {

		// External storage must be mounted before anything else is checked.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {

					if (audioItem.getTrackType().isLiveStream()) {
						// live streams can't be set as ringtones
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// A device without a phone may still set notification and alarm sounds;
						// only TYPE_RINGTONE needs telephony.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					} else {
						// non-phone device can't use a ringtone
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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

	/**
	 * Maps the three RingtoneManager types to their display strings; any other value throws
	 * IllegalArgumentException, so callers pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {

		String result = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = this.getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			result = this.getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			result = this.getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return result;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// based on position, get the playlist item
		int trackIndex = listOffset + position;
		// Negative indexes are skipped; with listOffset 0 every position is at least 0.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Marks the track as current, gives the playlist to the service and sends a play intent with
	 * TRACK_INDEX. If the service is not connected yet, the same intent is used to bind; otherwise
	 * the now-playing views refresh at once. Nothing is sent while audioService is null.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// The item is read through the list adapter, so trackIndex must also be a position the
		// adapter accepts.
		AudioItem playlistItem = (AudioItem)getListAdapter().getItem(trackIndex);

		if (playlistItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				// Auto resume is turned off before every explicit play.
				audioService.setAutoResume(false);

				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
				startService(serviceIntent);

				// Clearing the cached title view lets updateNowPlaying rewrite the title, since it
				// sets the title only while trackTitleView is null.
				trackTitleView = null;

				// bind to the service if it isn't connected yet
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}

			}
		}
	}

	/**
	 * Stores the first visible row and its pixel offset, plus the playlist's playback state and
	 * current index, in the activity's own preferences; updateListView reads listIndex and listTop
	 * back.
	 */
	private void savePlaybackPosition() {

		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// Example: if row 12 is the first visible row and is scrolled 30 px up, listIndex 12 and
		// listTop -30 are stored, and setSelectionFromTop(12, -30) restores that view.
		int top = (v == null) ? 0 : v.getTop();

		// Save the position so that it can be restored.
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// commit writes synchronously, so the values are stored before this method
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Builds the listening_to text for a track: the title, followed by album, artist and year in
	 * parentheses, or the url when there is no title. Example: title A, no album, artist B, year C
	 * gives A (B, C); when the location is shown, the url follows after a space.
	 */
	private String buildTrackLabel(AudioItem audioItem) {

		String trackDescription = "";
		if (audioItem == null) {
		} else {
			trackDescription = audioItem.getTitle();
			// An item with neither title nor url yields an empty description inside listening_to.
			if (trackDescription == null || trackDescription.length() <= 0) {
				trackDescription = audioItem.getUrl();
				if (trackDescription == null || trackDescription.length() <= 0) {
					trackDescription = "";
				} else {
					trackDescription = audioItem.getUrl();
				}
			} else {
				// check for album / artist / year
				String albumDescription = audioItem.getAlbum();
				String artistDescription = audioItem.getArtist();
				String year = audioItem.getYear();

				boolean hasAlbum = (albumDescription != null && albumDescription.length() > 0);
				boolean hasArtist = (artistDescription != null && artistDescription.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Commas are placed only between parts that are present, so the parentheses never
				// start with a comma.
				if (hasAlbum || hasArtist || hasYear) {
					String fullTitle;
					fullTitle = trackDescription + " (";
					// build the extra info
					if (hasAlbum) {
						fullTitle += albumDescription;
						if (hasArtist) {
							fullTitle += ", " + artistDescription;
						}
						if (hasYear) {
							fullTitle += ", " + year;
						}
					} else if (hasArtist) {
						fullTitle += artistDescription;
						if (hasYear) {
							fullTitle += ", " + year;
						}
					} else if (hasYear) {
						fullTitle += year;
					}
					fullTitle += ")";

					trackDescription = fullTitle;
				}

				if (audioItem.isLocationShown()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += audioItem.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Records the text in statusText even when no title view exists, so it can be saved and
	 * compared later; the view is looked up lazily and reused.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The time label is looked up once and reused; without it the text is dropped.
	 */
	void setCurrentTime(String currentTime) {
		
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only when the caller reports playing and the
	 * service holds this playlist. Example: playing true on another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean audioServicePlaying) {

		boolean showPause = false;
		if (audioServicePlaying) {
			if (isServicePlayingPlaylist()) {
				showPause = true;
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A uri counts as cached when the cache service maps it to the path of an existing file; a
	 * null or empty uri, or no cache service, gives false.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getStringValue(uri)).exists();
	}

	// makes sure the current time stays visible once polling stops
	void stopBlinking() {
		// Nothing happens while currentTimeView is null, so the poller keeps running until that
		// view has been looked up.
		if (progressPoller != null && currentTimeView != null) {
			progressPoller.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (progressPoller != null) {
			progressPoller.start();
		}
	}

	/**
	 * Same reset as the Preparing broadcast, but it also looks up the seek bar when onStop has
	 * cleared it.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// hands the new playlist to the service, keeping the service's current track selected
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				// The service's list is compared with the activity's playlist field, which the
				// receivers set to the new list before calling; when it is a different object, it
				// must match the new list or nothing is handed over.
				if (!currentPlaylist.isSameInstance(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int currentItemIndex = currentPlaylist.getCurrentIndex();
					// The service list's own index is trusted only when its item is the service's
					// current item; otherwise that current item is searched for in the new list,
					// first as an item and then by its url.
					if (currentItemIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(currentItemIndex), audioService.getCurrentItem())) {
						AudioItem playlistItem = audioService.getCurrentItem();
						if (playlistItem != null) {
							currentItemIndex = newPlaylist.indexOf(playlistItem);
							if (currentItemIndex == -1) {
								// try to find it using the uri
								currentItemIndex = newPlaylist.indexOfUri(playlistItem.getUrl());
							}
						} else {
							currentItemIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new list's own current index.
					if (newPlaylist.isValidIndex(currentItemIndex)) {
						newPlaylist.setCurrentIndex(currentItemIndex);
					}
				}
				// The new list takes over the service's playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Handles the control bar and the shuffle and repeat indicators. Previous and next go to the
	 * service when it is playing this playlist; otherwise they only move the list's current index
	 * and redraw the rows.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			        // Play resumes at the playlist's current index, or 0 without a playlist;
			        // PLAYER_TYPE 3 is the same value onStart binds with.
			        serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
			        serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}

				break;

			case R.id.stop:
				if (audioService != null) {
                    Intent cmdIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(cmdIntent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
                    Intent cmdIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(cmdIntent);
				}
				break;

			case R.id.prev:
				if (isServicePlayingPlaylist()) {

					Intent cmdIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(cmdIntent);

				} else {
					// Without the service on this playlist no command is sent; only the local
					// index moves.
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.next:
				if (isServicePlayingPlaylist()) {

					Intent cmdIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(cmdIntent);

				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.indicator_shuffle_box:
				// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the mode getPlaylistMode
				// reports.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
			    	setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
			    	setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				
				// The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing
				// a toast for each new mode; without a playlist it starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}

	
	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * different objects, then stores its name under PLAYLIST_MODE and shows the optional message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String optionString) {

		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}

		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}


		// The playlist mode and the repeat mode share one preferences file private to the app.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (optionString != null && optionString.length() > 0) {
			showStatusToast(optionString);
		}
	}

	/**
	 * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Mirrors setPlaylistMode: the service first, then the local playlist, then the REPEAT_MODE
	 * preference.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String optionString) {

		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (optionString != null && optionString.length() > 0) {
			showStatusToast(optionString);
		}
	}

	/**
	 * Empty messages are ignored; the single toast is created on first use.
	 */
	private void showStatusToast(String message) {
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
	 * True when the service is bound and its playlist matches this one by Playlist.matches; the
	 * receiver, the buttons and the now-playing views all depend on it.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Asks the playlist manager to expand the playlist. A base playlist built without the track
	 * arrays is placed in the manager's static slot, and the intent carries the resource ids of
	 * the four arrays, the file name and SAVE_AFTER_EXPANDING. The refresh spinner stays until the
	 * receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {

		Intent managerIntent = new Intent("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93733_PlaylistManager.class);

		Playlist baseFilePlaylist = new PlaylistExpander(this).setName("Radio93733/radio_playlist_462095_378700_93733")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		boolean success = false;
		if (baseFilePlaylist != null) {
			Radio93733_PlaylistManager.setCurrentPlaylist(baseFilePlaylist);
			managerIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93733_track_files);
			managerIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93733_track_titles);
			managerIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93733_track_descriptions);
			managerIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93733_track_types);
			managerIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93733_playlist.json");
			managerIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(managerIntent);

    		showRefreshProgress();
			success = true;
		}

		// If the builder returned null, a toast reports it and the existing list is shown again.
		if (!success) {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

    /**
     * Saves the list scroll state, the track info fields and the refresh flags under the keys that
     * onCreate reads back.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// TrackInfoScrollY is written only while the dialog shows; otherwise onCreate
					// falls back to 0.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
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
    
	/**
	 * The list state is held until onResume applies it and clears it, so it is applied only once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list position and playback state are saved each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

	    if (listState != null) {
			// restore listview position
		    getListView().onRestoreInstanceState(listState);
		    listState = null;
	    }

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	/**
	 * After a return from the background, an expandable list checks the manager's stored status:
	 * EXPANDED triggers a new expansion, and SAVED a load with the one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

        // see if the playlist manager wants us to do something
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio93733_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
            	loadPlaylist(24 * 60 * 60 * 1000L);
            }
		}
	}

	/**
	 * Starts the manager with the LOAD action, the playlist file name and the maximum age in
	 * milliseconds.
	 */
	private void loadPlaylist(long maxAgeMillis) {

		Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.action.LOAD", null, this, Radio93733_PlaylistManager.class);

		serviceIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93733_playlist.json");
   		serviceIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(serviceIntent);
	}


	/**
	 * Binds the audio service unless it is bound or a bind is pending, registers each of the three
	 * receivers once, and refreshes the now-playing views. The binding intent carries the START
	 * action and PLAYER_TYPE 3.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

		playerType = PodcastPreferences.getPlayMode(this);

		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
	        serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
	        bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}


		// Each receiver is created only when null, and onStop unregisters it and sets it back to
		// null, so registrations stay paired across start and stop.
		if (audioServiceReceiver == null) {
			IntentFilter notificationFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			notificationFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			notificationFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			notificationFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			notificationFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			notificationFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93733$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, notificationFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio93733$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93733$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Undoes onStart: saves an expandable playlist, cancels the track info task, unbinds the
	 * service, unregisters all three receivers and drops the view references.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saving is skipped while the manager is saving or expanding the playlist.
		if (playlistExpandable && !Radio93733_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Unbinds only when connected; a bind that is still pending keeps serviceBinding set.
		if (serviceConnected) {			
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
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

		// The views are cleared so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * Refreshes the title, time and buttons from the service, but only when it is playing this
	 * playlist. While playing, it posts progressUpdater one second later; a position of -1 shows
	 * 0:00.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isServicePlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is written only when no title view is cached, which playTrack and
					// onStop arrange by clearing it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						// run the progress updater after a second
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000L);
						}
					}
				} else {
					// not playing, stopped
					setCurrentTime("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Places the current playlist in the manager's static slot and starts a SAVE to the playlist
	 * file; the slot is set before the service starts.
	 */
	final void savePlaylist() {

		Intent managerIntent = new Intent("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.action.SAVE", null, this, Radio93733_PlaylistManager.class);

		managerIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93733_playlist.json");
		Radio93733_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * Creates dialogs by id: 0 is the about dialog, 2 the track info dialog built around
	 * trackInfoView, and 3 an indeterminate progress dialog while track info loads;
	 * onPrepareDialog fills 2 and starts the loader for 3.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
			// fields and its scroll view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			AlertDialog.Builder builder = dialogBuilder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio93733ClickListener(this));
			dialog = builder.setOnCancelListener(new Radio93733CancelListener(this)).create();
			break;

		case 3:
			ProgressDialog trackInfoProgressDialog = new ProgressDialog(this);
			dialog = trackInfoProgressDialog;
			trackInfoProgressDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoProgressDialog.setIndeterminate(true);
			trackInfoProgressDialog.setOnCancelListener(new Radio93733TaskCancelListener(this));

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == 2) {

			// Each metadata row (heading, line and text) is shown only when its field is non-empty
			// and is hidden as a group otherwise; only the title falls back to a placeholder.
			if (showingTrackInfo) {
				if (trackInfoView != null) {

					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
			    			textView.setText(getString(R.string.track_has_no_title));
						}
					}

					View labelView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					
					labelView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}


					labelView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					labelView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// restore the scroll position
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
						         // The scroll restore is posted, so it runs on a later pass of the
						         // message loop, after the text has been set.
						         scrollView.post(new Radio93733ScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}

			}
		} else if (id == 3) {
	    	AudioItem trackItem = trackInfoItem;
	    	// A present item picks its loader by type: live streams are queried remotely by url,
	    	// asset items are read through an asset file descriptor, and other items are loaded as
	    	// files.
	    	if (trackItem != null) {
	    		// start the task here
	    		if (trackItem.getTrackType().isLiveStream()) {
			    	trackInfoItem = trackItem;
	    			Radio93733MetadataCallback metadataCallback = new Radio93733MetadataCallback(this, trackItem);

					RemoteInfoTask metadataTask = new RemoteInfoTask(metadataCallback);
	   				trackInfoLoader = metadataTask;
	   	        	metadataTask.execute(trackItem.getUrl());
	    		} else {
	    			// local file
			    	trackInfoItem = trackItem;
					Radio93733ItemLoadCallback metadataCallback = new Radio93733ItemLoadCallback(this, trackItem);

	                if (trackItem.isAsset()) {
	                	MediaMetadataTask metadataTask = new MediaMetadataTask(metadataCallback);
                		trackInfoLoader = metadataTask;
                		try {
				    		String fileToRead = trackItem.getUrl();
				    		String audioFolder = playlist != null ? playlist.getFolder() : null;
				    		// An asset path gets the playlist folder as a prefix: folder music
				    		// with url a.mp3 opens music/a.mp3.
				    		if (audioFolder != null && !"".equals(audioFolder)) {
				    			fileToRead = audioFolder + "/" + fileToRead;
				    		}
                			AssetFileDescriptor afd = getAssets().openFd(fileToRead);

                        	metadataTask.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the loader and the item are cleared
							// and the info runnable is posted with the item alone.
							e.printStackTrace();

			    			// clear the item after
							trackInfoLoader = null;
			    	    	trackInfoItem = null;

			    	    	if (uiHandler != null) {
			    	    		final AudioItem finalItem = trackItem;
			    	    		uiHandler.post(new Radio93733ShowInfoRunnable(this, finalItem));
			    	    	}
						}
	                } else {
                		FileLoadTask fileLoadTask = new FileLoadTask(metadataCallback);
	   					trackInfoLoader = fileLoadTask;
	                    String[] params = {trackItem.getUrl()};
	                	fileLoadTask.execute(params);
	                }
	    		}
	    	} else if (uiHandler != null) {
	    		// Without an item, an error runnable is posted instead.
	    		uiHandler.post(new Radio93733InfoErrorRunnable(this));
	    	}
		}
	}

	/**
	 * Sets retainingConfig during a configuration change; onPause clears it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Builds the ACTION_SEND text: the service's now-playing text when it has a current track,
	 * otherwise the label of the playlist's current item, and, when both are empty, a listening_to
	 * line with the action bar title.
	 */
	private Intent createShareIntent() {
		String sharableText = "";
        if (audioService != null  && audioService.hasCurrentTrack()) {
    		String trackTitle = audioService.getNowPlayingText();
    		// The no-track placeholder is never shared as a title.
    		if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
    			sharableText = getString(R.string.listening_to, trackTitle);
    		}

    		AudioItem audioItem = audioService.getCurrentItem();
    		if (audioItem != null) {
    			if (audioItem.isLocationShown()) {
    				if (sharableText.length() > 0) {
    					sharableText += " ";
    				}
    				sharableText += audioItem.getUrl();
    			}
    		}

		} else if (playlist != null) {

    		int trackIndex = playlist.getCurrentIndex();
    		if (trackIndex != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				sharableText = buildTrackLabel(audioItem);
    		}
		}

		if (sharableText.length() == 0) {
			sharableText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
		}

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharableText);
        Intent result = shareIntent;

        return result;
	}

	/**
	 * Puts an indeterminate spinner into the refresh item, or remembers the request in
	 * startProgressWhenReady until onCreateOptionsMenu has the item.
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
	 * Clears both the spinner and any pending request, so a later menu build does not show it.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
