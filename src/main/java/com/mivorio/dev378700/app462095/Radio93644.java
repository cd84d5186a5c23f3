/*
 * Lists the tracks of a radio playlist and controls playback through a bound AudioService. The
 * playlist comes from the playlist manager service, whose load or expand answers arrive as
 * broadcasts, or is built directly in onCreate when the resource arrays are not expandable.
 * onStart binds the service and registers the receivers, and onStop saves, unbinds and unregisters
 * them, so receiver callbacks arrive only between those two calls. The receivers reach private UI
 * helpers through the static forwarding methods at the end of the class. Those helpers share
 * fields such as statusText, seekBar and currentTimeView.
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
 * Also the click listener for play, pause, stop, prev, next and the shuffle and repeat boxes.
 * onCreate registers it only on play, pause and stop.
 */
public class Radio93644 extends SherlockListActivity implements View.OnClickListener {
	
	// Enum defining the source that the user would like played
	private PlayerType playbackSource = PlayerType.STREAM;
	
	// The user's selected theme
	int themeStyle = -1;	
	
	// Toast notifications
	private Toast toast = null;
	
	// A reference to the AudioService Service
	AudioService audioService;
	
	// Set to true if the audioService (AudioService Service) is bound
	boolean bound = false;
	
	// Set to true if binding is request but not complete
	private boolean binding = false;
	
	// Playlist handling
	Playlist playlist;
	CacheStore pendingRequest;
	/**
	 * These flags gate both the context-menu entries and their handlers in onContextItemSelected.
	 * A handler does nothing when its flag is off, even if the menu entry was selected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item from the menu.
	 */
	private boolean hasShareAction = false;
	boolean blinkVisible = false;
	
	/**
	 * Static, so it is shared by every instance. It resolves the button_grid resource id for the
	 * action bar.
	 */
	private static ThemeHelper gridHelper = new ThemeHelper();
	
	// Tracking position and progress bar
	private final Handler handler = new Handler();
	/**
	 * Looked up lazily by resetPosition and set to null in onStop. The receivers check it for null
	 * before every use.
	 */
	SeekBar seekBar;
	/**
	 * Set lazily by setTimeText. stopBlinking and updatePlaybackUi leave it alone while it is
	 * null.
	 */
	TextView currentTimeView;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context-menu
	 * handlers. It is never assigned in this class, so it stays 0 and positions map one to one.
	 */
	private int listOffset;
	/**
	 * Set to null by playTrack and onStop. updatePlaybackUi treats null as a sign that the title
	 * must be fetched from the service again, and the next setTrackTitle looks the view up once
	 * more.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Read from the default display in onCreate; it is -1 until then.
	 */
	private int displayRotation = -1;
	
	/**
	 * The last title passed to setTrackTitle, kept even when no view exists. The receivers compare
	 * it with the no-track string, and it is saved and restored across recreation.
	 */
	String statusText;
	
	// Audio Cueing
	AudioCacheService audioCacheService;
	boolean cacheBound;
	
	/**
	 * Each connection is built once with this activity, so the same object is used for every bind
	 * and the matching unbind.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection15(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection24(this);

	/**
	 * Non-null exactly while registered: created and registered in onStart, then unregistered and
	 * set to null in onStop.
	 */
	private Radio93644$AudioServiceReceiver audioReceiver;
	
	/**
	 * Follows the same registered-while-non-null rule as audioReceiver.
	 */
	private Radio93644$SetRingtoneReceiver setRingtoneReceiver;
	
	/** Blinks the time digits during pause */
	RepeatingTask progressTracker = new RepeatingTask(new BlinkRunnable13(this));
	
	/** Updates the playback position */
	Runnable positionUpdater = new ProgressUpdateRunnable6(this);
	
	private static boolean sFirstLaunch = true;

	/**
	 * onStop cancels it with interruption allowed and then clears it.
	 */
	private ServiceCacheStatusTask pendingTask;

