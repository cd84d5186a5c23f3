/*
 * Hosts the radio station list screen. It builds or loads the station playlist, shows it in a
 * list, binds to the audio service, and sends play, pause, stop, skip, mode and context-menu
 * actions to that service as start-service intents. Loading and expanding the playlist run in a
 * separate playlist manager service, which hands results back through its static current playlist
 * and through broadcasts that the receivers registered in onStart apply here. The bound audio
 * service and the playlist field are state shared by the receivers, onClick and refreshList, and
 * isPlayingThisPlaylist decides whether service events and transport buttons apply to this list.
 * onStart binds and registers the receivers, and onStop saves, unbinds and unregisters, so
 * receiver callbacks only arrive between those two calls.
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio93694 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Connection used for every bind and unbind of the audio service. serviceBound and
     * bindRequested keep it from being bound twice.
     */
    private ServiceConnection playerConnection = new AudioServiceConnectionAlt2(this);
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView albumArtView;
	/**
	 * Last text passed to setTrackTitle. It is kept in the instance state, and the receivers
	 * compare it with the no-track string.
	 */
	String statusText;
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * Added to adapter positions to turn them into playlist indices in list clicks and context
	 * menus. At its default of 0, row 3 is playlist index 3.
	 */
	private int listOffset;
    boolean serviceBound = false;
	/**
	 * Set before each bindService call so that neither onStart nor playTrack asks for a second
	 * bind while the first is pending; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
    private ServiceConnection audioCacheConnection = new CacheServiceConnectionAlt4(this);
    AudioCacheService audioCacheService;
	
    /**
     * Null until the connection supplies the service, so every use checks it first.
     */
    AudioService audioService;
    
    /**
     * Station list shown in the list view. The playlist manager receiver replaces it, and it is
     * compared with the service's playlist by matches rather than by identity.
     */
    Playlist playlist;
    
    private PlayerType playerType = PlayerType.STREAM;

   private Toast toast = null; 

   private Radio93694$AudioServiceReceiver audioServiceReceiver;
  	private Radio93694$SetRingtoneReceiver setRingtoneReceiver;
  	private Radio93694$PlaylistManagerReceiver playlistManagerReceiver;
    
    private CacheRefreshTask loadTask;
    
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

    boolean blinkVisible;
    
    private static boolean sessionFlag = true;
        
  	/**
  	 * Feature switches for context-menu entries. Ringtone, notification and alarm entries start
  	 * off, and share starts on; each handler checks its switch again.
  	 */
  	private boolean ringtoneEnabled = false;
  	private boolean notificationEnabled = false;
  	private boolean alarmEnabled = false;
  	private boolean shareEnabled = true;
  	
  	/**
  	 * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider.
  	 */
  	private boolean showShareAction = false;


    /**
     * Created on the activity's thread, so posted runnables such as the error toast run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
 
    /**
     * Track info dialog state. infoItem is the item being looked up and infoTask is its running
     * lookup, which onDestroy cancels.
     */
    boolean showingTrackInfo;
    AudioItem infoItem;
    Cancelable infoTask;
    CacheStore infoLoader;
    
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;
    
    boolean resumeFlag = false;
    
    /**
     * List scroll state. It is saved in onSaveInstanceState, read back in onRestoreInstanceState,
     * and applied only once in onResume, after which it is cleared.
     */
    private Parcelable listState;

   private MenuItem refreshMenuItem;
    /**
     * True when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
     * replays the request.
     */
    private boolean progressRequested;
    /**
     * Whether the refresh item stays in the options menu; it is set when the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe a playlist that the manager expands; it decides
     * between loading the playlist and building it in place.
     */
    private boolean playlistExpandable;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * Builds a "listening to" line. It takes the title, then in parentheses the year, album and
     * artist values that are present, joined by commas, then the URL when the item's location is
     * shown. Example: title "Jazz", no year, album "Live", artist "Band" gives "Jazz (Live, Band)"
     * before formatting. With no title, only the URL is used, and a null item formats an empty
     * string.
     */
    private String describeItem(AudioItem item) {
    	String listText = "";

    	if (item != null) {
	    	listText = item.getTitle();
	    	if ((listText == null) || (listText.length() == 0)) {
	    		String path = item.getUrl();
	    		if ((path != null) && (path.length() > 0)) {
	    			listText = item.getUrl();
	    		}
	    		else {
	    			listText = "";
	    		}
	    	}
	    	else {
	    		// The local named title holds the year value and comes first inside the
	    		// parentheses.
	    		String title = item.getYear();
	    		String album = item.getAlbum();
	    		String artist = item.getArtist();
	    		
	    		boolean hasTitle = (title != null) && (title.length() > 0);
	    		boolean hasAlbum = (album != null) && (album.length() > 0);
	    		boolean hasArtist = (artist != null) && (artist.length() > 0);
	    		
	    		if (hasTitle || hasAlbum || hasArtist) {
	    			listText += " (";
	    			
	    			if (hasTitle) {
	    				listText += title;
	    				
	    				if (hasAlbum) {
	    					listText += ", " + album;
	    				}
	    				
	        			if (hasArtist) {
	        				listText += ", " + artist;
	        			}
	    			}
	    			else if (hasAlbum) {
	    				listText += album;

	        			if (hasArtist) {
	        				listText += ", " + artist;
	        			}
	    			}
	    			else if (hasArtist) {
	    				listText += artist;
	    			}

	    			listText += ")";
	    		}
	    		
	    		if (item.isLocationShown()) {
	    			if (listText.length() > 0) {
	    				listText += " ";
	    			}
	    			
	    			listText += item.getUrl();
	    		}
	    	}
    	}
    	
		// Every path ends in the listening_to format, including a null item.
		listText = getString(R.string.listening_to, listText);
    	
		return listText;
    }
    
    /**
     * Starts SetRingtoneService only when external storage is mounted, the position is valid, the
     * item is not a live stream, and either the device has a phone radio or the type is not a
     * ringtone. Each failed check shows its own toast instead. The result comes back as broadcasts
     * to the ringtone receiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
	    	if (playlist != null) {
    			AudioItem item = null;
    			
    			if (playlist.isValidIndex(position)) {
    				item = playlist.getItem(position);
    			}
    			
    			if (item != null) {
    				if (item.getTrackType().isLiveStream()) {
    					// getTypeLabel throws for types other than the three RingtoneManager
    					// constants, and the context-menu callers pass only those.
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    				}
    				else if (!hasPhoneRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				}
    				else {
        	    		Intent intent = new Intent(this, SetRingtoneService.class);

        	    		intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
        	    		intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        	    		intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        	    		startService(intent);
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		}
    		else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAgeMillis is passed on
     * unchanged; onCreate passes 24 hours, or 0 while track info is pending. The answer arrives as
     * a loaded or not-loaded broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.action.LOAD", null, this, Radio93694_PlaylistManager.class);

    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93694_playlist.json");
    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	
     	startService(intent);
    }

    /**
     * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
     * its playlist. It then restores the scroll position saved by savePreferences. On a fresh
     * start it may also begin playback once both the playlist and the service are present.
     */
    void refreshList(ListView listView) {
    	if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93694));
			}
			else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null) {
        			adapter.setPlaylist(playlist);
	    		}
			}
    		
    		// restore position for returning to caller
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if (prefs != null) {
	    		// Defaults of 0 and 0 put the list at its top when nothing has been saved yet.
	    		int listIndex = prefs.getInt("listIndex", 0);
	    		int listTop = prefs.getInt("listTop", 0);
	    		ListView list = getListView();
	    		list.setSelectionFromTop(listIndex, listTop);
    		}
    		
            if (initialLoad) {
                if ((playlist != null) && (audioService != null)) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                    // Starts track 0 when the service is idle, or when it is active and holds a
                    // different playlist.
                    if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                        playTrack(0);
                    }

                    // Cleared only when both the playlist and the service exist, so a call made
                    // before the service connects leaves the auto-start pending for a later
                    // refresh.
                    initialLoad = false;
                }
            }
    	}
    }
    
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which can be
	 * separate objects, and stores its name under PLAYLIST_MODE. A null or empty toastText shows
	 * nothing, which is how the options-menu path stays silent.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(newMode);
		}
		
		// save the mode to preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
    }
    
	/**
	 * Applies the repeat mode to the service and to the playlist and stores its name under
	 * REPEAT_MODE. The playlist receiver and expandPlaylist still reset repeat to OFF on each new
	 * playlist.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		
		// save the mode to preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
    }
    
    /**
     * Reuses a single Toast, so rapid mode toggles replace the text instead of queueing one toast
     * each.
     */
    private void showToast(String toastText) {
        if ((toastText != null) && (toastText.length() > 0)) {
	        if (toast == null) {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        
	        if (toast != null) {
		        toast.setText(toastText);
	            toast.show();
	        }
        }
    }
    
    /**
     * Shows pause and hides play only when playing is true and the service holds this playlist. A
     * playing service on another playlist therefore still shows the play button here.
     */
    void updatePlayPauseButtons(boolean playing) {
    	boolean playingCurrentPlaylist = playing && isPlayingThisPlaylist();
    	
    	if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
    	}

    	if (playButton != null) {
    		if (playingCurrentPlaylist) {
    			playButton.setVisibility(View.GONE);
    		}
    		else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
    	}

    	if (pauseButton != null) {
    		if (playingCurrentPlaylist) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

	/**
	 * Starts a track by index. It sets the playlist cursor, hands the playlist to the service with
	 * auto-resume off, and sends a play intent carrying TRACK_INDEX. If not yet bound, it binds
	 * with that same intent; otherwise it refreshes the now-playing display at once.
	 */
	void playTrack(int index) {
			if (playlist != null) {
				playlist.setCurrentIndex(index);
			}

			// The item is read through the adapter, so refreshList must have set one before any
			// track is played.
			AudioItem currentItem = (AudioItem)getListAdapter().getItem(index);
			if (currentItem != null) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
					startService(intent);
				    // clear cached view information
	                trackTitleView = null;
					
			        if (!serviceBound) {
						bindRequested = true;
				    	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			        }
			        else {
						updateNowPlaying();
					}
				}
			}
	}
	
      /**
       * Looks the time view up lazily and ignores the call if the layout has no such view.
       */
      void setCurrentTime(String time) {
    		if (currentTimeView == null) {
    			currentTimeView = (TextView)findViewById(R.id.time_current);
    		}
    		
    		if (currentTimeView != null) {
    			currentTimeView.setText(time);
    		}
    	}
      
  	/**
  	 * Maps a RingtoneManager type to its label for toasts and throws IllegalArgumentException for
  	 * any other value.
  	 */
  	private String getTypeLabel(int ringtoneType) {
  		String typeLabel = null;
  		
  		switch (ringtoneType) {
  			case RingtoneManager.TYPE_RINGTONE:
  				typeLabel = getString(R.string.ringtone);
  				break;
  				
  			case RingtoneManager.TYPE_NOTIFICATION:
  				typeLabel = getString(R.string.notification_sound);
  				break;
  				
  			case RingtoneManager.TYPE_ALARM:
  				typeLabel = getString(R.string.alarm_sound);
  				break;
  				
  			default:
  				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
  		}
  		
  		return typeLabel;
  	}

  	/**
  	 * statusText is recorded even when the view is missing, so the text still survives in the
  	 * saved instance state.
  	 */
  	void setTrackTitle(String title) {
		statusText = title;
 
		if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
	}

  	/**
  	 * Builds a playlist skeleton named for this station list, using the current shuffle mode and
  	 * repeat OFF, and publishes it as the manager's current playlist. It then asks the manager to
  	 * expand it from the track resource arrays and save it, and shows the refresh spinner. The
  	 * result arrives as an expanded broadcast. If the builder returns null, the existing playlist
  	 * is shown again with a toast.
  	 */
  	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93694_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setName("Radio93694/radio_playlist_462095_378700_93694").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio93694_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93694_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93694_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93694_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93694_track_types);
			
	    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93694_playlist.json");
	    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	     	startService(intent);
	     	
	     	showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        refreshList(getListView());
		}
  	}
  	
  	/**
  	 * Mode precedence is the activity's playlist first, then the service, then SEQUENTIAL when
  	 * neither exists.
  	 */
  	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
  	}

  	/**
  	 * Saves the first visible row and the pixel offset of its top edge, which is 0 when the list
  	 * has no children, along with the playback state and current index. It writes to this
  	 * activity's own preferences, not the shared file used for the mode settings.
  	 */
  	private void savePreferences() {
    	// save the index and position for returning to this app
    	ListView list = getListView();
    	int firstVisiblePosition = list.getFirstVisiblePosition();
		View view = list.getChildAt(0);
		int top = view == null ? 0 : view.getTop();
			
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor  != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				
    			if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
    	}
  	}
  	
	/**
	 * True only when a service is connected and its playlist matches this one by matches; it
	 * returns false while either is null.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThisPlaylist = false;
		
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matches(audioService.getPlaylist())) {
					playingThisPlaylist = true;
				}
			}
		}
		
		return playingThisPlaylist;
	}

	// true when the audio cache holds a downloaded file for the given uri
	boolean isCachedFile(String uri) {
		// Takes the string the cache service stores for the uri as a file path and checks that a
		// file exists there; there is no lookup without a cache service or a non-empty uri.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}
  	
	/**
	 * Assumes a phone radio when the telephony service is unavailable and otherwise treats
	 * PHONE_TYPE_NONE as none.
	 */
	private boolean hasPhoneRadio() {
		boolean hasPhoneRadio = true;
		
	    TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    if (telephony != null) {
	    	hasPhoneRadio = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	    }		
	    
	    return hasPhoneRadio;
	}
	
	/**
	 * Builds plain-text share content. A track the service is playing gives its now-playing text,
	 * unless that is the no-track string, plus its URL when the location is shown. Otherwise the
	 * playlist's current item is described. If both leave the text empty, the activity title is
	 * used.
	 */
	private Intent createShareIntent() {
		String subject = "";
		
		if ((audioService != null) && audioService.hasCurrentTrack()) {
	  		String nowPlaying = audioService.getNowPlayingText();
	  		if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
	  			if (!nowPlaying.equals(getString(R.string.no_track))) {
		  			subject += getString(R.string.listening_to, nowPlaying);
		  		}
	  		}
	  		
	  		AudioItem item = audioService.getCurrentItem();
	  		if (item != null) {
	  			if (item.isLocationShown()) {
	  				if (subject.length() > 0) {
	  					subject += " ";
	  				}
	  				
	  				subject += item.getUrl();
	  			}
	  		}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			subject += describeItem(playlist.getCurrentItem());
		}
  			
		if (subject.length() == 0) {
			subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
  		shareIntent.setType("text/plain");
  		shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
		
		return shareIntent;
	}
	
    /**
     * Before the options menu exists there is no item to spin, so the request is remembered and
     * onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
         }
    	else {
    		progressRequested = true;
    	}
    }
    
    /**
     * Clears any pending request as well, so a later menu build does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
           refreshMenuItem.setActionView(null);
        }
        
        progressRequested = false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
    	ActivityLifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    	}
 
    /**
     * Routes the control buttons. Play, pause and stop go to the service as intents. Previous and
     * next go to the service only when it plays this playlist; otherwise they just move the local
     * cursor and redraw the list. The shuffle and repeat boxes cycle through their modes with a
     * toast.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
    		
	    	if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// Play resumes at the playlist's current index, or at 0 without a playlist,
					// and the player type sent is always 3.
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
	    	else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
	    	else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
	    	else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
	    	else if (id == R.id.next) {
	    		if (isPlayingThisPlaylist()) {
	    			startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	    		}
	    		else if (playlist != null) {
	    			playlist.moveToNext(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else if (id == R.id.indicator_shuffle_box) {
			    PlaylistMode playlistMode = getPlaylistMode();
			    String toastText;
	
			    // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
			    if (playlistMode == PlaylistMode.SEQUENTIAL) {
			  		playlistMode = PlaylistMode.SHUFFLE;
			  		toastText = getString(R.string.audio_shuffle_is_on);
			    }
			    else {
			  		playlistMode = PlaylistMode.SEQUENTIAL;
			  		toastText = getString(R.string.audio_shuffle_is_off);
			    }
			    setPlaylistMode(playlistMode,  toastText);
	    	}
	    	else if (id == R.id.indicator_repeat_box) {
	    		// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
	    		// when there is no playlist.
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
		    			
		    		default:
		    			break;
	    		}
	    	}
    	}
    }
    
    /**
     * The item id holds the row's adapter position, because onCreateContextMenu passes
     * info.position as the id, and the group id picks the action. listOffset is added back to get
     * the playlist index. An id of -1 and unknown groups go to the superclass; every listed group
     * counts as handled even when its checks fail.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
    	
    	int position = item.getItemId();
    	
    	if (position != -1) {
        	position += listOffset;
        	
    		switch (item.getGroupId()) {
	    		case 1:
	    	    	if (ringtoneEnabled) {
		    			setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    	    	}
	    			break;
	    			
	    		case 2:
	    	    	if (notificationEnabled) {
		    			setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	    	    	}
	    			break;
	    			
	    		case 3:
	    	    	if (alarmEnabled) {
		    			setAsRingtone(position, RingtoneManager.TYPE_ALARM);
	    	    	}
	    			break;
	   			
	    		case 4:
	    	    	if (shareEnabled) {
		    			// share this track
		    			Intent intent = null;
		    			if (playlist != null) {
		    				AudioItem audioItem = playlist.getItem(position);
		    				if (audioItem != null) {
					    		String listText = describeItem(audioItem);

					    		if (listText.length() == 0) {
					    			listText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
					    		}
					    		
					    		intent = new Intent(android.content.Intent.ACTION_SEND);
					    		intent.setType("text/plain");
					    		intent.putExtra(android.content.Intent.EXTRA_TEXT, listText);
		    				}
		    				else {
		    	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    				}
		    			}
		    			else {
	    	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    			}
		    			
		    			if (intent != null) {
		    				startActivity(intent);
		    			}
	    	    	}
	    			break;
	    			
	    		case 6:
	    	    	if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					// Group 6 only records the item and opens the progress dialog;
	    					// onPrepareDialog starts the actual info lookup.
	    					audioItem.getTrackType().isLiveStream();
	    					infoItem = audioItem;
	    					showDialog(DIALOG_TRACK_INFO_PROGRESS);
	    				}
	    	    	}
	    			break;
	    			
	    		// Groups 11 and 12 download a cacheable, non-live item, with autoplay and without
	    		// it respectively. They use the bound cache service when present and otherwise
	    		// send a download intent.
	    		case 11:
	    	    	if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					if (!audioItem.isCacheable() || audioItem.getTrackType().isLiveStream()) {
	    						// not downloadable
	    					}
	    					else {
	    						if (audioCacheService != null) {
	    							audioCacheService.startDownload(audioItem.getUrl(), false, true);
	    						}
	    						else {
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
	    				if (audioItem != null) {
	    					if (!audioItem.isCacheable() || audioItem.getTrackType().isLiveStream()) {
	    						// not downloadable
	    					}
	    					else {
	    						if (audioCacheService != null) {
	    							audioCacheService.startDownload(audioItem.getUrl(), false, false);
	    						}
	    						else {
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
	    	    		if (audioCacheService != null) {
	    					AudioItem audioItem = playlist.getItem(position);
	    					if (audioItem != null) {
	    						audioCacheService.cancelDownload(audioItem.getUrl());
	    					}
	    	    		}
	    	    	}
	    			break;
	    			
	    		case 14:
				    playTrack(position);
	    			break;
	    			
	    		case 15:
				    playTrack(position);
	    			break;

	    		// Groups 16 and 17 pause or stop only when this row is the current track of the
	    		// playlist the service holds.
	    		case 16:
	    			if (audioService != null) {
	    				if (playlist != null) {
	    					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(position));
	    					if (isCurrentPlaylist) {
	    						audioService.refreshPlaylist();
	    					    audioService.setAutoResume(false);
	    					    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    					    startService(intent);
							}
	    				}
					}
	    			break;

	    			
	    		case 17:
	    			if (audioService != null) {
	    				if (playlist != null) {
	    					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(position));
	    					if (isCurrentPlaylist) {
	            		    	audioService.refreshPlaylist();
	            		    	audioService.setAutoResume(false);
	            		    	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            		    	startService(intent);
	    					}
	    				}
					}
	    			break;
	    			
	    		// Resets a track's saved position by storing 0 under its item key in the cache
	    		// service. For the track currently playing, the service's position is reset as
	    		// well. The list is redrawn only if something changed.
	    		case 18:
	    	    	if (audioService != null) {
	    				if (playlist != null) {
	    					boolean changed = false;
	    					
	    					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist()) && (playlist.isCurrentIndex(position));
	    					if (isCurrentPlaylist) {
	            		    	audioService.refreshPlaylist();
	            		    	audioService.setAutoResume(false);
	            		    	audioService.resetPosition();
	            		    	changed = true;
	            		    	
	            		    	if (audioCacheService != null) {
	            		    		audioCacheService.putInt(playlist.getItemKey(position), 0);
	            		    	}
	    					}
	    					else if (audioCacheService != null) {
	    						audioCacheService.putInt(playlist.getItemKey(position), 0);
	    						changed = true;
	    					}
	    					
	    					if (changed) {
	            	            BaseAdapter adapter = (BaseAdapter)getListAdapter();
	            	            if (adapter != null) {
	            	                adapter.notifyDataSetChanged();
	            	            }
	    					}
						}
					}
	    			break;
	    			
	    		// Deletes the cached file through the bound cache service, or through a delete
	    		// intent when none is bound.
	    		case 19:
	    	    	if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					if (audioCacheService != null) {
	    						audioCacheService.deleteCachedFile(audioItem.getUrl());
	    					}
	    					else {
		    					Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    						intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
	    			    		startService(intent);
	    					}
	    				}
	    	    	}
	    			break;
	    			
	    		default:
	    			return super.onContextItemSelected(item);
    		}
    		
    		handled = true;
    	}
    	else {
    		handled = super.onContextItemSelected(item);
    	}
    	
    	return handled;
    }

	/**
	 * Builds the screen and decides how the playlist arrives. If the manager is idle, an
	 * expandable playlist is loaded from the saved file and a fixed one is built from the resource
	 * arrays and shown at once. If the manager is still loading or expanding, its broadcast
	 * supplies the playlist later, and only the spinner is restored here.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own root id instead of replacing it.
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
		   		TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
		   		if (trackTitleView != null) {
		   			int color = 0;
		   			// If parsing fails, the title keeps the layout's color.
		   			try {
		   				color = ColorParser.parseColor("#bebebe");
						trackTitleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
		   		}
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
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        this.registerForContextMenu(listView);
        
        // Restores the track-info texts, status text and menu flags, so a recreated screen reopens
        // with the same dialog contents and spinner state.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            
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
            
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
         }

       // Only a fresh start, with no saved state, may auto-start track 0 in refreshList.
       initialLoad = (savedInstanceState == null);

       if (!Radio93694_PlaylistManager.isLoadingOrExpanding(this)) {
           playlistExpandable = Playlist.isExpandable(this, R.array.Radio93694_track_types, R.array.Radio93694_track_files);
            if (playlistExpandable) {
            	// 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms maximum age for the saved
            	// playlist.
            	long maxAge = 24L * 60L * 60L * 1000L;
            	if (showingTrackInfo || (infoItem != null)) {
            		maxAge = 0L;
            	}

            	needRefreshAction = true;
            	loadPlaylist(maxAge);
            }
            else {
            	Playlist newPlaylist = new PlaylistExpander(this).setName("Radio93694/radio_playlist_462095_378700_93694").setTracks(this, R.array.Radio93694_track_files, R.array.Radio93694_track_titles, R.array.Radio93694_track_descriptions, R.array.Radio93694_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
     			playlist = newPlaylist;
    			refreshList(listView);

            }
        }
        else {
            // When recreated mid-load, the restored flags are kept; they are recomputed only on a
            // fresh start.
            if (savedInstanceState == null) {
            	playlistExpandable = Playlist.isExpandable(this, R.array.Radio93694_track_types, R.array.Radio93694_track_files);
                needRefreshAction = playlistExpandable;
            }
        	
        	if (Radio93694_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
  
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this);
        
        AppInitializer.initialize(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
    }
    
    /**
     * Adds entries only for a valid playlist index. Each entry's id is the unadjusted adapter
     * position and its group selects the action, which onContextItemSelected decodes. The ringtone
     * entry also requires a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int position = info.position + listOffset;
    	
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
		    	if (ringtoneEnabled && hasPhoneRadio()) {
		    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		    	}
		    	
				if (notificationEnabled) {
		    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
		    	
				if (alarmEnabled) {
		    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
		    	
				if (shareEnabled) {
		    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
	    	}
		}
    }

    /**
     * Track info texts shown by the info dialog; they are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    int trackInfoScrollY;
    
    /**
     * The track-info dialog inflates trackInfoView, which onPrepareDialog fills and
     * onSaveInstanceState reads the scroll offset from. The progress dialog only shows while the
     * lookup started in onPrepareDialog runs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch (id) {
    		case DIALOG_ABOUT:
    			dialog = AboutDialogFactory.create(this);
    			break;
    			
    		case DIALOG_TRACK_INFO:
    			LayoutInflater inflater = LayoutInflater.from(this);
    			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    			
    			dialog = new AlertDialog.Builder(this)
    	           .setTitle(R.string.track_info_dialog_title)
    	           .setView(trackInfoView)
    	           .setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
    	           .setOnCancelListener(new CancelFlagListener(this))
    	           .create();
    			break;
    			
    		case DIALOG_TRACK_INFO_PROGRESS:
   				ProgressDialog progressDialog = new ProgressDialog(this);
   				dialog = progressDialog;
   				
   				progressDialog.setMessage(getString(R.string.getting_track_info));
	   	    	progressDialog.setIndeterminate(true);
   	    		progressDialog.setOnCancelListener(new CancelTaskListener3(this));
   				break;
    		
			default:
		   		dialog = super.onCreateDialog(id);
		   		break;
    	}
    	
    	return dialog;
    }
    
    /**
     * Wires the share provider with the current share text or removes the share item. It keeps the
     * refresh item only when needRefreshAction is set and replays a spinner that was requested
     * before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
    	
    	if (showShareAction) {
	    	MenuItem item = menu.findItem(R.id.share);
	    	if (item != null) {
	      	    ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
	            if (actionProvider != null) {
	            	actionProvider.setShareHistoryFileName("share_history.xml");
	                Intent intent = createShareIntent();
	                actionProvider.setShareIntent(intent);
	            }
	    	}
    	}
    	else {
			menu.removeItem(R.id.share);
    	}

    	inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRequested) {
            	showRefreshProgress();
            }
    	}
    	else {
    		// Without the refresh item, showRefreshProgress falls back to remembering the request.
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
    	ActivityLifecycleHelper.onDestroy(this);
    	
    	super.onDestroy();
    	
		// Cancels an in-flight info lookup so its callback does not reach the destroyed activity's
		// dialogs.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;

    	audioService = null;
    	
       	if (albumArtView != null) {
       		if (albumArtView != null) {
	       		albumArtView.setImageDrawable(null);
	       		albumArtView.setBackgroundDrawable(null);
	       		albumArtView = null;
       		}
       	}
    }

	@Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
		// Negative indices are ignored; with listOffset at 0, row n plays track n.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
   		}
		
        super.onListItemClick(list, view, position, id);
    }

	/**
	 * Handles this screen's menu actions, and anything not handled goes to ActionBarHelper and
	 * then to the superclass. The shuffle items apply their mode but leave handled false, so they
	 * also pass through that chain.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        		// The scroll position is saved before expanding, so refreshList can restore it
        		// when the expanded playlist arrives.
        		savePreferences();
    			expandPlaylist();
    			handled = true;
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
		
        boolean result = handled;
        if (!result) {
        	if (ActionBarHelper.handleOptionsItem(this, item)) {
        		result = true;
        	}
        	else {
        		result = super.onOptionsItemSelected(item);
        	}
        }
        return result;
    }

	@Override
    protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
    	super.onPause();
		
		savePreferences();
		
		retainingConfig = false;
	}
    
    /**
     * Fills the track-info dialog. The title falls back to a no-title string, and each of the
     * other five sections hides its heading, line and text when the value is empty. For the
     * progress dialog it starts the info lookup for infoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

    	switch (id) {
        	case DIALOG_TRACK_INFO:
        		if (showingTrackInfo) {
        			if (trackInfoView != null) {
			    		TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
			    		if (tv != null) {
			    			if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
			    				tv.setText(trackInfoTitle);
			    			}
			    			else {
			    				tv.setText(getString(R.string.track_has_no_title));
			    			}
			    		}
			    		
			    		View heading = trackInfoView.findViewById(R.id.artist_heading);
			    		View line = trackInfoView.findViewById(R.id.artist_line);
			    		tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
			    		if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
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
			    		else {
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
			    		}

			    		heading = trackInfoView.findViewById(R.id.album_heading);
			    		line = trackInfoView.findViewById(R.id.album_line);
			    		tv = (TextView)trackInfoView.findViewById(R.id.album_text);
			    		if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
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
			    		else {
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
			    		}
			    		
			    		heading = trackInfoView.findViewById(R.id.year_heading);
			    		line = trackInfoView.findViewById(R.id.year_line);
			    		tv = (TextView)trackInfoView.findViewById(R.id.year_text);
			    		if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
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
			    		else {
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
			    		}
			    		
			    		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			    		line = trackInfoView.findViewById(R.id.shoutcast_line);
			    		tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			    		if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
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
			    		else {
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
			    		}
			    		
			    		heading = trackInfoView.findViewById(R.id.description_heading);
			    		line = trackInfoView.findViewById(R.id.description_line);
			    		tv = (TextView)trackInfoView.findViewById(R.id.description_text);
			    		if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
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
			    		else {
			    			if (heading != null) {
			    				heading.setVisibility(View.VISIBLE);
			    			}
			    			
			    			if (line != null) {
			    				line.setVisibility(View.VISIBLE);
			    			}

			    			if (tv != null) {
			    				tv.setText(trackInfoDescription);
			    				tv.setVisibility(View.VISIBLE);
			    				
			    				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			    				if (scrollView != null) {
			    					// Scrolling is posted so it runs after the dialog lays out the
			    					// restored description.
			    					scrollView.post(new ScrollToPositionTask93694(this, scrollView));
			    				}
			    			}
			    		}
		    		}
    			}
    			break;
    			
			case DIALOG_TRACK_INFO_PROGRESS:
				if (infoItem != null) {
					AudioItem item = infoItem;
					
					// Live streams use a remote lookup on the URL, assets are opened from the
					// app's assets, and any other item is loaded as a file from its URL.
					if (item.getTrackType().isLiveStream()) {
						infoItem = item;
						MetadataResultListenerAlt remoteCallback = new MetadataResultListenerAlt(this, item);
						RemoteInfoTask remoteTask = new RemoteInfoTask(remoteCallback);
						infoTask = remoteTask;
						remoteTask.execute(item.getUrl());
					}
					else {
		    			infoItem = item;
		    			MetadataCallback metadataCallback = new MetadataCallback(this, item);
		    			if (item.isAsset()) {
		    				
		    				infoTask = new MediaMetadataTask(metadataCallback);
		    		    	try {
		    		    		String folder = item.getUrl();
		    		    		String assetFolder = (playlist != null) ? playlist.getFolder() : null;
		    		    		if ((assetFolder != null) && !"".equals(assetFolder)) {
		    		    			// Asset paths are prefixed with the playlist folder: folder
		    		    			// "audio" and url "a.mp3" open "audio/a.mp3".
		    		    			folder = assetFolder + "/" + folder;
		    		    		}
		    		    		((MediaMetadataTask)infoTask).execute(getAssets().openFd(folder));
		    		    		
		    		    	} catch (IOException e) {
		    					// On failure the lookup state is cleared and a reset is posted, so
		    					// the dialog is not left waiting.
		    					e.printStackTrace();
		    					infoTask = null;
		    					infoItem = null;
		    					if (handler != null) {
		    						handler.post(new ResetMetadataTask(this, item));
		    					}
		    				}    				
		    			}
		    			else {
		   					infoTask = new FileLoadTask(metadataCallback);
		   					((FileLoadTask)infoTask).execute(item.getUrl());
		    			}
					}
				}
				else {
					// With no item to look up, an error toast is posted instead.
					if (handler != null) {
						handler.post(new TrackInfoErrorToast2(this));
					}
				}
    			break;
    	}
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean result = super.onPrepareOptionsMenu(menu);
    
    	return result;
	}

    boolean initialLoad;
    
    /**
     * After a restart, an expandable playlist is refreshed according to the manager's stored
     * status: an expanded status expands again, a saved status reloads with the 24-hour maximum
     * age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
        if (playlistExpandable) {
    		ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93694_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
            	loadPlaylist(24L * 60L * 60L * 1000L);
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
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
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
        
        // The list state is taken here and restored once in onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
    	if (infoItem != null) {
    		outState.putParcelable("GettingTrackInfo", infoItem);
    	}
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the dialog shows; otherwise the previously stored
        // value is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
    		    View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		    if (scrollView != null) {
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
		
		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
   
 	/**
 	 * Reads the play mode and binds the audio service once, using bindRequested to avoid a second
 	 * request. It registers the three receivers only if they are not already registered, then
 	 * refreshes the now-playing display from whatever service is already connected.
 	 */
 	@Override
    protected void onStart() {
        super.onStart();
        
		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayMode(this);

		if (!serviceBound && !bindRequested) {
            bindRequested = true;
        	Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);

        	// Player type 3 is the same value the play button sends.
        	intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
 
        	bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } 

		if (audioServiceReceiver == null) {
           IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
           filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
           filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
           filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
           filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
	       filter.addCategory(Intent.CATEGORY_DEFAULT);
	       audioServiceReceiver = new Radio93694$AudioServiceReceiver(this);
	       if (audioServiceReceiver != null) {
	    	   registerReceiver(audioServiceReceiver, filter);
	       }
      	}
      		
		if (setRingtoneReceiver == null) {
           IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
           filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
	       filter.addCategory(Intent.CATEGORY_DEFAULT);
	       setRingtoneReceiver = new Radio93694$SetRingtoneReceiver(this);
	       if (setRingtoneReceiver != null) {
	    	   registerReceiver(setRingtoneReceiver, filter);
	       }
      	}
      		
       if (playlistManagerReceiver == null) {
          IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_LOADED");
          filter.addAction("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          filter.addAction("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_SAVED");
          filter.addAction("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          filter.addAction("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.broadcast.ERROR");
	      filter.addCategory(Intent.CATEGORY_DEFAULT);
	      playlistManagerReceiver = new Radio93694$PlaylistManagerReceiver(this);
	      if (playlistManagerReceiver != null) {
	         registerReceiver(playlistManagerReceiver, filter);
	       }
     	}

        updateNowPlaying();
     }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds, and unregisters the receivers. Cached view references are dropped so the
     * next start looks them up again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
    	super.onStop();

    	if (playlistExpandable) {
    	    if (!Radio93694_PlaylistManager.isSavingOrExpanding(this)) {
    			savePlaylist();
    	    }
    	}
    	
   		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
    
  		if (serviceBound) {
        	unbindService(playerConnection);

        	// Clearing both flags lets the next onStart bind again.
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

    	trackTitleView = null;
    	seekBar = null;
    	
    	hideRefreshProgress();
  		
		ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
      /**
       * The playlist is published as the manager's current playlist before the save starts,
       * because the save request itself carries only the file name.
       */
      final void savePlaylist() {
    	Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93694.PlaylistManager.action.SAVE", null, this, Radio93694_PlaylistManager.class);

    	intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93694_playlist.json");

    	Radio93694_PlaylistManager.setCurrentPlaylist(playlist);
    	
    	startService(intent);
    }
    
    /**
     * Acts only when the service plays this playlist. It sets the title only when no title view is
     * cached, shows the position as time or 0:00 when it is -1, schedules the ticker one second
     * ahead while playing, and updates the buttons.
     */
    final void updateNowPlaying() {
        // update the current track title
        if (audioService != null) {
	        if (isPlayingThisPlaylist()) {
	            if (audioService.hasCurrentTrack()) {
		            if (trackTitleView == null) {
		            	setTrackTitle(audioService.getNowPlayingText());
		            	
		            }
	            
		            int position = audioService.getPosition();
		        
		            if (position != -1) {
		                setCurrentTime(TimeFormatter.format(position));
		            } else {
		        		setCurrentTime("0:00");
		            }
	
		            if ((audioService != null) && audioService.isPlaying()) {
		                if (currentTimeView != null) {
		                    currentTimeView.postDelayed(progressUpdater, 1000);
		                }
		            }
	            }
	            else {
	        		setCurrentTime("0:00");
	            }

	            // show play/pause button depending on current state of the audio
	            updatePlayPauseButtons(audioService.isPlaying());
	        }
        }
    }
    
    	
     /**
      * Started by the receivers on Paused and stopped on the other playback states.
      */
     RepeatingTask progressTimer = new RepeatingTask(new BlinkTask6(this));

   		/**
   		 * Posted on the time view 1000 ms after updateNowPlaying while audio is playing.
   		 */
   		Runnable progressUpdater = new ProgressTicker(this);
}
