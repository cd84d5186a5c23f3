/*
 * Activity that lists the tracks of a built-in radio playlist and drives an AudioService through
 * start-service intents, with play, pause, stop, previous and next controls and a per-track
 * context menu. When the track resources are expandable, Radio93730_PlaylistManager produces the
 * playlist asynchronously, hands it over through a static slot and announces it to
 * Radio93730$PlaylistManagerReceiver; otherwise onCreate builds it directly from resource arrays.
 * onStart binds the audio service and registers three receivers, and onStop unregisters them and
 * unbinds once connected, so service updates arrive only between those calls. The receivers write
 * straight into package-visible fields and helpers such as setTrackTitle, updatePlayPauseButtons
 * and refreshPlaybackUi. Shuffle and repeat choices go to a named preferences file, and the list's
 * scroll position goes to the activity's own preferences.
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
import java.util.concurrent.TimeUnit;

public class Radio93730 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Action for the bind intent built in onStart; playback commands use the action strings
	 * reported by the bound service instead.
	 */
	private static final String AUDIO_SERVICE_INTENT = "com.mivorio.dev378700.app462095.audio.action.START";
	/**
	 * Keys in the activity's own preferences: savePlaybackPosition writes the first visible row
	 * and its pixel offset, and updateListAdapter reads both back with 0 as the default.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
	 * it.
	 */
	private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO = 2;
    private static final int GET_TRACK_INFO = 3;

	// Keys for storing and reading bundles.
    private static final String SHOWING_TRACK_INFO_AUTOSTATE = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_AUTOSTATE = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST_AUTOSTATE = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM_AUTOSTATE = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR_AUTOSTATE = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_AUTOSTATE = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESC_AUTOSTATE = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_AUTOSTATE = "TrackInfoScrollY";
	/**
	 * Bundle key for pendingTrack; when onCreate finds one, it loads the playlist with a zero max
	 * age.
	 */
	private static final String GET_TRACK_INFO_KEY = "GettingTrackInfo";
	/**
	 * Bundle key for the list view's own saved state, written in onSaveInstanceState and applied
	 * in onResume.
	 */
	private static final String TRACK_LIST_POSITION = "listState";
	private static final String STATUS_TEXT_AUTOSTATE = "StatusText";
	private static final String PROGRESS_ACTION_AUTOSTATE = "StartProgressWhenActionReady";
	private static final String REFRESH_ACTION_AUTOSTATE = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_AUTOSTATE = "PlaylistIsExpandable";
	
	private static boolean sFirstLaunch = true;
	
	/**
	 * Kept as a single instance because unbindService in onStop must receive the same connection
	 * object that bindService was given.
	 */
	private final ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Background task that loads details for the track-info dialog; onDestroy cancels it.
	 */
	Cancelable infoLoader;
	private TextView trackTitleView;
	private ImageView albumArtView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * True when the track resources go through the playlist manager; this decides whether
	 * onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	private int displayRotation;
    private Radio93730$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True only on a fresh creation without a saved bundle; updateListAdapter consumes it once to
	 * start the first track.
	 */
	boolean needsPlaylistSync;
	CacheStore playlistLoader;
    /**
     * Started while this list's track is paused and stopped in the preparing, playing and stopped
     * states.
     */
    RepeatingTask progressTicker;
    /**
     * Posted on currentTimeView one second after refreshPlaybackUi finds the service playing.
     */
    Runnable progressUpdater;
    /**
     * -1 means the theme has not been read yet; onCreate fills it once from ActionBarHelper.
     */
    int themeStyle;
	private static ThemeHelper resourceHelper = new ThemeHelper();
    private PlayerType playerType;
    private Toast statusToast;
    /**
     * Together with bindRequested, this stops onStart and playTrack from binding again while a
     * connection exists or is pending; onStop clears both only after a real connection.
     */
    boolean serviceConnected;
    private boolean bindRequested;
    /**
     * Feature switches that gate the context menu entries and their handlers; of these, only
     * sharing starts enabled.
     */
    private boolean allowRingtone;
    private boolean allowNotificationSound;
    private boolean allowAlarmSound;
    private boolean allowShare;
    /**
     * When false, onCreateOptionsMenu removes the share item from the action bar.
     */
    private boolean showShareAction;
	private PlaylistCacheSyncTask trackInfoTask;
	boolean blinkVisible;
	private final Handler mainHandler;
	/**
	 * Added to adapter positions to form playlist indexes; this class only reads it, so its
	 * default of 0 makes the two equal.
	 */
	private int listOffset;
	/**
	 * List state from the restored bundle, applied once in onResume and then dropped.
	 */
	private Parcelable savedListState;
	/**
	 * The refresh menu item; null until the options menu exists, and null whenever the refresh
	 * action is hidden.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before refreshItem existed, so that onCreateOptionsMenu can
	 * apply it later.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	// Set while the activity hands over its non-configuration instance.
	private boolean retainingConfig;
	/**
	 * True while the track-info dialog is up; it also forces a zero max age on the playlist load
	 * in onCreate.
	 */
	boolean showingTrackInfo;
    private View trackInfoView;
	/**
	 * Values shown by the track-info dialog and saved across recreation; a null or empty value
	 * hides its section.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the receiver
	 * compares it with the no-track string.
	 */
	String statusText;
	AudioService audioService;
	/**
	 * Track whose details the GET_TRACK_INFO dialog loads; it is saved in the bundle across
	 * recreation.
	 */
	AudioItem pendingTrack;
    private Radio93730$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
    boolean audioCacheReady;
    private Radio93730$SetRingtoneReceiver ringtoneReceiver;
    /**
     * The list this screen shows. It can be a different object from the one the service plays, so
     * comparisons go through matches().
     */
    Playlist playlist;
    
    public Radio93730() {
        super();
		this.audioConnection = new AudioServiceConnection11(this);
		this.cacheConnection = new CacheServiceConnection15(this);
		this.progressTicker = new RepeatingTask(new BlinkRunnable9(this));
		this.progressUpdater = new ProgressUpdater9(this);
		this.themeStyle = -1;
		this.playerType = PlayerType.STREAM;
		this.statusToast = null;
		this.serviceConnected = false;
		this.bindRequested = false;
		this.allowRingtone = false;
		this.allowNotificationSound = false;
		this.allowAlarmSound = false;
		this.allowShare = true;
		this.showShareAction = false;
		this.blinkVisible = false;
		// A Handler created here attaches to the thread running the constructor, which for an
		// activity is the main thread, so posted runnables run on the UI thread.
		this.mainHandler = new Handler();
		// -1 until onCreate reads the display rotation.
		this.displayRotation = -1;
	}
    
    /**
     * Sets the repeat mode on the service and on this screen's playlist, then stores its name
     * under REPEAT_MODE; commit writes synchronously. A null or empty message skips the toast, and
     * the options-menu path passes null for that reason.
     */
    private void applyRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Same pattern as applyRepeatMode, except that the mode goes onto the service's playlist
     * object rather than to the service itself, and it is stored under PLAYLIST_MODE.
     */
    private void applyShuffleMode(final PlaylistMode playlistMode, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
	
    /**
     * Builds the listening_to text for an item: the title, then a parenthesised list of whichever
     * of artist, album and year are non-empty, then the URL when the item shows its location. For
     * example, title Song, artist Ann, no album and year 1999 give Song (Ann, 1999). With no title
     * the URL is used alone, and a null item formats an empty string.
     */
    private String formatTrackLabel(final AudioItem audioItem) {
        String s = "";
        if (audioItem != null) {
            s = audioItem.getTitle();
            if (s != null && s.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                int hasArtist;
                if (artist != null && artist.length() > 0) {
                    hasArtist = 1;
                }
                else {
                    hasArtist = 0;
                }
                int hasAlbum;
                if (album != null && album.length() > 0) {
                    hasAlbum = 1;
                }
                else {
                    hasAlbum = 0;
                }
                int hasYear;
                if (year != null && year.length() > 0) {
                    hasYear = 1;
                }
                else {
                    hasYear = 0;
                }
                if (hasArtist != 0 || hasAlbum != 0 || hasYear != 0) {
                    String label = s + " (";
                    if (hasArtist != 0) {
                        label += artist;
                        if (hasAlbum != 0) {
                            label = label + ", " + album;
                        }
                        if (hasYear != 0) {
                            label = label + ", " + year;
                        }
                    }
                    else if (hasAlbum != 0) {
                        label += album;
                        if (hasYear != 0) {
                            label = label + ", " + year;
                        }
                    }
                    else if (hasYear != 0) {
                        label += year;
                    }
                    s = label + ")";
                }
                // The URL is appended only in the titled branch, because the untitled branch
                // already uses the URL.
                if (audioItem.isLocationShown()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += audioItem.getUrl();
                }
            }
            else {
            	final String uri = audioItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    s = audioItem.getUrl();
                }
                else {
                    s = "";
                }
            }
        }
        return this.getString(R.string.listening_to, new Object[] { s });
    }
    
    /**
     * Maps the type codes used by the context menu, 1, 2 and 4, to display names; any other code
     * throws IllegalArgumentException, so callers must pass one of those three.
     */
    private String ringtoneTypeName(final int n) {
        String s;
        if (n == 1) {
            s = this.getString(R.string.ringtone);
        }
        else if (n == 2) {
            s = this.getString(R.string.notification_sound);
        }
        else {
            if (n != 4) {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
            s = this.getString(R.string.alarm_sound);
        }
        return s;
    }
    
    /**
     * Puts the playlist into the manager's static slot before the SAVE request starts, using the
     * same file name as load and expand.
     */
    final void savePlaylist() {
    	final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.action.SAVE", null, this, Radio93730_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93730_playlist.json");
    	Radio93730_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
    }
    
    /**
     * False when the service is unbound or there is no playlist; otherwise matches() decides, and
     * the service's playlist may be null.
     */
    final boolean isPlayingThisPlaylist() {
    	return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }
    
    /*
     * Check whether the given track has been downloaded to the audio cache.
     */
    boolean isTrackCached(final String uri) {
    	// Treats the string the cache service keeps for the URI as a file path; an unbound cache
    	// or an empty URI counts as not cached.
    	return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getStringValue(uri)).exists();
    }
    
    /**
     * Makes the given index current, hands this playlist to the service and starts its play action
     * for that index. The item comes from the list adapter, so the adapter must already be set. A
     * null item or an unbound service ends the call after the index change.
     */
    void playTrack(final int cursor) {
    	if (this.playlist != null) {
    		this.playlist.setCurrentIndex(cursor);
    	}
        final AudioItem item = (AudioItem)this.getListAdapter().getItem(cursor);
    	if (item != null && this.audioService != null) {
			final AudioService audioService = this.audioService;
	        final Playlist playlist = this.playlist;
	        audioService.setPlaylist(playlist);
    		this.audioService.refreshPlaylist();
		    this.audioService.setAutoResume(false);
	    
		    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
		    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", cursor);
			this.startService(intent);
			// Clearing the cached view makes the next refreshPlaybackUi take the title from the
			// service, and later calls look the view up again.
			this.trackTitleView = null;
			// Binds with the same play intent when no connection exists yet; otherwise the
			// controls are refreshed at once.
			if (!this.serviceConnected) {
				bindRequested = true;
		        this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
		        this.refreshPlaybackUi();
			}
    	}
    }
    
    /*
     * Update the time display.
     */
    void setCurrentTimeText(String s) {
        // Looked up lazily; a call made before the layout has this view changes nothing.
        if (currentTimeView == null) {
        	currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText((CharSequence)s);
        }
    }
    
    /**
     * n is a playlist index and n2 is one of the type codes accepted by ringtoneTypeName. The
     * checks run in order: external storage mounted, a playlist, an item at the index, not a live
     * stream, and phone service for ringtones; each failure shows its own toast. Only when all
     * pass does SetRingtoneService receive the item, the folder and the type.
     */
    private void setRingtoneFromTrack(int n, final int n2) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
            	AudioItem audioItem = null;
            	if (playlist.isValidIndex(n)) {
            		audioItem = playlist.getItem(n);
            	}
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                    	Toast.makeText((Context)this, (CharSequence)this.getString(R.string.unable_to_set_live_stream, new Object[] { this.ringtoneTypeName(n2) }), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasPhoneService() && n2 == 1) {
                    	Toast.makeText((Context)this, (int)R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", n2);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText((Context)this, (int)R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
            	Toast.makeText((Context)this, (int)R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
        	Toast.makeText((Context)this, (CharSequence)this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.ringtoneTypeName(n2) }), Toast.LENGTH_LONG).show();
        }
    }
    
    /*
     * Load the playlist in the background.
     */
    private void loadPlaylist(final long n) {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.action.LOAD", null, Radio93730.this, Radio93730_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93730_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", n);
		this.startService(intent);
    }
    
    /*
     * Set the playlist adapter.
     */
    void updateListAdapter(final ListView listView) {
    	if (listView != null) {
            if (this.getListAdapter() == null) {
        		this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93730));
            }
            else {
    			final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
    			if (playlistAdapter != null) {
    				playlistAdapter.setPlaylist(playlist);
    			}
            }
	        final SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
	        if (sharedPreferences != null) {
	        	final int index = sharedPreferences.getInt(LIST_INDEX, 0);
	        	final int top = sharedPreferences.getInt(LIST_TOP, 0);
		        // Uses getListView rather than the parameter; every caller shown passes that same
		        // list.
		        this.getListView().setSelectionFromTop(index, top);
	        }
	        // If there is a newly loaded playlist and its service isn't playing, start playing the first song.
	        if (needsPlaylistSync && playlist != null && this.audioService != null) {
	        	final boolean sameList = playlist.matches(audioService.getPlaylist());
	            if (audioService.isIdle() || audioService.isActive() && !sameList) {
	            	this.playTrack(0);
	            }
	            needsPlaylistSync = false;
	        }
    	}
    }
    
    /**
     * Reuses one Toast, created on first use, for every message.
     */
    private void showToast(final String s) {
        if (s != null && s.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText((Context)this, (CharSequence)"", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText((CharSequence)s);
                this.statusToast.show();
            }
        }
    }
    
    /*
     * Update the playback status.
     */
    void setTrackTitle(final String s) {
    	statusText = s;
        if (trackTitleView == null) {
        	trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            this.trackTitleView.setText(s);
        }
    }
    
    /*
     * Update the play and pause buttons.
     */
    void updatePlayPauseButtons(boolean b) {
        b = (b && this.isPlayingThisPlaylist());
        if (playButton == null) {
        	playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (b) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (b) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Builds a playlist shell with this screen's name and settings but no tracks, puts it into the
     * manager's static slot, and asks the manager to fill it from the four resource arrays and
     * then save it; the receiver's PLAYLIST_EXPANDED branch picks up the result. If build returns
     * null, a toast is shown and the adapter is refreshed with the current playlist.
     */
    final void expandPlaylist() {
    	final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio93730_PlaylistManager.class);
		final PlaylistExpander expander = new PlaylistExpander(this);
		final Playlist playlist = expander.setName("Radio93730/radio_playlist_462095_378700_93730")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(this.currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		if (playlist != null) {
	    	Radio93730_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93730_track_files);
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93730_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93730_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93730_track_types);
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93730_playlist.json");
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			// Shows the spinner now, or marks it pending when the menu does not exist yet.
			this.showProgressAction();
		}
		else {
	        Toast.makeText(this, (int)R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        this.updateListAdapter(this.getListView());
		}
    }

    /**
     * Priority order: this screen's playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode currentPlaylistMode() {
    	PlaylistMode playlistMode = null;
    	if (playlistMode == null) {
    		if (this.playlist != null) {
    			playlistMode = this.playlist.getPlaylistMode();
    		}
    		else if (this.audioService != null) {
    			playlistMode = this.audioService.getPlaylistMode();
    		}
    		else {
    			playlistMode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return playlistMode;
    }
    
    /*
     * Save the list scroll position and the playlist state.
     */
    private void savePlaybackPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View child = this.getListView().getChildAt(0);
	    final int top = (child == null) ? 0 : child.getTop();
		final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null) {
	        final SharedPreferences.Editor edit = preferences.edit();
	        if (edit != null) {
				edit.putInt(LIST_INDEX, firstVisiblePosition);
				edit.putInt(LIST_TOP, top);
				if (this.playlist != null) {
					edit.putString("playerState", this.playlist.getPlaybackState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
    			edit.commit();
			}
		}
    }
    
	/*
	 * Determine whether the mobile device has phone service.
	 */
	private boolean hasPhoneService() {
		boolean hasPhoneService = true;
		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			hasPhoneService = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasPhoneService;
	}
	
	/*
	 * Create an intent to share information about the currently playing track.
	 */
	private Intent createShareIntent() {
		String trackString = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
		    String track = this.audioService.getNowPlayingText();
		    if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
			    trackString = getString(R.string.listening_to, track);
		    }
		    final AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
            	if (trackString.length() > 0) {
        			trackString = trackString + " ";
            	}
            	trackString = trackString + item.getUrl();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
        	final String title = this.formatTrackLabel(this.playlist.getCurrentItem());
			if (title != null && title.length() > 0) {
        		trackString = title;
			}
        }
    	if (trackString.length() == 0) {
    		trackString = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
    	}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackString);
		return intent;
	}
	
	/**
	 * Without the refresh item the request is kept in progressPending, and onCreateOptionsMenu
	 * replays it.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	/**
	 * Always clears progressPending, so a request made before the menu existed is dropped as well.
	 */
	final void hideProgressAction() {
		if (this.refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/*
	 * If the current track is playing locally, display the play/pause buttons depending on the
	 * playback state and display the playback status.
	 */
	final void refreshPlaybackUi() {
        final boolean playingThisPlaylist = this.audioService != null && this.isPlayingThisPlaylist();
        if (this.audioService != null && playingThisPlaylist) {
			if (audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
			        this.setTrackTitle(audioService.getNowPlayingText());
				}
				final int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					setCurrentTimeText("0:00");
				}
	            if (this.audioService.isPlaying() && currentTimeView != null) {
	            	// Schedules progressUpdater to run once, 1000 ms from now.
	            	this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
	            }
			}
			else {
				this.setCurrentTimeText("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Lets ActivityLifecycleHelper see the back press before the default handling finishes the
		// activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	// OnClickListener
	@Override
	public void onClick(final View view) {
        if (view != null) {
        	final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist; the
                    // service receives this playlist first, so the index refers to it. The
                    // PLAYER_TYPE value 3 is the same one onStart binds with.
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    final Intent intent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent2);
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    final Intent intent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent3);
                }
            }
            else if (id == R.id.prev) {
                // When the service plays this list, the command goes to the service. Otherwise
                // only the playlist's cursor moves and the rows redraw, and no playback starts.
                if (this.isPlayingThisPlaylist()) {
                    final Intent intent4 = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent4);
                }
                else if (this.playlist != null) {
                	this.playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
                }
                else {
                	Toast.makeText((Context)this, (int)R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    final Intent intent5 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent5);
                }
                else if (this.playlist != null) {
                	this.playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter adapter2 = (BaseAdapter)this.getListAdapter();
                    if (adapter2 != null) {
                    	adapter2.notifyDataSetChanged();
                    }
                }
                else {
                	Toast.makeText((Context)this, (int)R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
	            // Toggles between SEQUENTIAL and SHUFFLE based on the mode currentPlaylistMode
	            // reports.
	            if (this.currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	            	this.applyShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
	            }
	            else {
	            	this.applyShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
	            }
            }
            else if (id == R.id.indicator_repeat_box) {
	            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the current
	            // mode counts as OFF, so the first tap selects ONE_TRACK.
	            final RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
	            switch (repeatMode) {
	            	case OFF: {
	                	this.applyRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
	                    break;
	                }
	            	case ONE_TRACK: {
	            		this.applyRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
	                    break;
	                }
	            	case ALL_TRACKS: {
	                	this.applyRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
	                    break;
	                }
	            	default: {
	            		break;
	            	}
	            }
            }
	    }
	}
	
	/**
	 * The item id is the adapter position set in onCreateContextMenu, shifted by listOffset into a
	 * playlist index, and the group id picks the action. An id of -1 or an unknown group goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		boolean handled = false;
		final int adapterIndex = menuItem.getItemId();
		if (adapterIndex != -1) {
			final int index = this.listOffset + adapterIndex;
			switch (menuItem.getGroupId()) {
				// Group 18 zeroes the int the cache service stores under the item's key, and for
				// the service's current track it also resets the playback position. The list
				// redraws only when something changed, which requires the cache service unless the
				// track is current.
				case 18: {
					handled = true;
	                if (this.audioService != null && this.playlist != null) {
	            		boolean forceRefresh = false;
	            		if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
		                    this.audioService.refreshPlaylist();
		                    this.audioService.setAutoResume(false);
	            			this.audioService.resetPosition();
	            			if (this.audioCacheService != null) {
	            				this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
	            			}
	            			forceRefresh = true;
	            		}
	            		else {
		        			if (this.audioCacheService != null) {
		        				this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
		        				forceRefresh = true;
		        			}
	            		}
	            		if (forceRefresh) {
		        			final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
		        			if (baseAdapter != null) {
		        				baseAdapter.notifyDataSetChanged();
		        			}
						}
	        		}
	        		break;
	    		}
				// Groups 17 and 16 stop or pause, but only when the index is the current track of
				// the list the service is playing.
				case 17: {
					handled = true;
		        	if (this.audioService != null && this.playlist != null) {
			        	if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
			    	        this.audioService.refreshPlaylist();
			    	        this.audioService.setAutoResume(false);
			                final Intent intent2 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
			                this.startService(intent2);
			        	}
		        	}
		        	break;
				}
				case 16: {
					handled = true;
		        	if (this.audioService != null && this.playlist != null) {
			        	if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
			        		this.audioService.refreshPlaylist();
			        		this.audioService.setAutoResume(false);
			                final Intent intent3 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
			                this.startService(intent3);
			        	}
		        	}
		        	break;
				}
				// Groups 15 and 14 both start the chosen track.
				case 15: {
					handled = true;
		            this.playTrack(index);
		            break;
				}
				case 14: {
					handled = true;
		            this.playTrack(index);
		            break;
				}
				// Group 19 deletes the cached file directly through the bound cache service, or
				// through a DELETE intent when that service is unbound.
				case 19: {
					handled = true;
		        	if (this.playlist != null) {
		        		AudioItem audioItem;
		        		if ((audioItem = this.playlist.getItem(index)) != null) {
			            	if (this.audioCacheService != null) {
			            		this.audioCacheService.deleteCachedFile(audioItem.getUrl());
			            	}
			            	else {
									final Intent deleteIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
									deleteIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
									this.startService(deleteIntent);
			            	}
		        		}
		        	}
		        	break;
				}
				// Group 13 cancels a download only when the cache service is bound; it has no
				// intent fallback.
				case 13: {
					handled = true;
	            	if (this.playlist != null && audioCacheService != null) {
	            		final AudioItem audioItem = this.playlist.getItem(index);
	            		if (audioItem != null) {
	                		this.audioCacheService.cancelDownload(audioItem.getUrl());
	            		}
	            	}
	            	break;
				}
				// Groups 12 and 11 download cacheable, non-live items and differ only in the
				// autoplay flag: false for 12 and true for 11. The flag goes either as the third
				// argument or as the AUTOPLAY extra.
				case 12: {
					handled = true;
		        	if (this.playlist != null) {
		        		AudioItem audioItem;
		        		if ((audioItem = this.playlist.getItem(index)) != null) {
			        		if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
				            	if (this.audioCacheService != null) {
								        this.audioCacheService.startDownload(audioItem.getUrl(), false, false);
				            	}
				            	else {
									final Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
									downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
									this.startService(downloadIntent);
				            	}
			        		}
		        		}
		        	}
	            	break;
				}
				case 11: {
					handled = true;
		        	if (this.playlist != null) {
		        		AudioItem audioItem;
		        		if ((audioItem = this.playlist.getItem(index)) != null) {
			        		if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
				            	if (this.audioCacheService != null) {
								        this.audioCacheService.startDownload(audioItem.getUrl(), false, true);
				            	}
				            	else {
									final Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
									downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
									this.startService(downloadIntent);
				            	}
			        		}
		        		}
		        	}
		            break;
				}
				// Group 6 records the item and shows the progress dialog; onPrepareDialog then
				// starts the matching loader.
				case 6: {
	                handled = true;
	                if (this.playlist != null) {
	                    final AudioItem audioItem = this.playlist.getItem(index);
	                    if (audioItem != null) {
	                        audioItem.getTrackType().isLiveStream();
	                        this.pendingTrack = audioItem;
	                        this.showDialog(GET_TRACK_INFO);
	                    }
	                }
	                break;
	            }
	    		// Group 4 shares the item's formatted label. Nothing happens while allowShare is
	    		// false, and a missing playlist or item shows a toast instead.
	    		case 4: {
	    			handled = true;
	    			Intent shareIntent = null;
	    			if (allowShare) {
		    			if (this.playlist != null) {
		    				final AudioItem audioItem = this.playlist.getItem(index);
		    				if (audioItem != null) {
		    					String trackString = this.formatTrackLabel(audioItem);
				    	    	if (trackString.length() == 0) {
				    	    		trackString = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeStyle) });
				    	    	}
				    			shareIntent = new Intent(Intent.ACTION_SEND);
				        		shareIntent.setType("text/plain");
				    	        shareIntent.putExtra(Intent.EXTRA_TEXT, trackString);
		    				}
		    	    		else {
		    	                Toast.makeText((Context)this, (int)R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	    		}
		    			}
		    	    	else {
		    	    		Toast.makeText((Context)this, (int)R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	    	}
		    	    	if (shareIntent != null) {
		    	    		startActivity(shareIntent);
		    	    	}
	    			}
	    	        break;
	    		}
	    		// Groups 3, 2 and 1 set the alarm, notification and ring sound with type codes 4,
	    		// 2 and 1, each only when its switch is on.
	    		case 3: {
	    			handled = true;
	    	    	if (this.allowAlarmSound) {
	    	    		this.setRingtoneFromTrack(index, 4);
	    	    	}
	    	        break;
	    		}
	    		case 2: {
	    			handled = true;
	    	    	if (this.allowNotificationSound) {
	    	    		this.setRingtoneFromTrack(index, 2);
	    	    	}
	    	        break;
	    		}
	    		case 1: {
	    			handled = true;
	    	    	if (this.allowRingtone) {
	    	    		this.setRingtoneFromTrack(index, 1);
	    	    	}
	    	        break;
	    		}
	    		default: {
	    			handled = super.onContextItemSelected(menuItem);
	    			break;
	    		}
			}
		}
		else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}
	
	/**
	 * Inflates the controls, wires the buttons and restores the saved fields, then obtains the
	 * playlist. It builds the playlist directly from resources when it is not expandable, and
	 * otherwise goes through the manager unless the manager is already busy.
	 */
	@Override
    public void onCreate(final Bundle bundle) {
        boolean startedPlaylist = false;
		super.onCreate(bundle);
    	this.setContentView(R.layout.audio_list);
		final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// -1 keeps the inflated layout's own root id.
			viewStub.setInflatedId(-1);
			final View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				final TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					// A parse failure leaves the layout's own colour in place.
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) { }
				}
			}
		}
        if (playButton == null) {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
        }
		final ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setupActionBar(supportActionBar, false, resourceHelper.getResourceId(this, "button_grid"));
	        ActionBarHelper.applyTheme(this, supportActionBar, themeStyle);
		}
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        if (bundle != null) {
        	showingTrackInfo = bundle.getBoolean(SHOWING_TRACK_INFO_AUTOSTATE);
			pendingTrack = (AudioItem)bundle.getParcelable(GET_TRACK_INFO_KEY);
			// A pending track-info request forces a fresh load below.
			if (pendingTrack != null) {
				startedPlaylist = true;
			}
			trackInfoTitle = bundle.getString(TRACK_INFO_TITLE_AUTOSTATE);
            trackInfoAlbum = bundle.getString(TRACK_INFO_ALBUM_AUTOSTATE);
            trackInfoArtist = bundle.getString(TRACK_INFO_ARTIST_AUTOSTATE);
            trackInfoYear = bundle.getString(TRACK_INFO_YEAR_AUTOSTATE);
            trackInfoShoutcast = bundle.getString(TRACK_INFO_SHOUTCAST_AUTOSTATE);
            trackInfoDescription = bundle.getString(TRACK_INFO_DESC_AUTOSTATE);
            trackInfoScrollY = bundle.getInt(TRACK_INFO_SCROLL_Y_AUTOSTATE, 0);
			statusText = bundle.getString(STATUS_TEXT_AUTOSTATE);
			// Re-applies the saved title text; a null text leaves the view as laid out.
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			progressPending = bundle.getBoolean(PROGRESS_ACTION_AUTOSTATE);
			needRefreshAction = bundle.getBoolean(REFRESH_ACTION_AUTOSTATE);
			playlistExpandable = bundle.getBoolean(PLAYLIST_IS_EXPANDABLE_AUTOSTATE);
		}
		
		// Only a fresh start triggers the automatic first-track playback in updateListAdapter.
		needsPlaylistSync = (bundle == null);
		// A new request is made only when the manager is not already loading or expanding;
		// otherwise just the spinner state is restored.
		if (!Radio93730_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93730_track_types, R.array.Radio93730_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a fresh start with no dialog showing passes 86400000 ms (24 hours),
				// while an open track-info dialog or a pending track passes 0.
				final long maxAge = (showingTrackInfo || startedPlaylist) ? 0L : 86400000L;
				this.loadPlaylist(maxAge);
			}
			else {
				// Non-expandable tracks are built synchronously from the four resource arrays, so
				// the adapter can be set immediately.
				final PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Radio93730/radio_playlist_462095_378700_93730")
						.setTracks(this, R.array.Radio93730_track_files, R.array.Radio93730_track_titles, R.array.Radio93730_track_descriptions, R.array.Radio93730_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(this.currentPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
				this.updateListAdapter(listView);
			}
		}
		else {
			// With a bundle, playlistExpandable and needRefreshAction already came from the saved
			// state.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93730_track_types, R.array.Radio93730_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio93730_PlaylistManager.isExpanding(this)) {
				this.showProgressAction();
			}
		}
		// The hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		final Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Adds entries only for a valid playlist index. Each entry uses the adapter position as its
	 * item id and the action as its group id, which onContextItemSelected decodes. The ringtone
	 * entry also requires phone service.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		final int index = this.listOffset + adapterContextMenuInfo.position;
		// If the playlist has not been created then do not display the context menu.
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
            	contextMenu.setHeaderTitle((CharSequence)audioItem.getTitle());
	            contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else {
            	contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
    	    if (allowRingtone && hasPhoneService()) {
	            contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
    	    }
			if (allowNotificationSound) {
        	    contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
    	    }
    	    if (allowAlarmSound) {
            	contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
    	    if (allowShare) {
            	contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int n) {
		Dialog dialog = null;
        switch (n) {
            case ABOUT_DIALOG: {
        		dialog = AboutDialogFactory.create(this);
        		break;
           	}
            case TRACK_INFO: {
                    // Kept in trackInfoView because onPrepareDialog fills this view each time the
                    // dialog opens.
                    this.trackInfoView = LayoutInflater.from((Context)this).inflate(R.layout.audio_track_info, null);
                    dialog = (Dialog)new AlertDialog.Builder((Context)this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(this.trackInfoView)
                            .setPositiveButton(android.R.string.ok, new DismissClickListener3(this))
                            .setOnCancelListener(new DismissCancelListener4(this))
                            .create();
                    break;
            	}
            case GET_TRACK_INFO: {
                    final ProgressDialog progressDialog = new ProgressDialog((Context)this);
                    dialog = (Dialog)progressDialog;
                    progressDialog.setMessage(this.getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new CancelTaskListener7(this));
                    break;
            	}
            default: {
                dialog = super.onCreateDialog(n);
                break;
            	}
        }
        return dialog;
    }

	/**
	 * The share and refresh items are inflated and then removed when not wanted; a spinner
	 * requested earlier is applied once refreshItem is known.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
        	final MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
        		final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        		if (shareProvider != null) {
	        		shareProvider.setShareHistoryFileName("share_history.xml");
	        		shareProvider.setShareIntent(this.createShareIntent());
	        	}
        	}
        }
        else {
        	menu.removeItem(R.id.share);
        }
    	supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				this.showProgressAction();
			}
		}
        else {
			this.refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track-info loader and drops the references to the service and the album art,
	 * after ActivityLifecycleHelper and the superclass have run.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
        final AudioService service = audioService;
		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}
		pendingTrack = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
		// Play the track that was clicked.
		final int cursor = this.listOffset + n;
		if (cursor >= 0) {
			playTrack(cursor);
		}
		super.onListItemClick(listView, view, n, n2);
	}

	/**
	 * Returns true only for ids it fully handles. The shuffle items, and the repeat items when
	 * there is no playlist, fall through to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
		switch (menuItem.getItemId()) {
			default: {
				handled = false;
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					final Intent intent2 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent2);
				}
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before re-expanding, so updateListAdapter can
				// restore it afterwards.
				this.savePlaybackPosition();
				this.expandPlaylist();
				break;
			}
			case R.id.share: {
				this.startActivity(this.createShareIntent());
				break;
			}
			case R.id.shuffle_mode_on: {
				this.applyShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				this.applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (this.playlist != null) {
					this.applyRepeatMode(RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
                break;
			}
			case R.id.repeat_mode_single: {
				if (this.playlist != null) {
					this.applyRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
                break;
			}
			case R.id.repeat_mode_all: {
				if (this.playlist != null) {
					this.applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
                break;
			}
			// Always shows the no-current-track toast, whether or not a playlist exists.
			case R.id.goto_current_track: {
				if (this.playlist != null) {
					final AudioService service = this.audioService;
				}
                Toast.makeText((Context)this, (int)R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
			}
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, menuItem);
		}
	    if (!handled) {
	    	handled = super.onOptionsItemSelected(menuItem);
	    }
		return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saving here keeps the scroll position ready for updateListAdapter on the next load.
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For TRACK_INFO, each section's heading, divider line and text are shown only when the
	 * matching field is non-empty, and the title falls back to a no-title string. For
	 * GET_TRACK_INFO, a details loader is chosen by track kind and kept in infoLoader.
	 */
	@Override
	protected void onPrepareDialog(final int n, final Dialog dialog) {
		super.onPrepareDialog(n, dialog);
        if (n == TRACK_INFO) {
            if (this.showingTrackInfo && trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText((CharSequence)this.trackInfoTitle);
                	}
                	else {
                		textView.setText((CharSequence)this.getString(R.string.track_has_no_title));
                	}
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText((CharSequence)this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText((CharSequence)this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText((CharSequence)this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText((CharSequence)this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText((CharSequence)this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting puts ScrollRunnable9 on the scroll view's queue, so it runs
                            // after this method returns and the text is set.
                            scrollView.post(new ScrollRunnable9(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (n == GET_TRACK_INFO) {
            if (this.pendingTrack != null) {
                final AudioItem pendingTrack = this.pendingTrack;
                // Live streams go to RemoteInfoTask with their URL; other tracks use
                // TrackDetailsCallback with either asset metadata or a file loader.
                if (pendingTrack.getTrackType().isLiveStream()) {
                    this.pendingTrack = pendingTrack;
		            final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(new MetadataCallback3(this, pendingTrack));
		            this.infoLoader = remoteInfoTask;
		            remoteInfoTask.execute(new String[] { pendingTrack.getUrl() });
                }
                else {
                    this.pendingTrack = pendingTrack;
	            	final TrackDetailsCallback trackDetailsCallback = new TrackDetailsCallback(this, pendingTrack);
	            	if (pendingTrack.isAsset()) {
	            		final MediaMetadataTask metadataTask = new MediaMetadataTask(trackDetailsCallback);
	    		    	this.infoLoader = metadataTask;
	    				try {
	    					String trackFile = pendingTrack.getUrl();
	    					// The asset path gets the playlist folder as a prefix when one is set;
	    					// for example, folder music and URL a.mp3 open music/a.mp3.
	    					String folderName = playlist != null ? playlist.getFolder() : null;
	        				if (folderName != null && !"".equals(folderName)) {
	        					trackFile = folderName + "/" + trackFile;
	        				}
	        				metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(trackFile) });
	        			}
	        			catch (IOException e) {
	        				e.printStackTrace();
	        				this.infoLoader = null;
	        				this.pendingTrack = null;
	        				if (mainHandler != null) {
	        					this.mainHandler.post(new ShowTrackRunnable2(this, pendingTrack));
	        				}
	        			}
	            	}
	            	else {
	            		final FileLoadTask fileLoadTask = new FileLoadTask(trackDetailsCallback);
	                    this.infoLoader = fileLoadTask;
	                    fileLoadTask.execute(new String[] { pendingTrack.getUrl() });
	            	}
                }
            }
            else if (this.mainHandler != null) {
                // With no pending track, the error runnable is posted rather than run inline.
                this.mainHandler.post(new TrackInfoErrorRunnable4(this));
            }
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed here: status EXPANDED starts a new expansion and
		// SAVED starts a load with a 24-hour max age; any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			final PlaylistStatus status = Radio93730_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(TimeUnit.HOURS.toMillis(24));
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Held until onResume, which restores the list view from it.
		savedListState = bundle.getParcelable(TRACK_LIST_POSITION);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Sets retainingConfig, which onPause clears again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The list state is both kept in savedListState and written to the bundle.
        savedListState = this.getListView().onSaveInstanceState();
        bundle.putParcelable(TRACK_LIST_POSITION, savedListState);
        if (this.pendingTrack != null) {
            bundle.putParcelable(GET_TRACK_INFO_KEY, pendingTrack);
        }
        bundle.putBoolean(SHOWING_TRACK_INFO_AUTOSTATE, showingTrackInfo);
        // The scroll offset is captured and written only while the track-info dialog is showing.
        if (showingTrackInfo && this.trackInfoView != null) {
            View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                trackInfoScrollY = viewById.getScrollY();
                bundle.putInt(TRACK_INFO_SCROLL_Y_AUTOSTATE, trackInfoScrollY);
            }
        }
        bundle.putString(TRACK_INFO_TITLE_AUTOSTATE, trackInfoTitle);
        bundle.putString(TRACK_INFO_ALBUM_AUTOSTATE, trackInfoAlbum);
        bundle.putString(TRACK_INFO_ARTIST_AUTOSTATE, trackInfoArtist);
        bundle.putString(TRACK_INFO_YEAR_AUTOSTATE, trackInfoYear);
        bundle.putString(TRACK_INFO_SHOUTCAST_AUTOSTATE, trackInfoShoutcast);
        bundle.putString(TRACK_INFO_DESC_AUTOSTATE, trackInfoDescription);
        bundle.putBoolean(PROGRESS_ACTION_AUTOSTATE, progressPending);
        bundle.putBoolean(REFRESH_ACTION_AUTOSTATE, needRefreshAction);
        bundle.putBoolean(PLAYLIST_IS_EXPANDABLE_AUTOSTATE, playlistExpandable);
        bundle.putString(STATUS_TEXT_AUTOSTATE, statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayMode(this);
		// Binds only when the service is neither connected nor already requested; PLAYER_TYPE 3
		// matches the intent sent by the play button.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
	    	final Intent intent = new Intent(AUDIO_SERVICE_INTENT, null, this, AudioService.class);
	        intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
	    	this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
        // Each receiver is created here only while its field is null, and onStop nulls the fields
        // again, so every start registers each receiver once.
        if (audioServiceReceiver == null) {
        	final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio93730$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
            	this.registerReceiver(this.audioServiceReceiver, filter);
			}
        }
        if (ringtoneReceiver == null) {
        	final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio93730$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
            	this.registerReceiver(this.ringtoneReceiver, filter);
			}
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93730.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio93730$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	this.registerReceiver(playlistManagerReceiver, filter);
			}
        }
		// Brings the controls up to date with the service, since broadcasts sent while the
		// receivers were unregistered were not received.
		this.refreshPlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves only when the manager is not already saving or expanding, so no second save
		// request overlaps one in progress.
		if (playlistExpandable && !Radio93730_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds only after a real connection, then resets both flags so the next onStart binds
		// again.
		if (this.serviceConnected) {
			this.unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
		}
        if (this.audioServiceReceiver != null) {
        	this.unregisterReceiver(this.audioServiceReceiver);
        	this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
        	this.unregisterReceiver(this.ringtoneReceiver);
        	this.ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so later calls look them up anew; the Stopped handler finds
        // seekBar again on its own.
        trackTitleView = null;
        seekBar = null;
		this.hideProgressAction();
		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
	}
}