	/** Return a textual, localized description of an audio item */
	private String describeItem(AudioItem item) {
		// Builds "Title (artist, album, year)" from the non-empty parts only. For example, title
		// Song, artist A, no album and year 1999 gives "Song (A, 1999)", and with no valid part
		// the parentheses are left out.
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean artistValid = (artist != null && artist.length() > 0);
				boolean albumValid = (album != null && album.length() > 0);
				boolean yearValid = (year != null && year.length() > 0);
				if (artistValid || albumValid || yearValid) {
					nowPlaying = nowPlaying + " (";
					if (artistValid) {
						nowPlaying = nowPlaying + artist;
						if (albumValid) {
							nowPlaying = nowPlaying + ", " + album;
						}
						if (yearValid) {
							nowPlaying = nowPlaying + ", " + year;
						}
					} else if (albumValid) {
						nowPlaying = nowPlaying + album;
						if (yearValid) {
							nowPlaying = nowPlaying + ", " + year;
						}
					} else if (yearValid) {
						nowPlaying = nowPlaying + year;
					}
					nowPlaying = nowPlaying + ")";
				}
				// When the item asks for its location to be shown, the URL is appended after a
				// space.
				if (item.isLocationShown()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + item.getUrl();
				}
			} else {
				// An item without a title is described by its URL alone, or by an empty string
				// when the URL is null or empty.
				nowPlaying = item.getUrl();
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUrl();
				}
			}
		}
		// The text, possibly empty, is always wrapped in the listening_to format string. A null
		// item passes an empty string.
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Asks SetRingtoneService to install a playlist item as a ringtone, notification or alarm
	 * sound. It refuses with a toast when external storage is not mounted, there is no playlist,
	 * the index is invalid, the item is a live stream, or a ringtone is asked for on a device
	 * without telephony. type must be one of RingtoneManager's three types, otherwise
	 * getSoundTypeName throws while building the toast text. The outcome comes back as a broadcast
	 * to Radio93644$SetRingtoneReceiver.
	 */
	private void setAsSound(int index, int type) {
		boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!externalStorageMounted) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			
		} else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					
				} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					
				} else {
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
					setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
					startService(setRingtoneIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts the playlist manager with a LOAD request for the shared JSON playlist file and a
	 * maximum age in milliseconds. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * to Radio93644$PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent playlistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.action.LOAD", null, this, Radio93644_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93644_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(playlistIntent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll position. On the first load after a fresh start it plays track 0 when the
	 * service is idle, or when it is active on another playlist. initialLoad is cleared only when
	 * both a playlist and a service exist, so a later call may still start playback.
	 */
	private void refreshList(ListView listView) {
		if (listView == null) return;
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93644));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
		}

		// Restore previous position
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			// These values are written by saveListPosition. Without them the list returns to index
			// 0 with no offset.
			int listIndex = settings.getInt("listIndex", 0);
			int listTop = settings.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		if (initialLoad && playlist != null && audioService != null) {
			// On first load, start the first track unless the service is already busy with this playlist
			boolean isPlaying = playlist.matches(audioService.getPlaylist());
			if (audioService.isIdle() || (audioService.isActive() && !isPlaying)) {
				playTrack(0);
			}
			initialLoad = false;
		}
	}
	
	/**
	 * Sets the mode on both the activity's playlist and the service's playlist object, then stores
	 * its name under PLAYLIST_MODE in the shared AudioActivity preferences with a synchronous
	 * commit. A toast appears only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}
	
	/**
	 * Sets the repeat mode on the service and on the activity's playlist, then stores its name
	 * under REPEAT_MODE in the same preferences as the playlist mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * A single Toast is created lazily and reused, with its text replaced on each call. Null or
	 * empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only when the service is playing and it is playing this
		// activity's playlist; in all other cases the play button shows. Views are looked up
		// lazily, and any that are missing are skipped.
		boolean show = isPlaying && isPlayingPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the playlist to the position, hands the playlist to the service with auto-resume off,
	 * and starts the service's play action with the track index. getListAdapter must be non-null
	 * and its items must be AudioItems for the cast. Nothing is sent while the service is unbound
	 * (null). Before the service is bound it binds with the same intent; once bound,
	 * updatePlaybackUi runs at once and refetches the title because trackTitleView was cleared.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
			startService(audioIntent);
			trackTitleView = null;
			if (!bound) {
				binding = true;
				bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}
	
	/**
	 * The time view is looked up only on first use, and text is dropped while the layout has no
	 * such view.
	 */
	private void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/** Return a textual, localized description of the sound type */
	private String getSoundTypeName(int type) {
		String text = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		// Any other type throws, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
		// TYPE_ALARM.
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}
	
	/**
	 * statusText is stored before the view is touched, so the title survives a missing view and
	 * can be saved across recreation.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(text);
	}
	
	/**
	 * Builds a named playlist with the current playlist mode and repeat OFF, publishes it as the
	 * manager's current playlist, and starts an EXPAND request. The request names the four track
	 * resource arrays and asks the manager to save afterwards. The refresh spinner runs until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING error arrives. If build returns null, a toast is
	 * shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93644_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		String baseDir = "Radio93644/radio_playlist_462095_378700_93644";
		Playlist expandedPlaylist = playlistExpander.setName(baseDir)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Radio93644_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93644_track_files);
			playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93644_track_titles);
			playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93644_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93644_track_types);
			playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93644_playlist.json");
			playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
			
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The activity's playlist takes priority, then the service's mode; with neither, the result is
	 * SEQUENTIAL.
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
	
  /** Save the current position so we can return to it when the activity starts again */
  private void saveListPosition() {
    // Stores the first visible row and its pixel offset from the top, so refreshList can restore
    // the scroll with setSelectionFromTop. With no child views the offset is 0. The playback state
    // name and current index are added when a playlist exists. It is called from onPause and
    // before a refresh.
    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    int listIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
		editor.putInt("listIndex", listIndex);
		editor.putInt("listTop", top);
		if (playlist != null) {
		  editor.putString("playerState", playlist.getPlaybackState().name());
		  editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		editor.commit();
	  }
    }
  }

  /** Return true if the audio service is playing our playlist */
  final boolean isPlayingPlaylist() {
	// If the service isn't bound, return false
	// If the service is playing the playlist, return true
	// If the service is playing some other playlist, return false
    return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
  }

  /** Return true if the device can make phone calls (or its telephony state is unknown) */
  private boolean hasTelephony() {
	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }
  
  /** Construct the share intent for the current song */
  private Intent createShareIntent() {
    // With a current service track, the text is listening_to around the now-playing text, skipped
    // when it is empty or the no-track string, plus the URL when the item shows its location.
    // Otherwise the playlist's current item is described. If the text is still empty, the app
    // title fills listening_to.
    String shareText = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
		String now = audioService.getNowPlayingText();
		if (now != null && now.length() > 0 && !now.equals(getString(R.string.no_track))) {		
			shareText = getString(R.string.listening_to, now);
		}
		AudioItem audioItem = audioService.getCurrentItem();
		if (audioItem != null && audioItem.isLocationShown()) {
			if (shareText.length() > 0) {
				shareText = shareText + " ";
			}
			shareText = shareText + audioItem.getUrl();
		}
	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
		shareText = describeItem(playlist.getCurrentItem());
    }
	if (shareText.length() == 0) {
		shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
	}
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	shareIntent.setType("text/plain");
	shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	return shareIntent;
  }
  
  // Refresh button handling
  private MenuItem refreshMenuItem;
  /**
   * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
   * replays it, and it is saved across recreation.
   */
  private boolean progressPending;
  /**
   * Decides whether the refresh item stays in the options menu. It is set when the playlist is
   * expandable.
   */
  private boolean needRefreshAction;
  
  /**
   * Replaces the refresh item with an indeterminate progress view, or records the request until
   * the menu is built.
   */
  private void showRefreshProgress() {
	if (refreshMenuItem != null) {
		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		progressPending = false;
	} else {
		progressPending = true;
	}
  }

  /**
   * Also clears any pending request, so a spinner asked for before the menu existed is not shown
   * later.
   */
  final void hideRefreshProgress() {
	if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
	progressPending = false;
  }
  
  /** Update the title, time and play/pause buttons from the audio service */
  final void updatePlaybackUi() {
	// Does nothing unless the service is playing this playlist. The title is pulled from the
	// service only while trackTitleView is null, and a position of -1 shows 0:00. While the
	// service plays, positionUpdater is posted on the time view to run after 1000 ms.
	if (audioService != null && isPlayingPlaylist()) {
		if (audioService.hasCurrentTrack()) {
			if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
			int position = audioService.getPosition();
			if (position != -1) {
				setTimeText(TimeFormatter.format(position));
			} else {
				setTimeText("0:00");
			}
			if (audioService.isPlaying() && currentTimeView != null) {
				currentTimeView.postDelayed(positionUpdater, 1000L);
			}
		} else {
			setTimeText("0:00");
		}
		updatePlayPauseButtons(audioService.isPlaying());
	}
  }
  
  /** Ask the playlist manager to save the current playlist */
  final void savePlaylist() {
	Intent playlistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.action.SAVE", null, this, Radio93644_PlaylistManager.class);
	playlistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93644_playlist.json");
	// The playlist travels through the manager's static current-playlist slot rather than the
	// intent, so it must be set before the SAVE request starts.
	Radio93644_PlaylistManager.setCurrentPlaylist(playlist);
	startService(playlistIntent);
  }
  
  // Android lifecycle method
  @Override
  public void onSaveInstanceState(Bundle outState) {
  	// Saves the list scroll, the track-info dialog state, the spinner flags, expandability and the
  	// title text. onCreate reads these back, except listState, which onRestoreInstanceState stores
  	// and onResume applies.
  	super.onSaveInstanceState(outState);
	listState = getListView().onSaveInstanceState();
	outState.putParcelable("listState", listState);
	if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	if (showingTrackInfo && trackInfoView != null) {
		View scrollView = trackInfoView.findViewById(R.id.scrollview);
		if (scrollView != null) {
			// Scroll is captured only while the info dialog is showing; otherwise onCreate
			// restores 0.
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
	outState.putBoolean("StartProgressWhenActionReady", progressPending);
	outState.putBoolean("NeedRefreshAction", needRefreshAction);
	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	outState.putString("StatusText", statusText);
  }
  
  /**
   * True when the resource arrays describe an expandable playlist. It gates saving in onStop and
   * reloading in onRestart, and it is kept across recreation.
   */
  private boolean playlistExpandable;

  // Android lifecycle method
  @Override
  protected void onRestoreInstanceState(Bundle inState) {
  	super.onRestoreInstanceState(inState);
	// Kept until onResume applies it to the list and clears it.
	listState = inState.getParcelable("listState");
  }
  /**
   * True only on a fresh start with no saved state. refreshList uses it to auto-play track 0 once.
   */
  boolean initialLoad;
  
  private boolean retainingConfiguration;
  
  private Parcelable listState;

  // Android lifecycle method
  @Override
  public void onCreate(Bundle savedInstanceState) {
		// Inflates the radio controls into the music_controls stub, wires the buttons, applies the
		// theme and restores saved track-info and UI state. It then gets the playlist one of three
		// ways: through the manager when the playlist is expandable, built directly from resources
		// when it is not, or left to a manager job that is already running.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated layout keep its own view id.
			stub.setInflatedId(View.NO_ID);
			android.view.View stubView = stub.inflate();
			if (stubView != null) {
				TextView textView = (TextView)stubView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A color that cannot be parsed leaves the default text color.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		
		// Apply the user's chosen color scheme
		if (themeStyle == -1) themeStyle = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, gridHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		boolean needToShowTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending info request counts as needing the info dialog, even if the dialog was not
			// yet showing.
			needToShowTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		initialLoad = (savedInstanceState == null);
		
		// See if the playlist exists in a resource file
		if (!Radio93644_PlaylistManager.isLoadingOrExpanding(this)) {
		
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93644_track_types, R.array.Radio93644_track_files);
			if (playlistExpandable) {
				
				// Load the saved playlist through the playlist manager service
				needRefreshAction = true;
				// The maximum age is 0 when the info dialog is to be shown, and 24*60*60*1000 =
				// 86,400,000 ms otherwise.
				long maxAgeMilliseconds = ((showingTrackInfo || needToShowTrackInfo) ? 0 : (24*60*60*1000));
				loadPlaylist(maxAgeMilliseconds);
				
			} else {
				
				// Build the playlist from the resource arrays
				PlaylistExpander playlistExpander = new PlaylistExpander(this);
				String baseDir = "Radio93644/radio_playlist_462095_378700_93644";
				// A playlist that is not expandable is built in place with its tracks, so the list
				// fills at once without a round trip to the manager.
				playlist = playlistExpander.setName(baseDir)
					.setTracks(this, R.array.Radio93644_track_files, R.array.Radio93644_track_titles, R.array.Radio93644_track_descriptions, R.array.Radio93644_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				
				// Load list
				refreshList(listView);
			}
			
		} else {
			
			// The playlist manager is already loading or expanding the playlist
			if (savedInstanceState == null) {
				// The flags are recomputed only on a fresh start; after recreation they come from
				// saved state.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93644_track_types, R.array.Radio93644_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A spinner request made before the menu exists is only recorded, and
			// onCreateOptionsMenu applies it later.
			if (Radio93644_PlaylistManager.isExpanding(this)) {
				// Show a progress bar
				showRefreshProgress();
			}
		}
		
		// Set volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		
		// Remember the screen rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Rotation is read only when a default display is available; otherwise it stays -1.
			displayRotation = display.getRotation();
		}
		
}
  
  // Android lifecycle method
  @Override
  protected void onDestroy() {
	// Cancels any running track-info task with interruption and drops the references to the
	// service and the album art drawables.
	ActivityLifecycleHelper.onDestroy(this);
  	super.onDestroy();
	AudioService audioService = this.audioService;
	if (trackInfoTask != null) {
		trackInfoTask.cancel(true);
		trackInfoTask = null;
	}
	trackInfoItem = null;
	this.audioService = null;
	if (albumArtView != null) {
		albumArtView.setImageDrawable(null);
		albumArtView.setBackgroundDrawable(null);
		albumArtView = null;
	}
  }
  
  // Android lifecycle method
  @Override
  protected void onStart() {
	super.onStart();
	ActivityLifecycleHelper.onStart(this);
	ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeStyle);

	playbackSource = PodcastPreferences.getPlayMode(this);

	// binding stops a second bind request while one is outstanding. The START intent carries
	// player type 3, as the play button does.
	if (!bound && !binding) {
	 	binding = true;
		Intent audioIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
		audioIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
	  	bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
	}

	// Each receiver is registered only while its field is null, matching onStop's
	// unregister-and-null.
	if (audioReceiver == null) {
		IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
		filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
		filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
		filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
		filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		audioReceiver = new Radio93644$AudioServiceReceiver(this);
		if (audioReceiver != null) {
			registerReceiver(audioReceiver, filter);
		}
	}
	if (setRingtoneReceiver == null) {
		IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
		filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		setRingtoneReceiver = new Radio93644$SetRingtoneReceiver(this);
		if (setRingtoneReceiver != null) {
			registerReceiver(setRingtoneReceiver, filter);
		}
	}
	if (playlistManagerReceiver == null) {
		IntentFilter filter = new IntentFilter(
			"com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_LOADED");
		filter.addAction("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_SAVED");
		filter.addAction("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		filter.addAction("com.mivorio.dev378700.app462095.Radio93644.PlaylistManager.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		playlistManagerReceiver = new Radio93644$PlaylistManagerReceiver(this);
		if (playlistManagerReceiver != null) {
			registerReceiver(playlistManagerReceiver, filter);
		}
	}
	
	// Update play/pause buttons and track title
	updatePlaybackUi();
  }

  // Android lifecycle method
  @Override
  protected void onStop() {
  	// Saves an expandable playlist unless the manager is already saving or expanding, then unbinds
  	// and unregisters what onStart set up. The cached title view and seek bar are dropped so they
  	// are looked up again, and the spinner is cleared.
  	super.onStop();
	if (playlistExpandable) {
		// Don't save if the playlist manager is already saving or expanding it
		if (!Radio93644_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
	}
	if (pendingTask != null) {
		pendingTask.cancel(true);
		pendingTask = null;
	}
	if (bound) {
		unbindService(audioConnection);
		bound = false;
		binding = false;
	}
	if (audioReceiver != null) {
		unregisterReceiver(audioReceiver);
		audioReceiver = null;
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
  
  // Android lifecycle method
  @Override
  protected void onRestart() {
  	// On return, an expandable playlist is refreshed according to the manager's stored status.
  	// EXPANDED starts a new expansion, SAVED starts a load with the one-day age, and any other
  	// status does nothing.
  	super.onRestart();
	if (playlistExpandable) {
		ActivityLifecycleHelper.onRestart();
		PlaylistStatus status = Radio93644_PlaylistManager.readStatus(this);
		if (status == PlaylistStatus.EXPANDED) {
			expandPlaylist();
		} else if (status == PlaylistStatus.SAVED) {
			loadPlaylist(24*60*60*1000L);
		}
	}
  }
  
  // Track info menu option
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The item whose info is being fetched. onContextItemSelected sets it before showing dialog 3,
   * and it is saved and restored across recreation.
   */
  AudioItem trackInfoItem;
  /**
   * The running info fetch, cancelled in onDestroy.
   */
  Cancelable trackInfoTask;
  private View trackInfoView;
  
  // Android lifecycle method
  @Override
  protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	// Dialog ids: 2 is the track-info view, 3 the progress dialog while info loads, and 0 the
	// about dialog.
	switch (id) {
	case 2:
		LayoutInflater inflater = LayoutInflater.from(this);
		// The inflated view is kept in a field so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll.
		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
						new ServiceClearFlagClickListener(this))
					.setOnCancelListener(new ServiceDismissFlagCancelListener(this))
					.create();
		break;
	case 3:
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.getting_track_info));
		progressDialog.setIndeterminate(true);
		progressDialog.setOnCancelListener(new ServiceCancelTaskListener(this));
		dialog = progressDialog;
		break;
		
	case 0:
		dialog = AboutDialogFactory.create(this);
		break;
		
	default:
		dialog = super.onCreateDialog(id);
  	}
	return dialog;
  }

  
  // Android lifecycle method
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
  	super.onPrepareDialog(id, dialog);
	// For dialog 2, each field's heading, divider line and text are shown only when the field is
	// non-empty, and the title falls back to track_has_no_title. For dialog 3, the fetch for
	// trackInfoItem starts here, so every showing of the progress dialog starts a new task.
	switch (id) {
	case 2:
		if (showingTrackInfo && trackInfoView != null) {
			TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleTextView != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleTextView.setText(trackInfoTitle);
				} else {
					titleTextView.setText(getString(R.string.track_has_no_title));
				}
			}
			View heading = trackInfoView.findViewById(R.id.artist_heading);
			View line = trackInfoView.findViewById(R.id.artist_line);
			TextView textview = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textview != null) {
					textview.setText(trackInfoArtist);
					textview.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textview != null) textview.setVisibility(View.GONE);
			}
			heading = trackInfoView.findViewById(R.id.album_heading);
			line = trackInfoView.findViewById(R.id.album_line);
			textview = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textview != null) {
					textview.setText(trackInfoAlbum);
					textview.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textview != null) textview.setVisibility(View.GONE);
			}
			heading = trackInfoView.findViewById(R.id.year_heading);
			line = trackInfoView.findViewById(R.id.year_line);
			textview = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textview != null) {
					textview.setText(trackInfoYear);
					textview.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textview != null) textview.setVisibility(View.GONE);
			}
			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			line = trackInfoView.findViewById(R.id.shoutcast_line);
			textview = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textview != null) {
					textview.setText(trackInfoShoutcast);
					textview.setVisibility(View.VISIBLE);
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textview != null) textview.setVisibility(View.GONE);
			}
			heading = trackInfoView.findViewById(R.id.description_heading);
			line = trackInfoView.findViewById(R.id.description_line);
			textview = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (heading != null) heading.setVisibility(View.VISIBLE);
				if (line != null) line.setVisibility(View.VISIBLE);
				if (textview != null) {
					textview.setText(trackInfoDescription);
					textview.setVisibility(View.VISIBLE);
					// The scroll is posted so it runs after the view has been laid out with its
					// new text.
					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new ServiceScrollToPositionRunnable(this, scrollView));
					}
				}
			} else {
				if (heading != null) heading.setVisibility(View.GONE);
				if (line != null) line.setVisibility(View.GONE);
				if (textview != null) textview.setVisibility(View.GONE);
			}
		}
		break;
	case 3:
		AudioItem audioItem = trackInfoItem;
		if (audioItem != null) {
	    	// Live streams read metadata remotely from the stream URL; other items are read
	    	// locally through the shared listener.
	    	if (audioItem.getTrackType().isLiveStream()) {
		    	/** Stream track info */
		    	trackInfoItem = audioItem;
		    	StreamMetadataListener3 listener = new StreamMetadataListener3(this, audioItem);
		    	RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
				trackInfoTask = remoteInfoTask;
				remoteInfoTask.execute(new String[] { audioItem.getUrl() });
		    	
	      	} else {
			  	trackInfoItem = audioItem;
			  	ServiceTrackInfoListener listener = new ServiceTrackInfoListener(this, audioItem);
			  	if (audioItem.isAsset()) {
				  	/** Asset tracks are read through an asset file descriptor */
				  	MediaMetadataTask metadataTask = new MediaMetadataTask(listener);
				  	trackInfoTask = metadataTask;
					try {
						String filename = audioItem.getUrl();
						String folder = playlist != null ? playlist.getFolder() : null;
						// Asset paths are prefixed with the playlist folder when one is set; for
						// example, folder a and URL b.mp3 give a/b.mp3.
						if (folder != null && !"".equals(folder)) filename = folder + "/" + filename;
					  	metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (handler != null) handler.post(new ServiceTrackInfoRunnable(this, audioItem));
					}
			  	} else {
				  	/** Other tracks are read by file name */
				  	FileLoadTask fileLoadTask = new FileLoadTask(listener);
				  	trackInfoTask = fileLoadTask;
				  	fileLoadTask.execute(new String[] { audioItem.getUrl() });
			  	}
		  }
	  	} else {
		  	// With no item to describe, a toast runnable is posted instead of starting a task.
		  	if (handler != null) handler.post(new ServiceUnableTrackInfoToast(this));
	  	}
		break;
	}
  }

  // Menu creation
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates the radio menu, then the default menu. Share is kept only with hasShareAction and
    // refresh only with needRefreshAction. When refresh is kept, a pending spinner is applied now
    // that the item exists.
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
	if (hasShareAction) {
		MenuItem shareItem = menu.findItem(R.id.share);
		if (shareItem != null) {
			ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
			if (shareActionProvider != null) {
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
	} else {
		menu.removeItem(R.id.share);
	}
	inflater.inflate(R.menu.default_options_menu, menu);
	if (needRefreshAction) {
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (progressPending) {
			showRefreshProgress();
		}
	} else {
		// With a null item, showRefreshProgress records a pending request instead of changing the
		// menu.
		refreshMenuItem = null;
		menu.removeItem(R.id.refresh);
	}
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
	return super.onPrepareOptionsMenu(menu);
  }
  
  // Handle menu selections
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	  // Shuffle items leave handled false, so the item also goes on to ActionBarHelper and the
	  // superclass. Repeat items count as handled only when a playlist exists.
	  boolean handled = false;

	  switch (item.getItemId()) {
		  case R.id.share:
			  startActivity(createShareIntent());
			  handled = true;
			  break;

		  case R.id.shuffle_mode_on:
			  // Shuffle mode on
			  setPlaylistMode(PlaylistMode.SHUFFLE, null);
			  break;

		  case R.id.shuffle_mode_off:
			  // Shuffle mode off
			  setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			  break;

		  case R.id.repeat_mode_off:
			  // Repeat mode off
			  if (playlist != null) {
				  setRepeatMode(RepeatMode.OFF, null);
				  handled = true;
			  }
			  break;

		  case R.id.repeat_mode_single:
			  // Repeat mode single
			  if (playlist != null) {
				  setRepeatMode(RepeatMode.ONE_TRACK, null);
				  handled = true;
			  }
			  break;

		  case R.id.repeat_mode_all:
			  // Repeat mode all
			  if (playlist != null) {
				  setRepeatMode(RepeatMode.ALL_TRACKS, null);
				  handled = true;
			  }
			  break;

		  case R.id.goto_current_track:
			  // Go to current track
			  if (playlist != null) {
				  AudioService audioService = this.audioService;
			  }
			  Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			  handled = true;
			  break;

		  case R.id.stop:
			  // Stop audio service
			  if (audioService != null) {
				  // Stop is sent only while the service is bound, but the item counts as handled
				  // either way.
				  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			  }
			  handled = true;
			  break;

		  case R.id.refresh:
			  // Refresh playlist:
			  saveListPosition();
			  expandPlaylist();
			  handled = true;
			  break;
	  }
	  return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }
  
    
  // Android lifecycle method
