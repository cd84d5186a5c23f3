/*
 * Shows a radio playlist as a list screen with play, pause, stop, previous, next, shuffle and
 * repeat controls. The controls drive a bound audio service by sending it action intents. The
 * playlist is either built at once from array resources or, when expandable, loaded and expanded
 * by a separate playlist manager service. The manager's broadcasts replace the playlist field,
 * refresh the adapter and hand the new playlist to the audio service. onStart binds the audio
 * service and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * playback updates reach the screen only while it is started.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * List activity for a radio playlist, with playback controls, a track info
 * dialog and a context menu for sharing tracks or setting them as ringtones.
 */
public class Radio93664 extends SherlockListActivity implements View.OnClickListener {

    /**
	 * ID of current theme.
	 */
	int themeResId = -1;
    
	/**
	 * ID of a dialog that shows general information about this application.
	 */
    static final int ABOUT_DIALOG = 0;
    
	/**
	 * ID of a dialog that displays information about a track.
	 */
    static final int TRACK_INFO_DIALOG = 2;
    
    /**
	 * ID of a dialog that is displayed while track info is being acquired.
	 */
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;
    
    private static boolean debugEnabled = true;

	/**
	 * Static factory object to generate references to theme icons.
	 */
	private static ThemeHelper sIconFactory = new ThemeHelper();

	/**
	 * Content View element to display elapsed time of current song.
	 */
	TextView currentTimeView;

	/**
	 * Content View element to display track title of current song.
	 */
	private TextView trackTitleView;
    
    /**
     * Content View element to display album art.
     */
    private ImageView albumArtView;
    
	/**
	 * Content View element to restart paused playback of current song.
	 */
	private ImageButton playButton;
	
	/**
	 * Content View element to pause current song.
	 */
	private ImageButton pauseButton;
	
	/**
	 * Content View element to stop current song.
	 */
	private ImageButton stopButton;

	/**
	 * Seek bar showing the playback position.
	 */
	SeekBar seekBar;
	
	/**
	 * Current status string to display in a label.
	 */
	String statusText;
	
	/**
	 * Playlist to play.
	 */
	Playlist playlist;
	
    /**
	 * Stored position in list.
	 */
	private Parcelable listState;

	/**
	 * Offset added to a list position to get the playlist index.
	 */
	private int listOffset;

	/**
	 * Type of playback for this application.
	 */
    private PlayerType playbackType = PlayerType.STREAM;
    
    /**
     * Reference to a Toast object used to display messages on screen.
     */
    private Toast toast = null;
    
    /**
	 * true if this activity is connected to the audio service
	 */
    boolean serviceBound = false;

    /**
	 * true if this activity is currently trying to connect to the audio service
	 */
    private boolean bindRequested = false;

	/**
	 * True to offer setting a track as the ringtone.
	 */
    private boolean ringtoneEnabled = false;
    
	/**
	 * True to offer setting a track as the notification sound.
	 */
    private boolean notificationEnabled = false;
    
	/**
	 * True to offer setting a track as the alarm sound.
	 */
    private boolean alarmEnabled = false;
    
	/**
	 * True to offer sharing a track.
	 */
    private boolean shareEnabled = true;
    
	/**
	 * True to enable a share action in the action bar.
	 */
    private boolean showShareAction = false;

    boolean blinkVisible = false;

    /**
	 * UI thread Handler
	 */
    private final Handler handler = new Handler();

    /**
     * Last known rotation value.
     */
    private int rotation = -1;

    /**
     * True while the activity is being recreated for a configuration change.
     */
    private boolean retainingConfig;

    /**
     * True when the activity was started fresh and may start playback
     * once the list has been filled.
     */
    boolean pendingInitialScroll;

    /**
     * True if the playlist can be expanded and is managed by the playlist manager.
     */
    private boolean playlistExpandable;

    /**
     * True if the refresh action should be shown in the options menu.
     */
    private boolean needRefreshAction;

    /**
     * True if the refresh progress should be shown once the menu item exists.
     */
    private boolean progressWhenReady;

    /**
     * Options menu item for refreshing the playlist.
     */
    private MenuItem refreshMenuItem;

    // Track info dialog state
    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * Item whose details are requested. It is set just before
     * showDialog(TRACK_INFO_PROGRESS_DIALOG) and read when that dialog is prepared. It is cleared
     * on cancel, on an asset read error and in onDestroy. Saving it in the bundle makes onCreate
     * treat the info request as still pending after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata request. It is kept so that cancelling the progress dialog, or destroying
     * the activity, can cancel it with cancel(true).
     */
    Cancelable infoTask;
    /**
     * Metadata strings shown by the track info dialog. A null or empty value hides that block's
     * heading, separator line and text, except the title, which shows a placeholder instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the dialog's scroll view. It is captured in onSaveInstanceState,
     * applied once after layout by onPrepareDialog, and then reset to 0.
     */
    int trackInfoScrollY;

    /**
     * Background load task; onStop cancels it with interruption allowed and drops the reference.
     */
    private RadioCacheSyncTask93664 loadTask;
    PendingTask pendingAction;
    
    // Services
    
    /**
	 * Service which handles playback and generates a service notification.
	 */
	AudioService audioService;
	
	/**
	 * Service which handles background download and caching.
	 */
	AudioCacheService audioCacheService;

	boolean cacheServiceBound;

	/**
	 * Connection passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 * It is built with this activity so it can set the service fields.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection93664(this);
	
	// Descriptor for Audio text and state changes from Player Service
	private AudioServiceReceiver audioServiceReceiver;
	
	// Descriptor for playlist loading/saving notifications
	private PlaylistManagerReceiver playlistManagerReceiver;

	// Descriptor for song that has been set as ringtone, notification or alarm.
	private SetRingtoneReceiver ringtoneReceiver;
	
    public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
    	@SuppressWarnings("unused")
		Radio93664 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
    	}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The lifecycle helper is notified before the default handling, which may finish the
		// activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/*
	 * Functions from the View.OnClickListener interface. 
	 */

