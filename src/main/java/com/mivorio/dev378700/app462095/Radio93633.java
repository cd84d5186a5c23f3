/*
 * Activity that lists a radio playlist, drives an audio service with start-service intents, and
 * keeps its controls in step with that service. The playlist is either built straight from
 * resource arrays or, when expandable, loaded and expanded by Radio93633_PlaylistManager. Those
 * results come back as broadcasts to the PlaylistManagerReceiver. onStart binds the service and
 * registers three receivers, and onStop unbinds and unregisters them, so live UI updates flow only
 * between those two calls. Shuffle and repeat choices go to a shared preferences file. List scroll
 * position goes to the activity's own preferences, and track-info dialog state survives through
 * the saved-instance bundle.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio93633 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Null-checked before every use; onDestroy sets it to null.
	 */
	AudioService audioService;
	/**
	 * The activity's own playlist. isPlayingCurrentPlaylist compares it with the service's
	 * playlist using matches, not identity.
	 */
	Playlist playlist;
	private boolean playlistExpandable;
	/**
	 * Added to each adapter position to form a playlist index, both when building and when
	 * handling the context menu.
	 */
	private int listOffset;
	/**
	 * -1 means no theme has been resolved yet; onCreate replaces it with the ActionBarHelper theme
	 * id.
	 */
	int themeId = -1;
	boolean unusedFlag = false;
	/**
	 * Mirror of the title text, written by setTrackTitle. The receivers compare it with the "no
	 * track" string, and it is saved and restored across recreation.
	 */
	String statusText;
	AudioCacheService audioCacheService;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, then
	 * unregistered and nulled in onStop. A receiver is therefore never registered twice.
	 */
	private Radio93633$AudioServiceReceiver audioServiceReceiver;
	private Radio93633$SetRingtoneReceiver setRingtoneReceiver;
	private Radio93633$PlaylistManagerReceiver playlistManagerReceiver;
	CacheStore playlistLoader;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrackInfoItem;
	Cancelable trackInfoLoader;
	private CacheSyncTask10 trackInfoTask;
	private Toast statusToast = null;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	boolean firstLaunch;
	/**
	 * Set when bindService has been called but not yet undone, so onStart does not issue a second
	 * bind while one is pending; onStop clears it only when serviceBound was true.
	 */
	private boolean bindRequested = false;
	boolean serviceBound = false;
	private MenuItem refreshMenuItem;
	/**
	 * These flags decide which context-menu entries are added and whether their handlers act;
	 * ringtone additionally needs telephony.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	private int displayRotation = -1;
	private boolean retainingConfig;

	private ServiceConnection serviceConnection = new PlayerServiceConnection4(
			this);
	private ServiceConnection trackInfoConnection = new CacheServiceConnection18(
			this);
	/**
	 * Started when playback pauses and stopped in the other states by the audio service receiver
	 * and updatePlaybackUi's callers.
	 */
	RepeatingTask progressTimer = new RepeatingTask(
			new BlinkRunnable11(this));
	/**
	 * Posted with a one-second delay on the time view by updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdater11(this);
	private Parcelable listState;
	private static boolean sPlaying = true;
	private boolean progressActive;
	private boolean needRefreshAction;

	boolean playbackFlag;

	private static ThemeHelper sHelper = new ThemeHelper();
	/**
	 * Created with the activity, so the runnables it posts run on the activity's thread;
	 * onPrepareDialog uses it to report track-info failures.
	 */
	private final Handler handler = new Handler();

	/**
	 * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and telephony for the ringtone type. The first failure shows a toast and stops.
	 * Only when all pass does SetRingtoneService get the item, the playlist folder and the type.
	 * Its result broadcasts reach SetRingtoneReceiver, which ignores them.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						// A ringtone can only be set on a telephony device
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Sets the ringtone in a service
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(i);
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAge
	 *            The maximum age of the saved playlist, in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
		// receiver call expandPlaylist. The same file name is used by savePlaylist and
		// expandPlaylist, so all three share one saved copy.
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.LOAD", null, this,
				Radio93633_PlaylistManager.class);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93633_playlist.json");
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(i);
	}

	/**
	 * Does nothing when the list is null. The first call creates the adapter; later calls only
	 * swap in the current playlist, so the adapter instance survives reloads.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio93633));
			} else {
				PlaylistAdapter adapter = ((PlaylistAdapter) this
						.getListAdapter());
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Restores the row index and pixel offset written by saveListPosition. For
				// example, index 12 with top -30 puts row 12 back 30 pixels above the list top.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}

			// If this is a new activity (as opposed to being restored), and
			// the service is available, start playback when needed
			if (firstLaunch && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.matches(audioService
						.getPlaylist());

				if (audioService.isIdle()
						|| audioService.isActive() && !isPlayingThisPlaylist) {
					playTrack(0);
				}
				firstLaunch = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist (possibly the same
	 * object) and persists its name under PLAYLIST_MODE. A null or empty message, as the options
	 * menu passes, means no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev378700.app462095.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			this.showStatusToast(statusMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode: service, then playlist, then the REPEAT_MODE preference,
	 * with a toast only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev378700.app462095.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			this.showStatusToast(statusMessage);
		}
	}

	/**
	 * Reuses one Toast, so rapid taps replace its text instead of queueing several toasts.
	 */
	private void showStatusToast(String status) {
		if (status != null && status.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(status);
				statusToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only if playing and the service holds this playlist; otherwise play is
		// shown. Exactly one of the two buttons is visible whenever both views exist.
		boolean showPause = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the cache service holds a file for the given uri.
	 */
	boolean isFileCached(String uri) {
		// The cache service maps the uri to a local path string, and the answer is whether that
		// file exists now; an empty uri counts as not cached.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * The view is looked up lazily because it may not exist yet or may have been dropped.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * The index is stored in the playlist first so the service starts at it. The item comes from
	 * the adapter, so the adapter must already be set. Nothing starts when the service is null.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(index);

		// Start the player
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// Auto-resume is switched off before the play intent goes out, so an explicit
				// choice replaces any resume the service would do.
				audioService.setAutoResume(false);
				Intent i = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
				startService(i);
				// Clearing the cached title view makes updatePlaybackUi rewrite the title, since
				// it only sets the title while this field is null.
				trackTitleView = null;

				// If the service is not bound yet, the same play intent is used to bind; otherwise
				// the UI is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(i, serviceConnection, BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Static helper the PlaylistManagerReceiver calls after loading or expanding. It copies the
	 * service's position and state into the new playlist, then always hands that playlist to the
	 * service. The only exception is the early return for a non-matching service playlist, which
	 * hands nothing over.
	 */
	static void syncServicePlaylist(Radio93633 activity, Playlist playlist) {
		// If the service has a playlist, check that it is the same one that
		// we have
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService
					.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();
				// The identity test uses activity.playlist while the match test uses the
				// parameter; the receiver passes activity.playlist for both.
				if (!servicePlaylist.isSameInstance(activity.playlist)) {
					// Only sync matching playlists
					if (!servicePlaylist.matches(playlist)) {
						return;
					}

					// Keep the service's track index if it still points at
					// the current track, otherwise look the track up
					int newIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it still points at the service's current
					// item. Otherwise the item is searched by equality and then by URL. For
					// example, index 4 holding a different item, with the current item found at 2,
					// gives index 2. Index -1 is never applied because of the validity check.
					if (newIndex == -1
							|| !AudioItem.isSame(
									servicePlaylist.getItem(newIndex),
									activity.audioService.getCurrentItem())) {
						// Try to find the current track in the new playlist
						AudioItem item = activity.audioService
								.getCurrentItem();
						newIndex = -1;
						if (item != null) {
							newIndex = playlist.indexOf(item);
							if (newIndex == -1) {
								newIndex = playlist.indexOfUri(item.getUrl());
							}
						}
					}

					if (playlist.isValidIndex(newIndex)) {
						playlist.setCurrentIndex(newIndex);
					}
				}
				playlist.setPlaybackState(activity.audioService
						.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the receivers and the saved state
	 * still see the latest title.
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
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Builds a playlist with name, mode and owner but no tracks, and publishes it as the manager's
	 * current playlist before sending EXPAND. The manager fills it from the four resource arrays
	 * and saves the result. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status hides it.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio93633_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(Radio93633.this)
				.setName("Radio93633/radio_playlist_462095_378700_93633")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (playlist != null) {
			Radio93633_PlaylistManager.setCurrentPlaylist(playlist);

			i.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio93633_track_files);
			i.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio93633_track_titles);
			i.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio93633_track_descriptions);
			i.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio93633_track_types);
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
					"Radio93633_playlist.json");
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(this.getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		// Order of precedence: the activity's playlist, then the service, then SEQUENTIAL when
		// neither exists.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	private void saveListPosition() {
		// Saves the first visible row and its pixel top (0 when no child is laid out), plus the
		// playback state and current index, so updateListAdapter can restore the same scroll.
		int listFirstPosition = getListView().getFirstVisiblePosition();
		View listFirstItem = getListView().getChildAt(0);
		int listTop = listFirstItem == null ? 0 : listFirstItem.getTop();
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listFirstPosition);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True while the service holds a matching playlist, whether it is playing, paused or stopped;
	 * it says nothing about active playback.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService
						.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
		// no phone.
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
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
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				// Play re-hands the playlist to the service and plays the playlist's current
				// index, or 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only when it holds this playlist. Otherwise
				// they move the local selection and redraw the rows without starting playback.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
					// If nothing's playing, navigate the list for selected track
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = ((BaseAdapter) this
								.getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else {
					// If nothing's playing, navigate the list for selected track
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = ((BaseAdapter) this
								.getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist the
				// current mode reads as OFF, so a tap sets ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (mode) {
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
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the list position and the group id picks the action.
		// onCreateContextMenu adds groups 6, 1, 2, 3 and 4, and any unknown group goes to the
		// superclass.
		int position = item.getItemId();
		boolean result = false;

		if (position != -1) {
			// onCreateContextMenu stores the raw list position as the item id, so the offset is
			// added here, not twice.
			int playlistIndex = position + listOffset;
			Intent intent;
			boolean updateAdapter = false;

			switch (item.getGroupId()) {
			case 6:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(playlistIndex);
					if (ai != null) {
						ai.getTrackType().isLiveStream();
						// The item is remembered before dialog 3 opens, because onPrepareDialog
						// reads pendingTrackInfoItem to choose the loader.
						pendingTrackInfoItem = ai;
						this.showDialog(3);
					}
				}
				break;
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(playlistIndex,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(playlistIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				intent = null;
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem track = playlist
								.getItem(playlistIndex);
						if (track != null) {
							String nowPlaying = buildNowPlayingText(track);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(Radio93633.this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}

				if (intent != null) {
					startActivity(intent);
				}
				break;
			case 14:
				playTrack(playlistIndex);
				break;
			case 15:
				playTrack(playlistIndex);
				break;
			case 16:
				// Pause if this is the track playing in the service
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop if this is the track playing in the service
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Resetting position clears the service's playback position when the row is the
				// current track. In every case where the cache service exists, the saved value
				// under the item's key is set to 0, and only then are the rows redrawn.
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(
									playlist.getItemKey(playlistIndex), 0);
						}
						updateAdapter = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(
								playlist.getItemKey(playlistIndex), 0);
						updateAdapter = true;
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem cacheItem = playlist
							.getItem(playlistIndex);
					if (cacheItem != null && cacheItem.isCacheable()
							&& !cacheItem.getTrackType().isLiveStream()) {
						// With a live cache service the download starts directly; otherwise a
						// DOWNLOAD intent starts the service. Group 11 asks for autoplay and group
						// 12 does not. Live streams and items that cannot be cached are skipped.
						if (audioCacheService != null) {
							audioCacheService.startDownload(
									cacheItem.getUrl(), false, true);
						} else {
							intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev378700.app462095.extra.FROM_URI",
									cacheItem.getUrl());
							intent.putExtra(
									"com.mivorio.dev378700.app462095.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem cacheItem = playlist
							.getItem(playlistIndex);
					if (cacheItem != null && cacheItem.isCacheable()
							&& !cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(
									cacheItem.getUrl(), false, false);
						} else {
							intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev378700.app462095.extra.FROM_URI",
									cacheItem.getUrl());
							intent.putExtra(
									"com.mivorio.dev378700.app462095.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the live cache service; there is no intent fallback as for
				// download and delete.
				if (playlist != null && audioCacheService != null) {
					AudioItem cacheItem = playlist
							.getItem(playlistIndex);
					if (cacheItem != null) {
						audioCacheService.cancelDownload(cacheItem.getUrl());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem cacheItem = playlist
							.getItem(playlistIndex);
					if (cacheItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(cacheItem.getUrl());
						} else {
							intent = new Intent(
									"com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev378700.app462095.extra.FROM_URI",
									cacheItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			if (updateAdapter) {
				BaseAdapter adapter = ((BaseAdapter) this
						.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			// Every handled group reports true, even when its preconditions failed and nothing
			// happened.
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub playControlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (playControlsStub != null) {
			playControlsStub.setLayoutResource(R.layout.radio_controls);

			// Inflate the controls layout
			playControlsStub.setInflatedId(-1);
			View inflatedView = playControlsStub.inflate();

			// Set the title text color
			if (inflatedView == null) {
				playControlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// A colour that cannot be parsed is ignored and the title keeps its default
					// colour.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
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

		// Resolved only once, when no theme id has been set yet.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					sHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = this.getListView();
		registerForContextMenu(list);

		// Restore the state if there is one
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");

			// Track info counts as pending if a fetch was in flight or the dialog was open when
			// the state was saved.
			trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActive = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		// Only a fresh creation counts as a first launch, which lets updateListAdapter auto-play
		// track 0.
		firstLaunch = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is loaded from the saved file with a
		// one-day limit, or 0 while track info is pending. A fixed playlist is built from the
		// resource arrays and shown at once.
		if (!Radio93633_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio93633_track_types,
					R.array.Radio93633_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS
						: 0L);
			} else {
				// Build the playlist from the resources
				playlist = new PlaylistExpander(Radio93633.this)
						.setName("Radio93633/radio_playlist_462095_378700_93633")
						.setTracks(this, R.array.Radio93633_track_files,
								R.array.Radio93633_track_titles,
								R.array.Radio93633_track_descriptions,
								R.array.Radio93633_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			// While the manager is busy, the flags are recomputed only on a fresh start, because a
			// restored bundle already holds them. The list arrives later through the manager's
			// broadcast.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio93633_track_types,
						R.array.Radio93633_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio93633_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);

		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header and entries are added only for a valid index; a null item at that index gets
		// the generic title and no track-info entry.
		int index = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);

				if (item != null) {
					menu.setHeaderTitle(item.getTitle());

					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also needs telephony, matching the check in setAsRingtone.
				if (this.ringtoneAllowed && hasTelephony()) {
					menu.add(1,
							info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2,
							info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position,
							0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareAllowed) {
					menu.add(4, info.position,
							0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog out = null;
		switch (id) {
		// Dialog ids: 0 is the about box, 3 the progress shown while track info loads, and 2 the
		// track-info box, whose view is kept for onPrepareDialog and onSaveInstanceState.
		case 0:
			out = AboutDialogFactory.create(this);
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			out = progress;
			progress.setMessage(this
					.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadCancelListener2(this));
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);

			DialogInterface.OnClickListener clickListener = new DialogClickListener8(
					this);
			builder.setPositiveButton(android.R.string.ok, clickListener);

			builder.setOnCancelListener(new DialogCancelListener8(this));
			out = builder.create();
			break;
		default:
			out = super.onCreateDialog(id);
		}
		return out;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// With the share provider disabled the share item is removed entirely; the action is still
		// reachable through onOptionsItemSelected only if another menu supplies that id.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider
							.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu was built, recorded in progressActive, is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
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

		// The loader is cancelled and every reference is dropped, so no callback finds a pending
		// item after destruction.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		// The drawables are detached so the image view holds no bitmaps after the activity is
		// gone.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Convert the position to support the paging offset
		int playListIndex = position + this.listOffset;

		// Negative indexes are ignored; any other index is played, even without a valid-range
		// check here.
		if (playListIndex >= 0) {
			playTrack(playListIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionHandled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			actionHandled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before refreshing so updateListAdapter can restore it
			// when the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			actionHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			actionHandled = true;
			break;
		// The shuffle cases leave actionHandled false, so after switching mode the item still
		// passes to ActionBarHelper and then the superclass.
		case R.id.shuffle_mode_on:
			// Set shuffle mode
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			// Turn shuffle off
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Turn repeat off
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				actionHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			// Set the repeat mode to single track
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				actionHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			// Set the repeat mode to all tracks
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				actionHandled = true;
			}
			break;
		// This screen has no jump-to-track behaviour; the item always shows the no-current-track
		// toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			actionHandled = true;
			break;
		}

		if (!actionHandled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				actionHandled = super.onOptionsItemSelected(item);
			} else {
				actionHandled = true;
			}
		}

		return actionHandled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		saveListPosition();
		// Reset here and set in onRetainNonConfigurationInstance, so it is true only between that
		// call and the next pause.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Update the track info dialog
			if (this.showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					// An empty title falls back to the "no title" string, while each of the other
					// fields below hides its heading, line and text when empty.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View heading = null;
				View line = null;
				text = null;

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// The scroll runnable is posted, not run, so it runs after the current
						// message finishes and the dialog's text is already set.
						if (scrollView != null) {
							// Post some work on the ScrollView's handler for
							// execution
							scrollView.post(new ScrollRunnable10(
									this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
				// Choice of loader: live streams use RemoteInfoTask on the URL, bundled assets use
				// MediaMetadataTask on an opened file descriptor, and other items use FileLoadTask
				// on the URL. Each task is kept in trackInfoLoader so it can be cancelled.
				if (item.getTrackType().isLiveStream()) {
					this.pendingTrackInfoItem = item;
					Radio93633StreamLoadCallback callback = new Radio93633StreamLoadCallback(
							this, item);
					RemoteInfoTask task = new RemoteInfoTask(
							callback);
					trackInfoLoader = task;
					task.execute(new String[] { item.getUrl() });
				} else {
					this.pendingTrackInfoItem = item;
					TrackInfoCallback9 callback = new TrackInfoCallback9(this,
							item);
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(
								callback);
						trackInfoLoader = task;
						AssetFileDescriptor afd = null;
						try {
							String trackFile = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed, so folder "radio" and URL "a.mp3"
							// open the asset "radio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								trackFile = folder + '/' + trackFile;
							}

							afd = getAssets().openFd(trackFile);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;

							// Report the failure from the handler
							if (handler != null) {
								handler.post(new TrackInfoRunnable(
										this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(
								callback);
						trackInfoLoader = task;
						task.execute(new String[] { item.getUrl() });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable3(
							this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are re-checked. An EXPANDED status expands again, a SAVED
		// status reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93633_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list once and then clears it.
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

		// The list state is saved here and reread in onRestoreInstanceState under the same key.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is open and its view exists;
		// otherwise the previous value is kept in the field but not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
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
		// These keys match the reads in onCreate, so the spinner, refresh item and expandability
		// survive recreation.
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(this.getSupportActionBar(),
				themeId);
		playerType = PodcastPreferences.getPlayMode(this);

		// Binds with the START action and player type 3 unless a bind already exists or is
		// pending. onStop unbinds, so each start pairs with one bind.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent(
					"com.mivorio.dev378700.app462095.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93633$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio93633$SetRingtoneReceiver(
					this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93633$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Called last, after binding and registering, so the controls reflect whatever service
		// state is already known.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist
		if (playlistExpandable
				&& !Radio93633_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceBound) {
			unbindService(serviceConnection);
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

		// Cached views are dropped so the next lookup fetches them again, and the spinner is
		// cleared while the screen is hidden.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing is done when the user leaves
	}

	/**
	 * Also clears the deferred-spinner flag, so onCreateOptionsMenu will not restart a spinner
	 * that is no longer wanted.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Starts a progress indicator on the refresh menu item in the action bar,
	 * or remembers to start it once the menu item exists
	 */
	private void showRefreshProgress() {
		// Without a menu item yet, the request is only recorded in progressActive and carried out
		// in onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	/**
	 * Updates the UI to reflect any current track and playback state
	 */
	final void updatePlaybackUi() {
		// Nothing changes unless the service holds this playlist. The title is written only while
		// the title view is uncached, a position of -1 shows "0:00", and the one-second updater is
		// posted only while playing.
		if (audioService != null && isPlayingCurrentPlaylist()) {
			// If we have a position, set it in the display
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.SAVE", null, this,
				Radio93633_PlaylistManager.class);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93633_playlist.json");
		// The playlist is published to the manager before SAVE is sent, so the service finds it
		// when it handles the intent.
		Radio93633_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	private Intent createShareIntent() {
		String nowPlaying = "";

		// With a current track in the service, the share text uses the service's now-playing text
		// unless it is the "no track" string, plus the URL when the item allows it. Otherwise the
		// playlist's current item is used, and the last fallback is "listening to" followed by the
		// screen title.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackText = audioService.getNowPlayingText();
			if (trackText != null && trackText.length() > 0
					&& !trackText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, trackText);
			}

			AudioItem statusItem = audioService.getCurrentItem();

			if (statusItem != null && statusItem.isLocationShown()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += ' ';
				}
				nowPlaying += statusItem.getUrl();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = this.buildNowPlayingText(playlist.getCurrentItem());
			}
		}

		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
					ActionBarHelper.getTitle(Radio93633.this, themeId));
		}

		Intent out = new Intent(Intent.ACTION_SEND);
		out.setType("text/plain");
		out.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return out;
	}

	/**
	 * Result is the title plus a bracketed list of the album, artist and year that are present,
	 * plus the URL when shown, always wrapped in the "listening to" string. For example, title
	 * "Song", album "A", artist "B" and no year gives "Song (A, B)". With no title only the URL is
	 * used, and with neither the wrapped text is empty.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean albumDefined = album != null && album.length() > 0;
				boolean artistDefined = artist != null && artist.length() > 0;
				boolean yearDefined = year != null && year.length() > 0;
				if (albumDefined || artistDefined || yearDefined) {
					nowPlaying += " (";

					if (albumDefined) {
						nowPlaying += album;
						if (artistDefined) {
							nowPlaying += ", " + artist;
						}
						if (yearDefined) {
							nowPlaying += ", " + year;
						}
					} else if (artistDefined) {
						nowPlaying += artist;
						if (yearDefined) {
							nowPlaying += ", " + year;
						}
					} else if (yearDefined) {
						nowPlaying += year;
					}

					nowPlaying += ")";
				}

				if (item.isLocationShown()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += ' ';
					}
					nowPlaying += item.getUrl();
				}
			} else {
				String file = item.getUrl();
				if (file != null && file.length() > 0) {
					nowPlaying = item.getUrl();
				} else {
					nowPlaying = "";
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}
}