@Override
public void onBackPressed() {
	ActivityLifecycleHelper.onBackPressed(this);
	super.onBackPressed();
}

// React to user tapping a list row
@Override
protected void onListItemClick(ListView l, View v, int position, long id) {
	// Negative indices are ignored, though the superclass is still told about the click.
	int trackIndex = position + listOffset;
	if (trackIndex >= 0) {
		playTrack(trackIndex);
	}
	super.onListItemClick(l, v, position, id);
}

// Android lifecycle method
@Override
protected void onPause() {
	ActivityLifecycleHelper.onPause(this);
	super.onPause();
	// The scroll position is saved on every pause for refreshList to restore.
	saveListPosition();
	retainingConfiguration = false;
}

// Android lifecycle method
@Override
protected void onResume() {
	super.onResume();
	if (listState != null) {
		// Restores scrolling position after rotation
		getListView().onRestoreInstanceState(listState); 
		listState = null;
	}
	ActivityLifecycleHelper.onResume(this);
}

// Android lifecycle method
@Override
protected void onUserLeaveHint() {
	AudioService audioService = this.audioService;
}

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Set here and cleared again in onPause.
    retainingConfiguration = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  // ------- Receiving broadcasts from PlaylistManager -------
  
  private Radio93644$PlaylistManagerReceiver playlistManagerReceiver;

  // Android lifecycle method
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	super.onActivityResult(requestCode, resultCode, data);
  }