	@Override
	public void onClick(View v) 
	{
        // A null view is ignored; otherwise the view id picks the control, and an id matching no
        // branch has no effect.
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.play)
        {
        	// Play hands this activity's playlist to the service first. The service then starts
        	// from this list's current index, or 0 when there is no playlist, rather than from
        	// whatever list it held before.
        	if (audioService != null)
        	{
        		audioService.setPlaylist(playlist);
        		audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", 
                		(playlist != null ? playlist.getCurrentIndex() : 0));
                // Same player type value that onStart puts into the bind intent.
                intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
        		startService(intent);
        	}
        }
        else if (id == R.id.pause)
        {
        	// Pause and stop go straight to the service and do nothing until the service
        	// connection has set audioService.
        	if (audioService != null)
        	{
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
        }
        else if (id == R.id.stop)
        {
        	if (audioService != null)
        	{
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
        }
        else if (id == R.id.prev)
        {
        	// When the service is already playing this playlist, the service moves the track
        	// itself. Otherwise only the local cursor moves and the adapter is told to redraw, so
        	// the highlighted row changes without starting playback.
        	if (isPlayingThisPlaylist())
        	{
        		Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
        	else if (playlist != null)
        	{
        		playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
        	}
        	else
        	{
            	Toast.makeText(this, 
            			R.string.error_no_playlist, 
            			Toast.LENGTH_LONG).show();
        	}
        }
        else if (id == R.id.next)
        {
        	if (isPlayingThisPlaylist())
        	{
        		Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
        	else if (playlist != null)
        	{
        		playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
        	}
        	else
        	{
            	Toast.makeText(this, 
            			R.string.error_no_playlist, 
            			Toast.LENGTH_LONG).show();
        	}
        }
        else if (id == R.id.indicator_shuffle_box)
        {
        	// Toggles the playlist mode: SEQUENTIAL switches to SHUFFLE, and any other mode
        	// switches back to SEQUENTIAL. The toast text comes from the matching string resource.
        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        	{
        		setPlaylistMode(PlaylistMode.SHUFFLE, 
        				getString(R.string.audio_shuffle_is_on));
        	}
        	else
        	{
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, 
        				getString(R.string.audio_shuffle_is_off));
        	}
        }
        else if (id == R.id.indicator_repeat_box)
        {
        	// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the
        	// current mode is taken as OFF, so a tap asks for ONE_TRACK, which setRepeatMode still
        	// passes to the service and stores.
        	switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF)
        	{
        	case OFF:
        		setRepeatMode(RepeatMode.ONE_TRACK, 
        				getString(R.string.repeating_current_song));
        		break;
        	case ONE_TRACK:
        		setRepeatMode(RepeatMode.ALL_TRACKS, 
        				getString(R.string.repeating_all_songs));
        		break;
        	case ALL_TRACKS:
        		setRepeatMode(RepeatMode.OFF, 
        				getString(R.string.repeat_is_off));
        		break;
        	default:
        		break;
        	}
        }
	}
	
    /*
     * Functions from the Activity interface.
     */
	
	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) 
	{
		// The item id carries the clicked list position and the group id carries the action, as
		// set up in onCreateContextMenu. An item id of -1 goes straight to the superclass.
		boolean result = false;
        final int itemId = item.getItemId();
        if (itemId != -1)
        {
        	// Example: with listOffset 0 and the fifth row long-pressed, itemId is 4 and
        	// playlistIndex is 4; with listOffset 10 it would be 14.
        	final int playlistIndex = listOffset + itemId;
        	Intent intent = null;
            switch (item.getGroupId())
            {
            case 1:
            	// The ringtone, notification and alarm entries are checked against their flags
            	// again here, so a disabled option does nothing even if its entry exists.
            	if (ringtoneEnabled) setAsRingtone(playlistIndex, 
            			RingtoneManager.TYPE_RINGTONE);
            	break;
            case 2:
            	if (notificationEnabled) setAsRingtone(playlistIndex, 
            			RingtoneManager.TYPE_NOTIFICATION);
            	break;
            case 3:
            	if (alarmEnabled) setAsRingtone(playlistIndex, 
            			RingtoneManager.TYPE_ALARM);
            	break;
            case 4:
            	if (shareEnabled)
            	{
                	if (playlist != null)
                	{
                		AudioItem playlistItem = playlist.getItem(playlistIndex);
                		if (playlistItem != null)
                		{
                    		// The share text describes the selected row's item, not the playing
                    		// track. If that text is empty, the listening_to string with the app
                    		// title is used instead.
                    		String buf = buildNowPlayingText(playlistItem);
                    		if (buf.length() == 0)
                    		{
                    			buf = getString(R.string.listening_to, 
                    					ActionBarHelper.getTitle(this, themeResId));
                    		}
                    		
                    		intent = new Intent(Intent.ACTION_SEND);
                    		intent.setType("text/plain");
                    		intent.putExtra(Intent.EXTRA_TEXT, buf);
                		}
                		else
                		{
                        	Toast.makeText(this, 
                        			R.string.error_could_not_get_selected_item, 
                        			Toast.LENGTH_LONG).show();
                		}
                	}
                	else
                	{
                    	Toast.makeText(this, 
                    			R.string.error_no_playlist, 
                    			Toast.LENGTH_LONG).show();
                	}
            		// intent stays null when the item or the playlist is missing, so nothing is
            		// started after the error toast.
            		if (intent != null) startActivity(intent);
            	}
            	break;
            case 6:
			{
				// Track Info
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(playlistIndex);
					if (playlistItem != null)
					{
						@SuppressWarnings("unused")
						boolean isRemote = playlistItem.getTrackType().isLiveStream();
						// Storing the item before showDialog matters, because onPrepareDialog
						// reads trackInfoItem to choose and start the metadata request.
						trackInfoItem = playlistItem;
						// The request is started when the progress dialog is prepared.
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
			}
			break;
			case 11:
			// Download and autoplay.
			{
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(playlistIndex);
					if (playlistItem != null)
					{
						// Only cacheable items that are not live streams are downloaded. A bound
						// cache service is called directly; otherwise the DOWNLOAD action is sent
						// with the URL so startService starts the cache service. The last
						// startDownload argument and the AUTOPLAY extra are true here and false in
						// the download-only case.
						if (playlistItem.isCacheable() && !playlistItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(playlistItem.getUrl(), false, true);
							}
							else
							{
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
                                		null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", 
                                		playlistItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
							}
						}
					}
				}
			}
			break;
			case 12:
			// Download only.
			{
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(playlistIndex);
					if (playlistItem != null)
					{
						// Same checks and same fallback as the autoplay case; only the autoplay
						// flag differs.
						if (playlistItem.isCacheable() && !playlistItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(playlistItem.getUrl(), false, false);
							}
							else
							{
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
                                		null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", 
                                		playlistItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
							}
						}
					}
				}
			}
			break;
			case 13:
			// Cancel Download
			{
				if (playlist != null)
				{
					// Cancelling needs a bound cache service; without one this entry does nothing.
					if (audioCacheService != null)
					{
						AudioItem playlistItem = playlist.getItem(playlistIndex);
						if (playlistItem != null)
						{
							audioCacheService.cancelDownload(playlistItem.getUrl());
						}
					}
				}
			}
			break;
            // Play and Resume both go through playTrack, which hands the whole playlist to the
            // service and starts at this index.
            case 14:
    		{
    			// Play
            	playTrack(playlistIndex);
    		}
        	break;
            case 15:
    		{
    			// Resume
            	playTrack(playlistIndex);
    		}
            break;
            case 16:
    		{
    			// Pause
            	if (audioService != null && playlist != null)
            	{
            		// Pause and stop only act when the service holds a matching playlist and the
            		// row is its current track. Auto-resume is switched off before the command is
            		// sent.
            		if (playlist.matches(audioService.getPlaylist()))
            		{
            			if (playlist.isCurrentIndex(playlistIndex))
            			{
                    		audioService.refreshPlaylist();
            				audioService.setAutoResume(false);
            				
            				Intent newIntent = new Intent(audioService.getPauseAction(), 
            						null, this, audioService.getClass());
            				startService(newIntent);
            			}
            		}
            	}
    		}
            break;
            case 17:
    		{
             	// Stop
            	if (audioService != null && playlist != null)
            	{
            		if (playlist.matches(audioService.getPlaylist()))
            		{
            			if (playlist.isCurrentIndex(playlistIndex))
            			{
                    		audioService.refreshPlaylist();
            				audioService.setAutoResume(false);
            				
            				Intent newIntent = new Intent(audioService.getStopAction(), 
            						null, this, audioService.getClass());
            				startService(newIntent);
            			}
            		}
            	}
    		}
            break;
            case 18:
    		{
     			// Reset
            	if (audioService != null && playlist != null)
            	{
            		// Reset writes position 0 for the item's key through the cache service. When
            		// the row is the service's current track, the live position is reset as well.
            		// resetUi records whether anything changed, so the list is redrawn only then.
            		boolean resetUi = false;
            		if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
            		{
                		audioService.refreshPlaylist();
        				audioService.setAutoResume(false);
        				audioService.resetPosition();
                        if (audioCacheService != null)
                        {
                        	audioCacheService.putInt(
                        			playlist.getItemKey(playlistIndex), 0);
                        }
                        resetUi = true;
            		}
            		else
            		{
                        if (audioCacheService != null)
                        {
                        	audioCacheService.putInt(
                        			playlist.getItemKey(playlistIndex), 0);
                            resetUi = true;
                        }
            		}
            		if (resetUi)
            		{
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
            		}
            	}
    		}
            break;
            case 19:
			// Remove Download
			{
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(playlistIndex);
					if (playlistItem != null)
					{
						// Removal uses the bound cache service when available, otherwise the
						// DELETE action intent carrying the item's URL.
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(playlistItem.getUrl());
						}
						else
						{
                            intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", 
                            		null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", 
                            		playlistItem.getUrl());
                            startService(intent);
						}
					}
				}
			}
			break;
            default:
            	// Unknown groups return the superclass result directly and skip setting result to
            	// true.
            	return super.onContextItemSelected(item);
            }
    		result = true;
        }
        else
        {
    		result = super.onContextItemSelected(item);
        }
    	
    	return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
        // The controls stub is replaced by the radio_controls layout. setInflatedId(-1) is
        // View.NO_ID, which keeps the inflated layout's own root id. If inflation yields no view,
        // the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
        	stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(-1);
        	View view = stub.inflate();
        	if (view == null)
        	{
        		stub.setVisibility(View.GONE);
        	}
        	else
        	{
        		TextView titleText = (TextView)view.findViewById(R.id.track_title);
        		if (titleText != null)
        		{
        			// A color the parser rejects leaves the title in the layout's default color.
        			try
        			{
        				titleText.setTextColor(ColorParser.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException ex)
        			{
        			}
        		}
        	}
        }
		
        // Set up handlers for player controls (Play, Pause, Stop)
        
		if (playButton == null)
		{
			// Each button is looked up only if not already set, and is wired to onClick only when
			// the layout contains it.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
        // -1 means no theme has been resolved yet; the theme is resolved once and then kept across
        // later calls.
        if (themeResId == -1)
        {
    		themeResId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
        	ActionBarHelper.setupActionBar(bar, 
        			false, 
        			sIconFactory.getResourceId(this, "button_grid"));
    		ActionBarHelper.applyTheme(this, bar, themeResId);
        }
        
		ListView listView = getListView();
		// Registering the list makes long presses on its rows call onCreateContextMenu.
		registerForContextMenu(listView);
        
		boolean showTrackInfo = false;
		// Restores the info dialog state after recreation. A saved trackInfoItem alone is enough
		// to set showTrackInfo, which later shortens the load age to 0.
		if (savedInstanceState != null)
		{
			showTrackInfo = showingTrackInfo = 
					savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) showTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString(
					"TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString(
					"TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString(
					"TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString(
					"TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString(
					"TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
					"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
					
			statusText = savedInstanceState.getString("StatusText");
			// Restoring statusText through setTrackTitle also writes it into the title view when
			// that view exists.
			if (statusText != null) setTrackTitle(statusText);
			
			progressWhenReady = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");
		}
		// Only a fresh start, with no saved state, lets updateList start playback automatically.
		pendingInitialScroll = (savedInstanceState == null);
		
		// If the playlist manager is currently loading or expanding, leave it 
		// alone and wait for its PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast.
		if (!Radio93664_PlaylistManager.isLoadingOrExpanding(this))
		{
			// When the manager is idle, this decides from the track type and file arrays whether
			// the playlist must go through the manager.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio93664_track_types, 
					R.array.Radio93664_track_files);

			if (playlistExpandable)
			{
				// Load the playlist in the background.
				needRefreshAction = true;
				
				// Skip the cache if track info is being shown or requested.
				long maxAge = 86400000; // 1 day 
				// 86400000 is 24 × 60 × 60 × 1000 milliseconds; onRestart passes the same age as
				// 24 × HOUR_IN_MILLIS.
				if (showingTrackInfo || showTrackInfo) maxAge = 0;
				loadPlaylist(maxAge);
			}
			else
			{
		        // Create the playlist manually and initialize it from a resource.
				Playlist playlistInternal = new PlaylistExpander(this).setName("Radio93664/radio_playlist_462095_378700_93664")
		        		.setTracks(this, 
		        				R.array.Radio93664_track_files, 
		        				R.array.Radio93664_track_titles,
		        				R.array.Radio93664_track_descriptions,
		        				R.array.Radio93664_track_types)
		        		.setSource(PlaylistSource.AUTOMATIC)
	                    .setPlaylistMode(getPlaylistMode())
	                    .setRepeatMode(RepeatMode.OFF)
		        		.setOwner(getClass().getName())
		        		.build();
	            // Assign this playlist to the playlist field.
	            playlist = playlistInternal; 
			    // The resource-built playlist is complete, so the list is filled at once instead
			    // of waiting for a manager broadcast.
			    updateList(listView);		
			}
		}
		else
		{
			// While the manager is busy, a recreated activity keeps the flags restored from the
			// bundle. Only a fresh start computes them, and needRefreshAction then equals
			// playlistExpandable.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio93664_track_types, 
						R.array.Radio93664_track_files);				
			}
			
			// During an expansion, the refresh spinner is requested now; showRefreshProgress
			// defers it until the menu exists.
			if (Radio93664_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Use the volume control for this application's sound stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this);
        
        AppInitializer.initialize(this);
        
        // Store the current rotation.
        Display disp = ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	// rotation keeps the display rotation at creation, and stays -1 if no display is returned.
    	if (disp != null)
    	{
            rotation = disp.getRotation();
    	}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
        // info.position is the adapter position; adding listOffset gives the playlist index, and
        // only a valid index gets entries. Every entry uses info.position as its item id, which
        // onContextItemSelected maps back with the same offset.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
			AudioItem trackItem = playlist.getItem(index);
			if (trackItem != null) 
			{
        		// Track info is offered only when the item exists; a missing item gets the generic
        		// header and no info entry.
        		menu.setHeaderTitle(trackItem.getTitle());
            	
        		// Add a track info entry, which displays a dialog with metadata
        		// for the item in question.
				menu.add(6, info.position, 0, 
                 		R.string.audio_context_menu_track_info);
			}
			else
			{
        	   menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
        	// The ringtone entry also requires isPhoneIdle, which is false only on a device that
        	// reports no phone radio.
        	if (ringtoneEnabled && isPhoneIdle()) 
        	{
	        	menu.add(1, 
	        			info.position, 
	        			0, 
	        			R.string.audio_context_menu_ringtone);
        	}
        	if (notificationEnabled) 
        	{
	        	menu.add(2, 
	        			info.position, 0, 
	        			R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmEnabled) 
        	{
	        	menu.add(3, 
	        			info.position, 0, 
	        			R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareEnabled)
        	{
	        	menu.add(4, 
	        			info.position, 0, 
	        			R.string.audio_context_menu_share);
        	}
        }
	}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        LayoutInflater inflater;
        // The managed dialog mechanism calls this once per id and keeps the dialog;
        // onPrepareDialog refills it each time it is shown.
        switch(id) 
        {
        case ABOUT_DIALOG:
        	dialog = AboutDialogFactory.create(this);
        	break;
        		
        case TRACK_INFO_DIALOG:
        	inflater = LayoutInflater.from(this);
        	// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
        	// fields and scroll view.
        	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// OK and cancel both go through dismissDialog, which hides the managed dialog
					// but keeps it for the next showDialog.
					dismissDialog(TRACK_INFO_DIALOG);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog) {
					dismissDialog(TRACK_INFO_DIALOG);
				}
			})
			.create();
        	break;
        	
        case TRACK_INFO_PROGRESS_DIALOG:
        	ProgressDialog pd = new ProgressDialog(this);
        	dialog = pd;
        	pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog cancels the running request and clears the item, so a
			// state save afterwards does not record a pending request.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog) 
				{
					if (infoTask != null)
					{
						infoTask.cancel(true);
						infoTask = null;
					}
					
					// Only accessed from the main thread.
					trackInfoItem = null;
				}
			});
        	break;
        	
        default:
        	return super.onCreateDialog(id);
        }
        return dialog;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		MenuInflater inflater = getSupportMenuInflater();
		
		// Create options menu from the activity menu.
		inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Set up sharing if it is enabled.
        if (showShareAction)
        {
            // The share provider receives an intent built now, so its text reflects the track at
            // the time the menu is created.
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) 
            {
                ShareActionProvider shareProvider = 
                		(ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
        	// Share Song is disabled, remove it from display.
        	menu.removeItem(R.id.share);
        }

    	// Add default options to menu.
    	inflater.inflate(R.menu.default_options_menu, menu);

        // Start the progress meter if it was requested before the menu existed.
        if (needRefreshAction)
        {
        	// refreshMenuItem is kept so showRefreshProgress and hideRefreshProgress can swap its
        	// action view. A spinner requested before this point, recorded in progressWhenReady,
        	// is applied now.
        	refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) showRefreshProgress();
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
    	return super.onCreateOptionsMenu(menu);
    }
	
    @Override
	protected void onDestroy() 
	{
        ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
        		
		AudioService service = audioService;

        // After the superclass has run, any pending metadata request is cancelled and the item and
        // service references are dropped.
        if (infoTask != null)
        {
        	infoTask.cancel(true);
        	infoTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        
        // Clearing both drawables releases the album art images the view holds before the
        // reference is dropped.
        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean result = false;
        
        Intent intent;
        // Items that set result are consumed here. Others, including the two shuffle items, are
        // passed to ActionBarHelper and then to the superclass.
        switch (item.getItemId()) 
     	{
    	case R.id.stop:
    		if (audioService != null)
    		{                    				
                intent = new Intent(audioService.getStopAction(), 
                		null, this, audioService.getClass());
        		startService(intent);
    		}
            result = true;
        	break;

    	case R.id.refresh:
    		{
        		// The list position is stored before expanding, because updateList restores it
        		// when the expanded playlist arrives.
        		saveListPosition();
    			expandPlaylist();
    		}
            result = true;
    		break;
    		
    	case R.id.share:
            startActivity(createShareIntent());
            result = true;
    		break;
    		
    	case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;

    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    		
    	case R.id.repeat_mode_off:
    		if (playlist != null)
    		{
    			setRepeatMode(RepeatMode.OFF, null);
                result = true;
    		}
    		break;
    		
    	case R.id.repeat_mode_single:
    		if (playlist != null)
    		{
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
   			}
    		break;
    		
    	case R.id.repeat_mode_all:
    		if (playlist != null)
    		{
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
    		}
    		break;
    		
    	case R.id.goto_current_track:
    		if (playlist != null)
    		{
    			AudioService service = audioService;
    		}
        	Toast.makeText(this, 
        			R.string.no_current_track, 
        			Toast.LENGTH_LONG).show();
    		result = true;
    		break;

    	default:
    		break;
    	}
        
        // Was current action handled?
        if (result || ActionBarHelper.handleOptionsItem(this, item)) return true;
        
        // Continue handling action.
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	protected void onPause() 
	{ 
        ActivityLifecycleHelper.onPause(this);
		super.onPause(); 
		
		// Saving on every pause gives updateList a stored position to restore later.
		saveListPosition();
		
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
        
        // The dialog is filled from the trackInfo fields only when showingTrackInfo is set;
        // otherwise its views keep whatever they held before.
        if(id == TRACK_INFO_DIALOG) 
        {
           	if (showingTrackInfo)
        	{
               	if (trackInfoView != null)
            	{
           			//
               		// Title Block
           			//

                	TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
               		if (textView != null)
               		{
               			// The title block is never hidden; a null or empty title shows the
               			// no-title string instead.
               			if (trackInfoTitle != null && trackInfoTitle.length() > 0)
               			{
               				textView.setText(trackInfoTitle);
               			}
               			else
               			{
               				textView.setText(getString(R.string.track_has_no_title));
               			}
               		}
               		
               		//
               		// Artist Block
           			//
           			
           			View headingItem = trackInfoView.findViewById(R.id.artist_heading);
           			View lineItem = trackInfoView.findViewById(R.id.artist_line);
               		textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
           			// The artist, album, year, shoutcast and description blocks follow one rule.
           			// Non-empty text shows the heading, separator line and text; null or empty
           			// hides all three with GONE, so they take no space in the layout.
           			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
           			{
           				if (headingItem != null) headingItem.setVisibility(View.VISIBLE);
           				if (lineItem != null) lineItem.setVisibility(View.VISIBLE);
           				if (textView != null) 
           				{
           					textView.setText(trackInfoArtist);
           					textView.setVisibility(View.VISIBLE);
           				}
           			}
           			else
           			{
           				if (headingItem != null) headingItem.setVisibility(View.GONE);
           				if (lineItem != null) lineItem.setVisibility(View.GONE);
           				if (textView != null) textView.setVisibility(View.GONE);
           			}
           			
               		//
               		// Album Block
           			//
           			
           			headingItem = trackInfoView.findViewById(R.id.album_heading);
           			lineItem = trackInfoView.findViewById(R.id.album_line);
               		textView = (TextView)trackInfoView.findViewById(R.id.album_text);
           			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
           			{
           				if (headingItem != null) headingItem.setVisibility(View.VISIBLE);
           				if (lineItem != null) lineItem.setVisibility(View.VISIBLE);
           				if (textView != null) 
           				{
           					textView.setText(trackInfoAlbum);
           					textView.setVisibility(View.VISIBLE);
           				}
           			}
           			else
           			{
           				if (headingItem != null) headingItem.setVisibility(View.GONE);
           				if (lineItem != null) lineItem.setVisibility(View.GONE);
           				if (textView != null) textView.setVisibility(View.GONE);
           			}
           			
           			//
                   	// Year Block
               		//
               			
                   	headingItem = trackInfoView.findViewById(R.id.year_heading);
                   	lineItem = trackInfoView.findViewById(R.id.year_line);
                   	textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                   	if (trackInfoYear != null && trackInfoYear.length() > 0)
                   	{
                   		if (headingItem != null) headingItem.setVisibility(View.VISIBLE);
                   		if (lineItem != null) lineItem.setVisibility(View.VISIBLE);
                   		if (textView != null) 
                   		{
                   			textView.setText(trackInfoYear);
                   			textView.setVisibility(View.VISIBLE);
                   		}
                   	}
                   	else
                   	{
                   		if (headingItem != null) headingItem.setVisibility(View.GONE);
                   		if (lineItem != null) lineItem.setVisibility(View.GONE);
                   		if (textView != null) textView.setVisibility(View.GONE);
                   	}
                   		
           			//
                   	// Shoutcast Block
               		//
               			
                   	headingItem = trackInfoView.findViewById(R.id.shoutcast_heading);
                   	lineItem = trackInfoView.findViewById(R.id.shoutcast_line);
                   	textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                   	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                   	{
                   		if (headingItem != null) headingItem.setVisibility(View.VISIBLE);
                   		if (lineItem != null) lineItem.setVisibility(View.VISIBLE);
                   		if (textView != null) 
                   		{
                   			textView.setText(trackInfoShoutcast);
                   			textView.setVisibility(View.VISIBLE);
                   		}
                   	}
                   	else
                   	{
                   		if (headingItem != null) headingItem.setVisibility(View.GONE);
                   		if (lineItem != null) lineItem.setVisibility(View.GONE);
                   		if (textView != null) textView.setVisibility(View.GONE);
                   	}
                   		
           			//
                   	// Description Block
               		//
               			
                   	headingItem = trackInfoView.findViewById(R.id.description_heading);
                   	lineItem = trackInfoView.findViewById(R.id.description_line);
                   	textView = (TextView)trackInfoView.findViewById(R.id.description_text);
           			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
           			{
           				if (headingItem != null) headingItem.setVisibility(View.VISIBLE);
           				if (lineItem != null) lineItem.setVisibility(View.VISIBLE);
           				if (textView != null) 
           				{
           					textView.setText(trackInfoDescription);
           					textView.setVisibility(View.VISIBLE);
           					
    						// Restore the scroll position after the new text has been laid out.
    						final ScrollView scrollView = 
    							(ScrollView)trackInfoView.findViewById(
    									R.id.scrollview);
    						if (scrollView != null)
    						{
    					        // Posting delays the scroll until the new text has been laid out.
    					        // The offset is then reset to 0, so a later showing without saved
    					        // state starts at the top.
    					        scrollView.post(new Runnable()
    					        {
    					            public void run()
    					            {
    					                scrollView.scrollTo(0, trackInfoScrollY);
    					                trackInfoScrollY = 0;
    					            }
    					        });
    						}
           				}
           			}
           			else
           			{
           				if (headingItem != null) headingItem.setVisibility(View.GONE);
           				if (lineItem != null) lineItem.setVisibility(View.GONE);
           				if (textView != null) textView.setVisibility(View.GONE);
           			}
           		}
        	}
        }
        else if (id == TRACK_INFO_PROGRESS_DIALOG)
        {
			// The requested item is set whenever the progress dialog is started.
        	// Only the main thread accesses this value.
        	final AudioItem item = trackInfoItem;
        	if (item != null)
        	{
            	if (item.getTrackType().isLiveStream())
            	{
            		// Uri is remote.
            		StreamInfoListener93664 callback = 
            				new StreamInfoListener93664(this, item);
            		RemoteInfoTask streamInfoTask = new RemoteInfoTask(callback);
            		infoTask = streamInfoTask;
            		streamInfoTask.execute(item.getUrl());
            	}
            	else
            	{
            		// Uri is local.
            		ItemInfoListener2 callback = 
            				new ItemInfoListener2(this, item);
            		if (item.isAsset())
            		{
                		// Track is bundled as an asset; read its metadata from the asset file.
                		final MediaMetadataTask metaTask = 
                				new MediaMetadataTask(callback);
        	    		infoTask = metaTask;
        				try
        				{
    	            		final String fileName = item.getUrl();
    	            		final String folderPath = playlist != null ? playlist.getFolder() : null;
    	            		String filePath = fileName;
    	            		// Assets inside a playlist folder are opened as folder/file. For
    	            		// example, folder radio and file a.mp3 give radio/a.mp3, while a null
    	            		// or empty folder uses the file name alone.
    	            		if (folderPath != null && !"".equals(folderPath))
    	            		{
    	            			filePath = folderPath + "/" + fileName;
    	            		}
    	            		final AssetFileDescriptor fd = getAssets().openFd(filePath);
            				metaTask.execute(fd);
        				} 
        				catch (final IOException e) 
        				{
        					// On an open failure no task was started, so the task and item are
        					// cleared. The error runnable is posted to the handler, so it runs
        					// after dialog preparation has finished.
        					e.printStackTrace();
        					infoTask = null;
        					trackInfoItem = null;
        					if (handler != null)
        					{
        						// Report the error on the GUI thread.
        						handler.post(new ItemInfoRunnable2(this, item));
        					}
        				}
        			}
            		else
            		{
                		final FileLoadTask fileTask = 
                				new FileLoadTask(callback);
        	    		infoTask = fileTask;
                		fileTask.execute(item.getUrl());
            		}
            	}
        	}
        	else
        	{
				// Execute on the GUI thread.
				if (handler != null)
				{
					handler.post(new InfoErrorRunnable2(this));
				}
        	}
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
	protected void onRestart() 
	{
        super.onRestart();
    	// On return to the activity, an expandable playlist follows the manager's stored status.
    	// EXPANDED starts another expansion, SAVED reloads the file with a 24-hour maximum age,
    	// and any other status does nothing.
    	if (playlistExpandable)
    	{
    		ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = 
            		Radio93664_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
            	expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
        	    loadPlaylist(24 * DateUtils.HOUR_IN_MILLIS);
            }
    	}
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it once and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();		
		if (listState != null) 
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
        ActivityLifecycleHelper.onResume(this);
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() 
    {
        // Marks recreation for a configuration change; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);	
		// listState is refreshed here as well as written to the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// A pending info request is saved only when one exists, and onCreate treats its presence
		// as a request still in progress.
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
	       	// The scroll offset is read from the live dialog only while it is showing; otherwise
	       	// no TrackInfoScrollY entry is written and onCreate falls back to 0.
	       	if (trackInfoView != null)
	    	{
	       		View scrollView = trackInfoView.findViewById(
	       				R.id.scrollview);
	       		if (scrollView != null)
	       		{
	       			trackInfoScrollY = scrollView.getScrollY();
	           		outState.putInt("TrackInfoScrollY",
	           				trackInfoScrollY);
	       		}
	    	}
		}
		
		outState.putString("TrackInfoTitle", 
				trackInfoTitle);
		outState.putString("TrackInfoAlbum", 
				trackInfoAlbum);
		outState.putString("TrackInfoArtist", 
				trackInfoArtist);
		outState.putString("TrackInfoYear", 
				trackInfoYear);
		outState.putString("TrackInfoShoutcast", 
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription", 
				trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady",
				progressWhenReady);
		outState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		
		outState.putString("StatusText", statusText); 
	}

    @Override
	protected void onStart() 
	{
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		
		// Set the actionbar's appearance for the current theme.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeResId);
        
        // Get application settings and options.
    	playbackType = PodcastPreferences.getPlayMode(this);
		
        // Bind to the player service if no binding exists or is pending.
        if (!serviceBound && !bindRequested)
		{
        	// bindRequested prevents a second bind while the first is pending; onStop resets both
        	// flags after unbinding.
        	bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", 
            		null, this, AudioService.class);
            // Player type value shared with the play command in onClick.
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
        
		// If audio receiver from Audio Service has been destroyed, 
		// recreate it.
    	if (audioServiceReceiver == null)
    	{
    		// Each receiver is created only after onStop has cleared it, so it is registered once
    		// per start and unregistered in onStop.
    		IntentFilter notificationFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
   		   	notificationFilter.addAction(
   		   			"com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		notificationFilter.addAction(
    				"com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
    		notificationFilter.addAction(
    				"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
    		notificationFilter.addAction(
    				"com.mivorio.dev378700.app462095.broadcast.ERROR");
            notificationFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = 
            		new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, notificationFilter);
            }
    	}

		// If ringtone receiver from SetRingtone Service has been destroyed, 
		// recreate it.
    	if (ringtoneReceiver == null)
    	{
    		IntentFilter notificationFilter = new IntentFilter(
    				"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
    		notificationFilter.addAction(
    				"com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            notificationFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = 
            		new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, notificationFilter);
            }
    	}

		// If notification receiver from Playlist Manager has been destroyed, 
		// recreate it.
    	if (playlistManagerReceiver == null)
    	{
    		IntentFilter notificationFilter = new IntentFilter(
    				"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_LOADED");
   		   	notificationFilter.addAction(
   		   			"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		notificationFilter.addAction(
    				"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		notificationFilter.addAction(
    				"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		notificationFilter.addAction(
    				"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.ERROR");
            notificationFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = 
            		new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, notificationFilter);
            }
    	}

    	// Refreshes the controls from the service state; nothing changes until the service is
    	// bound and holding this playlist.
    	updatePlaybackUi();
	}
    
	@Override
	protected void onStop() 
	{
		super.onStop();
        
		// Save the playlist unless the playlist manager is already saving or expanding it.
		if (playlistExpandable)
		{
			// Saves only when the manager is not already saving or expanding; savePlaylist
			// publishes the playlist to the manager before sending SAVE.
			if (!Radio93664_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		
        if (loadTask != null)
        {
        	loadTask.cancel(true);
        	loadTask = null;
        }

        // Discard player service-related references
		if (serviceBound)
		{
			// Unbinding and resetting both flags lets the next onStart bind again.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		// Discard receivers
		if (audioServiceReceiver != null)
		{
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
		}
		
		// Dropping these view references makes setTrackTitle and the Stopped handler look the
		// views up again.
		trackTitleView = null;
		seekBar = null;
        
		// Make sure progress meter is hidden.
		hideRefreshProgress();
        
        ActivityLifecycleHelper.onStop(this);
	}  
    
    @Override
    protected void onUserLeaveHint()
    {
    	AudioService service = audioService;
	}
    
    /*
     * Functions from the SherlockListActivity interface.
     */

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
    	// Adding listOffset maps the row to a playlist index, and a negative result is ignored.
    	int trackIndex = listOffset + position;
    	if (trackIndex >= 0) playTrack(trackIndex);
    	
		super.onListItemClick(l, v, position, id);
	}
    
	/*
	 * Helper routines for activity event handlers
	 */
	
    /**
     * Build a "Listening to" text from the title, album, artist and year of
     * an audio item.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
    	// With a title, the album, artist and year are appended in parentheses, joined by commas,
    	// with empty ones skipped. Title Song, artist Band and year Y give Song (Band, Y); title
    	// Song with only album A gives Song (A).
    	String displayBuf = "";
    	String audioItemBuf = "";

    	if (audioItem != null)
    	{
    		audioItemBuf = audioItem.getTitle();
	        if (audioItemBuf != null && audioItemBuf.length() > 0) 
	        {
	        	String album = audioItem.getAlbum();
	        	String artist = audioItem.getArtist();
	        	String year = audioItem.getYear();
	        	boolean hasAlbum = (album != null && album.length() > 0);
	        	boolean hasArtist = (artist != null && artist.length() > 0);
	        	boolean hasYear = (year != null && year.length() > 0);
	        	
	        	if (hasAlbum || hasArtist || hasYear)
	        	{
		        	audioItemBuf += " (";
		        	if (hasAlbum)
		        	{
		        		audioItemBuf += album;
		        		if (hasArtist)
		        		{
			        		audioItemBuf += ", " + artist;
		        		}
		        		if (hasYear)
		        		{
			        		audioItemBuf += ", " + year;
		        		}
		        	}
		        	else
		        	{
		        		if (hasArtist)
		        		{
		        			audioItemBuf += artist;
			        		if (hasYear)
			        		{
				        		audioItemBuf += ", " + year;
			        		}
		        		}
		        		else
		        		{
		        			audioItemBuf += year;
		        		}
		        	}
		        	audioItemBuf += ")";
	        	}
	        	// When the item allows showing its location, the URL follows after a space.
	        	if (audioItem.isLocationShown())
	        	{
	                if (audioItemBuf.length() > 0) audioItemBuf += " ";
	                audioItemBuf += audioItem.getUrl();
	        	}
	        } 
	        else 
	        {
	        	// Without a title the URL stands in, or an empty string when the URL is missing
	        	// too.
	        	String title = audioItem.getUrl();
	            if (title != null && title.length() > 0)
	            {
	            	audioItemBuf = audioItem.getUrl();
	            }
	            else
	            {
	            	audioItemBuf = "";
	            }
	        }
    	}
    	
        // Every path ends here, formatting the item text into the listening_to resource string.
        displayBuf = getString(R.string.listening_to, audioItemBuf);
        
        return displayBuf;
    }
    
    /**
     * Ask the ringtone service to set a track as the default ringtone,
     * notification sound or alarm.
     */
    private void setAsRingtone(
    		final int audioItemIndex,
    		final int type)
    {
    	// First, make sure external storage is available.
    	String state = Environment.getExternalStorageState();
    	// The request is refused without mounted external storage; the toast names the sound type
    	// through getRingtoneTypeName.
    	if (!Environment.MEDIA_MOUNTED.equals(state))
    	{
        	Toast.makeText(this, 
            		getString(R.string.unable_to_set_no_external_storage, 
            				getRingtoneTypeName(type)), 
            			Toast.LENGTH_LONG).show();
        	return;
    	}
    	if (playlist != null)
    	{
    		// An out-of-range index yields a null item and the could-not-get-item toast rather
    		// than an exception.
    		AudioItem item = playlist.isValidIndex(audioItemIndex) ? 
    				playlist.getItem(audioItemIndex) : null;
    				
    		if (item != null)
    		{
            	// Don't allow live streams to be set as media files.
            	if (item.getTrackType().isLiveStream())
            	{
                	Toast.makeText(this, 
                			getString(R.string.unable_to_set_live_stream, 
                					getRingtoneTypeName(type)), 
                			Toast.LENGTH_LONG).show();
            	}
            	else
            	{
	        		// Only the ringtone type is blocked when the device reports no phone radio;
	        		// notification and alarm sounds are unaffected.
	        		if (!isPhoneIdle() && 
	        				type == RingtoneManager.TYPE_RINGTONE)
	        		{
	                	Toast.makeText(this, 
	                			R.string.unable_to_set_ringtone_on_wifi, 
	                			Toast.LENGTH_LONG).show();
	        		}
	        		else
	    	    	{
	                    // The ringtone service receives the item, the playlist folder and the
	                    // RingtoneManager type. The receiver registered in onStart listens for its
	                    // RINGTONE_SET and ERROR actions.
	                    Intent intent = new Intent(this, SetRingtoneService.class);
                    	intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", 
                    			item);
                    	intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", 
                    			playlist.getFolder());
                    	intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", 
                    			type);
                    	startService(intent);
	            	}
            	}
            }
    		else
    		{
            	Toast.makeText(this, 
            			R.string.error_could_not_get_selected_item, 
            			Toast.LENGTH_LONG).show();
    		}
        } 
    	else 
    	{
        	Toast.makeText(this, 
        			R.string.error_no_playlist, 
        			Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false only when the device reports that it has no phone radio.
     * @return
     */
    private boolean isPhoneIdle()
    {
		boolean isIdle = true;
		// A missing TelephonyManager counts as idle, so the ringtone option stays available.
		TelephonyManager mgr = (TelephonyManager)
        		getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null && 
        		mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
        	isIdle = false;
        }
        return isIdle;
    }

    /**
     * Load the playlist from JSON file. If the file isn't found, expansion may
     * still be necessary.
     */
    private void loadPlaylist(
    		long maxAgeMillis)
    {
        // PlaylistManagerReceiver handles PLAYLIST_LOADED by installing the manager's current
        // playlist, and PLAYLIST_NOT_LOADED by calling expandPlaylist.
        Intent readIntent = new Intent(
        		"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.LOAD", 
        		null, this, Radio93664_PlaylistManager.class);
        readIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
        		"Radio93664_playlist.json");
        readIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        		maxAgeMillis);
        startService(readIntent);
    }

    /**
     * Ask the playlist manager to expand the playlist from the track resources.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
        		"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.EXPAND", 
        		null, getApplicationContext(), Radio93664_PlaylistManager.class);
        // The new playlist is built without tracks. It is published through the static
        // setCurrentPlaylist, and the intent carries the resource ids of the track arrays, the
        // file name and a request to save after expanding.
        Playlist newPlaylist = new PlaylistExpander(this).setName("Radio93664/radio_playlist_462095_378700_93664")
        		.setSource(PlaylistSource.AUTOMATIC)
        		.setPlaylistMode(getPlaylistMode())
        		.setRepeatMode(RepeatMode.OFF)
        		.setOwner(getClass().getName())
        		.build();
        if (newPlaylist != null)
        {
        	Radio93664_PlaylistManager.setCurrentPlaylist(newPlaylist);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 
        			R.array.Radio93664_track_files);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 
        			R.array.Radio93664_track_titles);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
        			R.array.Radio93664_track_descriptions);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
        			R.array.Radio93664_track_types);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
        			"Radio93664_playlist.json");
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	// The spinner stays until PLAYLIST_EXPANDED, an ERROR broadcast with status
        	// ERROR_EXPANDING, or onStop hides it.
        	showRefreshProgress();
        }
        else
        {
        	// If no playlist could be built, the list is refreshed from the existing playlist
        	// field.
        	Toast.makeText(this, 
        			R.string.unable_to_expand_playlist, 
        			Toast.LENGTH_LONG).show();
        	updateList(getListView());
        }
    }
    
    /**
     * Update the list content with the current playlist.
     */
	private void updateList(
			ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created on the first call and afterwards only given the new playlist,
			// so the list keeps one adapter instance.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, 
						playlist,
						R.layout.audio_list_row_radio93664));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			// Restore list position from last time.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
	    	{
				// Reads the position written by saveListPosition: the first visible row and its
				// top offset in pixels.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
            
            // This runs on fresh starts only. Once a playlist and the service are both present,
            // the first track plays if the service is idle or active on another playlist, and the
            // flag is cleared so this happens at most once. Without a connected service the flag
            // stays set for a later call.
            if (pendingInitialScroll &&
            		playlist != null &&
            		audioService != null)
            {
            	// On a fresh start, start the first track when the service asks for it.
            	boolean onTop = playlist.matches(audioService.getPlaylist());
            	if (audioService.isIdle() || (audioService.isActive() && !onTop))
            	{
            		playTrack(0);
            	}
            	pendingInitialScroll = false;
            }
		}
	}

	/**
	 * Hand a playlist to the audio service, carrying over the current track
	 * and playback state from the playlist the service is using.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			// With no service playlist, the new one is handed over directly, without a carried
			// index or state.
			if (currentPlaylist != null)
			{
				Playlist.checkState();
				// When the service holds a different playlist object, its current track is carried
				// over only if the two playlists match; otherwise nothing is changed.
				if (!currentPlaylist.isSameInstance(playlist))
				{
					if (!currentPlaylist.matches(newPlaylist))
					{
						return;
					}
					// The service playlist's index is used only if it points at the item the
					// service is on. Otherwise that item is searched in the new playlist, first as
					// an item and then by URL. Example: the service is on item X, but its playlist
					// says index 5 holding Y, so X is looked up and found at, say, 3.
					int sourceIndex = currentPlaylist.getCurrentIndex();
					if (sourceIndex == -1 || !AudioItem.isSame(
							currentPlaylist.getItem(sourceIndex), 
							audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							sourceIndex = newPlaylist.indexOf(audioItem);
							if (sourceIndex == -1)
							{
								// Not found, try matching by uri.
								sourceIndex = newPlaylist.indexOfUri(audioItem.getUrl());
							}
						}
						else
						{
							sourceIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(sourceIndex))
					{
						newPlaylist.setCurrentIndex(sourceIndex);
					}
				}
				// The service's playback state is copied whenever the service had a playlist,
				// including when it was this same instance.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * True if the cached file for the given uri exists.
	 */
	boolean isTrackCached(String uri)
	{
		// The cache service maps a URI to a stored file path, and the track counts as cached only
		// if that file exists. A null or empty URI, or no bound cache service, gives false.
		return audioCacheService != null && uri != null && uri.length() > 0 && 
				new File(audioCacheService.getStringValue(uri)).exists();
	}
    
    /*
     * Utility methods for playlist manager
     */
    
    /**
     * Return the playlist mode (Shuffle or Sequential).
     * @return
     */
    final PlaylistMode getPlaylistMode()
    {
    	// Priority order: this activity's playlist, then the service's mode, then SEQUENTIAL when
    	// neither exists.
    	PlaylistMode result = null;
        if (result == null)
        {
        	if (playlist != null)
        	{
        		result = playlist.getPlaylistMode();
        	}
    		else if (audioService != null)
    		{
    			result = audioService.getPlaylistMode();
    		}
        	else
        	{
        		result = PlaylistMode.SEQUENTIAL;
        	}
        }
        return result;
    }

    /**
     * Set the playlist mode on both playlists, store it and show an optional message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
    	// The mode is applied to both the local playlist and the service's playlist. It is stored
    	// under PLAYLIST_MODE as the enum name, and commit writes it synchronously.
    	if (playlist != null)
    	{
    		playlist.setPlaylistMode(mode);
    	}
    	Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (servicePlaylist != null)
    	{
    		servicePlaylist.setPlaylistMode(mode);
    	}
    	SharedPreferences preferences = getSharedPreferences(
    			"com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
    	if (preferences != null)
    	{
    		SharedPreferences.Editor preferenceEditor = preferences.edit();
    		if (preferenceEditor != null)
    		{
    			preferenceEditor.putString("PLAYLIST_MODE", mode.name());
    			preferenceEditor.commit();
    		}
    	}
    	// Menu items pass null and get no toast; the shuffle and repeat buttons pass a message.
    	if (message != null && message.length() > 0)
    	{
    		showToast(message);
    	}
    }

    /**
     * Set the repeat mode on the service and playlist, store it and show an optional message.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
    	// Repeat mode goes through the service's own setter rather than the service playlist, and
    	// is stored under REPEAT_MODE.
    	if (audioService != null)
    	{
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null)
    	{
    		playlist.setRepeatMode(mode);
    	}
    	SharedPreferences preferences = getSharedPreferences(
    			"com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
    	if (preferences != null)
    	{
    		SharedPreferences.Editor preferenceEditor = preferences.edit();
    		if (preferenceEditor != null)
    		{
    			preferenceEditor.putString("REPEAT_MODE", mode.name());
    			preferenceEditor.commit();
    		}
    	}
    	if (message != null && message.length() > 0)
    	{
    		showToast(message);
    	}
    }
    
    /**
     * Store the list position and playlist state in the activity's preferences.
     */
    private void saveListPosition()
    {
        // Example: if row 12 is the first visible row and is scrolled 30 pixels off the top, index
        // 12 and top -30 are stored, which setSelectionFromTop reproduces.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
    	{
        	SharedPreferences.Editor preferenceEditor = preferences.edit();
	        if (preferenceEditor != null)
	        {
	        	preferenceEditor.putInt("listIndex", index);
	        	preferenceEditor.putInt("listTop", top);
	        	
				// With a playlist, its playback state name and current index are stored alongside
				// the position.
				if (playlist != null)
				{
		        	preferenceEditor.putString("playerState", 
							playlist.getPlaybackState().name());
					preferenceEditor.putInt("currentTrack", 
							playlist.getCurrentIndex());
				}
				
	        	preferenceEditor.commit(); 
	        }
    	}
        
    }
    
    /**
	 * Determine whether the audio service is using this activity's playlist.
	 * @return
	 */
	final boolean isPlayingThisPlaylist() 
	{
		// Uses matches rather than reference equality, and needs both a bound service and a
		// playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
     * Create a share intent for the current track.
     */
    private Intent createShareIntent()
    {
        StringBuilder buf = new StringBuilder();
        
    	// With a current service track, the now-playing text is used unless it equals the no_track
    	// placeholder, and the URL is added when location is shown. Otherwise the local playlist's
    	// current item is described through buildNowPlayingText. The app title is the last
    	// fallback.
    	if (audioService != null && audioService.hasCurrentTrack())
    	{
    		// Some titles may be blank, so these are checked first and skipped if empty.
    		String title = audioService.getNowPlayingText();
    		if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
    		{
    			buf.append(getString(R.string.listening_to, title));
    		}
    		AudioItem playlistItem = audioService.getCurrentItem();
    		if (playlistItem != null)
    		{
    			if (playlistItem.isLocationShown()) 
    			{
    		        if (buf.length() > 0) buf.append(" ");
    		        buf.append(playlistItem.getUrl());
    			}
    		}
    	}
    	else if (playlist != null)
    	{
    		if (playlist.getCurrentIndex() != -1)
    		{
	    		buf.append(buildNowPlayingText(playlist.getCurrentItem()));
    		}
    	}
		if (buf.length() == 0)
		{
			buf.append(getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeResId)));
		}
		
    	Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, buf.toString());
		return intent;
    }
    
    /*
     * Utility methods for ActionBar
     */
    
    /**
     * Show a progress indicator in the refresh actionbar item.
     */
    private void showRefreshProgress()
    {
		// Before the menu item exists, progressWhenReady records the request so
		// onCreateOptionsMenu can apply it.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;			    	
		}
		else
		{
			// Indicate that progress should be set once the menu exists.
			progressWhenReady = true;
		}
    }
    
    /**
     * Hide the progress indicator from the refresh actionbar item.
     */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also drops a spinner request still waiting for the menu.
		progressWhenReady = false;			    	
	}
    
	/*
	 * Utility methods for toast messages
	 */
	
    /**
     * Show a message in a short toast, reusing one Toast object.
     */
    private void showToast(String statusString)
    {
    	if (statusString != null && statusString.length() > 0)
    	{
	        // One Toast is created lazily and reused, so a new message replaces the text of the
	        // same toast object.
	        if (toast == null)
	        {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }

        	if (toast != null)
        	{
        		toast.setText(statusString);
	        	toast.show();
        	}
    	}
    }
    
  	/*
	 * Utility methods for player operations
	 */
    
    /**
     * Update the status text and play/pause button visibility
     */
    final void updatePlaybackUi()
    {
    	AudioService service = audioService;
		// Nothing is updated unless the service is bound and holds this playlist.
		if (service != null && isPlayingThisPlaylist())
		{
			if (service.hasCurrentTrack())
			{
				// Only set the track title if the view hasn't been looked up yet.
				if (trackTitleView == null)
				{
					setTrackTitle(service.getNowPlayingText());
				}
				// A position of -1 shows 0:00; any other value is formatted by TimeFormatter.
				int position = service.getPosition();
				if (position != -1)
				{
					setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					setCurrentTime("0:00");
				}
				// While playing, positionUpdater is scheduled one second later and keeps
				// rescheduling itself.
				if (service.isPlaying())
				{
					if (currentTimeView != null)
					{
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
            }
            else
            {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(service.isPlaying());
        }
    }
    
    /**
     * Play the song at the specified index.
     * @param trackIndex
     */
    void playTrack(int trackIndex)
	{
        // The playlist cursor is set first, so the service receives a playlist already pointing at
        // trackIndex.
        if (playlist != null)
        {
        	playlist.setCurrentIndex(trackIndex);
        }
		
		// The index is also used as an adapter position, so the adapter set by updateList must
		// exist. A null item stops here after the cursor has already moved.
		if ((AudioItem)getListAdapter().getItem(trackIndex) != null)
		{
        	if (audioService != null)
			{
        		audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", 
						trackIndex);
				startService(intent);
				
				// Force the track title view to be looked up and refreshed.
				trackTitleView = null;
				
				// If the service is not bound yet, the play intent is also used as the bind
				// intent; otherwise the controls are refreshed at once.
				if (!serviceBound)
				{
		        	bindRequested = true;
		            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
		           	updatePlaybackUi();
				}
			}
		}
	}
	
	/*
	 * Utility methods for player state
	 */
    
	/**
	 * Ask the playlist manager to save the playlist to Radio93664_playlist.json.
	 */
    final void savePlaylist()
    {
        Intent intent = new Intent(
        		"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.SAVE", 
        		null, this, Radio93664_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
        		"Radio93664_playlist.json");
		// The playlist is published through the static setter before the SAVE intent is sent.
		Radio93664_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /*
     * Utility methods for position updating
     */
    
    /**
     * Blinks the elapsed time while playback is paused.
     */
    RepeatingTask timeUpdater = new RepeatingTask(
    		new Runnable()
    {
		// Each run flips the time text between visible and invisible. The receiver starts this
		// task on Paused and stops it on Preparing, Stopped and Playing, restoring VISIBLE.
		public void run() 
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(
						currentTimeView.getVisibility() == View.VISIBLE ? 
								View.INVISIBLE : View.VISIBLE);
			}
		}
    });
    
    /**
     * Update the current time text based on the current song's playback position.
     */
    Runnable positionUpdater = new Runnable()
    {
		// Posted on the time view, so it runs on the UI thread. It reschedules itself every 1000
		// ms only while the service reports playing, and shows 0:00 once playback ends or the
		// service is gone. A null time view ends the chain.
		public void run()
		{
			if (currentTimeView != null)
			{
				if (audioService != null)
				{
					if (audioService.isPlaying())
					{
						setCurrentTime(
								TimeFormatter.format(audioService.getPosition()));
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
					else
					{
						setCurrentTime("0:00");
					}
				}
				else
				{
					setCurrentTime("0:00");
				}
			}
		}
    };
    
    /**
     * Update image buttons that display play and pause functions.
     */
    private void updatePlayPauseButtons(
    		boolean isPlaying) 
    {
		// Pause shows only when playing this activity's playlist; when both buttons exist, exactly
		// one of them is visible.
		boolean showPause = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause) 
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
   	}
    
    /*
     * Methods for manipulating the view
     */
    
    /**
     * Set the current time text displayed in the time_current TextView.
     * @param position
     */
    void setCurrentTime(String position)
    {
    	// The time view is looked up on first use and cached; a layout without time_current makes
    	// this a no-op.
    	if (currentTimeView == null)
    	{
            currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null)
    	{
    		currentTimeView.setText(position);
    	}
    }
    
    /**
     * Set the current status string as the title text.
     */
    private void setTrackTitle(String statusString)
    {
    	// statusText is kept even without a view, so it is saved in onSaveInstanceState and
    	// re-applied in onCreate.
    	this.statusText = statusString;
    	
    	if (trackTitleView == null)
    	{
        	trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null)
    	{
    		trackTitleView.setText(statusString);
    	}
    }
    
    /**
     * Get a descriptive string for a ringtone type
     */
    private String getRingtoneTypeName(int type)
    {
    	// Maps the three RingtoneManager types to their display names; any other value throws
    	// IllegalArgumentException.
    	String result;
    	switch (type)
    	{
        case RingtoneManager.TYPE_ALARM:
    		result = getString(R.string.alarm_sound);
    		break;
        case RingtoneManager.TYPE_NOTIFICATION:
    		result = getString(R.string.notification_sound);
    		break;
        case RingtoneManager.TYPE_RINGTONE:
    		result = getString(R.string.ringtone);
    		break;
        default:
        	throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	
    	return result;
    }
    
    /**
     * Displays playback position changes and state changes of the audio service,
     * and shows error messages from it in the title label.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
	{
		final Radio93664 activity;
    	
		public AudioServiceReceiver(Radio93664 activity)
    	{
			this.activity = activity;
    	}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
    		String action = intent.getAction();
    		
    		// Broadcasts are ignored unless the service is playing this activity's playlist.
    		if (activity.isPlayingThisPlaylist())
    		{
    		if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action))
    		{
    			String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
    			intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
    			// valueOf throws if the extra is missing or names no PlaybackState constant.
    			PlaybackState state = PlaybackState.valueOf(stateName);
    			switch (state)
    			{
        		// Preparing clears the progress and shows the pause button ahead of playback.
        		// Preparing, Stopped and Playing each stop the blink and make the time visible
        		// again, so it is not left hidden mid-blink.
        		case Preparing:
        			if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
        			activity.updatePlayPauseButtons(true);
        			if (activity.timeUpdater != null && activity.currentTimeView != null)
        			{
    					activity.timeUpdater.stop();
        				activity.currentTimeView.setVisibility(View.VISIBLE);
        			}
        			if (activity.seekBar != null)
        			{
        				activity.seekBar.setProgress(0);
        			}
        			activity.setCurrentTime("0:00");
        			break;
    			// Stopped resets the seek bar and time, looking up the seek bar if needed. It
    			// blanks the title unless the title already shows the no-track message; a null
    			// statusText is left alone.
    			case Stopped:
    				if (activity.seekBar == null)
    				{
    					activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
    				}
    				if (activity.seekBar != null)
    				{
        				activity.seekBar.setProgress(0);
    				}
    				activity.setCurrentTime("0:00");
    				activity.updatePlayPauseButtons(false);
        			if (activity.timeUpdater != null && activity.currentTimeView != null)
        			{
    					activity.timeUpdater.stop();
        				activity.currentTimeView.setVisibility(View.VISIBLE);
        			}
        			// Clear the track title unless it shows the "no track" message.
        			if (activity.statusText != null)
        			{
        				if (!activity.statusText.equals(activity.getString(R.string.no_track)))
        				{
        					activity.setTrackTitle("");
        				}
        			}
    				break;
    			// Playing refreshes the whole control area, which also schedules positionUpdater.
    			case Playing:
				{
					activity.updatePlaybackUi();
        			activity.updatePlayPauseButtons(true);
        			if (activity.timeUpdater != null && activity.currentTimeView != null)
        			{
    					activity.timeUpdater.stop();
        				activity.currentTimeView.setVisibility(View.VISIBLE);
        			}
				}
				break;
    			// Paused starts the blink and leaves the time text as it was.
    			case Paused:
    			{
        			activity.updatePlayPauseButtons(false);
        			if (activity.timeUpdater != null) activity.timeUpdater.start();
    			}
    			break;
    			default:
    				break;
    			}
                // After any state broadcast, the list is redrawn so the rows follow the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
    		} 
    		else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) 
    		{
    			if (activity.seekBar != null)
    			{
        			// The same integer drives the seek bar and, through TimeFormatter, the time
        			// text.
        			int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
        			activity.seekBar.setProgress(position);
	                activity.setCurrentTime(TimeFormatter.format(position));
	        	}
    			else
    			{
    				// No seek bar, only show the position as text.
        			int position = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
	                activity.setCurrentTime(TimeFormatter.format(position));
    			}
    		} 
    		else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    		{
    			String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
    			// Empty text becomes the no-track message. While stopped, new text is blanked
    			// unless the title already shows no-track, which matches the Stopped case.
    			if (text == null || text.length() == 0)
    			{
    				text = activity.getString(R.string.no_track);
    			}
    			else if (activity.audioService != null)
    			{
    				PlaybackState state = activity.audioService.getState();
    				if (state == PlaybackState.Stopped &&
    						activity.statusText != null)
    				{
        				if (!activity.statusText.equals(activity.getString(R.string.no_track)))
        				{
        					text = "";
        				}
    				}
    			}
    			activity.setTrackTitle(text);
    		}
    		else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action))
    		{
    		}
            else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action))
            {
            	String text = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
            	if (text != null)
            	{
                	// Show the error string in the title label.
            		activity.setTrackTitle(text);
            	}
            }
    		}
		}
	}
    	
	/**
     * Updates the list and the audio service when the playlist manager has
     * loaded or expanded the playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio93664 activity;
    	
		public PlaylistManagerReceiver(Radio93664 activity)
    	{
			this.activity = activity;
    	}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
    		String action = intent.getAction();

    		if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    		{
    			// Whether the service was on this activity's playlist, or had none, is checked
    			// before the field is replaced, since the comparison is made against the old
    			// playlist.
    			boolean activityPlaylistIsActive = false;
    			if (activity.audioService != null)
    			{
    				Playlist myActivityPlaylist = activity.audioService.getPlaylist();
    				if (myActivityPlaylist == null || myActivityPlaylist.matches(activity.playlist))
    				{
    					activityPlaylistIsActive = true;
    				}
    			}
            	// The loaded playlist gets repeat OFF and the shuffle mode the activity had
            	// before, read through getPlaylistMode before the replacement.
            	RepeatMode repeatMode = RepeatMode.OFF;
            	PlaylistMode playlistMode = activity.getPlaylistMode();
            	Playlist pl = Radio93664_PlaylistManager.getCurrentPlaylist();
                if (pl != null) 
            	{
		        	activity.playlist = pl;
		        	activity.playlist.setRepeatMode(repeatMode);
		        	activity.playlist.setPlaylistMode(playlistMode);
		        	
		            // Pass the playlist to the audio service.
		        	activity.syncServicePlaylist(activity.playlist);
	            	
            		activity.updateList(activity.getListView());
	                activity.savePlaylist();
            		// The playlist is handed to the service again when the service was on the old
            		// playlist, covering the case where syncServicePlaylist returned early.
            		if (activityPlaylistIsActive)
            		{
        	    	    activity.audioService.setPlaylist(activity.playlist);
        	    	    activity.audioService.refreshPlaylist();
            		}
        	    	
        	    	activity.updatePlaybackUi();
                    
        	    	// If service is currently paused, restart the time blinking.
        	    	if (activity.audioService != null && activity.isPlayingThisPlaylist() && 
        	    			activity.audioService.getState() == PlaybackState.Paused)
        	    	{
            			if (activity.timeUpdater != null)
        				{
            				activity.timeUpdater.start();
        				}
        	    	}
            	}
    		}
    		else if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    		{
		    	// No stored playlist could be used, so the playlist is built by expansion instead.
		    	activity.expandPlaylist();
    		}
    		else if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    		{
				// Same replacement as for a loaded playlist, but without saving here, since the
				// expand intent asked the manager to save. The spinner is hidden even if no
				// playlist arrived.
				boolean activityPlaylistIsActive = false;
    			if (activity.audioService != null)
				{
    				Playlist myActivityPlaylist = activity.audioService.getPlaylist();
    				if (myActivityPlaylist == null || myActivityPlaylist.matches(activity.playlist))
    				{
    					activityPlaylistIsActive = true;
    				}
				}
    			RepeatMode repeatMode = RepeatMode.OFF;
    			PlaylistMode playlistMode = activity.getPlaylistMode();
            	Playlist pl = Radio93664_PlaylistManager.getCurrentPlaylist();
                if (pl != null) 
            	{
		        	activity.playlist = pl;
		        	activity.playlist.setRepeatMode(repeatMode);
		        	activity.playlist.setPlaylistMode(playlistMode);
		        	
		            // Pass the playlist to the audio service.
		        	activity.syncServicePlaylist(activity.playlist);
		        	
            		activity.updateList(activity.getListView());
        	    	
            		if (activityPlaylistIsActive)
            		{
    	    	    	activity.audioService.setPlaylist(activity.playlist);
    	    	    	activity.audioService.refreshPlaylist();
            		}
            	}
    	    	activity.hideRefreshProgress();
    		}
    		else if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    		{
    		}
            else if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.ERROR".equals(action))
            {
            	String text = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
            	if (text != null)
            	{
            		// valueOf throws on an unknown status name; only ERROR_EXPANDING changes the
            		// screen, by hiding the spinner.
            		PlaylistStatus status = PlaylistStatus.valueOf(text);
            		switch (status)
            		{
            			case ERROR_EXPANDING:
            				activity.hideRefreshProgress();
            				break;
            			default:
            				break;
            		}
            	}
            }
		}
	}
	
	/**
     * Receives results from the ringtone service; this activity takes no action on them.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio93664 activity;
    	
		public SetRingtoneReceiver(Radio93664 activity)
    	{
			this.activity = activity;
    	}
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
    		String action = intent.getAction();

    		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
    		{
    		}
    		else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action))
    		{
    		}
		}
	}
    	
}
