/*
 * Runs one radio playlist screen. It lists the tracks, binds to AudioService for playback, and
 * sends play, pause, stop, previous and next commands as service intents. The playlist comes
 * straight from string-array resources or, when those resources mark it expandable, from
 * Radio93697_PlaylistManager. The manager loads, expands and saves it in the background and
 * answers by broadcast, and its static current-playlist slot carries the playlist in both
 * directions. Three receivers, registered in onStart and removed in onStop, feed service state,
 * ringtone results and playlist results back into the shared fields the views are drawn from. A
 * background loader chosen by track type fills the track-info dialog, and the instance bundle
 * carries that dialog's text across recreation.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Activity that owns the playlist, the service references and the dialog state. Its lifecycle
 * callbacks and the receivers it registers without a handler run on the main thread.
 */
public class Radio93697 extends SherlockListActivity implements
        View.OnClickListener {
    private static boolean useStoredPlaylist = true;
    /**
     * File name that the playlist manager loads from and saves to. It is passed as the FILENAME
     * extra of the load, expand and save requests.
     */
    static final String PLAYLIST_NAME = "Radio93697_playlist.json";
    /**
     * Despite its name, this value is used here only as the playlist name given to setName, both
     * when building from resources and when preparing an expansion.
     */
    static final String ALBUMART_PATH = "Radio93697/radio_playlist_462095_378700_93697";
    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog. Showing DIALOG_GETTING_TRACK_INFO
     * also starts a metadata load.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context-menu group ids. onCreateContextMenu puts the action in the group id and the adapter
     * position in the item id, and onContextItemSelected switches on the group.
     */
    private static final int MENU_GROUP_R = 1;
    private static final int MENU_GROUP_RN = 2;
    private static final int MENU_GROUP_RA = 3;
    private static final int MENU_GROUP_RS = 4;
    private static final int MENU_GROUP_RADIO = 6;
    private static final int MENU_GROUP_DOWNLOAD_NOW = 11;
    private static final int MENU_GROUP_DOWNLOAD_SOON = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOADS = 13;
    private static final int MENU_GROUP_RPLAY = 14;
    private static final int MENU_GROUP_PLAY = 15;
    private static final int MENU_GROUP_RPAUSE = 16;
    private static final int MENU_GROUP_RSTOP = 17;
    private static final int MENU_GROUP_SKIP_TO = 18;
    private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;
    /**
     * Bound playback service. It may be null and onDestroy clears it, so every use here is
     * guarded.
     */
    AudioService audioService;
    /**
     * Timer started while playback is paused. The other playback states stop it and make the time
     * view visible again.
     */
    RepeatingTask progressTimer;
    private TextView trackTitleView;
    TextView currentTimeView;
    private ImageView albumArtView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text put in the title view. It is saved in the instance bundle and reapplied in
     * onCreate.
     */
    String statusText;
    Playlist playlist;
    CacheStore playlistLoader;
    /**
     * -1 means the theme has not been resolved yet, so onCreate looks it up only once.
     */
    int themeId = -1;
	/**
	 * Reread from PodcastPreferences in every onStart.
	 */
	private PlayerType playbackSource = PlayerType.STREAM;
 	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Marks a bindService call that is already made, so onStart does not bind a second time.
	 * onStop clears it together with serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
 	boolean ready = false;
    private final Handler handler = new Handler();
    private int rotation = -1;
	Runnable progressUpdater;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Bound cache service, which may be null. The download and delete actions fall back to
     * explicit AudioCacheService intents when it is.
     */
    AudioCacheService audioCacheService;
	boolean serviceReady;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
    private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * True only on a fresh start with no saved state. refreshList may then auto-start track 0
	 * once, and it clears the flag when it does.
	 */
	boolean restoreSelection;
    private boolean retainingConfig;

    /**
     * List scroll state taken from the saved bundle and applied once in onResume.
     */
    private Parcelable listState;
	/**
	 * Whether the refresh action stays in the options menu. It is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu exists, so that onCreateOptionsMenu
	 * can show the spinner later.
	 */
	private boolean progressVisible;
	/**
	 * View of the track-info dialog. onPrepareDialog fills it and onSaveInstanceState reads its
	 * scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The track-info fields are written to and read back from the instance bundle, so the dialog
	 * content survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched. It is written to the bundle as GettingTrackInfo so
	 * that a pending load is started again after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata loader, kept so that onDestroy can cancel it.
	 */
	Cancelable trackInfoLoader;
	boolean showingTrackInfo;
	private CacheSyncTask3 trackInfoTask;

    /**
     * The timer and the progress runnable are built once per activity instance, and each is handed
     * a reference to it.
     */
    public Radio93697() {
        progressTimer = new RepeatingTask(new BlinkTask2(this));
    	progressUpdater = new PlayerProgressTicker(this);
    }
    

    /**
     * Builds the controls and restores the saved dialog and status state. It then either starts a
     * playlist load through the manager or builds the playlist straight from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
            // ~0 is -1, which is View.NO_ID, so the inflated layout keeps its own root id.
            stub.setInflatedId(~0);
			final View btnLayout = stub.inflate();
            if (btnLayout == null)
                stub.setVisibility(View.GONE);
            else {
                final TextView title = (TextView) btnLayout.findViewById(R.id.track_title);
                if (title != null) {
                    final String defaultTextColor = "#bebebe";
                    // A parse failure is swallowed, and the title keeps the colour from its
                    // layout.
                    try {
                        final int color = ColorParser.parseColor(defaultTextColor);
                        title.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
		}
        // Each button is looked up only if not already cached and may be missing from the layout.
        // Every button that is found sends its clicks to onClick.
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
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        } // actionBar

        final ListView lv = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        boolean trackInfoPreviouslyVisible = false;
        // The keys read here mirror those written in onSaveInstanceState. A missing key gives
        // null, false or 0.
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	// Remembers whether either track-info dialog was up. If so, the load below uses a max
        	// age of 0.
        	trackInfoPreviouslyVisible = showingTrackInfo || trackInfoItem != null;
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
	        progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        restoreSelection = savedInstanceState == null;
        // If the manager is not already loading or expanding, the playlist source is decided
        // afresh. Otherwise only the flags and the spinner are restored, and the pending broadcast
        // delivers the playlist.
        if (!Radio93697_PlaylistManager.isLoadingOrExpanding(this)) {
		    playlistExpandable = Playlist.isExpandable(this, R.array.Radio93697_track_types, R.array.Radio93697_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is in milliseconds. 0 when a track-info dialog was visible;
				// otherwise 86400000, which is 24 × 60 × 60 × 1000, one day.
				loadPlaylistIfStale(showingTrackInfo || trackInfoPreviouslyVisible ?
						0L : 86400000L);
			} else {
	            // Non-expandable case: the playlist is built from the four parallel resource
	            // arrays, with repeat off and the current shuffle mode.
	            playlist = new PlaylistExpander(this)
		            .setName(ALBUMART_PATH)
                    .setTracks(this, R.array.Radio93697_track_files,
                            R.array.Radio93697_track_titles,
                            R.array.Radio93697_track_descriptions,
                            R.array.Radio93697_track_types)
		            .setSource(PlaylistSource.AUTOMATIC)
		            .setPlaylistMode(getPlaybackMode())
		            .setRepeatMode(RepeatMode.OFF)
		            .setOwner(getClass().getName())
	                    .build();

                refreshList(lv);
			}
        } else {
        	// Only on a fresh start are the flags recomputed. After recreation, the values
        	// restored from the bundle stand.
        	if (savedInstanceState == null) {
			    playlistExpandable = Playlist.isExpandable(this, R.array.Radio93697_track_types, R.array.Radio93697_track_files);
			    needRefreshAction = playlistExpandable;
			}
        	// If the manager is mid-expansion, the spinner is requested now, or deferred until the
        	// menu exists.
        	if (Radio93697_PlaylistManager.isExpanding(this))
        		showRefreshSpinner();
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Points the adapter at the current playlist, restores the saved scroll position, and on a
     * fresh start may begin playback. Example: with the service idle, track 0 plays. With the
     * service active on a matching playlist, nothing starts. With it active on another playlist,
     * track 0 replaces that playback.
     */
    private void refreshList(final ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93697));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // listIndex and listTop come from saveListPosition. Both default to 0, the top of the
            // list.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (restoreSelection && playlist != null && audioService != null) {
                final boolean trackInPlaylist
                        = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so the test reads: idle, or else active and on a
                // different playlist.
                if (audioService.isIdle() || audioService.isActive() && !trackInPlaylist)
                    playTrack(0);
                // Cleared so that auto-play happens at most once per fresh start.
                restoreSelection = false;
            }
        }
    }

    /**
     * Sets the mode on both the screen's playlist and the service's, so the change takes effect
     * whether or not this list is the one playing. It then stores the mode under PLAYLIST_MODE and
     * toasts a non-empty message.
     */
    private void applyPlaybackMode(final PlaylistMode mode, final String message) {
		if (playlist != null)
	    	playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
	    // commit writes synchronously. The same preference file also holds REPEAT_MODE, written by
	    // applyRepeatMode.
	    final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
	    if (prefs != null) {
	        final SharedPreferences.Editor ed = prefs.edit();
	        if (ed != null) {
	            ed.putString("PLAYLIST_MODE", mode.name());
	            ed.commit();
	        }
	    }
        if (message != null && message.length() > 0)
            showToast(message);
    }
    
    /**
     * Same pattern as applyPlaybackMode, but it sets repeat on the service itself rather than on
     * the service's playlist, and stores REPEAT_MODE.
     */
    private void applyRepeatMode(final RepeatMode mode, final String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
	    final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
	    if (prefs != null) {
	        final SharedPreferences.Editor ed = prefs.edit();
	        if (ed != null) {
	            ed.putString("REPEAT_MODE", mode.name());
	            ed.commit();
	        }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }
    
    /**
     * One Toast is created lazily and reused, so each message sets its text and shows it again.
     * Null or empty messages are ignored.
     */
    private void showToast(final String message) {
		if (message != null && message.length() > 0) {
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
     * Checks storage, index and track type, then hands the item, its playlist folder and the sound
     * type to SetRingtoneService. Every rejection path shows a long toast instead. Live streams
     * are refused for all three types.
     */
    private void setRingtone(final int position, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
            	if (playlist.isValidIndex(position))
            		item = playlist.getItem(position);
            	if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        final String message = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // The telephony check applies only to TYPE_RINGTONE. Notification and
                        // alarm sounds skip it.
                        if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            final String message = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException; callers in this class pass only those three.
     */
    private String getRingtoneTypeName(final int type) {
        final String typeName;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Starts a background expansion. A playlist with no tracks, but with the same name and shuffle
     * mode, goes into the manager's static slot, and the resource array ids travel in the intent.
     * The result returns as PLAYLIST_EXPANDED, which PlaylistManagerReceiver swaps in before
     * hiding the spinner.
     */
    final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Radio93697_PlaylistManager.class);
		final Playlist playlist = new PlaylistExpander(this)
				.setName(ALBUMART_PATH)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaybackMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
	            .build();
		if (playlist != null) {
			// The intent carries only resource ids, the file name and the save flag; the playlist
			// object itself goes through this static slot.
			Radio93697_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93697_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93697_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93697_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93697_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Falls back from the screen's playlist to the service's mode, and then to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Asks the manager to load the saved playlist file, with maxAge sent as MAX_AGE_MILLISECS. The
	 * answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, whose handler calls
	 * expandPlaylist.
	 */
	private void loadPlaylistIfStale(final long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.action.LOAD", null, this,
				Radio93697_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Stores the first visible row and that row's pixel offset in the activity's private
	 * preferences, plus the playback state and current index. Example: row 5 first visible and
	 * scrolled 30 px past the top gives listIndex 5 and listTop -30, which refreshList replays
	 * through setSelectionFromTop.
	 */
	private void saveListPosition() {
		final ListView view = getListView();
		final int i = view.getFirstVisiblePosition();
		final View v = view.getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		final int t = v == null ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", t);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit runs only after all the puts, so the values are written together.
				editor.commit();
			}
		}
	}

	/**
	 * True when a service is bound and its playlist matches this screen's. The receiver, the
	 * buttons and the progress updates all check it, so playback of another playlist leaves this
	 * screen untouched.
	 */
	final boolean isPlaylistPlaying() {
    	return audioService != null 
    	    	&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	// True when the cache service holds a local file for the given URI
	boolean isCachedFile(final String uri) {
		// With no cache service, or a null or empty uri, this returns false without touching the
		// file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The row position plus listOffset gives the playlist index. A negative result is ignored.
    	final int actualPos = position + listOffset;
        if (actualPos >= 0)       
    		playTrack(actualPos);
    	super.onListItemClick(l, v, position, id);
    }

    /**
     * Pause shows only when playback is on and this screen's playlist is the service's; play shows
     * otherwise. A button missing from the layout is skipped.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
    	final boolean playing = isPlaying && isPlaylistPlaying();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
        	if (playing) playButton.setVisibility(View.GONE);
        	else playButton.setVisibility(View.VISIBLE);
	    }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
        	if (playing) pauseButton.setVisibility(View.VISIBLE);
        	else pauseButton.setVisibility(View.GONE);
        }
    }

	/**
	 * Selects the track, hands the playlist to the service and sends its play action with
	 * TRACK_INDEX. The item is read through the list adapter, so an adapter must be set. With no
	 * service, only the playlist index changes.
	 */
	void playTrack(final int trackNumber) {
        final Playlist playlist = this.playlist;
        if (playlist != null) 
        	playlist.setCurrentIndex(trackNumber);
		final AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
		if (item != null && audioService != null) {
	        audioService.setPlaylist(playlist);
	        audioService.refreshPlaylist();
    		audioService.setAutoResume(false);
    	    final Intent intent = new Intent(audioService.getPlayAction(), null, this, 
    	    		audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackNumber);
    		startService(intent);
            // Clearing the cached title view makes the next updateProgress fetch the now-playing
            // text again.
            trackTitleView = null;
			// When unbound, the same play intent is used to bind. When already bound, the display
			// is refreshed at once.
			if (!serviceBound) {
	    	    bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else
                updateProgress();
    	}
    }

	/**
	 * Added to list positions to get playlist indices when handling clicks and context-menu
	 * actions.
	 */
	private int listOffset;

	/**
	 * Moves a newly loaded playlist into the service while keeping the current track. If the
	 * service holds a different instance that does not match, the method returns early and leaves
	 * the service untouched. A matching playlist takes over the service's index and playback
	 * state.
	 */
	private void syncPlaylistWithService(final Playlist playlist) {
		if (audioService != null && playlist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (servicePlaylist.matches(playlist)) {
						// Locate the service's current track within the new playlist
						int position = servicePlaylist.getCurrentIndex();
						// The service's index is trusted only when its item is the service's
						// current item. Otherwise the item is looked up in the new list, first as
						// an object and then by URL. Example: index -1 with the current item's URL
						// at position 2 of the new list gives 2 through indexOfUri.
						if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
							AudioItem sa = audioService.getCurrentItem();
							if (sa != null) {
								position = playlist.indexOf(sa);
								if (position == -1)
									position = playlist.indexOfUri(sa.getUrl());
							} else
								position = -1;
						}
						// A position still at -1 leaves the new playlist's index unchanged.
						if (playlist.isValidIndex(position))
							playlist.setCurrentIndex(position);
                    } else {
                        return;
                    }
				}
                // Reached for the same instance as well as for a matching one, so the playlist
                // takes the service's state in both cases.
                playlist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so this one is installed there.
			audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
	
    @Override
    public void onBackPressed () {
    	ActivityLifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
	}

    /**
     * Dispatches the control buttons by view id. Each branch returns, so only one runs per click.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		final int id = v.getId();
    		if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Resumes from the playlist's current index, or from 0 with no playlist.
                    // PLAYER_TYPE 3 is the same value onStart binds with.
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
                return;
            }
    		if (id == R.id.pause) {
    			if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this,
                    	            audioService.getClass());
                    startService(intent);
                }
                return;
            }
    		if (id == R.id.stop) {
    			if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this,
                    	            audioService.getClass());
                    startService(intent);
                }
                return;
            }
    		if (id == R.id.prev) {
    			// When the service is playing this playlist, the service changes track. Otherwise
    			// only the local selection moves, and the adapter redraws to show it.
    			if (isPlaylistPlaying()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, 
                    	            audioService.getClass());
                    startService(intent);
    			} else {
    				if (playlist != null) {
	                    playlist.moveToPrevious();
			    		final BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    			if (adapter != null)
		    				adapter.notifyDataSetChanged();
	                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
                return;
            }
    		if (id == R.id.next) {
    			if (isPlaylistPlaying()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, 
                    	            audioService.getClass());
                    startService(intent);
    			} else {
    				if (playlist != null) {
	                    playlist.moveToNext(AdvanceReason.MANUAL);
	                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null)
	                    	adapter.notifyDataSetChanged();
	    			} else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
                return;
            }
    		if (id == R.id.indicator_shuffle_box) {
    			    // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
    			    if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                        applyPlaybackMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        applyPlaybackMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                return;
            }
    		if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
                // cycle starts at OFF, so the first tap sets ONE_TRACK.
                final RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
                return;
            }
    	}
    }

    /**
     * Refreshes the title, time and buttons only while the service is on this playlist. While it
     * plays, the method posts progressUpdater on the time view for one second later. Example: a
     * position of -1 means no position and shows 0:00; any other value is passed through
     * TimeFormatter.
     */
    final void updateProgress() {
    	if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                // The title is reread only after playTrack or onStop has cleared the cached view.
                if (trackTitleView == null) {
                    final String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                final int currentInterval = audioService.getPosition();
                if (currentInterval != -1)
                    setTimeText(TimeFormatter.format(currentInterval));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying()) {
                    // setTimeText has just looked up currentTimeView, so it is null here only when
                    // the layout lacks that view, and then nothing is scheduled.
                    if (currentTimeView != null)
                        currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
    		updatePlayPauseButtons(audioService.isPlaying());
    	}
    }
    
    /**
     * Keeps the text in statusText as well, so that onSaveInstanceState can carry it over.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }
    
    void setTimeText(final String time) {
    	if (currentTimeView == null) 
            currentTimeView = (TextView) findViewById(R.id.time_current);
    	if (currentTimeView != null)
            currentTimeView.setText(time);
    }

	/**
	 * The scroll position is saved on every pause, so refreshList can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
        retainingConfig = false;
    }

	/**
	 * On return from the background, an expandable playlist is brought back in line with the
	 * status the manager recorded. EXPANDED expands again from resources; SAVED reloads the file
	 * with a max age of 86400000 ms, one day. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
    	if (playlistExpandable) {
    		ActivityLifecycleHelper.onRestart();
			final PlaylistStatus status = Radio93697_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) 
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylistIfStale(86400000L);
        }
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// Applied once and then cleared, so later resumes do not jump back.
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
        }
    	ActivityLifecycleHelper.onResume(this);
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle state) {
	  super.onRestoreInstanceState(state);
	  // Only stored here. The list itself is restored in onResume, after the adapter exists.
	  listState = state.getParcelable("listState");
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes the keys that onCreate reads back. The scroll offset is sampled only while the
     * track-info dialog is showing; otherwise the key is left out and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		// GettingTrackInfo is written only while a load is pending, so a missing key restores as
		// null.
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
	
    /**
     * Binds the service if no bind has been made or requested, registers the three receivers, and
     * refreshes the progress display. onStop undoes each step, so each start and stop pair stays
     * balanced.
     */
    @Override
    protected void onStart() {
		super.onStart();
	    ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
	    playbackSource = PodcastPreferences.getPlayMode(this);
		// The START action with PLAYER_TYPE 3 is used only to bind; startService is not called
		// here.
		if (!serviceBound && !bindRequested) {
    	    bindRequested = true;
    	    final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, 
    	    		AudioService.class);
    	    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
		// The null checks keep each receiver from being registered twice. onStop unregisters and
		// clears each one, so the next onStart registers it again.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		updateProgress();
    }

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the pending info task, unbinds, unregisters the receivers, and drops the cached
	 * views.
	 */
	@Override
	protected void onStop() {
    	super.onStop();
    	if (playlistExpandable) {
    		if (!Radio93697_PlaylistManager.isSavingOrExpanding(this))
    			savePlaylist();
    	}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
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
		// Dropped so that the next updateProgress and Stopped broadcast look the views up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
    	ActivityLifecycleHelper.onStop(this);
    }

    /**
     * The playlist goes through the manager's static slot, and the intent names only the file.
     * PLAYLIST_LOADED handling also calls this method right after adopting a playlist.
     */
    final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.action.SAVE", null, this,
				Radio93697_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
		Radio93697_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Cancels a running metadata loader and drops the service reference. It also detaches any
	 * album-art drawables, so the image view holds no images after destruction.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
    	final AudioService service = audioService;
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
	 * Creates each dialog when first requested. The track-info view is kept in trackInfoView and
	 * filled in onPrepareDialog on every showing.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO: {
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new RadioClickFlagListener(this))
                        .setOnCancelListener(new RadioCancelFlagListener(this))
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate progress shown while a loader runs. Cancelling it goes through
                // RadioCancelTaskListener.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new RadioCancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

	/**
	 * Runs before every showing, so the info dialog is refilled and the getting-info dialog starts
	 * a fresh load each time it appears.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Each optional field shows its heading, divider and text only when its value is
			// non-empty, and hides all three otherwise. The title instead falls back to a fixed
			// string.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted to the ScrollView's queue, so it runs later on the main
							// thread, after this method returns.
							sv.post(new RadioScrollToPositionTask(this, sv));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			final AudioItem sa = trackInfoItem;
			if (sa != null) {
                // The loader depends on the track type. Live streams go to RemoteInfoTask with the
                // URL, and bundled assets to MediaMetadataTask with an asset descriptor. Anything
                // else goes to FileLoadTask with the URL, and each loader is kept in
                // trackInfoLoader for cancellation.
                if (sa.getTrackType().isLiveStream()) {
                    trackInfoItem = sa;
                    StreamMetadataCallback callback = new StreamMetadataCallback(this, sa);
                    RemoteInfoTask loader = new RemoteInfoTask(callback);
                    trackInfoLoader = loader;
                    loader.execute(sa.getUrl());
                } else {
                    trackInfoItem = sa;
                    final RadioMetadataCallback2 callback = new RadioMetadataCallback2(this, sa);
                    if (sa.isAsset()) {
                        MediaMetadataTask loader = new MediaMetadataTask(callback);
                        trackInfoLoader = loader;
                        try {
                            String resourceName = sa.getUrl();
                            // Assets sit under the playlist folder when one is set. Example:
                            // folder radio and URL a.mp3 open radio/a.mp3, while a null folder
                            // opens a.mp3.
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            if (folderName != null && !"".equals(folderName))
                                resourceName = folderName + '/' + resourceName;
                            AssetFileDescriptor afd = getAssets().openFd(resourceName);
                            loader.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new RadioResetMetadataTask(this, sa));
                        }
                    } else {
                        FileLoadTask loader = new FileLoadTask(callback);
                        trackInfoLoader = loader;
                        loader.execute(sa.getUrl());
                    }
                }
            } else {
                // With no item there is nothing to load, so an error toast is posted.
                if (handler != null)
                    handler.post(new RadioTrackInfoErrorToast(this));
            }
			break;
		}
	}

    /**
     * The share entry is kept only when the share-provider flag is set, and the refresh entry only
     * when needRefreshAction is true. A spinner requested earlier is shown once refreshMenuItem
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
        	final MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
                final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
        		if (provider != null) {
        			provider.setShareHistoryFileName("share_history.xml");
        			// The share intent is built once, when the menu is created, so it describes
        			// the track playing at that moment.
        			final Intent shareIntent = buildShareIntent();
        			provider.setShareIntent(shareIntent);
        		}
            }
        } else
        	menu.removeItem(R.id.share);       
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// progressVisible holds a spinner request made before the menu existed.
			if (progressVisible)
				showRefreshSpinner();
        } else {
		    refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * With a current track in the service, the text is listening_to around the now-playing text,
	 * skipped when that text equals no_track, plus the URL when the item shows its location.
	 * Otherwise the playlist's current item is labelled by buildTrackLabel. An empty result falls
	 * back to listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
            final String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, track);
		    final AudioItem sa = audioService.getCurrentItem();
            if (sa != null && sa.isLocationShown()) {
                if (message.length() > 0)
                    message += " ";
                message += sa.getUrl();
            }
		} else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                final AudioItem sa = playlist.getCurrentItem();
                message = buildTrackLabel(sa);
            }
		}
		if (message.length() == 0)
			message = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		return sendIntent;
	}

    /**
     * Example: title Song, artist A, no album and year 1999 gives Song (A, 1999), and with
     * isLocationShown the URL follows after a space. With no title, the URL alone is used and no
     * details are added. The result is always wrapped in listening_to.
     */
    private String buildTrackLabel(final AudioItem item) {
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label == null || label.length() <= 0) {
                final String album = item.getUrl();
                if (album != null && album.length() > 0)
                    label = item.getUrl();
                else
                    label = "";
            } else {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    label += " (";
                    if (hasArtist) {
                        label += artist;
                        if (hasAlbum)
                            label += ", " + album;
                        if (hasYear)
                            label += ", " + year;
                    } else if (hasAlbum) {
                        label += album;
                        if (hasYear)
                            label += ", " + year;
                    } else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                }
                if (item.isLocationShown()) {
                    if (label.length() > 0)
                        label += " ";
                    label += item.getUrl();
                }
            }
        }
		return getString(R.string.listening_to, label);
	}

	/**
	 * If the menu item exists, the spinner view is set and the pending flag cleared. Otherwise the
	 * request waits in progressVisible for onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressVisible = false;
        } else
        	progressVisible = true;
	}

	/**
	 * Clears both the visible spinner and any waiting request.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressVisible = false;
	}

	/**
	 * Items not handled here fall through to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
     	boolean handled = false;
        switch (item.getItemId()) {
	        case R.id.goto_current_track:
				if (playlist != null) {
                    final AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
	    	case R.id.stop:
	    		if (audioService != null) {
	    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    		}
	    		handled = true;
	    		break;
	    	// The scroll position is saved first, so the rebuilt list can return to it through
	    	// refreshList.
	    	case R.id.refresh:
	    		saveListPosition();
	    		expandPlaylist();
	    		handled = true;
	    		break;
	    	// The shuffle items leave handled false, so they are also offered to ActionBarHelper
	    	// and the superclass, and they show no toast.
	    	case R.id.shuffle_mode_on:
                applyPlaybackMode(PlaylistMode.SHUFFLE, null);
	    		break;
	    	case R.id.shuffle_mode_off:
                applyPlaybackMode(PlaylistMode.SEQUENTIAL, null);
	    		break;
	    	// The repeat items count as handled only when a playlist exists.
	    	case R.id.repeat_mode_off:
	    		if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
	    		}
    			break;
	    	case R.id.repeat_mode_single:
	    		if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
	    		}
    			break;
	    	case R.id.repeat_mode_all:
	    		if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
	    		}
    			break;
        	case R.id.share:
    			final Intent sendIntent = buildShareIntent();
        		if (sendIntent != null) {
    				startActivity(sendIntent);
    			}
        		handled = true;
        		break;
        	}
    	return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Item ids carry the raw adapter position and group ids carry the action;
	 * onContextItemSelected adds listOffset back. Entries appear only for a valid playlist index,
	 * each behind its enable flag, and the ringtone entry also needs isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_RADIO, info.position, 0, R.string.audio_context_menu_track_info);
            } else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && isPhoneIdle())
				menu.add(MENU_GROUP_R, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(MENU_GROUP_RN, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(MENU_GROUP_RA, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
			    menu.add(MENU_GROUP_RS, info.position, 0, R.string.audio_context_menu_share);
		}
	}

    /**
     * Turns the item id back into a playlist index and dispatches on the group. Every group in the
     * switch reports handled, even when its guard skipped the work, and an id of -1 skips the
     * switch.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
    	boolean handled = false;
    	final int position = item.getItemId();
    	if (position != -1) {
    		final int actualPos = position + listOffset;
    		switch (item.getGroupId()) {
	    	    case MENU_GROUP_R:
                    if (ringtoneEnabled)
                        setRingtone(actualPos,
                                RingtoneManager.TYPE_RINGTONE);
                    handled = true;
	    	    	break;
	    	    case MENU_GROUP_RN:
                    if (notificationEnabled)
                        setRingtone(actualPos,
                                RingtoneManager.TYPE_NOTIFICATION);
                    handled = true;
	    	    	break;
	    	    case MENU_GROUP_RA:
                    if (alarmEnabled)
                        setRingtone(actualPos,
                                RingtoneManager.TYPE_ALARM);
                    handled = true;
	    	    	break;
	    	    case MENU_GROUP_RS:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem sa = playlist.getItem(actualPos);
                            if (sa != null) {
                                String message = buildTrackLabel(sa);
                                if (message.length() == 0)
                                    message = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null)
                            startActivity(intent);
                    }
                    handled = true;
	    	    	break;
	   			case MENU_GROUP_RPLAY:
	   				playTrack(actualPos);
	   	        	handled = true;
	   	    		break;
	   			case MENU_GROUP_PLAY:
	   				playTrack(actualPos);
	   	        	handled = true;
	   	    		break;
	   			// Pause and stop act only when the chosen row is the service's current track in
	   			// this playlist.
	   			case MENU_GROUP_RPAUSE:
	   				if (audioService != null && playlist != null) {
	   					boolean playingCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPos);
	   	   				if (playingCurrentTrack) {
	   		    	        audioService.refreshPlaylist();
	   		    	        audioService.setAutoResume(false);
	   		                startService(new Intent(audioService.getPauseAction(), null, this, 
		    	            		audioService.getClass()));
	   	   				}
	   				}
		        	handled = true;
	   	    		break;
	   			case MENU_GROUP_RSTOP:
	   				if (audioService != null && playlist != null) {
	   					boolean playingCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPos);
	   	   				if (playingCurrentTrack) {
			    	        audioService.refreshPlaylist();
			    	        audioService.setAutoResume(false);
		            		startService(new Intent(audioService.getStopAction(), null, this, 
		    	            		audioService.getClass()));
	   	   				}
	   				}
		    	    handled = true;
		    		break;
	   			// Rewinds a track. For the service's current track, the live position is reset
	   			// too. When the cache service is bound, the stored position under the item's key
	   			// is set to 0. The list redraws only if something changed.
	   			case MENU_GROUP_SKIP_TO:
	   	            if (audioService != null && playlist != null) {
	   					boolean modified = false;
	   					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPos)) {
	   						audioService.refreshPlaylist();
			    	        audioService.setAutoResume(false);
	   						audioService.resetPosition();
				    		if (audioCacheService != null)
					            audioCacheService.putInt(playlist.getItemKey(actualPos), 0);
            				modified = true;
	   	   				} else {
					    	if (audioCacheService != null) {
					            audioCacheService.putInt(playlist.getItemKey(actualPos), 0);
					    		modified = true;
					    	}
	   	   				}
				    	if (modified) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
				    	}
    				 }
					    handled = true;
					    break;
	   			// Live streams and uncacheable items are skipped. A bound cache service is called
	   			// directly; otherwise an AudioCacheService intent is sent. NOW and SOON differ
	   			// only in the final flag, sent as AUTOPLAY true or false.
	   			case MENU_GROUP_DOWNLOAD_NOW:
                    if (playlist != null) {
                        final AudioItem sa = playlist.getItem(actualPos);
                        if (sa != null && sa.isCacheable()) {
                            if (!sa.getTrackType().isLiveStream()) {
					            if (audioCacheService != null) {
						            audioCacheService.startDownload(sa.getUrl(), false, true);
					            } else {
					                final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
					                        getApplicationContext(), AudioCacheService.class);
					                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", sa.getUrl());
					                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
					                startService(intent);
					            }
                            }
					    }
					}
					handled = true;
					break;
	   			case MENU_GROUP_DOWNLOAD_SOON:
                    if (playlist != null) {
                        final AudioItem sa = playlist.getItem(actualPos);
                        if (sa != null && sa.isCacheable()) {
                            if (!sa.getTrackType().isLiveStream()) {
					            if (audioCacheService != null) {
						            audioCacheService.startDownload(sa.getUrl(), false, false);
					            } else {
					                final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
					                        getApplicationContext(), AudioCacheService.class);
					                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", sa.getUrl());
					                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
					                startService(intent);
					            }
                            }
					    }
					}
					handled = true;
					break;
	   			// Cancelling needs a bound cache service; there is no intent fallback, unlike
	   			// download and delete.
	   			case MENU_GROUP_CANCEL_DOWNLOADS:
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem sa = playlist.getItem(actualPos);
                        if (sa != null)
                            audioCacheService.cancelDownload(sa.getUrl());
					}
					handled = true;
					break;
	   			case MENU_GROUP_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        final AudioItem sa = playlist.getItem(actualPos);
                        if (sa != null) {
                            if (audioCacheService != null)
                                audioCacheService.deleteCachedFile(sa.getUrl());
                            else {
                                final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", sa.getUrl());
                                startService(intent);
                            }
                        }
					}
					handled = true;
					break;
                // Remembers the item and shows the progress dialog; onPrepareDialog then starts
                // the loader for that item.
                case MENU_GROUP_RADIO:
                    if (playlist != null) {
                        final AudioItem sa = playlist.getItem(actualPos);
                        if (sa != null) {
                            boolean isStreamingLive = sa.getTrackType().isLiveStream();
                            trackInfoItem = sa;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
	   	    	}
    	}
    	return handled || super.onContextItemSelected(item);
    }

    /**
     * Returns true when there is no TelephonyManager or the device reports a phone type other than
     * PHONE_TYPE_NONE. It does not look at call state.
     */
    private boolean isPhoneIdle() {
    	final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Updates the controls from service broadcasts, and ignores all of them while the service
     * plays a different playlist.
     */
    private class AudioServiceReceiver extends BroadcastReceiver {
		final Radio93697 activity;

		public AudioServiceReceiver(final Radio93697 activity) {
            super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
	        final String action = intent.getAction();
	        if (activity.isPlaylistPlaying()) {
	        	if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                    // valueOf throws if the STATE extra is missing or does not match a PlaybackState
                    // name.
                    final PlaybackState state = PlaybackState.valueOf(stateName);
                    switch (state) {
                        case Stopped:
                            // Only the seek bar lookup depends on this check; the reset steps
                            // below run on every Stopped broadcast.
                            if (activity.seekBar == null)
                                activity.seekBar = (SeekBar) findViewById(R.id.seekbar);
                                if (activity.seekBar != null)
                                    activity.seekBar.setProgress(0);
                                activity.setTimeText("0:00");
                                activity.updatePlayPauseButtons(false);
                                if (progressTimer != null && currentTimeView != null) {
                                    progressTimer.stop();
                                    currentTimeView.setVisibility(View.VISIBLE);
                                }
                                // The title is blanked unless it already shows the no_track text.
                                if (statusText != null && !statusText.equals(
                                        getString(R.string.no_track)))
                                    setTrackTitle("");
                                break;
                        case Preparing:
                            if (activity.audioService != null)
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            activity.updatePlayPauseButtons(true);
                            if (progressTimer != null && currentTimeView != null) {
                                progressTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);
                            activity.setTimeText("0:00");
                            break;
                        case Playing:
                            activity.updateProgress();
                            activity.updatePlayPauseButtons(true);
							if (progressTimer != null && currentTimeView != null) {
							    progressTimer.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
							}
                            break;
                        // Paused starts progressTimer, while Stopped, Preparing and Playing stop
                        // it and make the time view visible again.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (progressTimer != null)
                                progressTimer.start();
                            break;
                    }
                    // The adapter is redrawn after every state change, so the rows reflect the new
                    // state.
                    final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                    // The time text updates whether or not a seek bar was found.
                    if (activity.seekBar != null) {
                        final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        final int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track. While the service is stopped, a title other than
                    // no_track is blanked instead.
                    if (nowPlaying == null || nowPlaying.length() == 0)
                        nowPlaying = getString(R.string.no_track);
                    else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(getString(R.string.no_track)))
                            nowPlaying = "";
                    }
                    activity.setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a missing message leaves the title as
                    // it is.
                    final String message = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                    if (message != null)
                        activity.setTrackTitle(message);
                }
	        }
		}
	}
    
    private static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio93697 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
            final Radio93697 activity = this.activity;
		}
	}
    
    /**
     * Applies playlist-manager results to the activity: adopting a loaded or expanded playlist,
     * falling back to expansion, and clearing the spinner.
     */
    class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio93697 activity;

		public PlaylistManagerReceiver(final Radio93697 activity) {
            super();
			this.activity = activity;
		}

		@Override
        public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// notify and playlistMode are computed before activity.playlist is replaced,
				// because both read the old playlist. notify holds when the service has no
				// playlist, or one matching the old list.
				boolean notify = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaylistMode playlistMode = activity.getPlaybackMode();
                final Playlist loaded = Radio93697_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    activity.playlist = loaded;
                    // Loaded playlists always get repeat OFF and keep the current shuffle mode.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncPlaylistWithService(activity.playlist);
                    activity.refreshList(activity.getListView());
					activity.savePlaylist();
					if (notify) {
						activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
					}
					activity.updateProgress();
                    if (activity.audioService != null && activity.isPlaylistPlaying()) {
                        // A paused service restarts the timer, as the Paused branch of
                        // AudioServiceReceiver does.
                        if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressTimer != null)
								activity.progressTimer.start();
                        }
					}
                }
			} else if ("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved file, the playlist is rebuilt from resources.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean notify = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaylistMode playlistMode = activity.getPlaybackMode();
                final Playlist expanded = Radio93697_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    activity.playlist = expanded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncPlaylistWithService(activity.playlist);
                    activity.refreshList(activity.getListView());
					if (notify) {
						activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
					}
                }
				// The spinner is hidden even when no expanded playlist came back.
				activity.hideRefreshSpinner();
			} else if ("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				
			} else if ("com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusString = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING acts,
					// by hiding the spinner.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					}
				}
			}
		}
	}

	/**
	 * Receiver for the two SetRingtoneService result actions, registered in onStart.
	 */
	static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio93697 activity;

		public SetRingtoneReceiver(final Radio93697 activity) {
            super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
