/*
 * A list screen for a radio playlist that drives a bound AudioService and shows its state through
 * play, pause and stop buttons, a time line and a title line. The playlist is either built
 * straight from resource arrays or, when Playlist.isExpandable says so, loaded or expanded by the
 * Radio93685_PlaylistManager service, whose results come back as broadcasts handled by the
 * PlaylistManagerReceiver. The AudioServiceReceiver writes playback changes into the
 * package-private fields here, gated by isPlayingPlaylist. Context menu entries set ringtones,
 * share, fetch track info into a dialog and manage cached downloads through AudioCacheService.
 * Services and receivers are attached in onStart and released in onStop, while scroll position,
 * track info and refresh progress survive recreation through the saved bundle and preferences.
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

public class Radio93685 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean firstRun = true;

	/**
	 * Shared by every instance; it resolves the button_grid resource id passed to the action bar
	 * setup in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means no theme has been resolved yet. onCreate fills it from ActionBarHelper, and it is
	 * then passed to the action bar and app-title calls.
	 */
	int themeId = -1;

	// Audio stream variables
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateRefreshTask loadTask;

	/**
	 * Package-private so the receivers can reach it. It is looked up lazily and set to null in
	 * onStop, so every use needs a null check.
	 */
	SeekBar seekBar = null;
	TextView currentTimeView = null;
	private TextView trackTitleView = null;
	private ImageView albumArtView = null;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The list this screen shows; it is compared with audioService.getPlaylist() through matches()
	 * to tell whether the service is playing this screen's list.
	 */
	Playlist playlist;
	/**
	 * Null-checked at each use and cleared in onDestroy.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	private Radio93685$AudioServiceReceiver audioServiceReceiver;
	private Radio93685$SetRingtoneReceiver ringtoneReceiver;
	private Radio93685$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * True only on a fresh start without saved state; updateListView uses it to start the first
	 * track once.
	 */
	boolean startupPending;
	boolean stateDirty;
	private Toast statusToast = null;

	/**
	 * serviceBinding marks a bind request in flight, so onStart does not issue a second bind while
	 * one is pending; onStop clears both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * True when the track resource arrays must be expanded by the playlist manager. It is saved in
	 * the bundle and gates loading, saving, and refreshing on restart.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;

	private MenuItem refreshItem;
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it once the item is there.
	 */
	private boolean refreshInProgress;

	/**
	 * Feature switches for the context menu and the share action; the selection handler checks
	 * them again, so a disabled entry does nothing.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Scroll state taken in onSaveInstanceState or onRestoreInstanceState, applied and cleared in
	 * the next onResume.
	 */
	private Parcelable listState;

	/**
	 * Contents of the track info dialog (id 2), saved and restored through the bundle so
	 * onPrepareDialog can refill it after recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	/**
	 * The running metadata fetch, kept so onDestroy can cancel it.
	 */
	Cancelable trackInfoTask;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no_track string, and it
	 * is saved so onCreate can restore the title.
	 */
	String statusText;

	PendingTask pendingTask;

	/**
	 * Added to list positions to turn them into playlist indexes in onListItemClick and
	 * onContextItemSelected.
	 */
	private int playlistOffset;

	/**
	 * Created with the activity, so posted runnables run on the looper of the thread that built
	 * it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation captured in onCreate; it stays -1 when no display was returned.
	 */
	private int lastRotation = -1;

	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection2(this);

	/**
	 * Started by the receivers when playback pauses and stopped in the other states, where the
	 * time view is also made visible again.
	 */
	RepeatingTask progressUpdater = new RepeatingTask(new BlinkRunnable(this));

	/**
	 * Posted on the time view with a one-second delay by refreshPlaybackUi while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);

	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);

	// Overidden methods
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			// The controls layout is inflated into the stub. An inflated id of View.NO_ID lets the
			// inflated root keep the id from its own layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default color
					}
				}
			}
		}

		// Each button is looked up once and cached; updatePlayPauseButtons repeats the same lazy
		// lookup for play and pause.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Resolved only while the field still holds the unset value -1.
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		boolean pendingTrackInfo;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a fetch was in progress (GettingTrackInfo) or the
			// dialog was showing. Either way, the load below asks for a max age of 0 instead of a
			// day.
			pendingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// The title is restored at once, before any service broadcast arrives.
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			// These keys match the ones written in onSaveInstanceState.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			pendingTrackInfo = false;
		}

		// Only a fresh launch may auto-play; a recreated activity keeps whatever the service is
		// doing.
		startupPending = savedInstanceState == null;

		// With the manager idle, the playlist source is decided here. Expandable lists are
		// requested from the stored file and arrive later through PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED, while fixed lists are built from the resource arrays and shown
		// right away.
		if (!Radio93685_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93685_track_types,
					R.array.Radio93685_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				// Accept a stored playlist up to a day old, unless track info is being restored
				loadPlaylist(!showingTrackInfo && !pendingTrackInfo ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this).setName("Radio93685/radio_playlist_462095_378700_93685")
						.setTracks(this, R.array.Radio93685_track_files, R.array.Radio93685_track_titles,
								R.array.Radio93685_track_descriptions, R.array.Radio93685_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaybackMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				updateListView(listView);
			}
		}
		else
		{
			// While the manager is already loading or expanding, no new request is sent and its
			// outcome is left to the playlist manager receiver. The expandable flag is recomputed
			// only on a fresh start, because otherwise it came back from the bundle.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio93685_track_types, R.array.Radio93685_track_files);
			}

			if (Radio93685_PlaylistManager.isExpanding(this))
			{
				// Shows the spinner now, or defers it through refreshInProgress until the menu
				// exists.
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		if (v == null)
		{
			return;
		}

		final int id = v.getId();

		if (id == R.id.play)
		{
			// Play first pushes this screen's playlist to the service, then starts it at the
			// playlist's current index (0 with no playlist). Player type 3 is the same value
			// onStart sends when binding.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = 0;

				if (playlist != null)
				{
					trackIndex = playlist.getCurrentIndex();
				}
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev)
		{
			// When the service is playing this list, prev and next go to the service as actions.
			if (isPlayingPlaylist())
			{
				final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				// Otherwise only the local cursor moves, and the list is redrawn so the
				// highlighted row follows it.
				playlist.moveToPrevious();
				final BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			if (isPlayingPlaylist())
			{
				final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.moveToNext(AdvanceReason.MANUAL);
				final BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			// Toggles between the two modes; any mode other than SEQUENTIAL switches back to
			// SEQUENTIAL.
			PlaylistMode mode = getPlaybackMode();
			if (mode == PlaylistMode.SEQUENTIAL)
			{
				applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode counts
			// as OFF, so the first tap selects ONE_TRACK.
			RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

			switch (mode)
			{
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// With the share action enabled, the provider gets a history file and the same intent the
		// share menu item sends; otherwise the item is removed.
		if (shareActionEnabled)
		{
			final int shareItemId = R.id.share;
			MenuItem item = menu.findItem(shareItemId);
			if (item != null)
			{
				final ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept only when a refresh action is wanted. A spinner requested before the
		// menu existed (refreshInProgress) is shown now that the item is there.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			// With refreshItem null, showRefreshProgress and hideRefreshProgress only update the
			// flag.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				// The shuffle entries leave handled false, so after switching mode they still fall
				// through to ActionBarHelper and then super.
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			// Repeat entries count as handled only when a playlist exists to change.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.refresh:
				// The list position is stored first so updateListView can restore it on the
				// rebuilt list.
				savePlayerState();
				expandPlaylist();
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
		}

		if (!handled)
		{
			if (ActionBarHelper.handleOptionsItem(this, item))
			{
				handled = true;
			}
			else
			{
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marked here and reset to false in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each entry's item id is the list position, not the playlist index, and
		// onContextItemSelected adds playlistOffset back. The group id selects the action.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// For example, row 3 with an offset of 2 refers to playlist index 5.
		int index = info.position + playlistOffset;

		// Only if we successfully got the selected item
		if (playlist == null || !playlist.isValidIndex(index))
		{
			return;
		}

		AudioItem item = playlist.getItem(index);
		if (item != null)
		{
			menu.setHeaderTitle(item.getTitle());

			// Group 6: track info
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Set ringtone menu items if enabled and telephony is available

		if (ringtoneMenuEnabled)
		{
			// The ringtone entry needs telephony, while notification and alarm entries do not.
			if (hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
		}
		if (notificationMenuEnabled)
		{
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmMenuEnabled)
		{
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareMenuEnabled)
		{
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		int index = item.getItemId();

		// An item id of -1 carries no list position, so it is left to the base class.
		if (index == -1)
		{
			return super.onContextItemSelected(item);
		}
		else
		{
			index += playlistOffset;
		}

		// Group ids match the ones used when building the context menu
		switch (item.getGroupId())
		{
			// Groups 1 to 3 map to ringtone types 1, 2 and 4, the same values getRingtoneTypeName
			// accepts; any other type would make it throw.
			case 1:
				if (ringtoneMenuEnabled)
				{
					requestSetRingtone(index, 1);
				}
				break;

			case 2:
				if (notificationMenuEnabled)
				{
					requestSetRingtone(index, 2);
				}
				break;

			case 3:
				if (alarmMenuEnabled)
				{
					requestSetRingtone(index, 4);
				}
				break;

			case 4:
				if (shareMenuEnabled)
				{
					// Shares the item's formatted title as plain text, or shows a toast when the
					// item or playlist is missing.
					Intent intent = null;

					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String message = buildTrackTitle(audioItem);
							if (message.length() == 0)
							{
								// No track selected
								message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;

			case 6:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
						// Stored before showDialog(3), because onPrepareDialog for the progress
						// dialog reads trackInfoItem to start the fetch.
						this.trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 16:
				// Pause, if this is the current track
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					// Pause and stop apply only when the service plays this list and the chosen
					// row is its current track. Auto-resume is turned off before the action is
					// sent.
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 17:
				// Stop, if this is the current track
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			// Resets the stored position. For the service's current track, the service position is
			// reset too. In both branches, the cached value under the item key is set to 0 when
			// the cache service is bound, and the list is redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean sync = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();

						if (audioCacheService != null)
						{
							audioCacheService.putInt(playlist.getItemKey(index), 0);
						}

						sync = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.putInt(playlist.getItemKey(index), 0);

						sync = true;
					}

					if (sync)
					{
						final BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Downloads apply only to cacheable items that are not live streams. Without a bound
			// cache service, an explicit DOWNLOAD intent starts AudioCacheService with the URL and
			// an AUTOPLAY flag.
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
					{
						// Download and play the selected item

						// Use cache service if available
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(audioItem.getUrl(), false, true);
						}
						else
						{
							// Service not started, do it the hard way
							final String url = audioItem.getUrl();

							Intent serviceIntent =
									new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", url);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				break;

			// Same as group 11 but with autoplay off, so the item is only downloaded.
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
					{
						// Download the selected item

						// Use cache service if available
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(audioItem.getUrl(), false, false);
						}
						else
						{
							// Service not started, do it the hard way
							final String url = audioItem.getUrl();

							Intent serviceIntent =
									new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", url);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				break;

			// Cancelling needs the bound cache service; there is no intent fallback here.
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

			// Deletion falls back to a DELETE intent with the URL when the cache service is not
			// bound.
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						// Delete the selected track from the cache

						// Use cache service if available
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(audioItem.getUrl());
						}
						else
						{
							// Service not started, do it the hard way
							final String url = audioItem.getUrl();

							Intent serviceIntent =
									new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
											getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", url);
							startService(serviceIntent);
						}
					}
				}
				break;

			// Unknown groups go to the base class; every handled group returns true even when its
			// checks let nothing happen.
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Negative indexes are skipped; the base class is called either way.
		final int index = position + playlistOffset;
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;

		switch (id)
		{
			// Dialog ids: 0 is the about box, 3 the progress shown while fetching track info, and
			// 2 the track info details.
			case 0:
				dialog = AboutDialogFactory.create(this);
				break;

			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskListener2, which receives
				// this activity.
				pd.setOnCancelListener(new CancelTaskListener2(this));
				break;

			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				// The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
				// reach its children.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);

				final DismissClickListener dismissClickListener = new DismissClickListener(this);
				builder.setPositiveButton(
						android.R.string.ok,
						dismissClickListener);

				DismissCancelListener dismissCancelListener = new DismissCancelListener(this);
				builder.setOnCancelListener(dismissCancelListener);

				dialog = builder.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case 2:
				// Filled only while showingTrackInfo is set and the view exists; otherwise the
				// dialog keeps its earlier contents.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleView != null)
					{
						// A null or empty title shows the track_has_no_title string instead.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					// Artist, album, year, shoutcast and description each show their heading,
					// divider and text only when the value is non-empty, so both null and "" hide
					// the whole row.
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						// Has a valid artist, show it

						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Doesn't have a valid artist, hide it

						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						// Has a valid album, show it

						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Doesn't have a valid album, hide it

						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						// Has a valid year, show it

						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Doesn't have a valid year, hide it

						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						// Has a valid shoutcast, show it

						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Doesn't have a valid shoutcast, hide it

						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						// Has a valid description, show it

						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							// Restore scroll position once it's been laid out.

							final ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new ScrollToPositionRunnable(this, scrollView));
							}
						}
					}
					else
					{
						// Doesn't have a valid description, hide it

						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
				break;

			case 3:
				// Picks the fetch by track type: remote lookup for live streams, media metadata
				// for assets, and a file load otherwise. Each task is stored in trackInfoTask so
				// it can be cancelled.
				AudioItem item = trackInfoItem;
				if (item != null)
				{
					this.trackInfoItem = item;
					if (item.getTrackType().isLiveStream())
					{
						final MetadataDialogCallback remoteCallback = new MetadataDialogCallback(this, item);
						final RemoteInfoTask remoteTask = new RemoteInfoTask(remoteCallback);

						// Schedule the task

						this.trackInfoTask = remoteTask;
						remoteTask.execute(item.getUrl());
					}
					else
					{
						final TrackInfoCallback2 trackInfoCallback = new TrackInfoCallback2(this, item);

						if (item.isAsset())
						{
							final MediaMetadataTask metadataTask = new MediaMetadataTask(trackInfoCallback);

							// Schedule the task

							this.trackInfoTask = metadataTask;

							try
							{
								String fileName = item.getUrl();
								// Asset paths are prefixed with the playlist folder when it is
								// set, so folder music and URL a.mp3 open music/a.mp3.
								final String assetsDir = playlist != null ? playlist.getFolder() : null;
								if (assetsDir != null && !"".equals(assetsDir))
								{
									fileName = assetsDir + "/" + fileName;
								}
								AssetFileDescriptor afd = getAssets().openFd(fileName);

								metadataTask.execute(afd);
							}
							catch (IOException e)
							{
								// If the asset cannot be opened, the task and item are cleared and
								// basic info is shown through a posted runnable, after this
								// preparation returns.
								e.printStackTrace();
								this.trackInfoTask = null;
								this.trackInfoItem = null;
								if (handler != null)
								{
									handler.post(new BasicTrackInfoRunnable(this, item));
								}
							}
						}
						else
						{
							// Items that are neither live streams nor assets are loaded from their
							// URL as files.
							final FileLoadTask fileTask = new FileLoadTask(trackInfoCallback);

							// Schedule the task

							this.trackInfoTask = fileTask;
							fileTask.execute(item.getUrl());
						}
					}
				}
				else
				{
					// With no item to describe, the failure runnable is posted instead of running
					// inside onPrepareDialog.
					if (handler != null)
					{
						handler.post(new UnableToGetInfoRunnable(this));
					}
				}
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Applied once and cleared, so later resumes do not jump back to an old scroll position.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause()
	{
		ActivityLifecycleHelper.onPause(this);

		super.onPause();

		// Scroll position and playback state are written on every pause, so they are current
		// before the activity can be stopped.
		savePlayerState();

		retainingConfig = false;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// For expandable lists the manager's status is re-read: EXPANDED triggers a fresh
		// expansion, and SAVED reloads the stored file.
		if (this.playlistExpandable)
		{
			ActivityLifecycleHelper.onRestart();

			final PlaylistStatus status = Radio93685_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, the same one-day max age that onCreate
				// uses.
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// The play mode preference is re-read on each start, so changes made elsewhere apply on
		// return.
		streamType = PodcastPreferences.getPlayMode(this);
		// Binds with the START action only when neither bound nor already binding; onStop resets
		// both flags so the next start binds again.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			final Intent intent =
					new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this,
							AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop nulls the field
		// after unregistering, so starts and stops stay paired.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio93685$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio93685$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio93685$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Brings the title, time and buttons up to date with the service at start.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The playlist is saved only when the manager is not already saving or expanding, so its
		// own pending save is not overlapped.
		if (playlistExpandable && !Radio93685_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding happens only if the bind completed; both flags are cleared so onStart binds
		// afresh.
		if (this.serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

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

		// Cached views are dropped so they are looked up again later, and a null trackTitleView
		// makes refreshPlaybackUi rewrite the title.
		this.trackTitleView = null;

		this.seekBar = null;

		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		// Cancels a track info fetch still running when the activity goes away.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		// Drawables are detached from the album art view before the reference is dropped.
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		if (audioService != null)
		{
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Kept in the field as well as in the bundle; onResume applies the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// An item whose info was still being fetched is saved so onCreate treats the info as
		// pending.
		if (this.trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the dialog is showing;
		// otherwise the last stored value is saved.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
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

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The restored scroll state is applied in onResume, after the list has been rebuilt.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onBackPressed()
	{
        ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	// Helper methods

	private void applyRepeatMode(final RepeatMode mode, final String message)
	{
		// Applies the mode to the service, to this screen's playlist and to the AudioActivity
		// preferences under REPEAT_MODE. commit() writes synchronously, and the toast appears only
		// for a non-empty message, so the options menu, which passes null, shows none.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		final SharedPreferences settings =
				getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			final SharedPreferences.Editor ed = settings.edit();
			if (ed != null)
			{
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showStatus(message);
		}
	}

	/**
	 * Same pattern as applyRepeatMode, except that the service's own playlist object also gets the
	 * mode and the preference key is PLAYLIST_MODE.
	 */
	private void applyPlaylistMode(final PlaylistMode mode, final String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		final Playlist currentPlaylist =
				audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null)
		{
			currentPlaylist.setPlaylistMode(mode);
		}

		final SharedPreferences settings =
				getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
				MODE_PRIVATE);
		if (settings != null)
		{
			final SharedPreferences.Editor ed = settings.edit();
			if (ed != null)
			{
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showStatus(message);
		}
	}

	private void showStatus(final String status)
	{
		if (status != null && status.length() > 0)
		{
			// A single Toast is reused, so rapid toggles replace its text instead of stacking
			// messages.
			if (statusToast == null)
			{
				statusToast = Toast.makeText(
						this,
						"",
						Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	/**
	 * True only when the service is bound, this screen has a playlist, and the service's playlist
	 * matches it; most UI paths use this as their gate.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null &&
				playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Checks for a non-empty URI, then looks up the cached file path the cache service stores for
	 * that URI and tests that the file exists.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service. When the service's playlist differs from this screen's old
	 * playlist but matches the new one, the service's current track is carried over; when it
	 * matches neither, nothing changes and the method returns early.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}

					// Carry the service's current track over to the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if its item is the service's current
					// item; otherwise the current item is searched in newPlaylist, first as an
					// item and then by URL, and -1 means not found.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index of -1 or out of range leaves newPlaylist's current index unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The service's playback state is copied whenever the service had a playlist, even
				// when the track was not carried over.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// A service with no playlist simply receives the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	void updatePlayPauseButtons(final boolean isPlaying)
	{
		boolean playing = false;
		// Pause shows only when the caller says playing and the service is on this screen's list;
		// otherwise play shows. For example, playback of another playlist leaves play visible
		// here.
		if (isPlaying && isPlayingPlaylist())
		{
			playing = true;
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playing)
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
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playing)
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
	 * Selects the track locally, then starts it in the service at that index with auto-resume off.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		// The same position indexes both the playlist and the list adapter.
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent intent =
				new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
			startService(intent);

			// Cleared so refreshPlaybackUi writes the service's now-playing text into a freshly
			// looked-up title view.
			trackTitleView = null;

			// If not yet bound, the play intent is also used to bind, and the UI refresh is left
			// until the service is available.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Updates the screen only while the service plays this list. With no current track the time
	 * shows 0:00.
	 */
	final void refreshPlaybackUi()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is rewritten only when the cached title view is null, after playTrack
				// or onStop cleared it.
				if (this.trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				final int position = audioService.getPosition();
				// A position of -1 shows 0:00 instead of formatting it.
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}

				// Start the time update timer, only when playing something

				if (audioService.isPlaying())
				{
					// The first progress update is scheduled one second later, and only while the
					// service is actually playing.
					if (this.currentTimeView != null)
					{
						this.currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}

			// Update play/pause button based on service state

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Builds the text used for sharing. A title gets album, artist and year appended in
	 * parentheses, and the URL too when the item shows its location; without a title the URL is
	 * used. The result is always wrapped in the listening_to string.
	 */
	private String buildTrackTitle(AudioItem item)
	{
		String message = "";

		if (item != null)
		{
			message = item.getTitle();
			if (message != null && message.length() > 0)
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0 ? true : false;
				boolean hasArtist = artist != null && artist.length() > 0 ? true : false;
				boolean hasYear = year != null && year.length() > 0 ? true : false;

				// For example, title Song, album A, artist B and no year give Song (A, B); with
				// only a year, Song (Y).
				if (hasAlbum || hasArtist || hasYear)
				{
					message += " (";
					if (hasAlbum)
					{
						message += album;
						if (hasArtist)
						{
							message += ", " + artist;
						}
						if (hasYear)
						{
							message += ", " + year;
						}
					}
					else
					{
						if (hasArtist)
						{
							message += artist;
							if (hasYear)
							{
								message += ", " + year;
							}
						}
						else
						{
							if (hasYear)
							{
								message += year;
							}
						}
					}
					message += ")";
				}

				if (item.isLocationShown())
				{
					if (message.length() > 0)
					{
						message += " ";
					}
					message += item.getUrl();
				}
			}
			else
			{
				// With no title the URL is used, and a null or empty URL becomes "".
				message = item.getUrl();
				if (message != null && message.length() > 0)
				{
					message = item.getUrl();
				}
				else
				{
					message = "";
				}
			}
		}

		message = getString(R.string.listening_to, message);
		return message;
	}

	/**
	 * Stores the first visible row, its top offset, and the playlist's playback state and current
	 * index in this activity's preferences; updateListView reads the row and offset back.
	 */
	private void savePlayerState()
	{
		final ListView listView = getListView();
		final int listIndex = listView.getFirstVisiblePosition();
		final View view = listView.getChildAt(0);
		// An empty list has no first child, so the offset defaults to 0.
		final int listTop = view == null ? 0 : view.getTop();
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// Save active playlist state here

				if (playlist != null)
				{
					final PlaybackState state = playlist.getPlaybackState();
					editor.putString("playerState", state.name());

					final int trackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackIndex);
				}

				editor.commit();
			}
		}
	}

	private boolean hasTelephony()
	{
		final TelephonyManager tel =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
		// returns false.
		return tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent()
	{
		final String trackTitle;

		// The service's now-playing text is preferred; the no_track placeholder and empty text are
		// skipped, and the URL is added when the item shows its location.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			final String playingText = audioService.getNowPlayingText();
			final StringBuilder sb = new StringBuilder();
			if (playingText != null &&
					playingText.length() > 0 &&
					!playingText.equals(getString(R.string.no_track)))
			{
				sb.append(getString(R.string.listening_to, playingText));
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLocationShown())
			{
				if (sb.length() > 0)
				{
					sb.append(" ");
				}
				sb.append(item.getUrl());
			}

			trackTitle = sb.toString();
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			trackTitle = buildTrackTitle(playlist.getCurrentItem());
		}
		else
		{
			trackTitle = "";
		}

		final String text;
		// An empty title falls back to the app title inside the listening_to string.
		if (trackTitle.length() != 0)
		{
			text = trackTitle;
		}
		else
		{
			// No track selected - include the app name
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return intent;
	}

	void setTrackTitle(String text)
	{
		// Stored even when no title view exists, so the text is still saved and compared by the
		// receivers.
		this.statusText = text;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Looks up the time view lazily and ignores the text when the layout has none.
	 */
	void setTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps the ringtone types 1, 2 and 4 used by onContextItemSelected to display names; any other
	 * value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name = null;

		switch (type)
		{
			case 1:
				name = getString(R.string.ringtone);
				break;

			case 2:
				name = getString(R.string.notification_sound);
				break;

			case 4:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	private void requestSetRingtone(int index, int ringtoneType)
	{
		// Requires mounted external storage, a valid index, an item that is not a live stream, and
		// telephony only for type 1. Each failed check shows its own toast instead.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}

				if (item != null)
				{
					if (!item.getTrackType().isLiveStream())
					{
						// Notification and alarm sounds (types 2 and 4) skip the telephony check.
						if (hasTelephony() ||
								ringtoneType != 1)
						{
							Intent serviceIntent =
									new Intent(Radio93685.this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(serviceIntent);
						}
						else
						{
							// Must have telephony to set a ringtone

							Toast.makeText(Radio93685.this,
									getString(R.string.unable_to_set_ringtone_on_wifi),
									Toast.LENGTH_LONG).
									show();
						}
					}
					else
					{
						// Unable to set ringtone for a live stream

						Toast.makeText(Radio93685.this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).
								show();
					}
				}
				else
				{
					Toast.makeText(Radio93685.this,
							getString(R.string.error_could_not_get_selected_item),
							Toast.LENGTH_LONG).
							show();
				}
			}
			else
			{
				Toast.makeText(Radio93685.this,
						getString(R.string.error_no_playlist), Toast.LENGTH_LONG).
						show();
			}
		}
		else
		{
			Toast.makeText(Radio93685.this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).
					show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored playlist file. The answer comes back as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver expand instead.
	 */
	private void loadPlaylist(long freshness)
	{
		final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.LOAD",
				null, Radio93685.this, Radio93685_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93685_playlist.json");
		// The caller's max age goes out unchanged: one day from onCreate and onRestart, or 0 while
		// track info is being restored.
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", freshness);

		startService(intent);
	}

	void updateListView(final ListView listView)
	{
		if (listView == null)
		{
			return;
		}

		// The adapter is created on the first call and later only given the new playlist, so the
		// list keeps its adapter.
		if (getListAdapter() == null)
		{
			setListAdapter(new PlaylistAdapter(Radio93685.this, playlist, R.layout.audio_list_row_radio93685));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}

		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// Restores the scroll position written by savePlayerState; both values default to 0.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);

			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// Auto-play runs at most once, on a fresh start. While the service is unbound the flag
		// stays set, so a later call can still start playback.
		if (startupPending && playlist != null && audioService != null)
		{
			// Check if the current track is in the current playlist

			boolean isActive = playlist.matches(audioService.getPlaylist());

			// Start playing on request, or because the active playlist has changed
			if (audioService.isIdle() || audioService.isActive() && !isActive)
			{
				// Plays when the service is idle, or when it is active on another playlist; &&
				// binds tighter than ||.
				playTrack(0);
			}

			startupPending = false;
		}
	}

	/**
	 * Sends an EXPAND request with the track resource arrays and file name, asking the manager to
	 * save the result. The empty playlist built here, with name, modes and owner but no tracks, is
	 * registered as the manager's current playlist before the service starts.
	 */
	final void expandPlaylist()
	{
		final Intent intent =
				new Intent("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.EXPAND",
						null, getApplicationContext(), Radio93685_PlaylistManager.class);

		final Playlist playlist = new PlaylistExpander(this).setName("Radio93685/radio_playlist_462095_378700_93685")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		if (playlist != null)
		{
			Radio93685_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93685_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93685_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93685_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93685_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93685_playlist.json");
			// With SAVE_AFTER_EXPANDING set, the expanded list is also written to
			// Radio93685_playlist.json.
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();
		}
		else
		{
			// If no playlist could be built, the list is rebound to the existing playlist instead.
			Toast.makeText(this,
					getString(R.string.unable_to_expand_playlist),
					Toast.LENGTH_LONG).
					show();

			updateListView(getListView());
		}
	}

	/**
	 * Hands this screen's playlist to the manager through its static current playlist; the SAVE
	 * intent carries only the file name.
	 */
	final void savePlaylist()
	{
		// Save playlist immediately

		final Intent intent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.SAVE",
				null,
				Radio93685.this, Radio93685_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93685_playlist.json");
		Radio93685_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Removes the spinner from the refresh item if it exists and clears any deferred request.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	/**
	 * Shows the spinner when the refresh item exists. Otherwise it sets refreshInProgress so
	 * onCreateOptionsMenu shows it later, and the flag is saved in the bundle as
	 * StartProgressWhenActionReady.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Returns this screen's playlist mode, else the service's, else SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaybackMode()
	{
		PlaylistMode mode = null;

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}
}
