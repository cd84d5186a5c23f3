/*
 * Activity that lists a radio playlist and drives a bound audio service with play, pause, stop,
 * previous and next requests. It also offers per-track context actions: setting a sound, sharing,
 * showing track info, caching and resetting progress. The playlist is either built straight from
 * resource arrays or, when expandable, loaded or expanded by the playlist manager service, whose
 * replies come back as broadcasts. Receivers and the service binding are set up in onStart and
 * released in onStop. Broadcasts from the service update the title, time label, seek bar and
 * play/pause buttons. Dialog and list state go in the instance bundle, the list position and
 * current track in activity preferences, and the shuffle and repeat choices in a shared
 * preferences file.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio93738 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugFlag = true;
	/**
	 * Shared by every instance; onCreate uses it to look up the action bar icon resource named
	 * "button_grid".
	 */
	private static ThemeHelper sIconResolver = new ThemeHelper();

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
	 * before it is shown.
	 */
	static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int LOADING_TRACK_INFO_DIALOG = 3;
	/**
	 * File name the playlist manager uses for load, save and expand requests.
	 */
	private static final String DEFAULT_PLAYLIST_FILENAME = "Radio93738_playlist.json";

	/**
	 * Two sets of keys. STATE_LIST_INDEX, STATE_LIST_TOP, STATE_PLAYER_STATE and
	 * STATE_CURRENT_TRACK are written to activity preferences by savePlaybackState. The mode keys
	 * go to a shared preferences file, and the rest go to the instance bundle.
	 */
	private static final String STATE_PLAYER_STATE = "playerState";
	static final String STATE_CURRENT_TRACK = "currentTrack";
	private static final String STATE_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String STATE_REPEAT_MODE = "REPEAT_MODE";
	static final String STATE_LIST_INDEX = "listIndex";
	private static final String STATE_LIST_TOP = "listTop";
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_PLAYING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	/**
	 * Despite its name, this key stores progressVisible: a spinner requested before the refresh
	 * menu item existed.
	 */
	private static final String STATE_START_REFRESH_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper once per instance.
	 */
	int themeStyle = -1;

	/**
	 * Context-menu group ids. Each item's id is the adapter position of its row, so
	 * onContextItemSelected adds listOffset to get the playlist index. onCreateContextMenu adds
	 * the track-info, ringtone, notification, alarm and share groups.
	 */
	private static final int CONTEXT_SET_RINGTONE = 1;
	private static final int CONTEXT_SET_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_SET_ALARM_SOUND = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_QUEUE = 15;
	private static final int CONTEXT_PLAY_ON_DEVICE = 16;
	private static final int CONTEXT_STOP_PLAY_ON_DEVICE = 17;
	private static final int CONTEXT_RESET_PROGRESS = 18;
	private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_DELETE_DOWNLOAD = 19;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. It is saved in
	 * the bundle, and the receivers compare it with no_track.
	 */
	String statusText;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is reused, so each new message replaces the text of the one on screen instead of
	 * queueing another toast.
	 */
	private Toast statusToast = null;

	Playlist playlist;
	CacheStore playlistLoadTask;
	private CacheRefreshTask5 pendingExpandTask;
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indices.
	 */
	private int listOffset;

	/**
	 * True when the playlist is built through the playlist manager rather than directly from
	 * resource arrays; it decides whether onRestart and onStop talk to the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;

	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio93738$AudioServiceReceiver audioServiceReceiver;
	private Radio93738$SetRingtoneReceiver setRingtoneReceiver;
	private Radio93738$PlaylistManagerReceiver playlistManagerReceiver;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection12(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection23(this);
	/**
	 * onStart binds only when both serviceBound and serviceBinding are false; onStop clears both
	 * after unbinding.
	 */
	boolean serviceReady;
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the menu entries and their handling in onContextItemSelected; with
	 * false, the sound groups are neither offered nor acted on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true; // Only prevent if set to false
	private boolean shareProviderEnabled = false;
	boolean blinkVisible = false;

	/**
	 * Set when showProgress runs before the refresh menu item exists, so onCreateOptionsMenu can
	 * show the spinner later.
	 */
	private boolean progressVisible;
	/**
	 * Whether the options menu keeps its refresh item; it is true for expandable playlists.
	 */
	private boolean needRefreshAction;

	private final Handler uiHandler = new Handler();
	/**
	 * Started by the receiver when playback pauses and stopped on other states; progressUpdater is
	 * posted with a one-second delay by refreshPlaybackUi while playing.
	 */
	RepeatingTask progressTimer;
	Runnable progressUpdater;

	/**
	 * True only on a fresh launch with no saved bundle; refreshList uses it once to auto-start the
	 * first track.
	 */
	boolean needsPlaylistSync;
	/**
	 * Track info fields are shown by the TRACK_INFO_DIALOG and written to and read from the bundle
	 * on recreation.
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
	/**
	 * Item whose info the loading dialog fetches; a saved non-null value makes onCreate treat the
	 * info flow as in progress.
	 */
	AudioItem pendingTrackItem;

	/**
	 * Running track-info task, cancelled in onDestroy.
	 */
	Cancelable trackInfoTask;

	// Player controls
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private ImageView albumArtView;
	private MenuItem refreshMenuItem;

	private int displayRotation = -1;

	/**
	 * The timer and updater exist from construction, so receivers and refreshPlaybackUi can use
	 * them before any view is set up.
	 */
	public Radio93738() {
		progressTimer = new RepeatingTask(new VisibilityToggleTask2(this));
		progressUpdater = new ProgressUpdater23(this);
	}

	/**
	 * Builds share text from an item: the title, then a parenthesized list of whichever of album,
	 * artist and year are non-empty, then the URL when the item's location is shown. With no
	 * title, only the URL is used, or an empty label. The label is always wrapped by the
	 * listening_to string, so even a null item gives a non-empty result.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";

		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Example: title "Song", no album, artist "Band", year "1999" builds "Song (Band,
				// 1999)"; with only the year it builds "Song (1999)".
				if (hasAlbum || hasArtist || hasYear) {
					label += " (";
					if (hasAlbum) {
						label += album;
						if (hasArtist) {
							label += ", " + artist;
						}
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasArtist) {
						label += artist;
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasYear) {
						label += year;
					}
					label += ")";
				}

				if (item.isLocationShown()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUrl();
				}
			} else {
				// With no title, the URL stands in; a null or empty URL gives an empty label.
				label = item.getUrl();
				if (label == null || label.length() <= 0) {
					label = "";
				} else {
					label = item.getUrl();
				}
			}
		}

		return getString(R.string.listening_to, label);
	}

	/**
	 * Asks SetRingtoneService to use a playlist item as the given sound type; the outcome comes
	 * back as broadcasts to SetRingtoneReceiver. It first requires mounted external storage, a
	 * playlist and a valid index. It then turns down live streams, and ringtones on devices with
	 * no phone radio, each with a toast.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position gives null here, which leads to the "could not get
				// selected item" toast instead of an exception.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position)
						: null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws for any type other than ringtone, notification or alarm;
			// every caller passes one of those three.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, accepting a stored copy no older
	 * than maxAgeMillis. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass
	 * 0 or 86400000, which is one day in milliseconds.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.action.LOAD", null, this,
				Radio93738_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
				DEFAULT_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons and the shuffle and repeat indicators. Play always hands the
	 * activity's playlist to the service first, so the service plays from this list. Previous and
	 * next go through the service only when it holds this playlist; otherwise they move the
	 * playlist's own cursor and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// isPlayingThisPlaylist is true only with a non-null audioService, so the calls
				// below are not reached without a service.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Only SEQUENTIAL switches to SHUFFLE; any other mode, shuffle included, switches
				// to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist the
				// cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the row's adapter position, turned into a playlist index by adding
	 * listOffset; an id of -1 goes straight to the superclass. Actions that are disallowed, or
	 * that lack a playlist or service, do nothing but still report the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();

		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case CONTEXT_SET_RINGTONE:
				if (ringtoneAllowed) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_SET_NOTIFICATION_SOUND:
				if (notificationSoundAllowed) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_SET_ALARM_SOUND:
				if (alarmSoundAllowed) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_SHARE:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// buildTrackLabel wraps its label in listening_to, so the action bar
							// title fallback below only applies if that string resource produces
							// empty text.
							String text = buildTrackLabel(audioItem);
							if (text.length() == 0) {
								text = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();

						pendingTrackItem = audioItem;
						// Showing the loading dialog makes onPrepareDialog start the metadata task
						// for pendingTrackItem.
						showDialog(LOADING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case CONTEXT_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only cacheable items that are not live streams are downloaded. A bound cache
					// service is called directly; otherwise a DOWNLOAD intent carries the URL, and
					// AUTOPLAY is true here and false in the plain download case.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUrl(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
									audioItem.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(
									audioItem.getUrl(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
									audioItem.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
			// Play and queue both start the chosen track at once through playTrack.
			case CONTEXT_PLAY:
				playTrack(position);
				break;
			case CONTEXT_QUEUE:
				playTrack(position);
				break;
			case CONTEXT_PLAY_ON_DEVICE:
				// Acts only when the chosen row is the current track of the playlist the service
				// holds. It then turns auto-resume off and sends a pause; the stop case below does
				// the same with a stop.
				if (audioService != null && playlist != null) {
					boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean isTrackChanged = isPlayingThisPlaylist && playlist.isCurrentIndex(position);
					if (isTrackChanged) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
				break;
			case CONTEXT_STOP_PLAY_ON_DEVICE:
				if (audioService != null && playlist != null) {
					boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean isTrackChanged = isPlayingThisPlaylist && playlist.isCurrentIndex(position);
					if (isTrackChanged) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
				break;
			case CONTEXT_RESET_PROGRESS:
				// For the service's current track, the service position is reset as well. In both
				// branches the stored progress under the item's key is set to 0 when the cache
				// service is bound, and the list is redrawn only if something changed.
				if (audioService != null && playlist != null) {
					boolean updated = false;
					boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
					boolean isTrackChanged = isPlayingThisPlaylist && playlist.isCurrentIndex(position);
					if (isTrackChanged) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(position), 0);
						updated = true;
					}

					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Deletion uses the bound cache service when there is one, otherwise a
							// DELETE intent with the item's URL.
							audioCacheService.deleteCachedFile(
									audioItem.getUrl());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
									audioItem.getUrl());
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

	/**
	 * Builds the screen: it inflates the controls stub, wires the play, pause and stop buttons,
	 * styles the action bar and restores the bundle state. It then gets a playlist in one of three
	 * ways: it asks the manager to load one, builds one directly from resource arrays, or, when
	 * the manager is already busy, waits for its broadcast.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Fill the music controls
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			// With -1 (View.NO_ID) the stub assigns no id, so the inflated root keeps whatever id
			// its own layout gives it.
			controls.setInflatedId(-1); // No id for this view
			View styledControls = controls.inflate();
			if (styledControls == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) styledControls
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing: these are compile-time constants
					}
				}
			}
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The theme is resolved once; recreation of the same instance keeps the earlier value.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					sIconResolver.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		boolean showTrackInfo = false;

		if (savedInstanceState != null) {
			// showTrackInfo becomes true if the info dialog was showing or an info fetch was
			// pending; it forces a fresh load below.
			showTrackInfo = showingTrackInfo = savedInstanceState
					.getBoolean(STATE_SHOWING_TRACK_INFO);

			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable(STATE_PLAYING_TRACK_INFO);
			if (pendingTrackItem != null) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState
					.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					STATE_TRACK_INFO_SCROLL_Y, 0);
			// The saved status text is put back on the title at once, so the screen shows it
			// before any broadcast arrives.
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState
					.getBoolean(STATE_START_REFRESH_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}

		// Only a fresh launch may auto-start the first track in refreshList; a recreated activity
		// leaves playback alone.
		needsPlaylistSync = savedInstanceState == null;
		// When the manager is idle, expandability is decided from the track types and files
		// arrays.
		if (!Radio93738_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio93738_track_types, R.array.Radio93738_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// A max age of 0 makes the manager load from scratch when track info is involved;
				// otherwise a copy up to one day old (86400000 ms) is accepted.
				long maxAgeMillis = showingTrackInfo || showTrackInfo ? 0
						: 86400000L;
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built in place from the resource arrays, and
				// refreshList installs the adapter at once.
				playlist = new PlaylistExpander(this)
						.setName("Radio93738/radio_playlist_462095_378700_93738")
						.setTracks(this, R.array.Radio93738_track_files,
								R.array.Radio93738_track_titles,
								R.array.Radio93738_track_descriptions,
								R.array.Radio93738_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// The manager is already loading or expanding, so its broadcast will deliver the
			// playlist. On a fresh launch the flags are worked out here, while a recreated
			// activity keeps its restored ones.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio93738_track_types,
						R.array.Radio93738_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio93738_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a valid playlist row. Each item's id is the row's adapter
	 * position. Track info appears only when the item exists, and the ringtone entry also needs a
	 * phone radio. An invalid index adds no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem item = playlist.getItem(itemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(CONTEXT_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && hasPhoneRadio()) {
				menu.add(CONTEXT_SET_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(CONTEXT_SET_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(CONTEXT_SET_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(CONTEXT_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			int titleStringId = R.string.track_info_dialog_title;

			dialog = new AlertDialog.Builder(this)
					.setTitle(titleStringId)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetPlayingOnClick(this))
					.setOnCancelListener(new ResetPlayingOnCancel(this))
					.create();
			break;
		case LOADING_TRACK_INFO_DIALOG:
			// The dialog itself only spins; onPrepareDialog starts the work, and cancelling goes
			// to CancelTrackLoadOnCancel.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackLoadOnCancel(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the radio menu and then the default menu. The share item is kept only when
	 * shareProviderEnabled is true. The refresh item is kept only when needRefreshAction is true,
	 * and it is stored before showProgress is called so a pending spinner can be applied.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean added = false;

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressVisible) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// added starts false, so the result is whatever the superclass returns.
		added |= super.onCreateOptionsMenu(menu);

		return added;
	}

	/**
	 * Cancels any running info task and drops the service reference and album art drawables, so
	 * none of them outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;
		this.audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Adds listOffset to the clicked position and plays that index; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Shuffle items return unhandled so ActionBarHelper and the superclass also see them, and
	 * repeat items are unhandled when there is no playlist. Refresh saves the list position and
	 * current track before re-expanding.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}

		// Short-circuit: ActionBarHelper and the superclass are asked only when the switch did not
		// handle the item.
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// Saving on every pause means the list position and current track are stored before the
		// activity can be killed.
		savePlaybackState();

		retainingConfig = false;
	}

	/**
	 * For the info dialog, each of the artist, album, year, shoutcast and description sections
	 * shows its heading, divider and text only when that field is non-empty, and hides all three
	 * otherwise. For the loading dialog, the metadata fetch for pendingTrackItem is started here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					// An empty or missing title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView
								.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shouctastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shouctastDivider = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shouctastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shouctastHeading != null) {
						shouctastHeading.setVisibility(View.VISIBLE);
					}
					if (shouctastDivider != null) {
						shouctastDivider.setVisibility(View.VISIBLE);
					}
					if (shouctastTextView != null) {
						shouctastTextView.setText(trackInfoShoutcast);
						shouctastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shouctastHeading != null) {
						shouctastHeading.setVisibility(View.GONE);
					}
					if (shouctastDivider != null) {
						shouctastDivider.setVisibility(View.GONE);
					}
					if (shouctastTextView != null) {
						shouctastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting the scroll defers it until the scroll view has laid out the
							// new description text.
							scrollView.post(new ScrollToPositionRunnable4(this,
									scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == LOADING_TRACK_INFO_DIALOG) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				// Live streams are queried remotely by URL; other items go through the media or
				// file metadata tasks.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(
							new MetadataCallback22(this, item));
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(item.getUrl());
				} else {
					pendingTrackItem = item;
					TrackInfoCallback8 callback = new TrackInfoCallback8(this,
							item);
					if (item.isAsset()) {
						MediaMetadataTask mediaTask = new MediaMetadataTask(
								callback);
						trackInfoTask = mediaTask;
						try {
							// Asset paths are prefixed with the playlist folder when it is
							// non-empty. Example: folder "radio" and URL "a.mp3" open
							// "radio/a.mp3"; with no folder, "a.mp3" is opened as is.
							String foldername = item.getUrl();
							String playlistFoldername = playlist != null ? playlist.getFolder() : null;
							AssetFileDescriptor assetDescriptor;
							if (playlistFoldername == null || "".equals(playlistFoldername)) {
								assetDescriptor = getAssets().openFd(
										foldername);
							} else {
								assetDescriptor = getAssets().openFd(
										playlistFoldername + "/" + foldername);
							}
							mediaTask.execute(assetDescriptor);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and PlayTrackRunnable2 is posted to the UI handler, so it runs after
							// this method returns.
							e.printStackTrace();

							// The asset could not be opened
							trackInfoTask = null;
							pendingTrackItem = null;

							if (uiHandler != null) {
								uiHandler.post(new PlayTrackRunnable2(this, item));
							}
						}
					} else {
						FileLoadTask loadTask = new FileLoadTask(callback);
						trackInfoTask = loadTask;
						loadTask.execute(item.getUrl());
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, ShowTrackInfoErrorRunnable is posted so it runs after
				// dialog preparation finishes.
				uiHandler.post(new ShowTrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, the manager's stored status is checked again on restart: EXPANDED
	 * triggers a new expansion, SAVED a load of a copy up to one day old, and any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93738_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Stores the first visible row and the pixel offset of its top so refreshList can restore the
	 * scroll with setSelectionFromTop. When there is a playlist, its playback state name and
	 * current index are stored too.
	 */
	private void savePlaybackState() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(STATE_LIST_INDEX, position);
				editor.putInt(STATE_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(STATE_PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(STATE_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause continues.
				editor.commit();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// The list state is held until onResume applies it.
		listState = state.getParcelable(STATE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The state is applied once and then cleared, so a later resume does not jump back to it.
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

		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, listState);
		if (pendingTrackItem != null) {
			outState.putParcelable(STATE_PLAYING_TRACK_INFO, pendingTrackItem);
		}
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is written only while the info dialog is showing; otherwise onCreate
		// reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);
		outState.putBoolean(STATE_START_REFRESH_WHEN_ACTION_READY,
				progressVisible);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless a bind is already done or pending, then registers the three
	 * receivers. Each receiver is created only when its field is null, which pairs with onStop
	 * clearing the fields after unregistering. refreshPlaybackUi does nothing until audioService
	 * has been set.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

		PlayerType playMode = PodcastPreferences.getPlayMode(this);
		playerType = playMode;

		if (!serviceBound && !serviceBinding) {
			// Set before bindService so a second onStart before the connection completes does not
			// bind twice.
			serviceBinding = true;

			Intent intent = new Intent(
					"com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection,
					BIND_AUTO_CREATE);
		}

		// The playback receiver is registered for five service actions, including TRACK_CHANGED,
		// with the default category.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93738$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio93738$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93738$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and save it
	 * afterwards. First an empty template with the name, source, current mode, repeat OFF and
	 * owner is put in the manager's static slot. The result comes back as PLAYLIST_EXPANDED, whose
	 * receiver takes the playlist from that same slot.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio93738_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Radio93738/radio_playlist_462095_378700_93738")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Radio93738_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio93738_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio93738_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio93738_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio93738_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
					DEFAULT_PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner stays until the expanded broadcast or an ERROR_EXPANDING status hides
			// it.
			showProgress();
		} else {
			// If no template could be built, the list is refreshed with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist separately, since
	 * they can be different objects. The mode name is stored in the shared preferences file, and a
	 * toast is shown only for a non-empty message, so menu choices, which pass null, show none.
	 */
	private void applyPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATE_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the repeat mode through the service itself and on the activity's playlist, then
	 * stores its name; a toast is shown only for a non-empty message.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATE_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * For expandable playlists, the playlist is saved unless the manager is already saving or
	 * expanding. Any pending expand task is cancelled, the service is unbound and the receivers
	 * are unregistered.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			boolean saved = Radio93738_PlaylistManager.isSavingOrExpanding(this);
			if (!saved) {
				savePlaylist();
			}
		}

		if (pendingExpandTask != null) {
			pendingExpandTask.cancel(true);
			pendingExpandTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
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

		// Clearing the cached title view makes refreshPlaybackUi set the title again on the next
		// start, because it sets the title only when this field is null.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Makes position the playlist's current index and looks up the item at the same adapter
	 * position, so adapter positions must equal playlist indices. With a service, it hands over
	 * the playlist with auto-resume off and starts the play action for that index. Without one,
	 * only the current index changes.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the cached title view lets refreshPlaybackUi write the new track's
				// title.
				trackTitleView = null;
				// If the service is not bound yet, the play intent is also used to bind; otherwise
				// the controls are refreshed at once.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection,
							BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	// Keeps the service's current track selected when it switches to the new playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldAudioPlaylist = audioService.getPlaylist();
			if (oldAudioPlaylist != null) {
				Playlist.checkState();
				// When the service already holds the activity's own playlist instance, the index
				// is kept; a different instance that does not match the new playlist ends the
				// method without handing it over.
				if (!oldAudioPlaylist.isSameInstance(playlist)) {
					if (!oldAudioPlaylist.matches(newPlaylist)) {
						return;
					}
					// The old index is trusted only when it points at the item the service is
					// playing. Otherwise the playing item is looked up in the new playlist by
					// equality, then by URL, which gives -1 if it is not found or nothing is
					// playing.
					int trackIndex = oldAudioPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(oldAudioPlaylist.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							trackIndex = newPlaylist.indexOf(playingItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(playingItem.getUrl());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An invalid index, including -1, leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes the service's playback state, so the list shows the same
				// state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// The handover also runs when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The cache service maps a URI to a local path; the track counts as cached only when that file
	 * exists. A null or empty URI, or no bound cache service, gives false.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * If the refresh item exists, it shows the spinner layout at once and clears the pending flag;
	 * otherwise the flag is set so onCreateOptionsMenu shows the spinner later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * The mode is taken from the activity's playlist first, then from the service, and falls back
	 * to SEQUENTIAL.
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

	/**
	 * Installs a PlaylistAdapter on first use or swaps the playlist into the existing one, then
	 * restores the scroll position from preferences (0 and 0 by default). On a fresh launch it
	 * also auto-starts track 0 once.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio93738));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt(STATE_LIST_INDEX, 0);
				int top = preferences.getInt(STATE_LIST_TOP, 0);
				// This restores the position on the activity's own list view, not on the listView
				// argument.
				getListView().setSelectionFromTop(index, top);
			}

			if (needsPlaylistSync && playlist != null && audioService != null) {
				// Determine whether the service is already listening to the current playlist
				boolean serviceListeningToCurrent = playlist.matches(audioService.getPlaylist());

				// Start the first track when the service is idle or busy with another playlist
				if (audioService.isIdle()
						|| (audioService.isActive() && !serviceListeningToCurrent)) {
					playTrack(0);
				}
				// The flag is cleared only when both the playlist and the service were present, so
				// a later call can still auto-start after the service connects.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Puts the current playlist in the manager's static slot, which the playlist receiver also
	 * reads, before starting the SAVE request with the default file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.action.SAVE", null, this,
				Radio93738_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
				DEFAULT_PLAYLIST_FILENAME);

		Radio93738_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
	}

	/**
	 * True when the service's playlist matches this one, whether or not audio is actually playing.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean sourceIsThisPlaylist = audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
		return sourceIsThisPlaylist;
	}

	/**
	 * A missing telephony service counts as having a phone radio.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds share text from the service's current track when it has one: the now-playing text
	 * unless it is empty or no_track, plus the URL when the item's location is shown. Otherwise it
	 * uses the playlist's current item, and it falls back to the action bar title when the text is
	 * still empty.
	 */
	private Intent createShareIntent() {
		String text = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isLocationShown()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildTrackLabel(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Acts only when the service holds this playlist. It shows the service's position, or "0:00"
	 * when the position is -1 or there is no current track. While playing, it posts the progress
	 * updater to run after 1000 ms, and it always refreshes the buttons.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null) {
			boolean playingThisPlaylist = isPlayingThisPlaylist();

			if (playingThisPlaylist) {
				if (audioService.hasCurrentTrack()) {
					// The title is set only when the view reference was cleared, which happens in
					// onStop and playTrack; otherwise the receivers keep it up to date.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000L);
						}
					}
				} else {
					setCurrentTime("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and pause only shows while the service is on this
	 * playlist. The buttons are looked up lazily in case onCreate found them missing.
	 */
	void updatePlayPauseButtons(boolean playing) {

		playing = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * statusText is recorded even when no title view exists, so it can still be saved and
	 * restored.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Maps a RingtoneManager sound type to its display name, and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName = null;

		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return soundTypeName;
	}

}