@Override
public void onClick(View view) {
	if (view != null) {
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play hands over the playlist and restarts at its current index, or at 0 without
				// a playlist.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", (playlist == null ? 0 : playlist.getCurrentIndex()));
				audioIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
				startService(audioIntent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// When this playlist is playing, prev and next go to the service. Otherwise only the
			// playlist's current index moves and the rows are redrawn.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
		} else if (id == R.id.indicator_shuffle_box) {
			// The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast with the
			// new state.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				// Shuffle mode on
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				// Shuffle mode off
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist
			// it starts from OFF.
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

@Override
public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, view, menuInfo);
	// Group ids pick the action in onContextItemSelected and the item id carries the adapter
	// position. Group 6 is track info, 1 to 3 are the sound types and 4 is share.
	AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
	int position = adapterInfo.position + listOffset;
	// Invalid positions get no menu entries at all.
	if (playlist == null || !playlist.isValidIndex(position)) return;
	AudioItem audioItem = playlist.getItem(position);
	if (audioItem != null) {
		menu.setHeaderTitle(audioItem.getTitle());
		// Track info
		menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
	} else {
		menu.setHeaderTitle(R.string.audio_context_menu_title);
	}
	if (ringtoneAllowed && hasTelephony()) {
		menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
	}
	if (notificationSoundAllowed) {
		menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
	}
	if (alarmSoundAllowed) {
		menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
	}
	if (shareAllowed) {
		menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
	}
}

@Override
public boolean onContextItemSelected(android.view.MenuItem item) {
	boolean handled = false;
	// The item id is the adapter position stored when the menu was built, and listOffset turns it
	// into a playlist index.
	int index = item.getItemId();
	if (index != -1) {
		int position = index + listOffset;
		// Groups 11 to 19 cover caching, direct playback and clearing a cached position, besides
		// the groups added in onCreateContextMenu.
		switch (item.getGroupId()) {
		case 1:
			// Ringtone
			if (ringtoneAllowed) {
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			// Notification sound
			if (notificationSoundAllowed) {
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			// Alarm sound
			if (alarmSoundAllowed) {
				setAsSound(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			// Share
			if (shareAllowed) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					String shareText = null;
					if (audioItem != null) {
						shareText = describeItem(audioItem);
						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
						}
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					if (audioItem != null) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
			// Track info
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					audioItem.getTrackType().isLiveStream();
					trackInfoItem = audioItem;
					// Showing dialog 3 starts the info fetch in onPrepareDialog.
					showDialog(3);
				}
			}
			break;
		case 11:
			// Cache and play
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null && audioItem.isCacheable()
					&& !audioItem.getTrackType().isLiveStream()) {
					// If AudioCacheService is available, start it caching;
					// otherwise, construct an intent to start it.
					if (audioCacheService != null) {
						// A bound cache service downloads directly. Otherwise a DOWNLOAD intent
						// starts the service, with AUTOPLAY true for cache-and-play and false for
						// cache only.
						audioCacheService.startDownload(audioItem.getUrl(), false, true);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
						downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
						startService(downloadIntent);
					}
				}
			}
			break;
		case 12:
			// Cache
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null && audioItem.isCacheable()
					&& !audioItem.getTrackType().isLiveStream()) {
					// If AudioCacheService is available, start it caching;
					// otherwise, construct an intent to start it.
					if (audioCacheService != null) {
						audioCacheService.startDownload(audioItem.getUrl(), false, false);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
						downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
			}
			break;
		case 13:
			// Cancel caching
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUrl());
				}
			}
			break;
		case 14:
			// Play now
			playTrack(position);
			break;
		case 15:
			// Play
			playTrack(position);
			break;
		case 16:
			// Pause now, if the item is the current track of this playlist
			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
				// Pause and stop apply only when the position is the current track of the playlist
				// the service is playing.
				if (playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			break;
		case 17:
			// Stop now, if the item is the current track of this playlist
			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
				if (playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			break;
		case 18:
			// Clear the cached copy, resetting the player first if the item is the current track
			if (audioService != null && playlist != null) {
				// Clearing stores 0 under the item's key in the cache service. For the current
				// track the service position is reset first. The rows redraw only when something
				// was changed.
				boolean isCurrent = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
				boolean needsToUpdateDisplay = false;
				if (isCurrent) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					audioService.resetPosition();
					if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(position), 0);
					}
					needsToUpdateDisplay = true;
				} else {
					if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(position), 0);
						needsToUpdateDisplay = true;
					}
				}
				if (needsToUpdateDisplay) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19:
			// Delete file from cache
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteCachedFile(audioItem.getUrl());
					} else {
						Intent deleteIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
						startService(deleteIntent);
					}
				}
			}
			break;
		default:
			// Unknown groups go to the superclass without setting handled.
			return super.onContextItemSelected(item);
		}
		handled = true;
	} else {
		handled = super.onContextItemSelected(item);
	}
	return handled;
}

