/*
 * Shows a playlist of audio items, including live streams, in a list and controls a bound
 * AudioService by sending it start-service intents for play, pause, stop, next and previous.
 * onStart binds the service and registers three broadcast receivers, and onStop undoes both. Those
 * receivers write into this activity's package-visible fields and call its update methods. An
 * expandable playlist is loaded from a cached JSON copy or expanded by the
 * Radio93698_PlaylistManager service, with lists passed through that service's static
 * current-playlist slot. isPlayingFromPlaylist and syncServicePlaylist keep the screen and the
 * service on the same queue. Shuffle and repeat choices are written to shared preferences.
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

public class Radio93698 extends SherlockListActivity implements View.OnClickListener {

	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean defaultFlag = true;

	private static final String PLAYLIST_ASSET_NAME = "Radio93698/radio_playlist_462095_378700_93698";
	private static final String CACHED_PLAYLIST_NAME = "Radio93698_playlist.json";
	/**
	 * Equals 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. It is sent as MAX_AGE_MILLISECS when
	 * asking the manager to load the cached playlist.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;
	/**
	 * Prefix for the manager's intents. Actions append ".action.LOAD", ".action.EXPAND" or
	 * ".action.SAVE", and broadcasts append ".broadcast.*". These must stay equal to the strings
	 * that PlaylistManagerReceiver compares against.
	 */
	private static final String PLAYLIST_MANAGER_ACTION = "com.mivorio.dev378700.app462095.Radio93698.PlaylistManager";
	
	/**
	 * Keys in this activity's own getPreferences file. savePlaybackState writes them, and
	 * updateListAdapter reads the two list keys back to restore the scroll position.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate, so dialog contents and
	 * progress flags survive recreation.
	 */
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_RETRIEVING_INFO = "GettingTrackInfo";
	private static final String STATE_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";

	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	
	/**
	 * -1 means the theme is not resolved yet. onCreate fills it from ActionBarHelper only once.
	 */
	int themeId = -1;
	
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Together with bindPending, this keeps onStart from binding twice. bindPending is set when
	 * bindService is called, and onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	boolean connected;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in every onPause.
	 */
	private boolean retainingConfig = false;
	AudioService audioService;
	boolean blinkVisible = false;
	AudioCacheService cacheService;
	private Radio93698$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread.
	 * Track-info failures are reported through it.
	 */
	private final Handler mainHandler = new Handler();

	private int displayRotation = -1;

	/**
	 * The last text passed to setTrackTitle. It is saved across recreation, and the receivers
	 * compare it with the no-track placeholder.
	 */
	String statusText;

	private Radio93698$SetRingtoneReceiver ringtoneReceiver;
	private Radio93698$PlaylistManagerReceiver playlistManagerReceiver;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	private boolean playlistExpandable;

	private MenuItem refreshMenuItem;
	/**
	 * True only for a fresh start with no saved state. The first updateListAdapter call that sees
	 * both a playlist and the service may start track 0, and then clears this flag.
	 */
	boolean needsInitialSync;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);

	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;

	/**
	 * Both are shared with the receivers. The audio service receiver starts and stops the
	 * indicator, and updatePlaybackUi posts the position updater.
	 */
	RepeatingTask progressIndicator = new RepeatingTask(new BlinkRunnable3(this));
	Runnable positionUpdater = new ProgressUpdater3(this);

	Playlist playlist;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
	 * stays 0 and positions equal indices.
	 */
	private int playlistOffset;
	/**
	 * Set by onRestoreInstanceState, applied once in onResume, and then cleared.
	 */
	private Parcelable savedListState;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is saved in the bundle, so a recreated activity
	 * shows the progress dialog and fetches again.
	 */
	AudioItem pendingTrackItem;
	Cancelable loadTask;
	CacheStore pendingTask;
	boolean showingTrackInfo;
	private View trackInfoView;
	private boolean progressPending;
	private boolean needRefreshAction;
	private Toast toast = null;
	private CacheSyncTaskTwo trackInfoTask;
	int trackInfoScrollY;

	@Override
	public void onClick(View v) {
		if (null != v) {
			int vId = v.getId();
			// The screen's playlist goes to the service first, so TRACK_INDEX refers to this list.
			// Without a playlist, index 0 is sent. PLAYER_TYPE 3 is the same value used when
			// binding in onStart.
			if (vId == R.id.play) {		
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(intent);
				}

			} else if (vId == R.id.pause) {	
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}

			} else if (vId == R.id.stop) {	
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

			} else if (vId == R.id.prev) {
				// While the service plays this list, the service moves to the other track.
				// Otherwise only the screen's playlist cursor moves and the rows are redrawn. With
				// no playlist, a toast is shown.
				if (isPlayingFromPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (vId == R.id.next) {
				if (isPlayingFromPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (vId == R.id.indicator_shuffle_box) {
				// SEQUENTIAL switches to SHUFFLE, and any other order switches back to SEQUENTIAL.
				// The toast confirms the new setting.
				if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}

			} else if (vId == R.id.indicator_repeat_box) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist the cycle starts
				// from OFF, so the first tap picks ONE_TRACK.
				switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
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
			}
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		// onCreateContextMenu stores the list position as the item ID and the action as the group
		// ID. An ID of -1 is left to the superclass.
		int _viewListPosition = item.getItemId();
		if (_viewListPosition == -1) {
			result = super.onContextItemSelected(item);
		} else {
			result = true;
			// With the offset at 0, a long press on row 4 targets playlist index 4.
			int trackIndex = playlistOffset + _viewListPosition;
			// onCreateContextMenu adds only groups 1, 2, 3, 4 and 6. The other groups are handled
			// here as well, and any unknown group goes to the superclass.
			switch (item.getGroupId()) {
			case 1:
				// Ringtone
				if (ringtoneEnabled) {
					setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// Notification sound
				if (notificationEnabled) {
					setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Alarm
				if (alarmEnabled) {
					setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Share
				if (shareEnabled) {
					// The share text comes from buildNowPlayingText for the pressed row, with the
					// screen title as a fallback. The chooser is started only if an intent was
					// built.
					Intent i = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(trackIndex);
						if (ai != null) {
							String messageText = buildNowPlayingText(ai);
							if (messageText.length() == 0) {
								messageText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, messageText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				break;

			case 6:
				// Show track info
				if (playlist != null) {
					AudioItem ai = playlist.getItem(trackIndex);
					if (ai != null) {
						ai.getTrackType().isLiveStream();
						// Stores the item and opens the progress dialog. onPrepareDialog for that
						// dialog ID starts the actual fetch.
						pendingTrackItem = ai;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;

			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem ai = playlist.getItem(trackIndex);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly. Otherwise AudioCacheService is started with a
					// DOWNLOAD intent whose AUTOPLAY extra is true here and false in group 12.
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(ai.getUrl(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", ai.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				// Download
				if (playlist != null) {
					AudioItem ai = playlist.getItem(trackIndex);
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(ai.getUrl(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", ai.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// Cancel download
				if (playlist != null && cacheService != null) {
					AudioItem ai = playlist.getItem(trackIndex);
					if (ai != null) {
						cacheService.cancelDownload(ai.getUrl());
					}
				}
				break;

			case 14:
				// Play track
				playTrack(trackIndex);
				break;

			case 15:
				// Play track
				playTrack(trackIndex);
				break;

			case 16:
				// Pause when this is the current track
				if (audioService != null && playlist != null) {
					// Pausing or stopping from the menu acts only when the service plays this list
					// and the pressed row is its current track. Auto-resume is turned off before
					// the pause or stop intent is sent.
					boolean refresh = playlist.matches(audioService.getPlaylist());
					if (refresh && playlist.isCurrentIndex(trackIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				// Stop when this is the current track
				if (audioService != null && playlist != null) {
					boolean refresh = playlist.matches(audioService.getPlaylist());
					if (refresh && playlist.isCurrentIndex(trackIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18:
				// Reset position
				if (audioService != null && playlist != null) {
					// On the current track, the service's position is reset and the stored value
					// is zeroed. On any other row only the cache's stored value under getItemKey
					// is zeroed, and only when the cache service is bound. Rows are redrawn only
					// if something changed.
					boolean updated = false;
					boolean refresh = playlist.matches(audioService.getPlaylist());
					if (refresh && playlist.isCurrentIndex(trackIndex)) {
						updated = true;
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.putInt(playlist.getItemKey(trackIndex), 0);
						}
					} else if (cacheService != null) {
						updated = true;
						cacheService.putInt(playlist.getItemKey(trackIndex), 0);
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19:
				// Delete cached file
				if (playlist != null) {
					AudioItem ai = playlist.getItem(trackIndex);
					if (ai != null) {
						// Deletes through the bound cache service, or starts AudioCacheService
						// with a DELETE intent carrying the URI.
						if (cacheService != null) {
							cacheService.deleteCachedFile(ai.getUrl());
						} else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", ai.getUrl());
							startService(intent);
						}
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The player controls are inflated into a stub. NO_ID as the inflated ID keeps the ID from
		// the controls layout instead of replacing it.
		ViewStub container = (ViewStub) findViewById(R.id.music_controls);
		if (container != null) {
			container.setLayoutResource(R.layout.radio_controls);
			container.setInflatedId(View.NO_ID);
			View v = container.inflate();
			if (v == null) {
				container.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If ColorParser rejects the value with IllegalArgumentException, the title
					// keeps its layout color.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// ignore
					}
				}
			}
		}

		// Only play, pause and stop are wired here. Clicks on them go to onClick.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		boolean wasShowingTrackInfo = false;
		if (savedInstanceState != null) {
			// wasShowingTrackInfo is also true when an info fetch was in flight, so the playlist
			// load below treats both cases alike.
			wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(STATE_RETRIEVING_INFO);
			if (pendingTrackItem != null) wasShowingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(STATE_PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}

		// Only a fresh start may auto-play through updateListAdapter. A recreated activity leaves
		// playback alone.
		needsInitialSync = (savedInstanceState == null);

		boolean loadingOrExpanding = Radio93698_PlaylistManager.isLoadingOrExpanding(this);
		// If the manager is already loading or expanding, no new request is sent, and its
		// broadcast delivers the list to the receiver. Expandability is only recomputed when there
		// is no saved state, because otherwise it was restored above.
		if (!loadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93698_track_types, R.array.Radio93698_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A restored info dialog asks for max age 0. Every other start allows a cached
				// copy up to one day old.
				long maxAgeMilliSecs = (!showingTrackInfo && !wasShowingTrackInfo) ? PLAYLIST_MAX_AGE_MILLISECS : 0L;
				loadPlaylist(maxAgeMilliSecs);
			} else {
				// A non-expandable list is built at once from the four resource arrays, with
				// repeat OFF. Because playlist is still null here, its order comes from the
				// service if bound, otherwise SEQUENTIAL.
				playlist = new PlaylistExpander(this).setName(PLAYLIST_ASSET_NAME).setTracks(this, R.array.Radio93698_track_files, R.array.Radio93698_track_titles, R.array.Radio93698_track_descriptions, R.array.Radio93698_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93698_track_types, R.array.Radio93698_track_files);
				if (playlistExpandable) {
					needRefreshAction = true;
				}
			}
			if (Radio93698_PlaylistManager.isExpanding(this)) {
				// If the options menu does not exist yet, showRefreshProgress only sets
				// progressPending, and onCreateOptionsMenu shows the spinner later.
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int trackIndex;
		AudioItem ai = null;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item ID keeps the raw position, and onContextItemSelected adds the offset again.
		trackIndex = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			ai = playlist.getItem(trackIndex);
			if (ai != null) {
				menu.setHeaderTitle(ai.getTitle());
				// The track-info entry is added only when the index resolves to an item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs isNotGsmPhone to be true, which means a phone type other
			// than NONE or no telephony manager.
			if (ringtoneEnabled && isNotGsmPhone()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its fields.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener3(this)).setOnCancelListener(new DismissCancelListener2(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener4(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// shareMenuEnabled starts false and nothing here changes it. While false, the share item
		// is removed. Otherwise the share item gets a ShareActionProvider holding the current
		// share intent.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed (progressPending) is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels any in-flight info load and drops the references to the service and to the album
		// art drawables.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = playlistOffset + position;
		// Tapping a row plays that index. Negative indices are skipped.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;

		case R.id.refresh:
			// Saves the list scroll position and playback state first, then asks the manager to
			// re-expand, which shows the spinner.
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;

		// The shuffle items leave result false, so they also pass to ActionBarHelper and then to
		// the superclass.
		case R.id.shuffle_mode_on:
			applyPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;	

		case R.id.shuffle_mode_off:
			applyPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;	

		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;	

		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService; 
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}

		// Items not handled here go first to ActionBarHelper and then to the superclass.
		if (result == false) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (result == false) {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list scroll position and playback state are saved every time the screen leaves the
		// foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {
			// Each info section has a heading, a line and a text view. A section with an empty or
			// missing value hides all three, and a missing title shows the no-title placeholder
			// instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView content = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (content != null) {
						content.setText(trackInfoArtist);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (content != null) content.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				content = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (content != null) {
						content.setText(trackInfoAlbum);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (content != null) content.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				content = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (content != null) {
						content.setText(trackInfoYear);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (content != null) content.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				content = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (content != null) {
						content.setText(trackInfoShoutcast);
						content.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (content != null) content.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				content = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (content != null) {
						content.setText(trackInfoDescription);
						content.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new ScrollRunnable5(this, scroller));
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (content != null) content.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			AudioItem ai = pendingTrackItem;
			if (ai != null) {
				if (ai.getTrackType().isLiveStream()) {
					pendingTrackItem = ai;
					MetadataCallback2 streamCallback = new MetadataCallback2(this, ai);
					RemoteInfoTask streamTask = new RemoteInfoTask(streamCallback);
					loadTask = streamTask;
					streamTask.execute(ai.getUrl());
				} else {
					pendingTrackItem = ai;
					TrackInfoCallback5 callback = new TrackInfoCallback5(this, ai);
					Cancelable task;
					if (ai.isAsset()) {
						task = new MediaMetadataTask(callback);
						loadTask = task;
						try {
							String filename = ai.getUrl();
							String basePath = playlist != null ? playlist.getFolder() : null;
							// A playlist folder "music" with file "a.mp3" gives "music/a.mp3".
							// With a null or empty folder, the bare file name is used.
							String assetPath = (basePath != null && !"".equals(basePath)) ? basePath + "/" + filename : filename;
							((MediaMetadataTask) task).execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							// If openFd throws IOException, the pending state is cleared and
							// ResetInfoRunnable is posted to the main thread.
							e.printStackTrace();
							loadTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ResetInfoRunnable(this, ai));
							}
						}
					} else {
						task = new FileLoadTask(callback);
						loadTask = task;
						((FileLoadTask) task).execute(ai.getUrl());
					}
				}
			} else if (mainHandler != null) {
				// Preparing this dialog with no pending item posts the error runnable instead of
				// fetching anything.
				mainHandler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			// For expandable lists, the manager's last status decides the next step. EXPANDED
			// expands again, SAVED reloads the cached copy with the one-day limit, and any other
			// status does nothing.
			PlaylistStatus status = Radio93698_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore previous ListView state
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			// Restore ListView state
			getListView().onRestoreInstanceState(savedListState);
			// Cleared so the saved scroll state is applied only once.
			savedListState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that a configuration change is retaining state. onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Serialize ListView state, including scrollbar position
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null) outState.putParcelable(STATE_RETRIEVING_INFO, pendingTrackItem);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise no
		// key is written, and onCreate defaults it to 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);	
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_PROGRESS_PENDING, progressPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// The play mode is re-read from preferences on every start.
		playerType = PodcastPreferences.getPlayMode(this);

		// The START intent with BIND_AUTO_CREATE binds to the service and creates it if it is not
		// running. bindPending blocks a second bind until onStop resets it.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			// Ensure AudioService is running
			Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// each one and sets it to null, so every registration has a matching unregistration.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93698$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93698$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER_ACTION + ".broadcast.PLAYLIST_LOADED");
			filter.addAction(PLAYLIST_MANAGER_ACTION + ".broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(PLAYLIST_MANAGER_ACTION + ".broadcast.PLAYLIST_SAVED");
			filter.addAction(PLAYLIST_MANAGER_ACTION + ".broadcast.PLAYLIST_EXPANDED");
			filter.addAction(PLAYLIST_MANAGER_ACTION + ".broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93698$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
		}
		
		// Brings the controls up to date. Nothing changes until the service is bound and playing
		// this list.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio93698_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		if (serviceBound) {
			// Unbinding clears both flags, so the next onStart binds again.
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropped views are looked up again on demand by setTrackTitle and the Stopped branch of
		// the audio service receiver.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
	
	/**
	 * Builds the title followed by the non-empty album, artist and year in parentheses. For
	 * example, title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". The
	 * URL is appended when isLocationShown. With no title the URL is used, or an empty string. A
	 * null item also yields an empty string. The result is always wrapped in the listening_to
	 * format.
	 */
	private String buildNowPlayingText(AudioItem ai) {
		String msg = "";
		if (ai != null) {
			msg = ai.getTitle();
			if (msg != null && msg.length() > 0) {
				String album = ai.getAlbum();
				String artist = ai.getArtist();
				String year = ai.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					msg += " (";
					if (hasAlbum) {
						msg += album;
						if (hasArtist) msg += ", " + artist;
						if (hasYear) msg += ", " + year;
					} else if (hasArtist) {
						msg += artist;
						if (hasYear) msg += ", " + year;							
					} else if (hasYear) {
						msg += year;
					}
					msg += ")";
				}							
				if (ai.isLocationShown()) {
					if (msg.length() > 0) msg += " ";
					msg += ai.getUrl();
				}
			} else {
				msg = ai.getUrl();
				if (msg != null && msg.length() > 0) {
					msg = ai.getUrl();					
				} else {
					msg = "";					
				}
			}
		}
		msg = getString(R.string.listening_to, msg);
		return msg;
	}
	
	/**
	 * Prefers the service's now-playing text, unless it is the no-track placeholder, and appends
	 * the URL when the item shows its location. Without a current service track, the screen's
	 * current item is used. Empty text falls back to "listening to" plus the screen title.
	 */
	private Intent buildShareIntent() {
		String messageText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				if (!trackTitle.equals(getString(R.string.no_track))) {
					messageText = getString(R.string.listening_to, trackTitle);						
				}
			}
			AudioItem ai = audioService.getCurrentItem();
			if (ai != null) {
				if (ai.isLocationShown()) {
					if (messageText.length() > 0) messageText += " ";
					messageText += ai.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			messageText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (messageText.length() == 0) {
			messageText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setType("text/plain");
		iShare.putExtra(Intent.EXTRA_TEXT, messageText);
		return iShare;
	}

	/**
	 * Throws IllegalArgumentException for any type other than alarm, notification or ringtone. The
	 * callers here pass only those three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);	
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Returns false only when a telephony manager exists and reports PHONE_TYPE_NONE. A null
	 * manager also counts as true.
	 */
	private boolean isNotGsmPhone() {
		boolean result;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The gate used throughout this screen and its receivers. It is false until the service is
	 * bound and its queue matches this playlist.
	 */
	final boolean isPlayingFromPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	// Whether a downloaded copy of the given URI exists in the audio cache
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getStringValue(uri)).exists();
	}

	// Hands the new playlist to the audio service, keeping its current track and state when the items match
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist queue = audioService.getPlaylist();
			if (queue != null) {
				Playlist.checkState();
				// When the service holds a different object, the new list is accepted only if its
				// items match. The current index then carries over: first the queue's index if it
				// still points at the service's current item, otherwise the new list's position of
				// that item, and then a match by URL.
				if (!queue.isSameInstance(playlist)) {
					if (!queue.matches(newPlaylist)) {
						// Returning here leaves a queue that belongs to another list untouched.
						return;
					}
					int position = queue.getCurrentIndex();
					if (position == -1 || !AudioItem.isSame(queue.getItem(position), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							position = newPlaylist.indexOf(item);
							if (position == -1) {
								position = newPlaylist.indexOfUri(item.getUrl());
							}
						} else {
							position = -1;
						}
					}
					// A position of -1, or any other invalid one, leaves the new list's own index
					// in place.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// The service's playback state is copied onto the new list, whether or not the
				// index changed. With no queue at all, the list is handed over without it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
	 * PlaylistManagerReceiver handles.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(PLAYLIST_MANAGER_ACTION
				+ ".action.LOAD", null, this,
				Radio93698_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", CACHED_PLAYLIST_NAME);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent(PLAYLIST_MANAGER_ACTION
				+ ".action.EXPAND", null, getApplicationContext(), Radio93698_PlaylistManager.class);
		// Builds a playlist with a name, source, order and owner but no tracks, and places it in
		// the manager's static slot. The resource array IDs in the intent supply the tracks, and
		// the manager answers with PLAYLIST_EXPANDED.
		Playlist result = new PlaylistExpander(this).setName(PLAYLIST_ASSET_NAME).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (result != null) {
			Radio93698_PlaylistManager.setCurrentPlaylist(result);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93698_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93698_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93698_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93698_track_types);	
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", CACHED_PLAYLIST_NAME);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If build returns null, a toast is shown and the list is rebound to the existing
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(PLAYLIST_MANAGER_ACTION + ".action.SAVE", null, this, Radio93698_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", CACHED_PLAYLIST_NAME);
		// The manager receives the list through its static slot, not through the intent, so the
		// slot is set before the request is sent.
		Radio93698_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final PlaylistMode getPlaylistOrder() {
		PlaylistMode playlistOrder = null;
		// Order of precedence: the screen's playlist, then the service, then SEQUENTIAL.
		if (playlistOrder == null) {
			if (playlist != null) {
				playlistOrder = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistOrder = audioService.getPlaylistMode();
			} else {
				playlistOrder = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistOrder;
	}

	final void updatePlaybackUi() {
		AudioService service = audioService;
		if (service != null && isPlayingFromPlaylist()) {
			if (service.hasCurrentTrack()) {
				// The title is written only when the view has not been looked up yet, which is the
				// case after playTrack or onStop cleared it.
				if (trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}
				int duration = service.getPosition();
				// A position of -1 means none is known, so 0:00 is shown. While playing,
				// positionUpdater is posted to the time view to run one second later.
				if (duration != -1) {
					setCurrentTime(TimeFormatter.format(duration));
				} else {
					setCurrentTime("0:00");
				}
				if (service.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}

			// The buttons are switched only inside this block, so nothing changes while the
			// service plays another list.
			updatePlayPauseButtons(service.isPlaying());

		}
	}

	private void applyPlaylistOrder(PlaylistMode playlistOrder, String msg) {
		if (playlist !=  null) {
			// Updates the screen's playlist and the service's queue, which may be the same object,
			// and then stores the order name with a synchronous commit.
			playlist.setPlaylistMode(playlistOrder);
		}
		AudioService service =  audioService;
		Playlist list = (service != null) ? service.getPlaylist() : null;
		if (list != null) {
			list.setPlaylistMode(playlistOrder);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistOrder.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}
	}

	private void applyRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			// The service applies repeat through its own setter, and the screen's playlist is
			// updated separately. The mode name is persisted under REPEAT_MODE.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showMessage(msg);
		}
	}
	
	private void showMessage(String msg) {
		if (msg != null && msg.length() > 0) {
			// One Toast is reused, so quick taps replace its text instead of queueing new toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}		
	}

	void updatePlayPauseButtons(boolean playing) {
		// Exactly one of play and pause is visible. Pause shows only when playing and the service
		// plays this list.
		boolean showPause = playing && isPlayingFromPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void savePlaybackState() {
		// Saves the first visible row and its pixel offset. For example, row 12 scrolled 30 px up
		// is stored as index 12 and top -30, which updateListAdapter passes to
		// setSelectionFromTop. The player state and current index are stored only when a playlist
		// exists.
		int index = getListView().getFirstVisiblePosition();  
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, index);
				editor.putInt(PREF_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is read from the adapter at the same index as the playlist, which relies on
		// list positions equalling playlist indices.
		AudioItem ai = (AudioItem) getListAdapter().getItem(index);
		if (ai != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Clearing the cached view makes the next updatePlaybackUi write the service's
			// now-playing text.
			trackTitleView = null;
			
			if (!serviceBound) {
				bindPending = true;
				// When not bound yet, the same play intent is reused to bind. The connection
				// callback then takes over, and updatePlaybackUi is not called here.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	void setTrackTitle(String value) {
		// The text is recorded even when no view exists, so it is saved and restored with the
		// instance state.
		this.statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}		
	}

	private void setRingtoneFromItem(int index, int ringtoneType) {
		// Requires mounted external storage and refuses live streams. A ringtone is also refused
		// when isNotGsmPhone is false. Otherwise SetRingtoneService gets the item, folder and
		// type, and its result arrives as a broadcast for SetRingtoneReceiver.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean notWifiWarning = (!isNotGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE);
						if (notWifiWarning) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
	
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	void updateListAdapter(ListView listView) {
		if (listView != null) {

			// The first call creates the adapter, and later calls only swap its playlist. After
			// either, the saved scroll position is reapplied.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93698));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(PREF_LIST_INDEX, 0);
				int top = prefs.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// A fresh start plays track 0 when the service is idle, or active on a different
			// queue. The flag is cleared either way, so this happens at most once per fresh start.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean sameQueue = playlist.matches(audioService.getPlaylist()); 
				if (audioService.isIdle() || (audioService.isActive() && !sameQueue)) {
					playTrack(0);
				}
				needsInitialSync = false;					
			}

		}
	}

	void setCurrentTime(String value) {
		// The time view is looked up lazily, so calls made before the controls exist do nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	private void showRefreshProgress() {
		// Without a menu item yet, only progressPending is set. onCreateOptionsMenu shows the
		// spinner once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		// Always clears progressPending, so a spinner requested earlier is not shown later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

}
