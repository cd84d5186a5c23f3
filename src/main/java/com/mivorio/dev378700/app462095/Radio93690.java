/*
 * Player screen for one fixed radio playlist. It lists the tracks and drives a bound AudioService
 * through intents, while three receivers feed service, playlist-manager and ringtone broadcasts
 * back into its views. onCreate inflates the controls and either builds the playlist from resource
 * arrays or, when the playlist is expandable, asks Radio93690_PlaylistManager to load a saved
 * copy. onStart binds the service and registers the receivers; onStop saves an expandable
 * playlist, unbinds and unregisters. Most commands first hand the activity's playlist to the
 * service with setPlaylist and refreshPlaylist, then start it with a play, pause, stop, previous
 * or next action. isPlayingThisPlaylist gates UI updates so only playback of this playlist moves
 * the controls.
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

public class Radio93690 extends SherlockListActivity
		implements View.OnClickListener
{
	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate uses it to look up the action bar's grid drawable by name.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	
	private CacheSyncTaskAlt cacheSyncTask;
	
	/**
	 * Package-private so the receivers can reach it. It is null until assigned and again after
	 * onDestroy, so uses check it first.
	 */
	AudioService audioService;
	private Radio93690$AudioServiceReceiver audioReceiver;
	private Radio93690$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio93690$SetRingtoneReceiver ringtoneReceiver;

	AudioCacheService cacheService;

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and later calls
	 * reuse it for titles and action bar updates.
	 */
	int themeId = -1;
	private int rotation = -1;
	
	private PlayerType playerType = PlayerType.STREAM; 

	private Toast statusToast = null;

	/**
	 * serviceBound is reset in onStop. bindRequested stops onStart and playTrack from issuing a
	 * second bind while one is pending; both flags are cleared only after a successful unbind.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig = false;
	
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

	/**
	 * Created together with dialog 2 and kept so onPrepareDialog and onSaveInstanceState can reach
	 * its child views.
	 */
	private View trackInfoView = null;
	/**
	 * Track-info dialog content and scroll offset. These are written to the instance bundle and
	 * read back in onCreate so the dialog can be refilled after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose details are being fetched. It is set before showDialog(3), consumed by
	 * onPrepareDialog, and saved as GettingTrackInfo so a pending fetch survives recreation.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Running metadata task, cancelled in onDestroy.
	 */
	Cancelable infoTask;
	
	private boolean playlistExpandable;
	/**
	 * True only for a fresh onCreate. updateList clears it once both the playlist and the service
	 * are available, so auto-start is considered at most once.
	 */
	boolean needsInitialLoad;
	/**
	 * These flags gate both the context menu entries and their handlers.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	/**
	 * List scroll state saved in onSaveInstanceState and restored once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Records a progress request made while the refresh menu item did not exist yet, so
	 * onCreateOptionsMenu can show the spinner when it builds the item.
	 */
	private boolean refreshSpinning;
	/**
	 * Decides whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	//	Controls
	private ImageButton playButton, pauseButton, stopButton;
	private TextView trackTitleView;
	private ImageView artView;
	SeekBar seekBar;
	TextView timeCurrentView;
	
	/**
	 * Started while paused and stopped on any other state. positionUpdater is posted one second
	 * ahead by refreshPlaybackUi while the service plays.
	 */
	RepeatingTask seekUpdater = new RepeatingTask(new BlinkRunnable2(this));
	Runnable positionUpdater = new ProgressUpdater2(this);
	private MenuItem refreshItem;
	boolean blinkVisible = false;

	private final Handler handler = new Handler();
	
	Playlist playlist;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no-track string, and it
	 * is saved as StatusText.
	 */
	String statusText;
	/**
	 * Added to adapter positions to get playlist indexes; with an offset of 0, row 3 is playlist
	 * item 3.
	 */
	private int listOffset;
	
	boolean ready;

	CacheStore loader;

	/**
	 * Formats "title (artist, album, year)" from only the non-empty parts and appends the URL when
	 * the item shows its location. With an empty title the bare URL is used. For example, title
	 * "Song", empty artist, album "Hits" and year "1999" give "Song (Hits, 1999)". The result is
	 * always wrapped in the listening_to string, even for a null item.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artistFromTitle = item.getArtist();
				String albumFromTitle = item.getAlbum();
				String yearFromTitle = item.getYear();

				boolean artist = (artistFromTitle != null && artistFromTitle.length() > 0);
				boolean album = (albumFromTitle != null && albumFromTitle.length() > 0);
				boolean year = (yearFromTitle != null && yearFromTitle.length() > 0);

				nowPlaying = title;
				if (artist || album || year)
				{
					nowPlaying += " (";

					if (artist)
					{
						nowPlaying += artistFromTitle;
						if (album)
							nowPlaying += ", " + albumFromTitle;
						if (year)
							nowPlaying += ", " + yearFromTitle;
					}
					else if (album)
					{
						nowPlaying += albumFromTitle;
						if (year)
							nowPlaying += ", " + yearFromTitle;
					}
					else if (year)
					{
						nowPlaying += yearFromTitle;
					}

					nowPlaying += ")";
				}

				if (item.isLocationShown())
				{
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += item.getUrl();
				}
			}
			else
			{
				String url = item.getUrl();
				if (url != null && url.length() > 0)
				{
					nowPlaying = item.getUrl();
				}
			}
		}

		String nowPlayingText = getString(R.string.listening_to, nowPlaying);
		return nowPlayingText;
	}
	
	/**
	 * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
	 * telephony present for ringtones. Each failure shows a long toast. Only when all pass is
	 * SetRingtoneService started with the item, the playlist folder and the RingtoneManager type.
	 */
	private void setAsSound(int position, int type)
	{
		String sdState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdState))
		{
			Toast.makeText(
					this, 
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
					Toast.LENGTH_LONG)
				.show();
		}
		else if (playlist != null)
		{
			AudioItem item = null;
			if (playlist.isValidIndex(position))
				item = playlist.getItem(position);

			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					Toast.makeText(
							this, 
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
							Toast.LENGTH_LONG)
						.show();
				}
				else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(
							this, 
							R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG)
						.show();
				}
				else
				{
					Intent startIntent = new Intent(this, SetRingtoneService.class);
					startIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
					startIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					startIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
					this.startService(startIntent);
				}
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Asks the manager to load the saved JSON file, passing maxAge through as MAX_AGE_MILLISECS.
	 * The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent startIntent;
		startIntent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.action.LOAD", 
				null, 
				this, 
				Radio93690_PlaylistManager.class);
		startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93690_playlist.json");
		startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(startIntent);
	}
	
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created on the first call; later calls only swap the playlist into
			// it, which keeps the existing adapter bound to the list.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93690));
			else
			{
				PlaylistAdapter p = (PlaylistAdapter)getListAdapter();
				if (p != null)
					p.setPlaylist(playlist);
			}
			
			SharedPreferences settings = getPreferences(0);
			if (settings != null)
			{
				// Restores the row and pixel offset written by savePreferences; the defaults 0 and
				// 0 scroll to the top.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Auto-start needs both the playlist and the service. If the service is not set yet,
			// the flag stays true and a later call can still start track 0.
			if (needsInitialLoad && playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				
				// Auto-start happens when the service is idle, or when it is active and not
				// already on this playlist. Returning to the screen
				// therefore does not restart a station that is already playing.
				boolean shouldAutoStart = 
					audioService.isIdle() ||
					(
						audioService.isActive() &&
						!playlist.matches(servicePlaylist) 
					);
				
				if (shouldAutoStart)
					playTrack(0);
				
				needsInitialLoad = false;
			}
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be a
	 * different object. It then stores the mode under PLAYLIST_MODE in the shared AudioActivity
	 * preferences, where commit writes synchronously. The toast appears only for a non-empty
	 * message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * Same pattern as setPlaylistMode, except the service receives the mode through its own
	 * setRepeatMode, and the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * One Toast is reused, so quick toggles replace the shown text instead of queuing several
	 * toasts.
	 */
	private void showToast(String statusMessage)
	{
		if (statusMessage != null && statusMessage.length() > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(statusMessage);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only when visible is true and the
	 * service holds this playlist; otherwise play shows, for example while another playlist is
	 * playing. Both buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean visible)
	{
		boolean displayPlayingControls = (visible && isPlayingThisPlaylist());
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setVisibility((!displayPlayingControls) ? View.VISIBLE : View.GONE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility((displayPlayingControls) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * True only when the cache service is present, url is non-empty, and the file path the cache
	 * stores for url exists on disk.
	 */
	boolean isFileCached(String url)
	{
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getStringValue(url)).exists();
	}
	
	/**
	 * Marks index as current, hands the playlist to the service, turns off auto-resume and starts
	 * the service's play action with TRACK_INDEX. The item comes from the list adapter, so
	 * updateList must have run first. Without a service reference only the index changes.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent startIntent = new Intent(
						audioService.getPlayAction(), 
						null, 
						this, 
						audioService.getClass());

				startIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);

				startService(startIntent);
				// Clearing the cached view makes the next refreshPlaybackUi look it up again and
				// reload the title from the service.
				trackTitleView = null;
				// If the service is not bound yet, the same play intent is also used to bind; the
				// UI refresh then waits for the connection.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(startIntent,
							audioConnection,
							Context.BIND_AUTO_CREATE);
				}
				else
					refreshPlaybackUi();
			}
		}
	}
	
	// Keeps the service on the new playlist while preserving the track it is currently on
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// If the service is on the old playlist, only the playback state is copied over. If it is
		// on neither the old nor the new playlist, the method returns without handing over
		// newPlaylist. If it is on a playlist matching the new one, the index is carried across.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
						return;
					// The service's index is kept when it still points at the service's current
					// item. Otherwise the item is searched in newPlaylist, first by item and then
					// by URL. For example, index -1 with the current item at position 6 of
					// newPlaylist gives 6, and a result of -1 leaves newPlaylist's index
					// unchanged.
					int curIndex = servicePlaylist.getCurrentIndex();
					if (curIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(curIndex), audioService.getCurrentItem()))
					{
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null)
						{
							curIndex = newPlaylist.indexOf(trackItem);
							if (curIndex == -1)
								curIndex = newPlaylist.indexOfUri(trackItem.getUrl());
						}
						else
							curIndex = -1;
					}
					if (newPlaylist.isValidIndex(curIndex))
						newPlaylist.setCurrentIndex(curIndex);
				}
				// Copies the service's state so the list and saved preferences report the real
				// playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	void setCurrentTime(String time)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}
	
	/**
	 * Throws for any type other than the three RingtoneManager constants; callers pass only those.
	 */
	private String getSoundTypeName(int type)
	{
		String typeName;
		switch (type)
		{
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

	void setTrackTitle(String trackTitle)
	{
		// statusText is updated even if the view cannot be found, so the saved instance state and
		// the receivers' checks still see the latest text.
		statusText = trackTitle;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}
	
	final void expandPlaylist()
	{
		Intent startIntent;
		startIntent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				Radio93690_PlaylistManager.class);
		// Builds a playlist with the same name, mode, repeat mode and owner as onCreate, but
		// without tracks. The manager expands it from the four resource arrays and saves the
		// result to the JSON file.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Radio93690/radio_playlist_462095_378700_93690")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null)
		{
			// Published before the service starts; PlaylistManagerReceiver later reads the result
			// back through getCurrentPlaylist.
			Radio93690_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93690_track_files);
			startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93690_track_titles);
			startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93690_track_descriptions);
			startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93690_track_types);
			
			startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93690_playlist.json");
			startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(startIntent);
			showProgress();
		}
		else
		{
			// If build() returns null, the current playlist is shown again with a toast instead of
			// starting an expansion.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		// Always true, because mode starts as null. The activity's playlist wins, then the
		// service, and SEQUENTIAL is the default when neither exists.
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}
	
	private void savePreferences()
	{
		// Saves the first visible row and its pixel offset so setSelectionFromTop can restore the
		// exact scroll. For example, row 12 scrolled 30 px up gives listIndex 12 and listTop -30.
		// With no child view the offset is 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					// Play state and current index are written only when a playlist exists, so
					// older values remain otherwise.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	final boolean isPlayingThisPlaylist()
	{
		// False whenever the service or the activity's playlist is missing; otherwise
		// Playlist.matches decides, and the service's playlist may be null.
		Playlist servicePlaylist = (audioService == null) ? null : audioService.getPlaylist();
		boolean isThisPlaylist = (audioService != null && playlist != null && playlist.matches(servicePlaylist));
		return isThisPlaylist;
	}
	
	// Stops the blinking of the elapsed time and shows it again
	void stopSeekUpdater()
	{
		// Does nothing until setCurrentTime has looked up the time view, so a running updater also
		// keeps running in that case.
		if (seekUpdater != null && timeCurrentView != null)
		{
			seekUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isTelephonyAvailable()
	{
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as available; only PHONE_TYPE_NONE, for example a
		// device without a phone radio, gives false.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent createShareIntent()
	{
		String nowPlaying = "";
		// The text comes from the service's current track if there is one, then from the
		// playlist's current item, then from "listening to" plus the action bar title. The
		// no-track placeholder text is never shared.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String s = audioService.getNowPlayingText();
			if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track)))
				nowPlaying = getString(R.string.listening_to, s);

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLocationShown())
			{
				if (nowPlaying.length() > 0)
					nowPlaying += " ";
				nowPlaying += item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (nowPlaying.length() == 0)
			nowPlaying = getString(
				R.string.listening_to, 
				ActionBarHelper.getTitle(this, themeId));
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}
	
	private void showProgress()
	{
		// Shows the spinner right away when the refresh item exists; otherwise records the request
		// for onCreateOptionsMenu.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		}
		else
			refreshSpinning = true;
	}
	
	void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	final void hideProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshSpinning = false;
	}
	
	/**
	 * Acts only when the service holds this playlist. The title is reloaded only when
	 * trackTitleView was cleared by playTrack or onStop. A position of -1 is shown as 0:00.
	 * positionUpdater is posted after one second only while playing, and the buttons follow
	 * isPlaying.
	 */
	final void refreshPlaybackUi()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				
				int pos = audioService.getPosition();
				if (pos != -1)
					setCurrentTime(TimeFormatter.format(pos));
				else
					setCurrentTime("0:00");

				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			}
			else
				setCurrentTime("0:00");

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the activity's playlist as the manager's current one, then asks the manager to
	 * write it to the JSON file; the manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist()
	{
		Intent startIntent;
		startIntent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.action.SAVE",
				null,
				this,
				Radio93690_PlaylistManager.class);
		startIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93690_playlist.json");
		Radio93690_PlaylistManager.setCurrentPlaylist(playlist);
		startService(startIntent);
	}
	
	void startSeekUpdater()
	{
		if (seekUpdater != null)
			seekUpdater.start();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				// Play hands this playlist to the service first, so the index refers to this list.
				// It resumes at the playlist's current index, or 0 with no playlist; PLAYER_TYPE 3
				// is the same value onStart binds with.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
	
					Intent startIntent = new Intent(
							audioService.getPlayAction(), 
							null, 
							this, 
							audioService.getClass());
	
					int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
					startIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
					startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

					startService(startIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent startIntent = new Intent(
							audioService.getPauseAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(startIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent startIntent = new Intent(
							audioService.getStopAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(startIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service holds this playlist, previous and next are delegated to it.
				// Otherwise only the local current index moves and the list redraws, with nothing
				// played.
				if (isPlayingThisPlaylist())
				{
					Intent startIntent = new Intent(
							audioService.getPreviousAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(startIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter list = (BaseAdapter)getListAdapter();
					if (list != null)
						list.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent startIntent = new Intent(
							audioService.getNextAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(startIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter list = (BaseAdapter)getListAdapter();
					if (list != null)
						list.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{		
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the cycle
				// always starts from OFF, and the new mode reaches only the service and the
				// preferences.
				RepeatMode currentMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (currentMode)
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{    
		// Item ids are adapter positions from onCreateContextMenu and group ids pick the command.
		// listOffset turns the position into a playlist index, and id -1 goes to the superclass.
		boolean retval = true;
		
		int index = item.getItemId();
		if (index != -1)
		{
			index += listOffset;
			switch (item.getGroupId())
			{
			case 1:
				// The enabled flags are checked again here as well as when the menu is built.
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null)
						{
							// The share text is built for the long-pressed row rather than for the
							// playing track.
							String nowPlaying = buildNowPlayingText(shareItem);
	
							if (nowPlaying.length() == 0)
								nowPlaying = getString(
									R.string.listening_to, 
									ActionBarHelper.getTitle(this, themeId));
							
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null)
					{
						trackItem.getTrackType().isLiveStream();
	
						// Stores the item and shows progress dialog 3; onPrepareDialog then starts
						// the metadata fetch for pendingInfoItem.
						pendingInfoItem = trackItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(index);
					// Only cacheable, non-live tracks are downloaded. Group 11 passes true and
					// group 12 passes false, both as startDownload's last argument and as the
					// AUTOPLAY extra. Without a bound cache service the request goes through a
					// DOWNLOAD intent.
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream())
					{
						if (cacheService != null)
							cacheService.startDownload(trackItem.getUrl(), false, true);
						else
						{
							Intent intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", trackItem.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream())
					{
						if (cacheService != null)
							cacheService.startDownload(trackItem.getUrl(), false, false);
						else
						{
							Intent intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", trackItem.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; otherwise nothing happens.
				if (playlist != null && cacheService != null)
				{
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null)
						cacheService.cancelDownload(trackItem.getUrl());
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null && isPlayingThisPlaylist())
				{
					if (playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent startIntent = new Intent(
								audioService.getPauseAction(), 
								null, 
								this, 
								audioService.getClass());
						startService(startIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null && isPlayingThisPlaylist())
				{
					if (playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent startIntent = new Intent(
								audioService.getStopAction(), 
								null, 
								this, 
								audioService.getClass());
						startService(startIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean doUpdate = false;
					// Sets the position stored under the item's key to 0. For the track being
					// played, the service's own position is reset as well. The list redraws only
					// when something was actually reset.
					if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (cacheService != null)
							cacheService.putInt(playlist.getItemKey(index), 0);
						doUpdate = true;
					}
					else if (cacheService != null)
					{
						cacheService.putInt(playlist.getItemKey(index), 0);
						doUpdate = true;
					}
					
					if (doUpdate)
					{
						BaseAdapter list = (BaseAdapter)getListAdapter();
						if (list != null)
							list.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(index);
					// The else pairs with the cache-service check, so the DELETE intent is sent
					// only when the item exists and the cache service is unbound.
					if (trackItem != null)
						if (cacheService != null)
							cacheService.deleteCachedFile(trackItem.getUrl());
						else
						{
							Intent startIntent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							startIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", trackItem.getUrl());
							startService(startIntent);
						}
				}
				break;
			default:
				retval = super.onContextItemSelected(item);
				break;
			}
		}
		else
			retval = super.onContextItemSelected(item);

		return retval;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			// The controls layout is inflated into the stub. NO_ID leaves the inflated view with
			// its own id, and the stub is hidden if inflation yields no view.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null)
				stub.setVisibility(View.GONE);
			else
			{
				//	Show the track title in grey
				TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// parseColor throws IllegalArgumentException for a malformed colour; the
						// title then keeps its default colour.
						int textColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					}
					catch (IllegalArgumentException ile)
					{	}
				}
			}
		}
		
		// The buttons exist only after the stub is inflated, so these lookups must follow it.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			int gridDrawableId = styleHelper.getResourceId(this, "button_grid");
			ActionBarHelper.setupActionBar(actionBar, false, gridDrawableId);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		boolean mNeedsMediaMetadata;
		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Metadata is needed when the info dialog was showing or a fetch was pending at save
			// time.
			mNeedsMediaMetadata = (showingTrackInfo || pendingInfoItem != null);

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

			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			mNeedsMediaMetadata = false;
		}
		needsInitialLoad = (savedInstanceState == null);
		
		// If the manager is already loading or expanding, no second request is sent. Only the
		// expandable flag (on a fresh create) and the spinner are set up, and the receiver
		// registered in onStart handles the reply.
		if (!Radio93690_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = 
				Playlist.isExpandable(this, R.array.Radio93690_track_types, R.array.Radio93690_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Passes a one-day limit normally, but 0 while a track-info dialog is visible or
				// pending.
				long cacheMilliseconds = (showingTrackInfo || mNeedsMediaMetadata) ? 0 : 86400000;
				loadPlaylist(cacheMilliseconds);
			}
			else
			{
				// Non-expandable playlists are built directly from the four resource arrays and
				// shown at once, without the manager.
				playlist = new PlaylistExpander(this)
						.setName("Radio93690/radio_playlist_462095_378700_93690")
						.setTracks(this, R.array.Radio93690_track_files, R.array.Radio93690_track_titles,
								R.array.Radio93690_track_descriptions, R.array.Radio93690_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = 
						Playlist.isExpandable(this, R.array.Radio93690_track_types, R.array.Radio93690_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio93690_PlaylistManager.isExpanding(this))
				showProgress();
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		
		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Menu item ids carry info.position, not index, because onContextItemSelected adds
		// listOffset itself. The group numbers here must match that switch: 6 info, 1 ringtone, 2
		// notification, 3 alarm, 4 share.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem trackItem = playlist.getItem(index);
			if (trackItem != null)
			{
				menu.setHeaderTitle(trackItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// The ringtone entry also needs telephony, unlike notification and alarm.
			if (ringtoneEnabled && isTelephonyAvailable())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// Dialog ids: 0 about, 2 the track-info view, 3 the indeterminate progress while info
		// loads, with cancelling handled by LoadCancelListener. Managed dialogs are created once
		// per id and refilled by onPrepareDialog each time they are shown.
		switch (id)
		{
		case 0:
			dialog = AboutDialogFactory.create(this);
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadCancelListener(this));
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(
					android.R.string.ok, 
					new DialogClickListener2(this))
				.setOnCancelListener(new DialogCancelListener3(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// With the share action disabled, the share item is removed; otherwise its provider gets
		// an intent built at menu creation time.
		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = 
					(ShareActionProvider)shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists. A spinner requested earlier is
		// shown now, and showProgress then clears refreshSpinning.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			
			if (refreshSpinning)
				showProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService currentAudioService = audioService;
		// Cancels any running info fetch and drops the service and artwork references so the
		// destroyed activity holds none of them.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		
		if (artView != null)
		{
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative index is ignored; the superclass is still called.
		int index = listOffset + position;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// Returning false passes the item on to ActionBarHelper and then the superclass. Shuffle
		// items always do this after applying the mode; repeat items do it only when there is no
		// playlist.
		boolean retval = true;
		
		switch (menuItem.getItemId())
		{
		case R.id.stop:
		{
			if (audioService != null)
			{
				Intent startIntent = new Intent(
						audioService.getStopAction(), 
						null, 
						this, 
						audioService.getClass());
				startService(startIntent);
			}
			break;
		}
		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			retval = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			retval = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				retval = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				retval = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				retval = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService currentAudioService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			retval = false;
			break;
		}

		if (!retval)
			retval = ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
		
		return retval;
	}

	@Override
	protected void onPause()
	{
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// Saves scroll and playback state each time the screen leaves the foreground.
		savePreferences();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// For each field there is a heading, a line view and a text view. All three show for a
		// non-empty value and are set to GONE otherwise, so empty fields take no space. An empty
		// title shows a placeholder instead.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleCtl = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleCtl != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleCtl.setText(trackInfoTitle);
					else
						titleCtl.setText(getString(R.string.track_has_no_title));
				}
				
				View artistSectionCtl = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineCtl = trackInfoView.findViewById(R.id.artist_line);
				TextView artistCtl = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistSectionCtl != null)
						artistSectionCtl.setVisibility(View.VISIBLE);
					if (artistLineCtl != null)
						artistLineCtl.setVisibility(View.VISIBLE);
					if (artistCtl != null)
					{
						artistCtl.setText(trackInfoArtist);
						artistCtl.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistSectionCtl != null)
						artistSectionCtl.setVisibility(View.GONE);
					if (artistLineCtl != null)
						artistLineCtl.setVisibility(View.GONE);
					if (artistCtl != null)
						artistCtl.setVisibility(View.GONE);
				}
				
				View albumSectionCtl = trackInfoView.findViewById(R.id.album_heading);
				View albumLineCtl = trackInfoView.findViewById(R.id.album_line);
				TextView albumCtl = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumSectionCtl != null)
						albumSectionCtl.setVisibility(View.VISIBLE);
					if (albumLineCtl != null)
						albumLineCtl.setVisibility(View.VISIBLE);
					if (albumCtl != null)
					{
						albumCtl.setText(trackInfoAlbum);
						albumCtl.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumSectionCtl != null)
						albumSectionCtl.setVisibility(View.GONE);
					if (albumLineCtl != null)
						albumLineCtl.setVisibility(View.GONE);
					if (albumCtl != null)
						albumCtl.setVisibility(View.GONE);
				}
				
				View yearSectionCtl = trackInfoView.findViewById(R.id.year_heading);
				View yearLineCtl = trackInfoView.findViewById(R.id.year_line);
				TextView yearCtl = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearSectionCtl != null)
						yearSectionCtl.setVisibility(View.VISIBLE);
					if (yearLineCtl != null)
						yearLineCtl.setVisibility(View.VISIBLE);
					if (yearCtl != null)
					{
						yearCtl.setText(trackInfoYear);
						yearCtl.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearSectionCtl != null)
						yearSectionCtl.setVisibility(View.GONE);
					if (yearLineCtl != null)
						yearLineCtl.setVisibility(View.GONE);
					if (yearCtl != null)
						yearCtl.setVisibility(View.GONE);
				}
				
				View shoutcastSectionCtl = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineCtl = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastCtl = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastSectionCtl != null)
						shoutcastSectionCtl.setVisibility(View.VISIBLE);
					if (shoutcastLineCtl != null)
						shoutcastLineCtl.setVisibility(View.VISIBLE);
					if (shoutcastCtl != null)
					{
						shoutcastCtl.setText(trackInfoShoutcast);
						shoutcastCtl.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastSectionCtl != null)
						shoutcastSectionCtl.setVisibility(View.GONE);
					if (shoutcastLineCtl != null)
						shoutcastLineCtl.setVisibility(View.GONE);
					if (shoutcastCtl != null)
						shoutcastCtl.setVisibility(View.GONE);
				}
				
				View descriptionSectionCtl = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineCtl = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionCtl = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionSectionCtl != null)
						descriptionSectionCtl.setVisibility(View.VISIBLE);
					if (descriptionLineCtl != null)
						descriptionLineCtl.setVisibility(View.VISIBLE);
					if (descriptionCtl != null)
					{
						descriptionCtl.setText(trackInfoDescription);
						descriptionCtl.setVisibility(View.VISIBLE);
						
						// Posted to the scroll view so it runs after this pass, once the
						// description text has been set.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
							sv.post(new ScrollRunnable4(this, sv));
					}
				}
				else
				{
					if (descriptionSectionCtl != null)
						descriptionSectionCtl.setVisibility(View.GONE);
					if (descriptionLineCtl != null)
						descriptionLineCtl.setVisibility(View.GONE);
					if (descriptionCtl != null)
						descriptionCtl.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// The fetch depends on the item's kind: live streams use RemoteInfoTask on the URL,
			// assets use MediaMetadataTask on a descriptor, and other tracks use FileLoadTask on
			// the URL. The task is kept in infoTask so onDestroy can cancel it.
			if (pendingInfoItem != null)
			{
				final AudioItem mmItem = pendingInfoItem;
				
				if (mmItem.getTrackType().isLiveStream())
				{
					pendingInfoItem = mmItem;
    				MetadataListener listener = new MetadataListener(this, mmItem);
					RemoteInfoTask informationTask = new RemoteInfoTask(listener);
					infoTask = informationTask;
					informationTask.execute(new String[] { mmItem.getUrl() });
				}
				else
				{
					pendingInfoItem = mmItem;
					InfoLoadListener listener = new InfoLoadListener(this, mmItem);
					
					if (mmItem.isAsset())
					{
						MediaMetadataTask task = new MediaMetadataTask(listener);
						infoTask = task;
						try
						{
							String fileName = mmItem.getUrl();
							// With folder "radio" and URL "a.mp3" the asset opened is
							// "radio/a.mp3"; a null or empty folder uses the URL unchanged.
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder))
								fileName = audioFolder + "/" + fileName;
							
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the fetch state is cleared and
							// ResetDisplayRunnable is posted instead of running a task.
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							
							if (handler != null)
							{
								handler.post(new ResetDisplayRunnable(this, mmItem));
							}
						}
					}
					else
					{
						FileLoadTask task = new FileLoadTask(listener);
						infoTask = task;
						task.execute(new String[] { mmItem.getUrl() });
					}
				}
			}
			else if (handler != null)
			{
				// With no pending item, for example after a failed restore,
				// UnableToGetInfoRunnable2 is posted to report it.
				handler.post(new UnableToGetInfoRunnable2(this));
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
		// For expandable playlists, the manager's status is read again. EXPANDED triggers a new
		// expansion, SAVED reloads the file with a one-day limit, and any other status does
		// nothing.
		if (playlistExpandable)
		{
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = 
				Radio93690_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAgeMs = 86400000; //24 * 60 * 60 * 1000 milliseconds in a day
				loadPlaylist(maxAgeMs);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume applies it, then cleared so it is used only once.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list scroll is saved on every call, but the dialog's scroll offset only while the
		// dialog is showing; otherwise the restore uses the default of 0.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingInfoItem != null)
		{
			AudioItem item = pendingInfoItem;
			outState.putParcelable("GettingTrackInfo", item);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);
		
		// The player type is re-read from preferences on every start.
		playerType = PodcastPreferences.getPlayMode(this);
		
		// Binds the service with BIND_AUTO_CREATE unless it is already bound or a bind is pending.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.mivorio.dev378700.app462095.audio.action.START", 
					null, 
					this, 
					AudioService.class);
			
			startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(	startIntent,
			                audioConnection,
			                Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null. onStop unregisters it and
		// clears the field, so start and stop stay paired.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Radio93690$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio93690$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93690.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Radio93690$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		// Does nothing while audioService is null.
		refreshPlaybackUi();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio93690_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding only when bound also clears bindRequested, so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
		
		// Dropping these views makes refreshPlaybackUi reload the title on the next start, and
		// makes the receivers skip the seek bar until it is looked up again.
		trackTitleView = null;
		seekBar = null;

		hideProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}
}
