/*
 * List activity that shows a radio playlist, plays its tracks through a bound audio service, and
 * offers per-track context actions such as share, ringtone, download and track info. onCreate
 * either builds the playlist straight from resource arrays or asks the playlist manager service to
 * load or expand it; those replies arrive through the playlist manager receiver. onStart binds the
 * audio service and registers three receivers, and onStop unbinds, unregisters them and saves an
 * expandable playlist. The playlist field, the service reference and the cached views are shared
 * with those receivers, which call back into this class's package-private methods.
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
import android.content.res.AssetManager;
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

public class Radio93726 extends SherlockListActivity implements View.OnClickListener {
	private static boolean isActive = true;
	/**
	 * Static helper shared by all instances. It turns an image key into the resource id used for
	 * the action bar icon.
	 */
	private static ThemeHelper gridButtons = new ThemeHelper();
	
	/**
	 * The playlist shown in the list. It may be null until a static build or a manager reply
	 * supplies it, and the playlist manager receiver replaces it on each load or expansion.
	 */
	Playlist playlist;
	/**
	 * True when the resource arrays describe a playlist that the manager service must expand. It
	 * decides the load, reload and save paths in onCreate, onRestart and onStop, and it is saved
	 * across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * These flags gate context menu entries, both when the menu is built and again when an entry
	 * is chosen. A chosen entry is therefore ignored if its flag is false.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Set only on a fresh start, with no saved state. updateListAdapter uses it once to decide on
	 * auto-playing track 0 and then clears it.
	 */
	boolean needsSelectionRestore;
	private RadioRefreshTaskB loadTask;
	/**
	 * Set when a non-configuration instance is handed over during recreation, and cleared by the
	 * next onPause.
	 */
	private boolean retainedForConfigChange;
	/**
	 * Scroll state of the list. It is read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * refreshMenuItem exists only after the options menu is built and keeps the refresh item.
	 * refreshInProgress remembers a spinner request made before that, and needRefreshAction
	 * decides whether the refresh item stays in the menu at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	
	/**
	 * Null until the service connection supplies it, and null again after onDestroy. Almost every
	 * playback path checks it before use.
	 */
	AudioService audioService;
	private Radio93726$AudioServiceReceiver audioServiceReceiver;
	private Radio93726$SetRingtoneReceiver setRingtoneReceiver;
	private Radio93726$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Name of the shared preferences file where the shuffle and repeat mode names are written.
	 */
	private static final String sName = "com.mivorio.dev378700.app462095.AudioActivity";
	/**
	 * The value -1 means the theme has not been read yet. onCreate fills it once, and onStart
	 * passes it to the action bar.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast is reused, so repeated mode taps replace its text instead of queuing new
     * toasts.
     */
    private Toast statusToast = null;
    AudioCacheService audioCacheService;
    /**
     * onStart binds only when neither flag is set, and playTrack marks a bind in flight. onStop
     * clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Created with the activity, so posted runnables run on the main thread. It carries the
     * track-info reset and error runnables.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Added to list positions to get playlist indices. This class never assigns it, so positions
     * map directly to indices.
     */
    private int listOffset;
	boolean cacheBound;
	boolean showingTrackInfo;
	
    /**
     * These views are looked up lazily on first use. onStop drops trackTitleView and seekBar, and
     * they are found again on the next use.
     */
    private TextView trackTitleView;
    @SuppressWarnings("unused")
	private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Repeating task that is started on pause and stopped when playback is playing, stopped or
     * preparing. progressUpdater is posted one second ahead from updatePlaybackUi while audio
     * plays.
     */
    RepeatingTask seekUpdater;
    Runnable progressUpdater;
    /**
     * Last text passed to setTrackTitle. It is saved in the instance state and reapplied in
     * onCreate.
     */
    String statusText;
    
	{	// Initial values
		// Instance initializers run before onCreate, so the connections and runnables exist before
		// any bind, receiver or dialog uses them.
		audioConnection = new RadioPlayerConnectionA(this);
    	cacheConnection = new RadioCacheConnectionA(this);
    	seekUpdater = new RepeatingTask(new RadioBlinkRunnable3(this));
		progressUpdater = new RadioProgressRunnable(this);
	}
    
    /**
     * The item whose info the track-info dialogs are fetching. The context menu sets it, it
     * survives recreation, and its presence makes onCreate force an immediate playlist reload.
     */
    AudioItem trackInfoItem;
    Cancelable pendingTask;
    Cancelable trackInfoTask;
	private View trackInfoView;
	/**
	 * Fetched track details shown by dialog 2. They are saved and restored under matching keys,
	 * together with the dialog's scroll offset.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the view stub and button lookups that follow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Initialize the "Now Playing" view
        TextView tv;
        String imageKey;
        
		// The controls layout is inflated into a view stub. An inflated id of -1 keeps the
		// inflated root's own id. If inflation yields nothing, the stub is hidden.
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
        if (vs != null) {
        	vs.setLayoutResource(R.layout.radio_controls);
        	vs.setInflatedId(-1);
    		View inflatedView = vs.inflate();
    		if (inflatedView == null) {
    			vs.setVisibility(android.view.View.GONE);
    		} else {
    			tv = (TextView) inflatedView.findViewById(R.id.track_title);
    			if (tv != null) {
    				// If the colour cannot be parsed, the layout's text colour is kept.
    				try {
    					tv.setTextColor(ColorParser.parseColor("#bebebe"));
    				} catch (IllegalArgumentException iae) {
    					// Just use default color
    				}
    			}
    		}
    	}

        // Each button gets this activity as its click listener. A button missing from the layout
        // is skipped without error.
        if (playButton == null) {
        	playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
        	stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this); // Remember this so we can update in onStart()
        }
        // Set the action-bar icon and text colors
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
			imageKey = "button_grid";
			ActionBarHelper.setupActionBar(actionBar, false, gridButtons.getResourceId(this, imageKey));
            int window_bg_index = themeId;
            ActionBarHelper.applyTheme(this, actionBar, window_bg_index);
        }
       
        // Register the list for the context menu
        ListView lv = this.getListView();
        this.registerForContextMenu(lv);

        // Reads back what onSaveInstanceState wrote under the same keys. A saved status text is
        // shown again at once through setTrackTitle.
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); 
        	statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	this.setTrackTitle(statusText);
            }
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Only a first launch asks updateListAdapter to restore the selection, which may auto-play
        // track 0.
        needsSelectionRestore = savedInstanceState == null;
       
        // If the manager is already loading or expanding, no new request is sent, because its
        // pending reply will deliver the playlist.
        if (!Radio93726_PlaylistManager.isLoadingOrExpanding(this)) {
			// Try to load a static playlist
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio93726_track_types,
					R.array.Radio93726_track_files);
			if (playlistExpandable) {
				// Try to load a pre-expanded playlist
				Intent playlistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.LOAD",
						null, this, Radio93726_PlaylistManager.class);
				String filename = "Radio93726_playlist.json";
				playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				needRefreshAction = true;	// Show action if loading
				long maxAgeMillis = 0;	// Always refresh immediately
				// The age is 0 while a track-info dialog is being restored, which forces a reload.
				// Otherwise it is 1000*60*60*24 = 86,400,000 ms. That product fits in int before
				// it widens to the long extra.
				if (!showingTrackInfo && trackInfoItem == null) {
					maxAgeMillis = 1000 * 60 * 60 * 24; // Only reload if older than 24 hours
				}
				playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(playlistIntent);
			} else {
				// Try to load a static list of URLs
				playlist = new PlaylistExpander(this).setName("Radio93726/radio_playlist_462095_378700_93726")
					.setTracks(this,
							R.array.Radio93726_track_files,
							R.array.Radio93726_track_titles,
							R.array.Radio93726_track_descriptions,
							R.array.Radio93726_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				// The static list is complete at once, so the adapter is bound here rather than in
				// a broadcast handler.
				updateListAdapter(lv);
			}
		} else { // We're set up to load a pre-expanded playlist
			// After recreation, these flags come from the bundle. On a fresh start during a
			// running load, the chained assignment recomputes both flags from the resource arrays.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio93726_track_types,
						R.array.Radio93726_track_files);
			}
			// The menu may not exist yet. In that case showRefreshProgress only records the
			// request for onCreateOptionsMenu.
			if (Radio93726_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
        
        // Makes the volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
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
		if (v == null) return;
		int id = v.getId();
		// Play hands the current playlist to the service and asks it to start at the playlist's
		// current index, or at 0 without a playlist. All three transport buttons do nothing while
		// the service is unbound.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
						playlist != null
								? playlist.getCurrentIndex()
								: 0);
				serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
				startService(serviceIntent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (id == R.id.prev) {
			// Previous and next go through the service only when it holds this playlist. Otherwise
			// only the local current index moves and the rows are redrawn, or a toast reports that
			// there is no playlist.
			if (isPlayingThisPlaylist()) {
				Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			String message;
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				message = getString(R.string.audio_shuffle_is_on);
				setPlaylistMode(PlaylistMode.SHUFFLE, message);
			} else {
				message = getString(R.string.audio_shuffle_is_off);
				setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Each tap moves the repeat mode from OFF to ONE_TRACK, then to ALL_TRACKS, and back
			// to OFF.
			RepeatMode mode = getRepeatMode();
            switch (mode) {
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
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		// Menu entries carry the list position as their item id. Adding listOffset turns it into a
		// playlist index, and the group id picks the action. An id of -1 goes straight to the
		// superclass.
		if (itemId != -1) {
			itemId += listOffset;
			switch (item.getGroupId()) {
				case 1: // Ringtone
					if (ringtoneAllowed) {
						setItemAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification sound
					if (notificationSoundAllowed) {
						setItemAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm sound
					if (alarmSoundAllowed) {
						setItemAsSound(itemId, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null) {
								String text = getNowPlayingText(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
					break;
				case 6: // Track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							// Track info first shows progress dialog 3. onPrepareDialog then
							// starts the fetch for trackInfoItem.
							this.showDialog(3);
						}
					}
					break;
				case 11: // Download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						// Only cacheable, non-live items are downloaded. With the cache service
						// bound the call is direct; otherwise an intent starts the cache service
						// with the URL and an autoplay flag of true.
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								String urlString = audioItem.getUrl();
								if (audioCacheService != null) {
									audioCacheService.startDownload(urlString, false, true);
								} else {
									Context appContext = getApplicationContext();
									Intent aptent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
											null, appContext, AudioCacheService.class);
									aptent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", urlString);
									aptent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
									startService(aptent);
								}
							}
						}
					}
					break;
				// Same as the previous case, with autoplay set to false both in the direct call
				// and in the intent.
				case 12: // Download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								String urlString = audioItem.getUrl();
								if (audioCacheService != null) {
									audioCacheService.startDownload(urlString, false, false);
								} else {
									Context appContext = getApplicationContext();
									Intent aptent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
											null, appContext, AudioCacheService.class);
									aptent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", urlString);
									aptent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
									startService(aptent);
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service. Unlike download and delete, it has no
				// intent fallback.
				case 13: // Cancel download
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.getUrl());
							}
						}
					}
					break;
				// Both group ids play the chosen index through playTrack.
				case 14:
					playTrack(itemId);
					break;
				case 15:
					playTrack(itemId);
					break;
				case 16: // Pause
					// Pause and stop act only when the service holds this playlist and the chosen
					// index is its current track. Auto-resume is switched off before the request
					// is sent.
					if (audioService != null && playlist != null) {
						boolean sameList = playlist.matches(audioService.getPlaylist());
						boolean isCurrent = false;
						if (sameList && playlist.isCurrentIndex(itemId)) {
							isCurrent = true;
						}
						if (isCurrent) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null) {
						boolean sameList = playlist.matches(audioService.getPlaylist());
						boolean isCurrent = false;
						if (sameList && playlist.isCurrentIndex(itemId)) {
							isCurrent = true;
						}
						if (isCurrent) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				// For the current track, the service position is reset as well. The cache value
				// under the item key is set to 0 whenever the cache service is bound, and the rows
				// are redrawn only when something was cleared.
				case 18: // Stop and update the cache entry
					if (audioService != null && playlist != null) {
						boolean sameList = playlist.matches(audioService.getPlaylist());
						boolean isCurrent = false;
						if (sameList && playlist.isCurrentIndex(itemId)) {
							isCurrent = true;
						}
						boolean cleared;
						if (isCurrent) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getItemKey(itemId), 0);
							}
							cleared = true;
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(itemId), 0);
							cleared = true;
						} else {
							cleared = false;
						}
						if (cleared) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Delete cached file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							String urlString = audioItem.getUrl();
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(urlString);
							} else {
								Context appContext = getApplicationContext();
								Intent aptent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
										null, appContext, AudioCacheService.class);
								aptent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", urlString);
								startService(aptent);
							}
						}
					}
					break;
				// An unknown group returns the superclass result directly, bypassing result =
				// true.
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the list, which onCreate registered for context
		// menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listIndex = info.position;
		listIndex += listOffset;
		// Nothing is added for an invalid index or before a playlist exists. Entries use
		// info.position as their id, not the offset index, because onContextItemSelected adds
		// listOffset back.
		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem audioItem = playlist.getItem(listIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// A ringtone also requires a phone. hasPhoneService also returns true when no
			// telephony manager is available.
			if (ringtoneAllowed && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog ids are 0 for about, 3 for the progress dialog while track info loads, and 2
			// for the info itself.
			case 0:
				dialog = AboutDialogFactory.create(this);
				break;
			case 3: // Fetching track info
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new RadioPlaybackCancelListenerB(this));
				dialog = progress;
				break;
			case 2: // Track info
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioStopClickListenerB(this))
					.setOnCancelListener(new RadioStopCancelListenerB(this))
					.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// shareEnabled starts false and is not changed in this class, so the share item is
		// normally removed. With it set, the share intent is built once when the menu is created.
		if (shareEnabled) {
			// Get the ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					// Setup the share history file
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a refresh action is wanted. If a spinner request
		// arrived before the menu existed, it is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				// Switch the refresh menu item to show a progress bar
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
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService oldService = audioService;
		// Cancels a running info fetch and drops the references to the item, the service and the
		// album art image so they are not held after destruction.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
	    	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
		}
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		// The row position plus the offset is the playlist index. A negative index is ignored.
		int targetIndex = position + listOffset;
		if (targetIndex >= 0) {
            playTrack(targetIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// result stays false for the shuffle items, and for the repeat items when there is no
		// playlist. Those fall through to the action bar helper and then to the superclass.
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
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
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				result = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				result = true;
				break;
			// The scroll position is saved first, because updateListAdapter restores it from
			// preferences once the expanded list is bound.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
		}
		return result
				|| ActionBarHelper.handleOptionsItem(this, item)	// Handle Navigate Up button
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Runs every time the activity leaves the foreground, so the preferences always hold the
		// latest row, offset, playback state and current index.
		saveListPosition();
		retainedForConfigChange = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, an empty title shows a placeholder. An empty artist, album, year, stream
		// info or description hides that field's heading, line and text together.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv;
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// The scroll runnable is posted to the view's queue, so it runs after the
						// current update instead of inside it.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new RadioScrollRunnableB(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch. Live streams query remote stream info, asset items are
			// read through a file descriptor, and other items load by URL. The task is kept in
			// trackInfoTask so that onDestroy or a cancel can stop it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					RadioMetadataCallbackA callback = new RadioMetadataCallbackA(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUrl());
				} else {
					trackInfoItem = item;
					RadioMetadataCallbackB callback = new RadioMetadataCallbackB(this, item);
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(callback);
						trackInfoTask = task;
						try {
							String resourceName = item.getUrl();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// Example: folder "radio" and URL "a.mp3" open the asset
							// "radio/a.mp3". A null or empty folder uses the URL alone.
							if (folderName != null && !"".equals(folderName)) {
								resourceName = folderName + "/" + resourceName;
							}
							
							AssetManager manager = getAssets();
							AssetFileDescriptor fd = manager.openFd(resourceName);
							task.execute(fd);
						} catch (IOException ioex) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// reset runnable for the item is posted to the main thread.
							ioex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new RadioResetRunnable(this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(callback);
						trackInfoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// With no item to fetch, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new RadioTrackInfoErrorTaskB(this));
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
		// Only expandable playlists act on restart. An EXPANDED status re-expands. A SAVED status
		// reloads the file if it is older than 86,400,000 ms, computed as a long here. Any other
		// status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93726_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					Intent playlistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.LOAD",
							null, this, Radio93726_PlaylistManager.class);
					String filename = "Radio93726_playlist.json";
					playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
					playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24); // Only reload if older than 24 hours
					startService(playlistIntent);
				}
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
		// The saved scroll state is applied once and then cleared, so later resumes keep the
		// current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks recreation for a configuration change. This runs after onPause, so the flag stays
		// true until the next onPause.
		retainedForConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The scroll state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is written only while track info is showing. Otherwise the
		// key is absent, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
        ActivityLifecycleHelper.onStart(this);
        
        ActionBar actionBar = this.getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);
        
        playerType = PodcastPreferences.getPlayMode(Radio93726.this);
        // Binds only when there is neither a binding nor a bind in flight, so repeated starts do
        // not bind twice.
        if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, Radio93726.this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, AudioService.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so each start registers each receiver exactly once.
        if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Radio93726$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			this.registerReceiver(audioServiceReceiver, filter);
    		}
    	}
        if (setRingtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio93726$SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			this.registerReceiver(setRingtoneReceiver, filter);
    		}
    	}
        if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Radio93726$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			this.registerReceiver(playlistManagerReceiver, filter);
    		}
    	}
        // Has no effect until the service is known and holds this playlist.
        updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio93726_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
        if (audioServiceReceiver != null) {
    		this.unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
    		this.unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
    	}
        if (playlistManagerReceiver != null) {
    		this.unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
		// The views are dropped here. setTrackTitle and the receiver look them up again when they
		// are next needed.
		trackTitleView = null;
		seekBar = null;
		// This also clears refreshInProgress, so a deferred spinner request does not survive a
		// stop.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
    }

	@Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
	}
	
    /**
     * Title first, then the available artist, album and year in parentheses; for example title
     * "Song", artist "A" and album "B" give "Song (A, B)". The URL is appended when the item shows
     * its location. Without a title the URL alone is used. The result is always wrapped in the
     * listening_to string, even for a null item.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem != null) {
        	nowPlaying = audioItem.getTitle();
        	if (nowPlaying != null && nowPlaying.length() > 0) {
        		String artist = audioItem.getArtist();
        		String album = audioItem.getAlbum();
        		String year = audioItem.getYear();
        		boolean hasArtist = artist != null && artist.length() > 0;
        		boolean hasAlbum = album != null && album.length() > 0;
        		boolean hasYear = year != null && year.length() > 0;
        		if (hasArtist || hasAlbum || hasYear) {
        			nowPlaying += " (";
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
        		if (audioItem.isLocationShown()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
        			nowPlaying += audioItem.getUrl();
        		}
        	} else {
        		nowPlaying = audioItem.getUrl();
        		if (nowPlaying == null || nowPlaying.length() <= 0) {
        			nowPlaying = "";
        		} else {
        			nowPlaying = audioItem.getUrl();
        		}
        	}
        }
        return getString(R.string.listening_to, nowPlaying);
    }
    
	private void setItemAsSound(int position, int ringtoneType) {
		// Requires mounted external storage, a playlist, a valid index and a non-live item, and
		// ringtones also need a phone. Each failed check shows its own toast instead. The service
		// receives the item, the playlist folder and the RingtoneManager type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
		        AudioItem audioItem = null;
		        if (playlist.isValidIndex(position)) {
		            audioItem = playlist.getItem(position);
		        }
		        if (audioItem != null) {
		        	if (!audioItem.getTrackType().isLiveStream()) {
			        	if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Context appContext = this;
							Intent aptent = new Intent(appContext, SetRingtoneService.class);
							aptent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
							aptent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							aptent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							appContext.startService(aptent);
			        	} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
			        	}
		        	} else {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
		        	}
		        } else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
		        }
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadPlaylist(long maxAgeMillis) {
		Intent playlistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.LOAD",
				null, this, Radio93726_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93726_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}
	
	void updateListAdapter(ListView listView) {
		if (listView != null) {
            // The first call creates the adapter, and later calls only swap in the current
            // playlist. The cast holds because this is the only place the list adapter is set.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93726));
            } else {
            	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            	if (adapter != null) {
	            	adapter.setPlaylist(playlist);
            	}
            }
            // Restore scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
            	// Row and pixel offset written by saveListPosition. Both default to 0, which is
            	// the top of the list.
            	int index = prefs.getInt("listIndex", 0);
            	int top = prefs.getInt("listTop", 0);
            	listView = getListView();
            	listView.setSelectionFromTop(index, top);
            }
            // Runs once after a fresh start. If the service is idle, or active on another list,
            // track 0 is played. An active service already on this list is left alone.
            if (needsSelectionRestore && playlist != null && audioService != null) {
                boolean islistPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                	playTrack(0);
                } else if (audioService.isActive()) {
                	if (!islistPlaying) {
                    	playTrack(0);
                	}
                }
                needsSelectionRestore = false;
            }
        }
	}
	
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		// The mode is applied to the activity's list and to the service's list, and its name is
		// written to the sName preferences. commit writes synchronously.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
        	audioPlaylist.setPlaylistMode(playlistMode);
        }
		SharedPreferences prefs = this.getSharedPreferences(sName, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void setRepeatMode(RepeatMode mode, String message) {
		// Same pattern as setPlaylistMode, except that the repeat mode also goes to the service
		// itself.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
        SharedPreferences prefs = this.getSharedPreferences(sName, MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor e = prefs.edit();
        	if (e != null) {
        		e.putString("REPEAT_MODE", mode.name());
        		e.commit();
        	}
        }
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
	}
	
    private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// An empty or null message shows nothing. Otherwise the shared toast is created once
			// and its text replaced.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	void updatePlayPauseButtons(boolean havePlaylist) {
	    // The pause button shows only when the caller says playback is active and the service
	    // holds this playlist; in every other case play shows. For example, updatePlaybackUi
	    // passes isPlaying, so a paused service shows play.
	    boolean playOrPause = havePlaylist && isPlayingThisPlaylist();
	    if (playButton == null) {
	    	playButton = (ImageButton) this.findViewById(R.id.play);
	    }
	    if (playButton != null) {
	        if (playOrPause) {
	            playButton.setVisibility(View.GONE);
	        } else {
	            playButton.setVisibility(View.VISIBLE);
	        }
	    }
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton) this.findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {
	        if (playOrPause) {
	            pauseButton.setVisibility(View.VISIBLE);
	        } else {
                pauseButton.setVisibility(View.GONE);
	        }
	    }
	}
	
    void setCurrentTime(String timeFormatted) {
    	// The time view is looked up once and cached. If it is missing from the layout, the text
    	// is dropped.
    	if (timeCurrentView == null) {
            timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeFormatted);
        }
    }
    
    void playTrack(int position) {
        // The adapter must already be bound, because the item is read from it at the same
        // position. Without a service, only the local index changes.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
        	if (audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.refreshPlaylist();
        		audioService.setAutoResume(false);
        		Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
        				this, audioService.getClass());
        		serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
        		startService(serviceIntent);
        		// Clearing the cached view makes updatePlaybackUi rewrite the title, since it sets
        		// the title only while this reference is null. If the service is not bound yet,
        		// the play intent is also used to bind.
        		trackTitleView = null;
        		if (serviceBound) {
        			updatePlaybackUi();
        		} else {
        			serviceBinding = true;
               		bindService(serviceIntent, audioConnection, AudioService.BIND_AUTO_CREATE);
        		}
        	}
        }
    }
    
    void setTrackTitle(String trackTitle) {
    	// The text is stored before the view lookup, so it is kept for saving even when no title
    	// view exists.
    	statusText = trackTitle;
    	if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
    	}
        if (trackTitleView != null) {
	        trackTitleView.setText(trackTitle);
        }
	}
	
    private String getSoundTypeName(int ringtoneType) {
    	String name;
    	// Maps the three RingtoneManager types to their display strings. Any other type throws
    	// IllegalArgumentException.
    	switch (ringtoneType) {
    		case RingtoneManager.TYPE_RINGTONE:
    			name = this.getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			name = this.getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			name = this.getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return name;
    }
    
    final void expandPlaylist() {
		// Builds an empty named playlist and publishes it as the manager's current playlist. It
		// then sends an EXPAND request with the four resource array ids, the file name and a
		// save-after flag. The receiver later reads the manager's current playlist. If building
		// fails, a toast is shown and the existing playlist is rebound.
		Intent playlistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio93726_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Radio93726/radio_playlist_462095_378700_93726")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
        if (newPlaylist != null) {
        	Radio93726_PlaylistManager.setCurrentPlaylist(newPlaylist);
    		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93726_track_files);
    		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93726_track_titles);
    		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93726_track_descriptions);
    		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93726_track_types);
    		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93726_playlist.json");
			playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
        } else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
        }
    }
    
    final PlaylistMode getPlaylistMode() {
        // Prefers the activity's playlist, then the service, then SEQUENTIAL. The stored
        // preference is not consulted.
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

    private RepeatMode getRepeatMode() {
		// Without a playlist, the repeat mode reads as OFF.
		return playlist != null ? playlist.repeatMode : RepeatMode.OFF;
	}
    
    private boolean hasPhoneService() {
        // True when no telephony manager is available, or when the device reports any phone type
        // other than NONE.
        TelephonyManager ts = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return (ts == null || ts.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
	private void saveListPosition() {
		// Saves the first visible row and its top pixel offset, which is 0 when the list has no
		// children. Playback state and current index are recorded only when a playlist exists.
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
    
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        // False when either the service or the playlist is missing.
        if (audioService != null && playlist != null) {
        	result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }
    
    private Intent createShareIntent() {
    	// Text priority is: the service's now-playing text, unless it is empty or the no-track
    	// string, plus the URL when shown. Otherwise the local current item when its index is not
    	// -1. Otherwise the app title wrapped in listening_to.
    	String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isLocationShown()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = getNowPlayingText(playlist.getCurrentItem());
		}
		
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}
	
    private void showRefreshProgress() {
    	// Without the menu item, only the request is recorded, and onCreateOptionsMenu applies it
    	// later.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		refreshInProgress = true;	// Don't have refresh menu item yet, so delay action
    	}
	}

    final void hideRefreshProgress() {
    	// Clears both the action view and any deferred request.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	refreshInProgress = false;
	}
    
    final void updatePlaybackUi() {
    	// Has no effect unless the service holds this playlist. A position of -1 means unknown and
    	// shows 0:00.
    	if (audioService != null && isPlayingThisPlaylist()) {
        	if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
    	            setTrackTitle(audioService.getNowPlayingText());
                }
    	        int seekPos = audioService.getPosition();
    	        if (seekPos != -1) {
    	        	setCurrentTime(TimeFormatter.format(seekPos));
    	        } else {
    	        	setCurrentTime("0:00");
    	        }
	            // Only while audio plays is progressUpdater queued, on the time view, one second
	            // ahead.
	            if (audioService.isPlaying() && timeCurrentView != null) {
		            final long SECOND = 1000L;
		            timeCurrentView.postDelayed(progressUpdater, SECOND);
	            }
        	} else {
    	        setCurrentTime("0:00");
        	}
	        boolean isPlaying = audioService.isPlaying();
	        updatePlayPauseButtons(isPlaying);
    	}
    }
    
    final void savePlaylist() {
        // The manager saves its current playlist, so that is set to this activity's playlist
        // before the service starts.
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.SAVE",
        		null, this, Radio93726_PlaylistManager.class);
		String filename = "Radio93726_playlist.json";
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		Radio93726_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

	// Carries the service's current track and player state over to a newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		// If the service has no list, it simply receives the new one. If the service's list is a
		// different object from the activity's playlist and does not match the new list, the
		// method returns without touching the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's list is the same object as the activity's playlist, the index
				// search is skipped and only the state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item. Otherwise the new list is searched for that item, then by its URL. For
					// example, service index 2 holding a different item than getCurrentItem
					// triggers indexOf on the new list, and a result of -1 leaves the new list's
					// index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem loadingItem = audioService.getCurrentItem();
						if (loadingItem != null) {
							index = newPlaylist.indexOf(loadingItem);
							// If that didn't work, try searching by URI
							if (index == -1) {
								index = newPlaylist.indexOfUri(loadingItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied into the new list whenever the service
				// had a list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	// True if the cache service holds a downloaded file for the given URI
	boolean isTrackCached(String uri) {
		// Requires a bound cache service and a non-empty URI. The cache's string value for that
		// URI is treated as a file path, and its existence decides the result.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}
    
}