// ------- Static helpers used by the receiver classes and listeners -------

static String formatTime(int position) {
	return TimeFormatter.format(position);
}

static void refreshListFor(Radio93644 activity, ListView listView) {
	// The static forwarding helpers below let the receiver and listener classes call this
	// activity's private members.
	activity.refreshList(listView);
}

static boolean isSeekBarShown() {
	return false;
}

/** Return true if the cache service has a local file for the given URI */
static boolean isCachedLocally(Radio93644 activity, String uri) {
	// True when the cache service maps the URI to a path that exists. getStringValue must return
	// non-null, or the File constructor throws.
	return activity.audioCacheService != null && uri != null && uri.length() > 0
		&& new File(activity.audioCacheService.getStringValue(uri)).exists();
}

/** Hand a newly loaded playlist to the audio service, keeping the current track where possible */
static void updateServicePlaylist(Radio93644 activity, Playlist newPlaylist) {
	// A service playlist that is neither the activity's nor the new one is left alone. If the
	// service holds the new playlist but not the activity's, the new playlist's current index is
	// set to the service's track. That is the old index when its item is the service's current
	// item, otherwise the item found by item and then by URL, and it stays unchanged if nothing is
	// found. The service's playback state is copied before the handover.
	if (activity.audioService != null && newPlaylist != null) {
		Playlist oldPlaylist = activity.audioService.getPlaylist();
		if (oldPlaylist != null) {
			Playlist.checkState();
			if (!oldPlaylist.matches(activity.playlist)) {
				if (!oldPlaylist.matches(newPlaylist)) {
					return;
				}
				int trackIndex = oldPlaylist.getCurrentIndex();
				if (trackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
					AudioItem audioItem = activity.audioService.getCurrentItem();
					if (audioItem != null) {
						trackIndex = newPlaylist.indexOf(audioItem);
						if (trackIndex == -1) {
							trackIndex = newPlaylist.indexOfUri(audioItem.getUrl());
						}
					} else {
						trackIndex = -1;
					}
				}
				if (newPlaylist.isValidIndex(trackIndex)) {
					newPlaylist.setCurrentIndex(trackIndex);
				}
			}
			// Copied whenever the service held a playlist, including when it matched the
			// activity's.
			newPlaylist.setPlaybackState(activity.audioService.getState());
		}
		activity.audioService.setPlaylist(newPlaylist);
		activity.audioService.refreshPlaylist();
	}
}

