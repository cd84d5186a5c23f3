/*
 * Lists a radio playlist and drives playback through a bound AudioService. The playlist is built
 * at once from resource arrays or, when expandable, loaded or expanded by
 * Radio93691_PlaylistManager, which returns it through a static current-playlist slot and a
 * broadcast handled by Radio93691$PlaylistManagerReceiver. Playback broadcasts reach
 * Radio93691$AudioServiceReceiver, which calls the package-private update methods here for the
 * title, time, seek bar and buttons. Receivers and the service binding exist only between onStart
 * and onStop. Context menu entries cover track info, sharing, ringtones and cache actions.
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

public class Radio93691 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog once per id and onPrepareDialog
     * refills its content before every showing.
     */
    private static final int ABOUT_DIALOG          = 0;
    private static final int TRACK_INFO_DIALOG     = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;
    private static boolean debugLogging = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio93691$PlaylistManagerReceiver playlistManagerReceiver;
    private PlaylistRefreshTask playlistRefreshTask;
    private View trackInfoView;
    /**
     * Track info fields shown in the info dialog, plus its scroll offset; all are written in
     * onSaveInstanceState and read back in onCreate, so an open dialog keeps its content across
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched for GET_TRACK_INFO_DIALOG; when it survives a recreation,
     * onCreate loads the playlist with a zero max age instead of one day.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running metadata task, kept so onDestroy can cancel it.
     */
    Cancelable trackInfoLoader;
    /**
     * True when the track resource arrays describe a playlist the manager can expand; it gates
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only when onCreate ran without a saved bundle; updateListAdapter auto-plays track 0
     * once and then clears it.
     */
    boolean initialLoad;
    private boolean retainingConfiguration;
    private Parcelable listViewState;
    private MenuItem refreshMenuItem;
    /**
     * Means a spinner is pending, not running: showRefreshProgress sets it when the refresh menu
     * item does not exist yet, and onCreateOptionsMenu shows the spinner and clears it.
     */
    private boolean refreshInProgress;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions in click and context-menu handlers to turn them into playlist
     * indexes.
     */
    private int listViewOffset;
    Playlist playlist;
    CacheStore backgroundTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton, pauseButton, stopButton;
    /**
     * Last title passed to setTrackTitle; saved across recreation and compared with the no-track
     * string by the broadcast receivers.
     */
    String statusText;
    AudioService audioService;
    private Radio93691$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio93691$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme id has not been read yet; onCreate fills it from ActionBarHelper and
     * later calls pass it back to ActionBarHelper.
     */
    int actionBarStyle = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * onStop unbinds only while serviceBound is set and then clears both flags; bindRequested
     * stops onStart from issuing a second bind while one is still pending.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed    = true;
    private boolean shareHistoryEnabled  = false;
    boolean blinkVisible = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Connection callbacks are held in AudioServiceConnectionAlt and CacheServiceConnectionAlt,
     * each given this activity.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnectionAlt(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);
    /**
     * seekBarUpdater repeats BlinkRunnableAlt between startTimeBlink and stopTimeBlink;
     * progressRunnable is posted one second ahead by updateNowPlaying while the service is
     * playing.
     */
    RepeatingTask seekBarUpdater = new RepeatingTask(new BlinkRunnableAlt(this));
    Runnable progressRunnable = new ProgressUpdaterAlt(this);

    /**
     * Builds share text as the title followed by any non-empty album, artist and year in
     * parentheses, then the URL when the item shows its location, all passed into the listening_to
     * string. Example: title Song, no album, artist Band, year 1999 gives Song (Band, 1999). With
     * no title only the URL is used, and a null item formats an empty string into listening_to.
     */
    private String buildNowPlayingText(final AudioItem audioItem)
    {
    	String nowPlaying = "";
    	if (audioItem != null) 
    	{
    		String title = audioItem.getTitle();
    		if (title != null && title.length() > 0)
    		{
	    		String album  = audioItem.getAlbum();
	    		String artist = audioItem.getArtist();
	    		String year   = audioItem.getYear();
	    		boolean foundAlbum, foundArtist, foundYear;
	    		foundAlbum  = (album != null && album.length() > 0);
	    		foundArtist = (artist != null && artist.length() > 0);
	    		foundYear   = (year != null && year.length() > 0);
	    		nowPlaying  = title;
	    		if (foundAlbum || foundArtist || foundYear)
	    		{
	    			// The first present field opens the parentheses without a comma and each later
	    			// one gets a leading comma, so album and year give Title (Album, 1999) and
	    			// album alone gives Title (Album).
	    			nowPlaying += " (";
	    			if (foundAlbum) 
	    			{
	    				nowPlaying += album;
	    				if (foundArtist)
	    				{
	    					nowPlaying += ", " + artist;
	    				}
	    				if (foundYear)
	    				{
	    					nowPlaying += ", " + year;
	    				}
	    			}
	    			else if (foundArtist)
	    			{
	    				nowPlaying += artist;
	    				if (foundYear)
	    				{
	    					nowPlaying += ", " + year;
	    				}
	    			}
	    			else if (foundYear)
	    			{
	    				nowPlaying += year;
	    			}
	    			nowPlaying += ")";
	    		}
	    		if (audioItem.isLocationShown())
	    		{
	    			// The title is non-empty in this branch, so the space separator is always
	    			// added before the URL.
	    			if (nowPlaying.length() > 0)
	    			{
	    				nowPlaying += " ";
	    			}
	    			nowPlaying += audioItem.getUrl();
	    		}
    		}
    		else
    		{
    			String uri = audioItem.getUrl();
    			if (uri != null && uri.length() > 0)
    			{
    				nowPlaying = audioItem.getUrl();
    			}
    		}
		}
    	return getString(R.string.listening_to, nowPlaying);
    }
    
    /**
     * Checks the request before handing it to SetRingtoneService: external storage must be
     * mounted, the index must name an item, live streams are refused, and the phone ringtone type
     * is refused on devices without telephony. The service receives the item, the playlist folder
     * and the RingtoneManager type, and reports back through a RINGTONE_SET or ERROR broadcast.
     */
    private void setAsRingtone(final int listIndex, final int ringtoneType) 
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
    	{
            if (playlist != null)
            {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(listIndex))
                {
                    audioItem = playlist.getItem(listIndex);
                }
                if (audioItem == null)
                {
                    Toast.makeText(Radio93691.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (audioItem.getTrackType().isLiveStream())
                    {
                    	// getRingtoneTypeName throws for any type other than ringtone,
                    	// notification or alarm, so callers must pass one of those three
                    	// RingtoneManager constants.
                    	Toast.makeText(Radio93691.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) 
                    {
                        Toast.makeText(Radio93691.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else 
                    {
                        Intent intent = new Intent(Radio93691.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }  
                } 
            }
            else 
            {
                Toast.makeText(Radio93691.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else 
        {
            Toast.makeText(Radio93691.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }  // End of checking if external storage is available
    }
    
    /**
     * Starts the manager's LOAD action on the playlist file with the given maximum age. The answer
     * comes back as PLAYLIST_LOADED, which installs the playlist, or PLAYLIST_NOT_LOADED, which
     * triggers expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) 
    {
    	Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.LOAD",
                null, this, Radio93691_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
    			"Radio93691_playlist.json");
    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into it, so the
     * list always keeps one adapter. It then restores the scroll position savePlayerState wrote to
     * the activity's preferences; for example listIndex 5 and listTop -12 place row 5 twelve
     * pixels above the top edge.
     */
    void updateListAdapter(final ListView listView) 
    {
    	if (listView != null) 
        {
            if (getListAdapter() == null) 
            {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, 
                		R.layout.audio_list_row_radio93691);
                this.setListAdapter(playlistAdapter);
            }
            else 
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) 
                {
                	playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) 
            {
            	int listIndex = preferences.getInt("listIndex", 0);
            	int listTop = preferences.getInt("listTop", 0);
            	this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto-play waits until both the playlist and the service exist, so initialLoad stays
            // true and a later call can still start track 0. Track 0 starts when the service is
            // idle or is active on a non-matching playlist; a service already playing this list is
            // left alone.
            if (initialLoad && playlist != null && audioService != null) 
            {
            	boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
            	if (audioService.isIdle() || (audioService.isActive() && !playlistsMatch)) 
            	{
            		this.playTrack(0);
            	}
                initialLoad = false;                                                        
            }
        }
    }
    
    /**
     * Builds a playlist, publishes it in the manager's static slot and asks the manager to expand
     * it from the four track resource arrays and save it afterwards. The result arrives as
     * PLAYLIST_EXPANDED, and the refresh spinner runs meanwhile. If the builder returns null the
     * user is told and the list is redrawn from the existing playlist.
     */
    final void expandPlaylist() 
    {
    	Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.EXPAND",
    			null, getApplicationContext(), Radio93691_PlaylistManager.class);
        PlaylistExpander playlistExpander = new PlaylistExpander(this);
        Playlist playlistToExpand = playlistExpander.setName("Radio93691/radio_playlist_462095_378700_93691")
        		.setSource(PlaylistSource.AUTOMATIC)
        		.setPlaylistMode(getPlaylistMode())
        		.setRepeatMode(RepeatMode.OFF)
        		.setOwner(this.getClass().getName()).build();
        if (playlistToExpand != null) 
        {
        	// The manager reads this static slot, so it has to be filled before the service is
        	// started.
        	Radio93691_PlaylistManager.setCurrentPlaylist(playlistToExpand);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 
        			R.array.Radio93691_track_files);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 
        			R.array.Radio93691_track_titles);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
        			R.array.Radio93691_track_descriptions);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        			R.array.Radio93691_track_types);
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93691_playlist.json");
        	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        			true);
            startService(intent);
            showRefreshProgress();
        }
        else 
        {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(this.getListView());            
        }  // End of checking if we got a playlist
    }
    
    /**
     * The manager saves whatever is in its static slot, so the current playlist is placed there
     * before the SAVE intent is started.
     */
    final void savePlaylist()
    {
    	Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.SAVE",
                null, this, Radio93691_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93691_playlist.json");
    	Radio93691_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    /**
     * Falls back from the activity playlist to the service's playlist mode and then to SEQUENTIAL;
     * the local starts as null, so the outer check always passes.
     */
    final PlaylistMode getPlaylistMode() 
    {
    	PlaylistMode playlistMode = null;
        if (playlistMode == null) 
        {
            if (playlist != null) 
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlaylistMode();
            }
            else
            {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    
    /**
     * Applies the mode to the activity playlist and to the service's playlist, which may be a
     * separate object, then stores its name under PLAYLIST_MODE in the shared AudioActivity
     * preferences with a synchronous commit. A null or empty message skips the toast, and a null
     * mode would throw at name().
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String optionalMessage) 
    {
        if (playlist != null) 
        {
            playlist.setPlaylistMode(playlistMode);
        }  
        Playlist currentPlaylist = null;
        if (audioService != null)
        {
        	currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null)
        {
        	currentPlaylist.setPlaylistMode(playlistMode);
        }
        
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (preferences != null) 
        {
        	SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) 
            {
                preferencesEditor.putString("PLAYLIST_MODE", playlistMode.name());
                preferencesEditor.commit();
            }
        }
        if (optionalMessage != null && optionalMessage.length() > 0)
        {
        	showToast(optionalMessage);
        }
    }
    
    /**
     * Same order as setPlaylistMode but for repeat: the service first, then the activity playlist,
     * then REPEAT_MODE in the same preference file.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String optionalMessage) 
    {
    	if (audioService != null)
    	{
        	audioService.setRepeatMode(repeatMode);
    	}
        if (playlist != null) 
        {
            playlist.setRepeatMode(repeatMode);
        }
        
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (preferences != null) 
        {
        	SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) 
            {
                preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
                preferencesEditor.commit();
            }
        }
        
        if (optionalMessage != null && optionalMessage.length() > 0)
        {
        	showToast(optionalMessage);
        }
    }

    /**
     * Creates one Toast lazily and only changes its text afterwards, so repeated messages reuse
     * the same instance; null or empty messages show nothing.
     */
    private void showToast(final String message)
    {
    	if (message != null && message.length() > 0)
    	{
		    if (toast == null)
		    {
		    	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    }
		    if (toast != null)
		    {
		    	toast.setText(message);
		        toast.show();
		    }
    	}
    }
    
    /**
     * Records the first visible row and its pixel top so updateListAdapter can restore the scroll,
     * plus the playlist's playback state name and current index. It writes to getPreferences,
     * which is private to this activity, unlike the mode preferences file.
     */
    private void savePlayerState() 
    {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        int listTop  = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = this.getPreferences(0);

        if (preferences != null)
        {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) 
            {
            	preferencesEditor.putInt("listIndex", listIndex);
            	preferencesEditor.putInt("listTop", listTop);
                if (playlist != null) 
                {
                    preferencesEditor.putString("playerState", playlist.getPlaybackState().name());
                    preferencesEditor.putInt ("currentTrack", playlist.getCurrentIndex());
                }
                preferencesEditor.commit();
            }
        } 
    }
    
    /**
     * True only when the service is bound and holds a playlist matching this screen's; the
     * receivers and updateNowPlaying use it to ignore playback of other lists.
     */
    final boolean isPlayingPlaylist() 
    {
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Pause is shown only when playing is true and the service plays this screen's playlist;
     * otherwise play is shown, so once both views are found exactly one of them is visible. Each
     * view is looked up lazily in case it was not found earlier.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && this.isPlayingPlaylist();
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

    /**
     * True when the cache service is bound, the URI is non-empty and the path the cache service
     * stores for that URI names an existing file.
     */
    boolean isCachedFile(final String uri)
    {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getStringValue(uri)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected in it
    void syncServicePlaylist(final Playlist newPlaylist)
    {
    	if (audioService != null && newPlaylist != null)
    	{
    		Playlist currentPlaylist = audioService.getPlaylist();
    		if (currentPlaylist != null)
    		{
    			Playlist.checkState();
    			// Compared with the playlist field, which the receivers set to newPlaylist before
    			// calling; when the service already holds that same object, no index has to be
    			// carried over.
    			if (!currentPlaylist.isSameInstance(playlist))
    			{
    				// A service list that does not match the new one is left in place and nothing
    				// is handed to the service.
    				if (!currentPlaylist.matches(newPlaylist))
    				{
    					return;
    				}
    				int index = currentPlaylist.getCurrentIndex();
    				// The service playlist's own index is trusted only if its item is the one the
    				// service is on; otherwise the item is found in the new list by identity, then
    				// by URL, and -1 results if neither finds it or nothing is current.
    				if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem()))
    				{
    					AudioItem currentAudioItem = audioService.getCurrentItem();
    					if (currentAudioItem != null)
    					{
    						index = newPlaylist.indexOf(currentAudioItem);
    						if (index == -1)
    						{
    							index = newPlaylist.indexOfUri(currentAudioItem.getUrl());
    						}
    					}
    					else
    					{
    						index = -1;
    					}
    				}
    				// An index of -1 or out of range leaves the new playlist's current index
    				// unchanged.
    				if (newPlaylist.isValidIndex(index))
    				{
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// Runs for any existing service playlist, so the new list starts with the
    			// service's playback state.
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		// When the service had no playlist, the new one is handed over directly without index
    		// or state copying.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refreshPlaylist();
    	}
    }

    /**
     * Stops the blink task and forces the time visible. Nothing happens until currentTimeView has
     * been looked up, since both must be non-null.
     */
    void stopTimeBlink()
    {
    	if (seekBarUpdater != null && currentTimeView != null)
    	{
    		seekBarUpdater.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    void startTimeBlink()
    {
    	if (seekBarUpdater != null)
    	{
    		seekBarUpdater.start();
    	}
    }

    /**
     * Puts the seek bar at 0 and the time at 0:00, looking the bar up again first because onStop
     * nulls it.
     */
    void resetProgress()
    {
    	if (seekBar == null)
    	{
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if (seekBar != null)
    	{
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }
    
    /**
     * Refreshes the time and buttons, and the title after playTrack or onStop cleared
     * trackTitleView, but only while the service plays this screen's playlist. A position of -1 or
     * no current track shows 0:00. While playing, progressRunnable is posted on the time view one
     * second later.
     */
    final void updateNowPlaying() 
    {
       if (audioService != null && isPlayingPlaylist()) 
       {
    	   if (audioService.hasCurrentTrack())
    	   {
	    	   if (trackTitleView == null)
	    	   {
	    		   setTrackTitle(audioService.getNowPlayingText());
	    	   }
	        	int position = audioService.getPosition();
	        	if (position != -1) 
	    		{
	            	setCurrentTime(TimeFormatter.format(position));
	            }
	        	else 
	        	{
	        		setCurrentTime("0:00");
	        	}
	            if (audioService.isPlaying() && currentTimeView != null)
	            {
	            	currentTimeView.postDelayed(progressRunnable, 1000L/* MILLISECS */);
	            }
    	   }
    	   else
    	   {
    		   setCurrentTime("0:00");
    	   }
           updatePlayPauseButtons(audioService.isPlaying());
       }
    }

    void setCurrentTime(final String currentTime)
    {
    	if (currentTimeView == null)
    	{
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null)
    	{
    		currentTimeView.setText(currentTime);
    	}
    }

    /**
     * statusText is updated even when the view cannot be found, so onSaveInstanceState and the
     * receivers still see the latest title.
     */
    void setTrackTitle(String title)
    {
    	this.statusText = title;
    	if (trackTitleView == null)
    	{
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null)
    	{
    		trackTitleView.setText(title);
    	}
    }

    /**
     * Selects index in the playlist, hands the playlist to the service with auto-resume off and
     * starts the service's play action with TRACK_INDEX. The adapter must already be set, because
     * the item is read through it; with no item or no service, only the index changes.
     * trackTitleView is cleared so the next updateNowPlaying rewrites the title; an unbound
     * service is bound with the same intent, otherwise the display updates at once.
     */
    void playTrack(int index) 
    {
    	if (playlist != null)
    	{
    		playlist.setCurrentIndex(index);
    	}
    	AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
    	if (audioItem != null && audioService != null)
    	{
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(),  null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
            this.startService(intent);
            trackTitleView = null;
            if (!serviceBound) 
        	{
            	bindRequested = true;
            	this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else 
            {
            	updateNowPlaying(); 
            }
    	}
    }

    private String getRingtoneTypeName(final int ringtoneType)
    {
    	String ringtoneTypeName;
    	switch (ringtoneType)
    	{
    	case RingtoneManager.TYPE_RINGTONE:
    		ringtoneTypeName = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		ringtoneTypeName = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		ringtoneTypeName = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return ringtoneTypeName;
    }
    
    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device without
     * telephony.
     */
    private boolean isPhoneDevice() 
    {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists; otherwise sets refreshInProgress
     * so onCreateOptionsMenu shows it once the item is created.
     */
    private void showRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	}
    	else
    	{
    		refreshInProgress = true;
    	}
    }

    final void hideRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    	refreshInProgress = false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // The controls layout is supplied at runtime through the stub, and an inflated id of
        // View.NO_ID keeps the ids from radio_controls, which the findViewById calls below depend
        // on.
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) 
        {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(-1);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) 
            {
                musicControlsStub.setVisibility(View.GONE);
            } 
            else 
            {
                TextView trackTitle = (TextView)musicControlsView.findViewById(R.id.track_title);
                if (trackTitle != null) 
                {
                   // An unparseable color leaves the title with its default text color.
                   try 
                   {
                       trackTitle.setTextColor(ColorParser.parseColor("#bebebe")); 
                   }
                   catch (IllegalArgumentException e) 
                   {
                   }
                }
            }
        }
        
        if (playButton == null)
        {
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
        
        if (actionBarStyle == -1)
        {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }
            
        ActionBar actionBar = getSupportActionBar(); 
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
    	}
        
    	ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        // Restores the track-info state, title and refresh flags written by onSaveInstanceState; a
        // saved title is pushed back into the view at once.
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText    = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            refreshInProgress    = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction    = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable   = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto-play is kept for a fresh start and skipped when the activity is recreated, for
        // example after rotation.
        initialLoad = savedInstanceState == null;
        
        // When the manager is idle, the playlist is obtained here; when it is already loading or
        // expanding, its broadcast will deliver the playlist later, so only the flags and the
        // spinner are restored.
        if (!Radio93691_PlaylistManager.isLoadingOrExpanding(this))
        {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio93691_track_types, R.array.Radio93691_track_files);
        	if (playlistExpandable)
        	{
        		needRefreshAction = true;
        		// Expandable playlists come from the saved file; the max age is one day (86400000
        		// ms = 24 × 60 × 60 × 1000) normally and 0 while a track info dialog is showing or
        		// pending.
        		loadPlaylist(showingTrackInfo || pendingTrackInfoItem != null ? 0L : 86400000L /* MILLISECS_PER_DAY */);
        	}
        	else
        	{
            	// Non-expandable playlists are built directly from the four resource arrays and
            	// shown at once, with no manager broadcast involved.
            	Playlist playlistToExpand = new PlaylistExpander(this)
            		.setName("Radio93691/radio_playlist_462095_378700_93691")
            		.setTracks(this, R.array.Radio93691_track_files, R.array.Radio93691_track_titles, 
            				R.array.Radio93691_track_descriptions, R.array.Radio93691_track_types)
            		.setSource(PlaylistSource.AUTOMATIC)
            		.setPlaylistMode(getPlaylistMode())
            		.setRepeatMode(RepeatMode.OFF)
            		.setOwner(this.getClass().getName())
            		.build();
        		playlist = playlistToExpand;
        		updateListAdapter(listView);
        	}
    	}
       	else
    	{
       		if (savedInstanceState == null)
       		{
       			// Without a saved bundle the flags cannot be restored, so they are recomputed from
       			// the resource arrays.
       			needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93691_track_types, R.array.Radio93691_track_files);
       		}
       		if (Radio93691_PlaylistManager.isExpanding(this))
       		{
       			showRefreshProgress();
       		}
    	}

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this);
        
        AppInitializer.initialize(this);

        /* Save the current rotation */
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) 
        {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Each entry uses the list position as its item id and the action as its group id: 6 track
     * info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share. onContextItemSelected adds
     * listViewOffset back to reach the playlist index. The ringtone entry also requires a
     * telephony device.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, 
    		final ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = adapterContextMenuInfo.position + listViewOffset;
        if (playlist != null && playlist.isValidIndex(index)) 
        {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null)
            {
            	menu.setHeaderTitle(audioItem.getTitle());
            	menu.add(6, adapterContextMenuInfo.position,     0, R.string.audio_context_menu_track_info);
            }
            else
            {
            	// A null item still gets a generic header and the permitted sound and share
            	// entries, but no track info entry.
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneDevice()) 
            {
            	menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) 
            {
            	menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) 
            {
            	menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) 
            {
            	menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    public void onClick(View view)
    {
    	if (view != null)
    	{
	    	int id = view.getId();
	    	if (id == R.id.play)
	    	{
	            if (audioService != null)
	            {
	                audioService.setPlaylist(playlist);
	                audioService.refreshPlaylist();
	                // Play resumes at the playlist's current index, or 0 without a playlist, after
	                // handing the playlist to the service.
	                Intent intent = new Intent(audioService.getPlayAction(),  null, Radio93691.this, audioService.getClass());
	                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null 
	                		? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
	                startService(intent);
	            }
	    	}
	    	else if (id == R.id.pause)
	    	{
	            if (audioService != null) 
	            {
	                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	            } 
	    	}
	    	else if (id == R.id.stop)
	    	{
	            if (audioService != null) 
	            {
	                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	            } 
	    	}
	    	else if (id == R.id.prev)
	    	{
	            // When the service plays this list, previous and next are sent to it; otherwise
	            // only the playlist's selection moves and the rows are redrawn, with no playback
	            // started.
	            if (isPlayingPlaylist())
	            {
	                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
	            }
	            else if (playlist != null) 
	            {
	    			playlist.moveToPrevious();
	                BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
	                if (playlistAdapter != null) 
	                {
	                	playlistAdapter.notifyDataSetChanged();
	                }
	            }
	            else 
	            {
	                Toast.makeText(Radio93691.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	    	}
	    	else if (id == R.id.next)
	    	{
	            if (isPlayingPlaylist())
	            {
	                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	            }
	            else if (playlist != null) 
	            { 
	    			playlist.moveToNext(AdvanceReason.MANUAL);
	                BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
	                if (playlistAdapter != null) 
	                {
	                	playlistAdapter.notifyDataSetChanged();
	                }
	            }
	            else 
	            {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	    	}
	    	else if (id == R.id.indicator_shuffle_box)
	    	{
	            // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
	            // state.
	            if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) 
	            {
	            	setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	            }
	            else 
	            {
	            	setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	            }
	    	}
	    	else if (id == R.id.indicator_repeat_box)
	    	{
	            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist
	            // the cycle starts from OFF.
	            RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
	            switch (repeatMode) 
	            {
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
     * Builds each dialog once per id; contents are filled in onPrepareDialog every time it is
     * shown. The track info view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
		Dialog dialog;
        switch (id)
        {
            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                final RadioDialogClickListener clickListener = new RadioDialogClickListener(this);
                final RadioDialogCancelListener cancelListener = new RadioDialogCancelListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setOnCancelListener(cancelListener);
                dialog = builder.create();
                break;
            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this); 
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioLoadCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * Fills TRACK_INFO_DIALOG from the trackInfo fields, or starts a metadata load for
     * GET_TRACK_INFO_DIALOG.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case TRACK_INFO_DIALOG:
                // Filled only while showingTrackInfo is set. For artist, album, year, shoutcast
                // and description, a non-empty value shows its heading, divider line and text,
                // while a null or empty one hides all three; a missing title shows the
                // track_has_no_title string instead.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView trackTitleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitleTextView != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            trackTitleTextView.setText(trackInfoTitle);
                        }
                        else
                        {
                            trackTitleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView trackArtistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeadingView != null)
                        {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null)
                        {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackArtistTextView != null)
                        {
                            trackArtistTextView.setText(trackInfoArtist);
                            trackArtistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeadingView != null)
                        {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null)
                        {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (trackArtistTextView != null)
                        {
                            trackArtistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView trackAlbumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeadingView != null)
                        {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null)
                        {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackAlbumTextView != null)
                        {
                            trackAlbumTextView.setText(trackInfoAlbum);
                            trackAlbumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeadingView != null)
                        {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null)
                        {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (trackAlbumTextView != null)
                        {
                            trackAlbumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView trackYearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeadingView != null)
                        {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null)
                        {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackYearTextView != null)
                        {
                            trackYearTextView.setText(trackInfoYear);
                            trackYearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeadingView != null)
                        {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null)
                        {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (trackYearTextView != null)
                        {
                            trackYearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView trackShoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeadingView != null)
                        {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null)
                        {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackShoutcastTextView != null)
                        {
                            trackShoutcastTextView.setText(trackInfoShoutcast);
                            trackShoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeadingView != null)
                        {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null)
                        {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (trackShoutcastTextView != null)
                        {
                            trackShoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView trackDescriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeadingView != null)
                        {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null)
                        {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (trackDescriptionTextView != null)
                        {
                            trackDescriptionTextView.setText(trackInfoDescription);
                            trackDescriptionTextView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                        		// Posted to the scroll view's queue rather than run at once, and
                        		// only when a description is shown.
                        		scrollView.post(new ScrollToPositionTask(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeadingView != null)
                        {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null)
                        {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (trackDescriptionTextView != null)
                        {
                            trackDescriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case GET_TRACK_INFO_DIALOG:
            	// Chooses a loader by track kind: live streams use RemoteInfoTask on the URL,
            	// asset tracks MediaMetadataTask on an asset descriptor, and other tracks
            	// FileLoadTask on the URL. Each listener is given the item, and the task is kept
            	// in trackInfoLoader so onDestroy can cancel it.
            	AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem != null)
                {
                    if (audioItem.getTrackType().isLiveStream()) 
                    {
                    	pendingTrackInfoItem = audioItem;
                        MetadataListenerAlt metadataListener = new MetadataListenerAlt(this, audioItem);
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataListener);
                        trackInfoLoader = remoteInfoTask;
                        remoteInfoTask.execute(new String[] {audioItem.getUrl() });
                    }
                    else 
                    {
                    	pendingTrackInfoItem = audioItem;
                        RadioTrackLoadListener metadataListener = new RadioTrackLoadListener(this, audioItem);
                        if (audioItem.isAsset())
                        {
                        	MediaMetadataTask metadataRetriever = new MediaMetadataTask(metadataListener);
                        	trackInfoLoader = metadataRetriever;
                            try 
                            {
                                String audioFilename = audioItem.getUrl();
                                String audioFolderPath = playlist != null ? playlist.getFolder() : null;
                                // Joins a non-empty playlist folder and the file name: folder
                                // music and a.mp3 give music/a.mp3, while a null or empty folder
                                // uses the name alone.
                                String filePath = audioFolderPath != null && !"".equals(audioFolderPath) ? audioFolderPath + "/" + audioFilename : audioFilename;
                                metadataRetriever.execute(new AssetFileDescriptor[] {getAssets().openFd(filePath)});
                            } 
                            catch (IOException e) 
                            {
                                // If the asset cannot be opened, the loader and pending item are
                                // dropped and RadioTrackUpdateTask is posted with the item instead
                                // of a metadata result.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                pendingTrackInfoItem = null;
                                if (handler != null)
                                {
                                	handler.post(new RadioTrackUpdateTask(this, audioItem));
                                }
                            }
                        }
                        else
                        {
                        	FileLoadTask metadataTask = new FileLoadTask(metadataListener);
                        	trackInfoLoader = metadataTask;
                        	metadataTask.execute(new String[] {audioItem.getUrl() });
                        } 
                    }
                }
                else if (handler != null)
                {
                	// With no pending item, an error toast task is posted.
                	handler.post(new TrackInfoErrorToast(this));
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The share provider is set up only when share history is enabled, otherwise the share item is
     * removed. The refresh item is kept only for expandable playlists, and a spinner requested
     * before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareHistoryEnabled) 
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) 
			{
				ShareActionProvider  provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) 
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} 
		else 
		{
			menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (refreshInProgress)
	        {
	            showRefreshProgress();
	        }
        } 
        else
        {
        	refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Text comes from the service's now-playing text when it has a track, skipping the no-track
     * string, plus the URL if the item shows its location; otherwise from the playlist's current
     * item via buildNowPlayingText. If still empty, it names the action bar title.
     */
    private Intent buildShareIntent() 
    {
        AudioItem audioItem = null;
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) 
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
	        		!trackTitle.equals(getString(R.string.no_track))) 
	        {
            	nowPlaying = this.getString(R.string.listening_to, trackTitle);
	        }
            audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isLocationShown()) 
            {
                if (nowPlaying.length() > 0) 
                {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem currentAudioItem = playlist.getCurrentItem();
            nowPlaying = this.buildNowPlayingText(currentAudioItem);
        }
        if (nowPlaying.length() == 0) 
        {
        	nowPlaying = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.actionBarStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

	/**
	 * Positions map to playlist indexes through listViewOffset; a negative result plays nothing
	 * but still reaches the superclass.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, 
			final int position, final long id) 
	{
        int index = position + listViewOffset;
        if (index >= 0)
        {
	        this.playTrack(index);
        }
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(final Menu menu) 
    {
     	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Shuffle entries change the mode but leave itemHandled false, so they also reach
     * ActionBarHelper and the superclass; repeat entries count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
       	boolean itemHandled = false;
        switch (item.getItemId()) 
        {
            case R.id.stop:
                if (audioService != null) 
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                itemHandled = true;
                break;
            case R.id.refresh:
            	// The scroll position is saved before expanding so updateListAdapter can restore
            	// it when the expanded list arrives.
            	savePlayerState();
                expandPlaylist();
                itemHandled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                itemHandled = true;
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
                    itemHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) 
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) 
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemHandled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemHandled = true;
                break;
            default:
                break;
        }
        return itemHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Item id -1 goes to the superclass; any other id is a list position, offset into a playlist
     * index, with the group id choosing the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) 
    {
        boolean itemHandled = true;
        switch (item.getItemId())
        {
        	case -1:
        		itemHandled = super.onContextItemSelected(item);
        		break;
            default:               
                int index = item.getItemId() + listViewOffset;
                switch (item.getGroupId()) 
                {
    	            case 1:  
    	            	if (ringtoneAllowed)
    	            	{
    	            		setAsRingtone(index, RingtoneManager.TYPE_RINGTONE); 
    	            	}
    					break;
    	            case 2: 
    	            	if (notificationSoundAllowed)
    	            	{
    	            		setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
    	            	}
    					break;
    	            case 3: 
    	            	if (alarmSoundAllowed)
    	            	{
    	            		setAsRingtone(index, RingtoneManager.TYPE_ALARM);
    	            	}
    					break;
    	            case 4: 
    	            	if (shareAllowed)
    	            	{
	    	                // Shares the selected row's item text, which may differ from the track
	    	                // currently playing.
	    	                Intent intent = null;
	    	                if (playlist != null) 
	    	            	{
	    	        			AudioItem currentAudioItem = playlist.getItem(index);
	    	                    if (currentAudioItem == null) 
	    	                    {
	    	                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    	                    }
	    	                    else 
	    	                    {
	    		        			String nowPlaying = this.buildNowPlayingText(currentAudioItem);
	    		        	        if (nowPlaying.length() == 0) 
	    		        	        {
	    		        	        	nowPlaying = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.actionBarStyle));
	    		        	        }
	    			                intent = new Intent(Intent.ACTION_SEND);
	    			                intent.setType("text/plain");
	    			                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
	    	                    }  // End of checking if we got an AudioItem
	    	            	}
	    	            	else 
	    	                {
	    	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	                }
	                        if (intent != null) 
	                        {
	                        	this.startActivity(intent);
	                        }
    	            	}
    					break;
    	            case 6: 
    	            	if (playlist != null) 
    	            	{
        	                AudioItem audioItem = playlist.getItem(index);
        	                if (audioItem != null)
        	                {
        	                	// Live and stored tracks both go through GET_TRACK_INFO_DIALOG;
        	                	// onPrepareDialog picks the loader from pendingTrackInfoItem.
        	                	audioItem.getTrackType().isLiveStream();
        	                	pendingTrackInfoItem = audioItem;
        	                    this.showDialog(GET_TRACK_INFO_DIALOG);
        	                }
    	            	}
    					break;
    	            // Groups 11 and 12 download a cacheable, non-live item, with autoplay on for
    	            // 11 and off for 12; a bound cache service is called directly, otherwise a
    	            // DOWNLOAD intent starts it.
    	            case 11:	
    	            	if (playlist != null)
    	            	{
    	                    AudioItem audioItem = playlist.getItem(index);
    	                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
    	                    {
    	                    	if (audioCacheService != null)
    	                    	{
    	                    		audioCacheService.startDownload(audioItem.getUrl(), false, true);
    	                    	}
    	                        else
    	                        {
    	                        	Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
    	        	                this.startService(intent);
    	                        }
    	                    }
    	            	}
    					break;
    	            case 12: 
    	            	if (playlist != null)
    	            	{
    	                    AudioItem audioItem = playlist.getItem(index);
    	                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
    	                    {
    	                    	if (audioCacheService != null)
    	                    	{
    	                    		audioCacheService.startDownload(audioItem.getUrl(), false, false);
    	                    	}
                                else
                                {
                                	Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
                                			null, this.getApplicationContext(), AudioCacheService.class);
	                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
	                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
		        	                this.startService(intent);
                                }
    	                    }
    	            	}
    					break;
    	            // Cancelling needs the bound cache service; without it nothing happens.
    	            case 13:	
    	            	if (playlist != null && audioCacheService != null)
    	            	{
    	                    AudioItem audioItem = playlist.getItem(index);
    	                    if (audioItem != null)
    	                    {
    	                    	audioCacheService.cancelDownload(audioItem.getUrl());
    	                    }
    	            	}
    					break;
    	            // Groups 14 and 15 both play the chosen item through playTrack.
    	            case 14: 
            	        this.playTrack(index);
    					break;
    	            case 15:
            	        this.playTrack(index);
    					break;
    	            // Pause and stop act only when the item is the current one in the playlist the
    	            // service is playing, and both turn auto-resume off first.
    	            case 16: 
    		            if (audioService != null && playlist != null
    		            		&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
    		            {
    		                // If we are playing this file
    		                audioService.refreshPlaylist();
    		                audioService.setAutoResume(false);
    		                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    		            }
    					break;
    	            case 17: 
    		            if (audioService != null && playlist != null
    		            		&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
    		            {
    		                // If we are playing this file
    		                audioService.refreshPlaylist();
    		                audioService.setAutoResume(false);
    		                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    		            }
    					break;
    	            // Stores position 0 for the item's key in the cache service, and also resets
    	            // the service's own position if it is the current track; rows are redrawn only
    	            // when something changed.
    	            case 18: 
    		            if (audioService != null && playlist != null)
    		            {
    		                boolean changed = false;
    		                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) 
    		                {
    		                    // If we are playing this file, stop it first
    		                    audioService.refreshPlaylist();
    		                    audioService.setAutoResume(false);
    		                    audioService.resetPosition();
    		                    if (audioCacheService != null)
	        	                {
    		                    	audioCacheService.putInt(playlist.getItemKey(index), 0);
	        	                }
    		                    changed = true;
    		                }
    		                else if (audioCacheService != null)
    		                {
    		                	audioCacheService.putInt(playlist.getItemKey(index), 0);
    		                	changed = true;
    		                }
    		                if (changed)
    		                {
	                    		BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
	                            if (playlistAdapter != null) 
	                            {
	                            	playlistAdapter.notifyDataSetChanged();
	                            }
    		                }
    		            }
    					break;
    	            // Deletes the cached file directly, or through a DELETE intent when the cache
    	            // service is not bound.
    	            case 19:	
    	            	if (playlist != null)
    	            	{
    	                    AudioItem audioItem = playlist.getItem(index);
    	                    if (audioItem != null)
    	                    {
    	                    	if (audioCacheService != null)
    	                    	{
    	                    		audioCacheService.deleteCachedFile(audioItem.getUrl());
    	                    	}
    	                        else 
    	                        {
    	                        	Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
        	                		this.startService(intent);
    	                        }
    	                    }
    	            	}
    					break;
    	            default:
    	            	itemHandled = super.onContextItemSelected(item);
    	            	break;
                }
                break;
        }
        return itemHandled;
    } 
    
    /**
     * Saves everything onCreate reads back, plus the list scroll state under listState. The
     * dialog's scroll offset is written only while track info is showing; otherwise onCreate reads
     * the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listViewState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listViewState);
        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean ("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
        	View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollViewView != null)
	        {
                trackInfoScrollY  = scrollViewView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum",  trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // refreshInProgress is stored as a pending-spinner request, so the spinner reappears after
        // recreation once the menu is built.
        outState.putBoolean ("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean ("NeedRefreshAction", needRefreshAction);
        outState.putBoolean ("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    /**
     * The list state is kept for onResume to apply once.
     */
    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState)
    {
        super.onRestoreInstanceState (savedInstanceState);
        listViewState = savedInstanceState.getParcelable ("listState");
    }
 
    @Override
    protected void onUserLeaveHint() 
    {
        AudioService audioService = this.audioService;
    }
    
    /**
     * When returning from the background with an expandable playlist, the manager's stored status
     * decides the refresh: EXPANDED expands again, SAVED reloads the file with a one-day max age,
     * and any other status does nothing.
     */
    @Override
    protected void onRestart() 
    {
    	super.onRestart();
        if (playlistExpandable) 
        {
        	ActivityLifecycleHelper.onRestart();
        	PlaylistStatus playlistStatus = Radio93691_PlaylistManager.readStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED) 
        	{
        		expandPlaylist();
        	}
        	else if (playlistStatus == PlaylistStatus.SAVED) 
        	{
        		loadPlaylist(86400000L /* MILLISECS_PER_DAY */);
        	}
        }
    }

    /**
     * Restored list state is applied once and then dropped, so later resumes keep the user's own
     * scroll.
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
        if (listViewState != null) 
        {                        
        	getListView().onRestoreInstanceState (listViewState);
        	listViewState = null;
        }                   
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Scroll and playback index are saved on every pause so a later updateListAdapter can restore
     * the list.
     */
    @Override
    protected void onPause() 
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePlayerState();

        retainingConfiguration = false;
    }
        
    /**
     * Marks that the activity is being retained across a configuration change; the next onPause
     * resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Binds AudioService at most once per start, registers the three receivers and then refreshes
     * the now-playing display from the service state already known. Each receiver field doubles as
     * a registered flag that onStop clears.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
		ActivityLifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, this.actionBarStyle);
        playerType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !bindRequested)
        {
        	bindRequested = true;
	        Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", 
	                null, this, AudioService.class);
	        intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
	        this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
	        intentFilter.addAction     ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction     ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
	        // TRACK_CHANGED is in the filter, but Radio93691$AudioServiceReceiver takes no action
	        // on it.
	        intentFilter.addAction     ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
	        intentFilter.addAction     ("com.mivorio.dev378700.app462095.broadcast.ERROR");
	        intentFilter.addCategory("android.intent.category.DEFAULT");
	        audioServiceReceiver = new Radio93691$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        {
	           	registerReceiver(audioServiceReceiver, intentFilter);
	        }
        }
        if (setRingtoneReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction     ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
	        intentFilter.addCategory("android.intent.category.DEFAULT");
	        setRingtoneReceiver = new Radio93691$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null)
	        {
	            registerReceiver(setRingtoneReceiver, intentFilter);
	        }
        }
        if (playlistManagerReceiver == null)
        {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory("android.intent.category.DEFAULT");
	        playlistManagerReceiver = new Radio93691$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null)
	        {
	            registerReceiver(playlistManagerReceiver, intentFilter);
	        }
        }
    	updateNowPlaying();
   }  // End of onStart()

  /**
   * Mirrors onStart: saves an expandable playlist unless the manager is already saving or
   * expanding, cancels any refresh task, unbinds, unregisters and nulls each receiver so onStart
   * registers it again, and drops cached views so they are looked up again.
   */
  @Override
  protected void onStop()
  {
      super.onStop();
      
      if (playlistExpandable && !Radio93691_PlaylistManager.isSavingOrExpanding(this))
      {
    	  savePlaylist();
      }
      
      if (playlistRefreshTask != null)
      {
          playlistRefreshTask.cancel(true);
          playlistRefreshTask = null;
      }
      
      if (serviceBound)
      {
    	  this.unbindService(audioServiceConnection);
    	  serviceBound = false;
    	  bindRequested = false;
      }

      if (audioServiceReceiver != null)
      {
          this.unregisterReceiver(audioServiceReceiver);
          audioServiceReceiver = null;
      }
      
      if (setRingtoneReceiver != null)
      {
          this.unregisterReceiver(setRingtoneReceiver);
          setRingtoneReceiver = null;
      }
      
      if (playlistManagerReceiver != null)
      {
          this.unregisterReceiver(playlistManagerReceiver);
          playlistManagerReceiver = null;
      }
      // Nulling trackTitleView makes the next updateNowPlaying rewrite the title from the service.
      trackTitleView = null;
      seekBar = null;
      this.hideRefreshProgress();
      ActivityLifecycleHelper.onStop(this);
  }

  /**
   * Cancels a running metadata load and drops references to the pending item, the service and the
   * album art drawables.
   */
  @Override
  protected void onDestroy()
  {
	  ActivityLifecycleHelper.onDestroy(this);
      super.onDestroy();
      if (trackInfoLoader != null) 
      {
      	trackInfoLoader.cancel(true);
      	trackInfoLoader = null;
      }
      pendingTrackInfoItem = null;
      audioService = null;
      if (albumArtView != null)
      {
          albumArtView.setImageDrawable(null);
          albumArtView.setBackgroundDrawable(null);
          albumArtView = null;
      }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
	  super.onActivityResult(requestCode, resultCode, data);
  }
}
