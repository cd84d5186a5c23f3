/*
 * An activity that lists one fixed radio playlist and plays the chosen entries through a bound
 * AudioService, showing the track title, elapsed time and play/pause buttons. On create, the
 * playlist is either loaded or expanded in the background by Radio93638_PlaylistManager, with
 * results arriving through PlaylistManagerReceiver, or built at once from resource arrays. onStart
 * binds the service and registers three receivers, and onStop undoes both. Playback commands are
 * service intents whose actions come from the service object, sent after the playlist is handed
 * over with setPlaylist and refreshPlaylist. Context-menu and options-menu actions work on the
 * playlist index positionOffset plus the row position. Track info, status text and refresh flags
 * survive recreation in the saved-state bundle, while the list scroll position goes to activity
 * preferences.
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

public class Radio93638 extends SherlockListActivity implements View.OnClickListener {
    private static boolean autoStartEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once from
     * ActionBarHelper.getThemeId.
     */
    int actionBarStyle = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean blinkVisible;
    private SecondaryCacheRefreshTask loadTask;
  
    private Toast statusToast = null;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * onStart binds only while both serviceConnected and bindRequested are false, so repeated
     * starts do not bind twice. onStop unbinds only when serviceConnected is true and then clears
     * both flags.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * This holds the last text given to setTrackTitle, even when no title view exists. It is saved
     * as StatusText, and both receivers compare it against the no_track string.
     */
    String statusText;
    private final Handler uiHandler = new Handler();
    /**
     * This is true only on a fresh create, with no saved bundle. updateListView uses it once to
     * start track 0 and clears it when a playlist and a service are both present.
     */
    boolean initialSyncPending;
    SeekBar seekBar;
    private boolean playlistExpandable;
    CacheStore expandTask;
    Playlist playlist;
    /**
     * This is added to every list position to get a playlist index; no shown code changes it from
     * its default of 0.
     */
    private int positionOffset;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem gettingTrackInfoItem;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean retainingConfiguration;
    /**
     * This remembers a request to show the refresh spinner made before the refresh menu item
     * existed; onCreateOptionsMenu replays it.
     */
    private boolean refreshProgressRequested;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    boolean isOnPause = false;
    Cancelable trackInfoTask;
    boolean showingTrackInfo;
    private View trackInfoView;
    private ImageView artworkView;
    
    /**
     * Each receiver field is non-null exactly while that receiver is registered, from onStart
     * until onStop.
     */
    private Radio93638$AudioServiceReceiver audioServiceReceiver;
    private Radio93638$SetRingtoneReceiver setRingtoneReceiver;
    private Radio93638$PlaylistManagerReceiver playlistManagerReceiver;
    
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
     * Builds the share text for one item. With a title, album, artist and year that are present
     * are added in parentheses, followed by the URL when isLocationShown is true. For example,
     * title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". The result always
     * goes through the listening_to format, so even a null track yields the template text.
     */
    private String buildTrackText(AudioItem track) {
        String trackText = "";
        if (track != null) {
            trackText = track.getTitle();
            if (trackText == null || trackText.length() <= 0) {
                // With no title, the URL is used alone and the album, artist, year and location
                // steps are skipped; an empty or null URL leaves the text empty.
                trackText = track.getUrl();
                if (trackText != null && trackText.length() > 0)
                    trackText = track.getUrl();
                else
                    trackText = "";
            } else {
                final String album = track.getAlbum();
                final String artist = track.getArtist();
                final String year = track.getYear();
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveArtist = artist != null && artist.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;
                
                // The first present detail opens the list and later ones are joined with ", ". For
                // example, artist "B" with year "2001" gives " (B, 2001)".
                if (haveAlbum || haveArtist || haveYear) {
                    trackText += " (";
                    if (haveAlbum) {
                        trackText += album;
                        if (haveArtist) {
                            trackText += ", " + artist;
                        }
                        if (haveYear) {
                            trackText += ", " + year;
                        }
                    } else if (haveArtist) {
                        trackText += artist;
                        if (haveYear) {
                            trackText += ", " + year;
                        }
                    } else {
                        trackText += year;
                    }
                    trackText += ")";
                }
                
                if (track.isLocationShown()) {
                    if (trackText.length() > 0)
                        trackText += " ";
                        
                    trackText += track.getUrl();
                }
            }
        }
        
    	String displayText = getString(R.string.listening_to, trackText);
    	return displayText;
    }
    
    /**
     * The checks run in order: external storage is mounted, a playlist exists, the index is valid
     * and the item non-null, the item is not a live stream, and the device is a phone or the type
     * is not a ringtone. Each failure shows its own toast. On success, SetRingtoneService receives
     * the item, the playlist folder and the type, and its result comes back as RINGTONE_SET or
     * ERROR broadcasts.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    if (playlist != null) {
		        AudioItem audioItem = null;
		        if (playlist.isValidIndex(position))
		            audioItem = playlist.getItem(position);
		        
		        if (audioItem != null) {
				    // ringtoneTypeName throws for types other than ringtone, notification and
				    // alarm, so only those three may be passed in.
				    if (audioItem.getTrackType().isLiveStream()) {
				        Toast.makeText(this,
				            getString
				                (R.string.unable_to_set_live_stream,
				                ringtoneTypeName(ringtoneType)),
				                Toast.LENGTH_LONG
				            ).
				                show();
				    } else if (isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
			            Intent intent = new Intent(this, SetRingtoneService.class);
			            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
			            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				        startService(intent);
			        } else {
			            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			        }
		        } else {
			        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString
                (
                    R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)
                ),
                Toast.LENGTH_LONG
            ).
            show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, answering with PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. Callers pass 0 or 86400000, which is 24 hours in milliseconds, as the
     * age limit.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.action.LOAD", null, this, Radio93638_PlaylistManager.class);
	    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93638_playlist.json");
	    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }
    
    /**
     * The adapter is created on the first call and later only given the current playlist. The
     * scroll position saved by saveListPosition is then restored, and on the first sync track 0
     * may be started.
     */
    private void updateListView(final ListView listView) {
	    if (listView != null) {
		    if (getListAdapter() == null)
		        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93638));
		    else {
			    PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			    if (adapter != null)
			        adapter.setPlaylist(playlist);
		    }
            
            final SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
            if (p != null) {
                int listIndex = p.getInt("listIndex", 0);
                int listTop = p.getInt("listTop", 0);
                // This restores the row index and pixel offset from activity preferences, with 0
                // and 0 when nothing was saved yet. It uses getListView rather than the listView
                // argument.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            if (initialSyncPending && playlist != null && audioService != null) {
                final boolean playlistIsAudioServiceSource = playlist.matches(audioService.getPlaylist());
                
                // By Java precedence this reads isIdle() || (isActive() && !source). Track 0
                // starts when the service is idle, or when it is active on a different playlist;
                // it does not start when the service is already playing this one.
                if (audioService.isIdle()
                || audioService.isActive()
                   && !playlistIsAudioServiceSource) {
                    playTrack(0);
                }
                
                // The flag is cleared only inside this guard, so a call made before the service is
                // bound leaves the first-sync autoplay pending for a later call.
                initialSyncPending = false;
            }
        }
    }
    
    /**
     * These static wrappers let the receiver classes reach private members of the activity.
     */
    static void refreshListView(Radio93638 radio, ListView listView) {
        radio.updateListView(listView);
    }
    
    /**
     * The cache service maps a URI to a stored path string; the track counts as cached only when a
     * file exists at that path. It is false while the cache service is unbound or the URI is null
     * or empty.
     */
    static boolean isTrackCached(Radio93638 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getStringValue(uri)).exists();
    }
    
    // Carries the service's current track and state over to the given playlist, then hands it to the service.
    static void syncPlaylists(Radio93638 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // A service playlist that matches the activity's current one keeps its own index.
                // Otherwise it must match the incoming playlist, or the method returns without
                // handing anything to the service.
                if (!servicePlaylist.matches(radio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service playlist's index is trusted when its item is the same as the
                    // service's current item. Otherwise the incoming playlist is searched for that
                    // item, first by item and then by URL, ending at -1 when nothing is found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the incoming playlist's own
                    // current index unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlaybackState(radio.audioService.getState());
            }
            // This is also reached when the service had no playlist, so any bound service ends up
            // holding the given playlist.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshPlaylist();
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // onCreateContextMenu stores the row position, without positionOffset, as the item id and
        // the action as the group id.
        int selectedPosition = item.getItemId();
        boolean handled = true;
        
	    // An id of -1 is not a row position, so the menu goes to the superclass.
	    if (selectedPosition != -1) {
	    	int position = positionOffset + selectedPosition;
	    	
	        switch (item.getGroupId()) {
	        case 1:
	            // Groups 1 to 3 check their enable flag again. When a flag is off, the item is
	            // still reported as handled and nothing happens.
	            if (ringtoneEnabled)
	                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (notificationSoundEnabled)
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (alarmSoundEnabled)
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null) {
                            String track = buildTrackText(audioItem);
                            // An empty text falls back to "listening to" followed by the action
                            // bar title.
                            if (track.length() == 0)
                                track = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
        
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, track);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 6:
				if (playlist != null) {
				    AudioItem audioItem = playlist.getItem(position);
				    
				    if (audioItem != null) {
				        audioItem.getTrackType().isLiveStream();
    					// The item is stored before showDialog, because onPrepareDialog for
    					// DIALOG_GETTING_TRACK_INFO starts the metadata lookup for
    					// gettingTrackInfoItem.
    					gettingTrackInfoItem = audioItem;
    					showDialog(DIALOG_GETTING_TRACK_INFO);
    				}
    			}
				break;
            case 11:
			    if (playlist != null) {
			        AudioItem audioItem = playlist.getItem(position);
			        if (audioItem != null && audioItem.isCacheable()) {
			            if (!audioItem.getTrackType().isLiveStream()) {
			                // A bound cache service is called directly. Otherwise a DOWNLOAD
			                // intent starts AudioCacheService with the same URI and autoplay flag,
			                // so downloading also works before binding. Groups 11 and 12 differ
			                // only in that flag.
			                if (audioCacheService != null) {
			                    audioCacheService.startDownload(audioItem.getUrl(), false, true);
			                } else {
			                    Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
			                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
			                    startService(intent);
			                }
			            }
			        }
			    }
                break;
            case 12:
			    if (playlist != null) {
			        AudioItem audioItem = playlist.getItem(position);
			        if (audioItem != null && audioItem.isCacheable()) {
			            if (!audioItem.getTrackType().isLiveStream()) {
			                if (audioCacheService != null) {
			                    audioCacheService.startDownload(audioItem.getUrl(), false, false);
			                } else {
			                    Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
			                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
			                    startService(intent);
			                }
			            }
			        }
			    }
                break;
            case 13:
			if (playlist != null) {
			    // Cancelling needs a bound cache service; without one the item does nothing.
			    if (audioCacheService != null) {
			        AudioItem audioItem = playlist.getItem(position);
			        if (audioItem != null)
				        audioCacheService.cancelDownload(audioItem.getUrl());
				}
			}
                break;
            case 14:
			playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Pause and stop act only on the row that is the service's current track of this
                // playlist, with auto-resume turned off first.
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    final boolean changed;
                    // For the service's current track, the live position is reset too. In every
                    // case the position stored in the cache service under the item's key is set to
                    // 0, and the list is redrawn only if something was written.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null)
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(position), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUrl());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            startService(intent);
                        }
                    }
                }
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
        // The layout must be set before the controls stub and buttons can be found.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final int controlsLayoutId = R.layout.radio_controls;
        final int id = R.id.music_controls;

        final ViewStub controlsView = (ViewStub)findViewById(id);
        if (controlsView != null) {
            controlsView.setLayoutResource(controlsLayoutId);
            // With NO_ID the inflated controls keep the ids from their own layout instead of
            // taking the stub's id.
            controlsView.setInflatedId(View.NO_ID);
            View inflated = controlsView.inflate();
            if (inflated == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null)
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's text colour
                    }
            }
        }

        // The button fields are still null on a fresh create; updatePlayPauseButtons looks them up
        // the same way if they are missing.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
    		stopButton = (ImageButton)findViewById(R.id.stop);
    	}
	    if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }
        
        ListView listView = getListView();
        
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(listView);
        
        long maxAgeMillisecs = 0;
        
        // The keys read here match those written in onSaveInstanceState; missing strings come back
        // null and the scroll value defaults to 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            final Parcelable parcelableAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (parcelableAudioItem != null)
            	gettingTrackInfoItem = (AudioItem)parcelableAudioItem;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle stores the text in statusText again and shows it in the title view if
            // one exists.
            if (statusText != null) {
    			setTrackTitle(statusText);
    		}
            refreshProgressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        initialSyncPending = savedInstanceState == null;

        // A manager operation already running is not started again; its result arrives through the
        // receiver registered in onStart.
        if (!Radio93638_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio93638_track_types, R.array.Radio93638_track_files);
        	if (playlistExpandable) {
        	    needRefreshAction = true;
        	    // A pending or showing track-info request asks for age 0, while a plain start
        	    // accepts a saved playlist up to 86400000 ms, which is one day, old.
        	    if (showingTrackInfo || gettingTrackInfoItem != null)
        	        maxAgeMillisecs = 0;
        	    else
	        	    maxAgeMillisecs = 86400000L;
        	    loadPlaylist(maxAgeMillisecs);
        	} else {
    		    // A non-expandable playlist is built at once from the four resource arrays with
    		    // repeat OFF. Its mode comes from getPlaylistMode, which gives SEQUENTIAL while
    		    // neither a playlist nor a service is set.
    		    playlist = new PlaylistExpander(this)
    		        .setName("Radio93638/radio_playlist_462095_378700_93638")
                    .setTracks
                    (
                        this,
                        R.array.Radio93638_track_files,
                        R.array.Radio93638_track_titles,
                        R.array.Radio93638_track_descriptions,
                        R.array.Radio93638_track_types
                    )
                    .setSource(PlaylistSource.AUTOMATIC)
			        .setPlaylistMode(getPlaylistMode())
			        .setRepeatMode(RepeatMode.OFF)
			        .setOwner(this.getClass().getName())
			        .build();
    		    updateListView(listView);
    		}
        } else {
            // On recreation the expandability flags come from the saved bundle; only a fresh
            // create recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio93638_track_types, R.array.Radio93638_track_files);
                needRefreshAction = playlistExpandable;
            }
                
        	if (Radio93638_PlaylistManager.isExpanding(this))
        	    showRefreshProgress();
        }
	    
        // The hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
   		
        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu came from the list registered in onCreate. The item id stores
		// the row position, and onContextItemSelected adds positionOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int selectedPosition = info.position;
		int position = selectedPosition + positionOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
    		AudioItem audioItem = playlist.getItem(position);
    		// The track-info entry is offered only for a real item; a null item gets only the
    		// generic header.
    		if (audioItem != null) {
    		    menu.setHeaderTitle(audioItem.getTitle());
    		   	menu.add(6, selectedPosition, 0, R.string.audio_context_menu_track_info);
    		} else {
    		    menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		   
    		// The ringtone entry also requires telephony, matching the check in setAsRingtone.
    		if (ringtoneEnabled && isPhone())
    		    menu.add(1, selectedPosition, 0, R.string.audio_context_menu_ringtone);
    		   
            if (notificationSoundEnabled)
                menu.add(2, selectedPosition, 0, R.string.audio_context_menu_notification_sound);
    		   
    		if (alarmSoundEnabled)
    		    menu.add(3, selectedPosition, 0, R.string.audio_context_menu_alarm_sound);
    		
    		if (shareEnabled)
    		    menu.add(4, selectedPosition, 0, R.string.audio_context_menu_share);
        }
    }
    
    /**
     * These ids select the branches in onCreateDialog and onPrepareDialog.
     */
    static private final int DIALOG_ABOUT = 0;
    static private final int DIALOG_TRACK_INFO = 2;
    static private final int DIALOG_GETTING_TRACK_INFO = 3;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in a field so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            
    		dialog = new AlertDialog.Builder(this).
        		setTitle(R.string.track_info_dialog_title).
        		setView(trackInfoView).
        		setPositiveButton(android.R.string.ok, new SecondaryClearFlagClickListener(this)).
        		setOnCancelListener(new SecondaryDismissCancelListener(this)). 
        		create();
    		break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to SecondaryCancelTaskListener, which is
                // given this activity.
                progressDialog.setOnCancelListener(new SecondaryCancelTaskListener(this));
            break;
            case DIALOG_ABOUT:
    			dialog = AboutDialogFactory.create(this);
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
  		
  		switch (id) {
  		case DIALOG_TRACK_INFO:
  		    // Each of artist, album, year, shoutcast and description shows its heading, line and
  		    // text only when the value is non-empty and hides all three otherwise. The title
  		    // instead falls back to track_has_no_title.
  		    if (showingTrackInfo && trackInfoView != null) {
  		        TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
  		        if (titleTextView != null) {
  		            final String text;
  		            if (trackInfoTitle != null && trackInfoTitle.length() > 0)
  		                text = trackInfoTitle;
  		            else
  		                text = getString(R.string.track_has_no_title);
  		                
  		            titleTextView.setText(text);
  		        }
  		        
  		        View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
  		        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
  		        TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
  		        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
  		            if (artistHeaderView != null)
  		                artistHeaderView.setVisibility(View.VISIBLE);
  		            if (artistLineView != null)
      		            artistLineView.setVisibility(View.VISIBLE);
  		            if (artistTextView != null) {
      		            artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
      		        }
  		        } else {
      		        if (artistHeaderView != null)
      		            artistHeaderView.setVisibility(View.GONE);
  		            if (artistLineView != null)
      		            artistLineView.setVisibility(View.GONE);
      		        if (artistTextView != null)
      		            artistTextView.setVisibility(View.GONE);
      		    }
      		    
      		    View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
  		        View albumLineView = trackInfoView.findViewById(R.id.album_line);
  		        TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
  		        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
  		            if (albumHeaderView != null)
  		                albumHeaderView.setVisibility(View.VISIBLE);
  		            if (albumLineView != null)
      		            albumLineView.setVisibility(View.VISIBLE);
  		            if (albumTextView != null) {
      		            albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
      		        }
  		        } else {
      		        if (albumHeaderView != null)
      		            albumHeaderView.setVisibility(View.GONE);
  		            if (albumLineView != null)
      		            albumLineView.setVisibility(View.GONE);
      		        if (albumTextView != null)
      		            albumTextView.setVisibility(View.GONE);
      		    }
      		    
      		    View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
  		        View yearLineView = trackInfoView.findViewById(R.id.year_line);
  		        TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
  		        if (trackInfoYear != null && trackInfoYear.length() > 0) {
  		            if (yearHeaderView != null)
  		                yearHeaderView.setVisibility(View.VISIBLE);
  		            if (yearLineView != null)
      		            yearLineView.setVisibility(View.VISIBLE);
  		            if (yearTextView != null) {
      		            yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
      		        }
  		        } else {
      		        if (yearHeaderView != null)
      		            yearHeaderView.setVisibility(View.GONE);
  		            if (yearLineView != null)
      		            yearLineView.setVisibility(View.GONE);
      		        if (yearTextView != null)
      		            yearTextView.setVisibility(View.GONE);
      		    }
      		    
      		    View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
  		        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
  		        TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
  		        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
  		            if (shoutcastHeaderView != null)
  		                shoutcastHeaderView.setVisibility(View.VISIBLE);
  		            if (shoutcastLineView != null)
      		            shoutcastLineView.setVisibility(View.VISIBLE);
  		            if (shoutcastTextView != null) {
      		            shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
      		        }
  		        } else {
      		        if (shoutcastHeaderView != null)
      		            shoutcastHeaderView.setVisibility(View.GONE);
  		            if (shoutcastLineView != null)
      		            shoutcastLineView.setVisibility(View.GONE);
      		        if (shoutcastTextView != null)
      		            shoutcastTextView.setVisibility(View.GONE);
      		    }
      		    
      		    View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
  		        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
  		        TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
  		        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
  		            if (descriptionHeaderView != null)
  		                descriptionHeaderView.setVisibility(View.VISIBLE);
  		            if (descriptionLineView != null)
      		            descriptionLineView.setVisibility(View.VISIBLE);
  		            if (descriptionTextView != null) {
      		            descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
            		        // The runnable is posted to the scroll view, so it runs later from the
            		        // UI message queue rather than inside this call.
            		        scrollView.post(new SecondaryScrollRunnable(this, scrollView));
            		    }
                      }
  		        } else {
      		        if (descriptionHeaderView != null)
      		            descriptionHeaderView.setVisibility(View.GONE);
  		            if (descriptionLineView != null)
      		            descriptionLineView.setVisibility(View.GONE);
      		        if (descriptionTextView != null)
      		            descriptionTextView.setVisibility(View.GONE);
      		    }
      		}
			break;
  		case DIALOG_GETTING_TRACK_INFO:
  			// The lookup depends on the item type. A live stream uses RemoteInfoTask on the URL.
  			// An asset uses MediaMetadataTask on an asset file descriptor. Anything else uses
  			// FileLoadTask on the URL. The task is kept in trackInfoTask so onDestroy can cancel
  			// it.
  			if (gettingTrackInfoItem != null) {
			    if (gettingTrackInfoItem.getTrackType().isLiveStream()) {
	    			AudioItem audioItem = gettingTrackInfoItem;
	    			gettingTrackInfoItem = audioItem;
					StreamMetadataCallback3 callback = new StreamMetadataCallback3(this, audioItem);
					trackInfoTask = new RemoteInfoTask(callback);
					((RemoteInfoTask)trackInfoTask).execute(audioItem.getUrl());
			    } else {
	    			AudioItem audioItem = gettingTrackInfoItem;
	    			
	    			gettingTrackInfoItem = audioItem;
					SecondaryMetadataCallback callback = new SecondaryMetadataCallback(this, audioItem);

					if (audioItem.isAsset()) {
					    trackInfoTask = new MediaMetadataTask(callback);
                        try {
					        String filename = audioItem.getUrl();
					        final String audioFolder = playlist != null ? playlist.getFolder() : null;
					        // A non-empty playlist folder is prefixed to the asset path. For
					        // example, folder "radio" and URL "a.mp3" open "radio/a.mp3".
					        if (audioFolder != null && !"".equals(audioFolder)) {
					            filename = audioFolder + "/" + filename;
					        }
					        AssetFileDescriptor fd = getAssets().openFd(filename);
                            ((MediaMetadataTask)trackInfoTask).execute(fd);
					    } catch (IOException e) {
					        // When the asset cannot be opened, the task and item are cleared and
					        // SecondaryItemInfoRunnable is posted in place of a metadata result.
					        e.printStackTrace();
					        trackInfoTask = null;
					        gettingTrackInfoItem = null;
					        if (uiHandler != null)
					            uiHandler.post(new SecondaryItemInfoRunnable(this, audioItem));
			    		}
			    	} else {
						trackInfoTask = new FileLoadTask(callback);
						((FileLoadTask)trackInfoTask).execute(audioItem.getUrl());
			    	}
			    }
			} else {
			    // With no item to query, only an error toast runnable is posted.
			    if (uiHandler != null)
    					uiHandler.post(new SecondaryTrackInfoErrorToast(this));
			}
			break;
  		}
  	}
    
    @Override
    public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
        final com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        // Two menus are inflated in order, so the share item is decided before the default menu
        // adds the refresh item.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // shareProviderEnabled starts false, so the share item is removed unless that flag is
        // changed.
        if (shareProviderEnabled) {
            final com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
	                final ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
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
            // The spinner requested before this menu existed is applied now that refreshMenuItem
            // is available.
            if (refreshProgressRequested)
    	        showRefreshProgress();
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
        AudioService service = audioService;
        // A pending track-info task is cancelled and every reference that outlives the activity is
        // cleared.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = positionOffset + position;
        // Negative indexes are ignored; any other index goes straight to playTrack without a range
        // check.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed to the service first, so the TRACK_INDEX sent with
                    // play refers to it; without a playlist the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra
                    (
                        "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                        playlist != null ?
                            playlist.getCurrentIndex() : 0
                    );
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // While the service is on this playlist, the service moves the track. Otherwise
                // only the playlist's current index moves and the list is redrawn.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist it
                // starts from OFF, so the next mode is ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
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
     * Picks the share text in order of priority. First is the service's now-playing text, skipped
     * when it equals no_track, with the URL appended when isLocationShown is true. Next is the
     * playlist's current item through buildTrackText. Last is "listening to" plus the action bar
     * title when the text is still empty.
     */
    private Intent createShareIntent() {
        String shareText = "";
        
        if (audioService != null
         && audioService.hasCurrentTrack()) {
            
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, track);
            
            AudioItem audioItem = audioService.getCurrentItem();
    		if (audioItem != null) {
    			if (audioItem.isLocationShown()) {
    				// In the service branch the URL can stand alone, without the listening_to
    				// wrapper, when the now-playing text was empty or the placeholder.
    				if (shareText.length() > 0)
    				    shareText += " ";
    				shareText += audioItem.getUrl();
    			}
    		}
        
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackText(playlist.getCurrentItem());
        }
        
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        
        return intent;
    }
    
    /**
     * This swaps the refresh item for an indeterminate progress view. Before onCreateOptionsMenu
     * has created the item, it only records the request.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressRequested = false;
        } else {
            refreshProgressRequested = true;
        }
    }
    
    /**
     * Clearing the request flag as well keeps a later onCreateOptionsMenu from showing a stale
     * spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshProgressRequested = false;
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
        
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding so updateListView can restore it when
            // the new list arrives.
            saveListPosition();
            expandPlaylist();
        	handled = true;
            break;
        case R.id.share:
            startActivity
            (
                createShareIntent()
            );
            handled = true;
            break;
		// The shuffle cases leave handled false, so after the mode changes the item is still
		// passed to ActionBarHelper and then to the superclass.
		case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
        // The repeat items count as handled only when a playlist exists; otherwise they fall
        // through like unhandled items.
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
                AudioService service = audioService;
            }
            // This item always ends with the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        
		if (!handled)
			handled = ActionBarHelper.handleOptionsItem(this, item);

        if (!handled)
            handled = super.onOptionsItemSelected(item);
            
		return handled;
    }

	private void saveListPosition() {
        // This records the first visible row and its top pixel offset. An empty list gives index 0
        // and offset 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        final SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putInt("listIndex", listIndex);
                e.putInt("listTop", listTop);
                // Without a playlist, only the scroll position is written; commit stores the
                // values synchronously.
                if (playlist != null) {
                	e.putString("playerState", playlist.getPlaybackState().name());
                	e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
	}

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
    	super.onPause();
    	// Saving on every pause keeps the scroll position current for updateListView.
    	saveListPosition();
		retainingConfiguration = false;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists are refreshed on restart. The manager's stored status decides
        // the step: EXPANDED expands again, SAVED reloads with the one-day limit, and any other
        // status does nothing.
        if (playlistExpandable) {
        	ActivityLifecycleHelper.onRestart();
        	
        	PlaylistStatus playlistStatus = Radio93638_PlaylistManager.readStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED) {
        	    expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // The playlist must match the one the service holds, so another playlist playing in the
        // same service counts as false.
        return audioService != null
            && playlist != null
            && playlist.matches(audioService.getPlaylist());
    }

    private boolean isPhone() {
        // This defaults to true when no telephony manager is returned; it is false only for
        // PHONE_TYPE_NONE.
        boolean isPhone = true;
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (manager != null)
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                isPhone = false;
        return isPhone;
    }

    /**
     * This holds the list's scroll state until onResume applies it once and clears it.
     * onSaveInstanceState also writes it, so a later resume of the same instance restores that
     * snapshot.
     */
    private Parcelable listState;

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        
        listState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The scroll offset is written only while the info dialog is showing with its scroll view.
        // Otherwise the key is absent and onCreate reads 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressRequested);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityLifecycleHelper.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
	    
	    // The play mode is re-read from preferences on each start.
	    streamType = PodcastPreferences.getPlayMode(this);

	    if (!serviceConnected && !bindRequested) {
	        // bindRequested is set before binding, so another onStart before the connection
	        // completes does not bind again.
	        bindRequested = true;
	        Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	    }
	    
	    // Each receiver is created and registered only when its field is null, which pairs with
	    // onStop unregistering it and setting the field to null.
	    if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio93638$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	            registerReceiver(audioServiceReceiver, filter);
	    }

	    if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Radio93638$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null)
	            registerReceiver(setRingtoneReceiver, filter);
	    }

	    if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio93638$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null)
	            registerReceiver(playlistManagerReceiver, filter);
	    }

	    // This has no effect until a service is bound and playing this playlist.
	    updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved only when the manager is not already saving or
        // expanding.
        if (playlistExpandable)
            if (!Radio93638_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();

        if
        (
            loadTask != null
        ) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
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
        	
        // The title view and seek bar are cleared so they are looked up again later, by
        // setTrackTitle and by the audio receiver's Stopped branch.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        
        ActivityLifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    private void playTrack(int position) {
    	if (playlist != null) {
		    // The current index is set before the item is read; without a playlist only the item
		    // lookup and service steps run.
		    playlist.setCurrentIndex(position);
		}

		// The item is read from the list adapter, so an adapter must already be installed by
		// updateListView or getListAdapter returns null here.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		    
		if (audioItem != null) {
               
		    if (audioService != null) {
		    	audioService.setPlaylist(playlist);
			    audioService.refreshPlaylist();
                final boolean prepareAudioServiceOnly;
                    prepareAudioServiceOnly = false;
                
                // Auto-resume is always turned off for a track the user starts.
                audioService.setAutoResume(prepareAudioServiceOnly);
                              
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    		intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
                
                startService(intent);
        		
        		// Clearing the title view makes the next updatePlaybackUi take the title from the
        		// service.
        		trackTitleView = null;
        		
			    if (!serviceConnected) {
    			    bindRequested = true;
				    // When not yet connected, the same play intent is used to bind, and
				    // bindRequested is set so onStart will not bind again.
				    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			    } else {
				    updatePlaybackUi();
			    }
			}
		}
	}
    
    static void playFirstTrack(Radio93638 radio) {
        radio.playTrack(0);
    }
    
    private ServiceConnection audioConnection
        = new PlaybackServiceConnection4(this);
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    private ServiceConnection cacheConnection
        = new CacheServiceConnection20(this);
        
    private TextView trackTitleView;
    TextView currentTimeView;
    
    /**
     * seekUpdater is started in the Paused state and stopped in the other states. positionUpdater
     * is posted one second after updatePlaybackUi sees the service playing.
     */
    RepeatingTask seekUpdater = new RepeatingTask(new BlinkRunnable12(this));
    Runnable positionUpdater = new ProgressUpdateRunnable5(this);
    final void updatePlaybackUi() {
	    // Nothing changes unless the service is bound and playing this playlist.
	    boolean playing = audioService != null && isPlayingThisPlaylist();
        if (playing) {
		    if (audioService.hasCurrentTrack()) {
			    // The title is taken from the service only when the title view is null, for
			    // example after onStop or playTrack cleared it. setTrackTitle then finds the view
			    // again, so later calls keep the current title.
			    if (trackTitleView == null) {
        		    setTrackTitle(audioService.getNowPlayingText());
				}
                
        		int seekPosition = audioService.getPosition();
			    
                // A position of -1 shows "0:00"; any other value goes through TimeFormatter.
                if (seekPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
				} else {
				    setCurrentTimeText("0:00");
				}
                                
			    if (audioService.isPlaying()) {
                    if ( currentTimeView != null ) {
                        currentTimeView.postDelayed
                        (
                            positionUpdater,
                            1000
                        );
                    }
                }
		    } else {
		    	setCurrentTimeText("0:00");
		    }
		    
    		updatePlayPauseButtons(audioService.isPlaying());
	    }
	}
    
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause is shown and play hidden only when playing on this playlist; in every other case
        // play is shown and pause hidden.
        boolean enabled = isPlaying && isPlayingThisPlaylist();
        
        if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
	    if (playButton != null) {
	    	if (enabled)
	    		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
	    if (pauseButton != null) {
	    	if (enabled)
	    		pauseButton.setVisibility(View.VISIBLE);
	    	else
	    		pauseButton.setVisibility(View.GONE);
        }
    }
    
    static void showPlayingButtons(Radio93638 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }
    
    void setCurrentTimeText(String position) {
        // The time view is looked up on first use and after recreation, because the field starts
        // null.
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(position);
        }
    }
    
    static void showCurrentTime(Radio93638 radio, String position) {
        radio.setCurrentTimeText(position);
    }

    private String ringtoneTypeName(int ringtoneType) {
        String type;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            type = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            type = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            type = getString(R.string.alarm_sound);
            break;
        default:
            // Any type other than these three throws, including when a caller passes an unchecked
            // value.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return type;
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so saved state and the receivers'
        // no_track checks still see the latest title.
        statusText = title;
    	if (trackTitleView == null) {
		    trackTitleView = (TextView)findViewById(R.id.track_title);
        }
	    if (trackTitleView != null) {
			trackTitleView.setText(title);
        }        
    }
    
    static void showTrackTitle(Radio93638 radio, String title) {
        radio.setTrackTitle(title);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93638_PlaylistManager.class);
        // The builder gets no tracks here. The resource array ids travel in the intent instead, so
        // the manager fills the playlist stored by setCurrentPlaylist.
        Playlist playlist = new PlaylistExpander(this)
        .setName("Radio93638/radio_playlist_462095_378700_93638")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(this.getClass().getName())
        .build();
        if (playlist != null) {
            Radio93638_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93638_track_files);
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93638_track_titles);
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93638_track_descriptions);
	        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93638_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93638_playlist.json");
            // SAVE_AFTER_EXPANDING makes the manager save the result. The spinner shown below
            // stays until PLAYLIST_EXPANDED or ERROR_EXPANDING reaches PlaylistManagerReceiver.
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When no playlist is built, the current list is redrawn as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }
    
    final PlaylistMode getPlaylistMode() {
        // Sequential is the fixed mode here, so the fallbacks below are not reached.
        PlaylistMode playlistMode = null;
        
        if (playlistMode == null) {
            // The mode is taken from the activity's playlist, then from the service, then
            // SEQUENTIAL when neither exists.
            if (playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
	            playlistMode = audioService.getPlaylistMode();
	        else {
	            playlistMode = PlaylistMode.SEQUENTIAL;
	        }
	    }

	    return playlistMode;
	}

	private void setPlaylistMode(PlaylistMode playlistMode, String notificationText) {
	    // Both the activity's playlist and the service's playlist get the mode. The name is stored
	    // under PLAYLIST_MODE, and callers that pass null text get no toast.
	    if (playlist != null)
            playlist.setPlaylistMode(playlistMode);
	    Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null)
		    audioServicePlaylist.setPlaylistMode(playlistMode);
		
		final SharedPreferences p = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (p != null) {
			final SharedPreferences.Editor e = p.edit();
			if (e != null) {
			    e.putString("PLAYLIST_MODE", playlistMode.name());
			    e.commit();
			}
		}
		
		if (notificationText != null && notificationText.length() > 0)
		    showToast(notificationText);
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String notificationText) {
    	
        // The mode goes to the service and the playlist and is stored under REPEAT_MODE.
        // PlaylistManagerReceiver still resets repeat to OFF on every load or expansion.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        
		final SharedPreferences p = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (p != null) {
			final SharedPreferences.Editor e = p.edit();
			if (e != null) {
			    e.putString("REPEAT_MODE", repeatMode.name());
			    e.commit();
			}
		}
		
		if (notificationText != null && notificationText.length() > 0)
		    showToast(notificationText);
	}
	
	private void showToast(String text) {
	    if (text != null && text.length() > 0) {
		    // One Toast is created on first use and reused, with its text replaced before each
		    // show.
		    if (statusToast == null) {
    	    	statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	    }
    	    if (statusToast != null) {
    	    	statusToast.setText(text);
    	        statusToast.show();
    	    }
    	}
	}
	
	final void savePlaylist() {
	    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93638.PlaylistManager.action.SAVE", null, this, Radio93638_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93638_playlist.json");
	    // The intent carries only the file name; the playlist itself is placed in the manager's
	    // static current-playlist slot, the same slot the receivers read after a load or
	    // expansion.
	    Radio93638_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}
	
	/**
	 * This stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

}