static void updatePlayPauseButtonsFor(Radio93644 activity, boolean isPlaying) {
	activity.updatePlayPauseButtons(isPlaying);
}

static boolean isTimeShown() {
	return true;
}

static boolean isNowPlayingShown() {
	return true;
}

static AudioItem clearTrackInfoItem(Radio93644 activity) {
	activity.trackInfoItem = null;
	return null;
}

static boolean isCachingEnabled() {
	return false;
}

static int resetTrackInfoScroll(Radio93644 activity) {
	activity.trackInfoScrollY = 0;
	return 0;
}

static RepeatMode defaultRepeatMode() {
	return RepeatMode.OFF;
}

static Cancelable clearTrackInfoTask(Radio93644 activity) {
	activity.trackInfoTask = null;
	return null;
}

static void setTrackTitleFor(Radio93644 activity, String text) {
	activity.setTrackTitle(text);
}

static void setTimeTextFor(Radio93644 activity, String time) {
	activity.setTimeText(time);
}

/** Stop blinking the time digits and leave them visible */
static void stopBlinking(Radio93644 activity) {
	// Does nothing until both the tracker and the time view exist; the digits are then made
	// visible.
	if (activity.progressTracker != null && activity.currentTimeView != null) {
		activity.progressTracker.stop();
		activity.currentTimeView.setVisibility(View.VISIBLE);
	}
}

static void resetPosition(Radio93644 activity) {
	// Looks up the seek bar if it is not cached, then zeroes it and sets the time text to 0:00.
	if (activity.seekBar == null) {
		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	}
	if (activity.seekBar != null) {
		activity.seekBar.setProgress(0);
	}
	activity.setTimeText("0:00");
}

/** Start blinking the time digits */
static void startBlinking(Radio93644 activity) {
	// Blinking is driven by progressTracker, which runs BlinkRunnable13 with this activity.
	if (activity.progressTracker != null) {
		activity.progressTracker.start();
	}
}

static void playFirstTrack(Radio93644 activity) {
	activity.playTrack(0);
}

static boolean clearInitialLoad(Radio93644 activity) {
	activity.initialLoad = false;
	return false;
}

static CacheStore clearPendingRequest(Radio93644 activity) {
	activity.pendingRequest = null;
	return null;
}
}
