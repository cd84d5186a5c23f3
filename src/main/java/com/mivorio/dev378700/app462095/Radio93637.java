/*
 * Shows a station playlist as a list and drives playback through a bound audio service. onCreate
 * builds the playlist straight from resource arrays or, when it is expandable, asks the playlist
 * manager service to load a saved JSON copy or rebuild it, with the reply arriving through the
 * playlist receiver. onStart binds the service and registers three receivers, and onStop undoes
 * both. Commands go to the service as intents built from its action strings, while shuffle and
 * repeat changes go to the local and service playlists and into shared preferences.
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

/**
 * Also the click listener for the play, pause and stop buttons wired in onCreate, and for the
 * other control ids handled in onClick.
 */
public class Radio93637 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugFlag = true;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is then reused for
	 * theming and for the share fallback title.
	 */
	int themeStyle = -1;

	/**
	 * Shared with both receivers; the playlist receiver replaces it when the manager delivers a
	 * loaded or expanded playlist.
	 */
	Playlist playlist;
	/**
	 * Decided in onCreate from the track-type and file resource arrays; when true, the playlist
	 * goes through the manager service, is saved in onStop and is reloaded in onRestart.
	 */
	private boolean playlistIsExpandable;

	private Toast statusToast = null;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * List scroll state saved in onSaveInstanceState and restored in onRestoreInstanceState;
	 * onResume applies it once and clears it.
	 */
	private Parcelable listState;

	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Set when showProgressAction runs before the options menu exists; onCreateOptionsMenu then
	 * shows the spinner. It is kept across recreation.
	 */
	private boolean startProgressWhenReady;

	private MenuItem refreshMenuItem;

	/**
	 * Cached lazily by the audio receiver and cleared in onStop so it is looked up again.
	 */
	SeekBar seekBar;
	
	private TextView trackTitleView;
	TextView timeCurrentView;
	/**
	 * True only on a fresh start; refreshList uses it to start track 0 once and then clears it.
	 */
	boolean pendingSync;
	/**
	 * Last title passed to setTrackTitle; it is kept across recreation and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;

	/**
	 * Track-info dialog state, saved and restored with the instance state so the dialog and its
	 * scroll position survive recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	private CacheRefreshTask6 trackInfoTask;
	/**
	 * The running metadata load started from onPrepareDialog, which onDestroy cancels.
	 */
	Cancelable loadTask;
	CacheStore pendingLoader;

	/**
	 * Added to adapter positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * bindRequested blocks a second bindService while a bind is pending; onStop resets both after
	 * unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Decides whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;

	AudioService audioService;
	private Radio93637$AudioServiceReceiver audioServiceReceiver;
	private Radio93637$SetRingtoneReceiver setRingtoneReceiver;
	private Radio93637$PlaylistManagerReceiver playlistManagerReceiver;
	AudioCacheService audioCacheService;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;

	@SuppressWarnings("unused")
	private boolean retainingConfig;
	boolean serviceReady;
	boolean pendingPlaylistOp = false;
	private final Handler handler = new Handler();
	@SuppressWarnings("unused")
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new SecondPlaybackConnection(this);
	private ServiceConnection cacheConnection = new SecondCacheConnection(this);
	/**
	 * Started when playback pauses and stopped on the other states, after which the time label is
	 * made visible.
	 */
	RepeatingTask progressUpdater = new RepeatingTask(new SecondVisibilityBlinkRunnable(this));
	/**
	 * Posted one second after refreshPlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new SecondProgressUpdateRunnable(this);

	/**
	 * Builds the share text for one item: the title, then whichever of album, artist and year are
	 * non-empty in parentheses, then the URL when the item shows its location; with no title, the
	 * URL alone is used. For title Song, no album, artist Band and year 1999, the label is Song
	 * (Band, 1999). A null item gives an empty label, which is still passed through the
	 * listening_to format.
	 */
	private String formatTrackLabel(AudioItem item) {
		String trackLabel = "";
		if (item != null) {
			String text = item.getTitle();
			if (text == null || text.length() <= 0) {
				text = item.getUrl();
				if (text != null && text.length() > 0) {
					trackLabel = item.getUrl();
				}
			} else {
				trackLabel = text;
				String album = item.getAlbum();
				boolean haveAlbum = (album != null && album.length() > 0);
				String artist = item.getArtist();
				boolean haveArtist = (artist != null && artist.length() > 0);
				String year = item.getYear();
				boolean haveYear = (year != null && year.length() > 0);
				if (haveAlbum || haveArtist || haveYear) {
					trackLabel += " (";
					if (haveAlbum) {
						trackLabel += album;
						if (haveArtist) {
							trackLabel += ", " + artist;
						}
						if (haveYear) {
							trackLabel += ", " + year;
						}
					} else {
						if (haveArtist) {
							trackLabel += artist;
							if (haveYear) {
								trackLabel += ", " + year;
							}
						} else {
							if (haveYear) {
								trackLabel += year;
							}
						}
					}
					trackLabel += ")";
				}
				// The URL is appended only in the titled branch, so an untitled item does not show
				// it twice.
				if (item.isLocationShown()) {
					if (trackLabel.length() > 0) {
						trackLabel = trackLabel + " ";
					}
					trackLabel = trackLabel + item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, trackLabel);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * then the ringtone-without-phone case. Each failure shows its own toast and stops. On
	 * success, the item, the playlist folder and the type go to SetRingtoneService, whose result
	 * broadcasts reach SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int type) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						// isNonGsmPhone is false only when the device reports PHONE_TYPE_NONE, so
						// ringtones are refused on devices without a phone radio while
						// notification and alarm sounds are still allowed.
						if (!isNonGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved JSON playlist within maxAge milliseconds; the
	 * reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers an expansion in the
	 * receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.action.LOAD", null, this, Radio93637_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93637_playlist.json");
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps in the current playlist, then
	 * restores the scroll position that savePlaylistState wrote. A null listView makes the call do
	 * nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93637));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Missing keys default to index 0 and offset 0, the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			// Autoplays track 0 only on a fresh start and only if the service is idle or busy with
			// another playlist, so a track already playing from this playlist keeps going. The
			// flag is cleared only when this check could run, so a later call retries if the
			// playlist or the service was missing.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isMyPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !isMyPlaylistPlaying)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the local playlist and the service's playlist, which may be a
	 * different instance, then stores its name under PLAYLIST_MODE; commit writes synchronously.
	 * The options menu passes null to skip the toast.
	 */
	private void setPlaylistMode(PlaylistMode value, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(value);
		}
		Playlist currentPlaylist;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		} else {
			currentPlaylist = null;
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(value);
		}
		SharedPreferences prefService = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefService != null) {
			SharedPreferences.Editor prefEditor = prefService.edit();
			if (prefEditor != null) {
				prefEditor.putString("PLAYLIST_MODE", value.name());
				prefEditor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Follows the same pattern as setPlaylistMode: the service, the local playlist and the
	 * REPEAT_MODE preference all receive the new value.
	 */
	private void setRepeatMode(RepeatMode value, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(value);
		}
		if (playlist != null) {
			playlist.setRepeatMode(value);
		}
		SharedPreferences prefService = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
		if (prefService != null) {
			SharedPreferences.Editor prefEditor = prefService.edit();
			if (prefEditor != null) {
				prefEditor.putString("REPEAT_MODE", value.name());
				prefEditor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Reuses one Toast, so quick repeated toggles replace its text instead of queueing several
	 * toasts.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * When both buttons exist, exactly one is visible: pause only while playing is true and the
	 * service plays this playlist, so another playlist's playback leaves play showing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playButtonFlag = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (playButton != null) {
			if (playButtonFlag) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (pauseButton != null) {
			if (playButtonFlag) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the path the cache
	 * service stores for that URI exists as a file.
	 */
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Selects the position, hands the playlist to the service and starts playback with
	 * TRACK_INDEX. The item is read from the adapter, so refreshList must have set one; nothing is
	 * sent while audioService is null.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				
				audioService.refreshPlaylist();
				// Auto resume is turned off before the explicit play request.
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
				// Starting the service as well as binding it keeps it running after onStop
				// unbinds.
				startService(intent);
				
				// Clearing the cached title view makes refreshPlaybackUi set the title again,
				// since it only does so when the view is null.
				trackTitleView = null;
				// If not yet bound, binding with the same intent leaves the UI update to the
				// connection callback.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}

	}

	// Keeps the service's current track selected when the service switches to the new playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service has no playlist yet, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceOldPlaylist = audioService.getPlaylist();
			if (serviceOldPlaylist != null) {
				Playlist.checkState();
				// Callers assign the activity's playlist before calling, so this asks whether the
				// service already holds the new instance; if it does, only the playback state is
				// copied.
				if (!serviceOldPlaylist.isSameInstance(playlist)) {
					// A service playing an unrelated playlist keeps it and is not touched.
					if (!serviceOldPlaylist.matches(newPlaylist)) {
						return;
					}
					int serviceNowPlayingIndex = serviceOldPlaylist.getCurrentIndex();
					// The old index is trusted only if it still points at the service's current
					// item; otherwise that item is searched for in the new playlist, first as an
					// item and then by URL. For example, if index 2 holds a stale item while the
					// service plays an item found at 5 in the new list, 5 is selected. A failed
					// search gives -1, which is not applied.
					if (serviceNowPlayingIndex == -1 || !AudioItem.isSame(serviceOldPlaylist.getItem(serviceNowPlayingIndex), audioService.getCurrentItem())) {
						AudioItem serviceNowPlaying = audioService.getCurrentItem();
						if (serviceNowPlaying != null) {
							serviceNowPlayingIndex = newPlaylist.indexOf(serviceNowPlaying);
							if (serviceNowPlayingIndex == -1) {
								serviceNowPlayingIndex = newPlaylist.indexOfUri(serviceNowPlaying.getUrl());
							}
						} else {
							serviceNowPlayingIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceNowPlayingIndex)) {
						newPlaylist.setCurrentIndex(serviceNowPlayingIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looks up the time label lazily and ignores the call if the layout has none.
	 */
	void setTimeCurrent(String timeCurrent) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeCurrent);
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * statusText is recorded even when the view is missing, so the title survives recreation
	 * through onSaveInstanceState.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Override hardware back button
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport controls, shuffle and repeat. Play resends the whole playlist with the
	 * current index, or 0 without a playlist; pause and stop only need the action string. Nothing
	 * is sent while audioService is null.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, the service moves the track; otherwise
				// only the local selection moves and the list redraws, without starting playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
				// starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Item ids carry the row's adapter position, as added in onCreateContextMenu, and group ids
	 * pick the action; listOffset turns the position into a playlist index. Matched groups return
	 * true, while unknown groups and an item id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int listIndex = item.getItemId();
		if (listIndex != -1) {
			final int position = listOffset + listIndex;
			switch (item.getGroupId()) {
			// Each sound type is set only when its enabled flag is on.
			case 1: // ringtone
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationSoundEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmSoundEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String message = formatTrackLabel(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The item is stored before showing dialog 3, because onPrepareDialog
						// reads it to start the metadata load.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11: // Download and Play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded; with the cache service
						// bound the call is direct, otherwise an intent starts the service with
						// FROM_URI and AUTOPLAY.
						if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), 
									AudioCacheService.class);
								intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUrl(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), 
									AudioCacheService.class);
								intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13: // Stop Download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
			case 14: // Play from cache
				playTrack(position);
				break;
			case 15: // Play
				playTrack(position);
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only if the service plays this playlist and the row is
					// its current track.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						this.startService(intent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						this.startService(intent);
					}
				}
				break;
			case 18: // Remove from cache
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					// Writes 0 under the item's key in the cache service store, and for the
					// current track also resets the service position; the list redraws only if
					// something was written.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
						}
						refreshList = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
							refreshList = true;
						}
					}
					if (refreshList) {
						final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Deletes through the bound cache service or, when it is unbound, through
						// a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUrl());
						} else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(),
								AudioCacheService.class);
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
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the radio controls into the stub; a failed inflation hides the stub.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			View musicControlsView = musicControls.inflate();
			if (musicControlsView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A color parse failure only leaves the default title color.
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Ignore error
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

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// restoreFromConfig becomes true when the track-info dialog was open or a metadata lookup
		// was in progress, which makes the load below pass a max age of 0 instead of one day.
		boolean restoreFromConfig = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoreFromConfig = showingTrackInfo;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoreFromConfig = true;
			}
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start autoplays; recreation leaves the service doing whatever it was doing.
		pendingSync = savedInstanceState == null;
		
		// If the manager is idle, an expandable playlist is loaded through it with a max age of
		// 1000*60*60*24 = 86,400,000 ms (one day), or 0 when restoring track info. A fixed
		// playlist is built from the resource arrays and shown at once. If the manager is busy,
		// its pending result arrives through the receiver registered in onStart.
		if (!Radio93637_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio93637_track_types, R.array.Radio93637_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || restoreFromConfig ? 0L : 1000L * 60L * 60L * 24L);
			} else {
				PlaylistExpander builder = new PlaylistExpander(this).setName("Radio93637/radio_playlist_462095_378700_93637");
				playlist = builder.setTracks(this, R.array.Radio93637_track_files, R.array.Radio93637_track_titles,
						R.array.Radio93637_track_descriptions, R.array.Radio93637_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(listView);
			}
		} else {
			// A fresh start recomputes expandability because no saved state carries it; the
			// spinner shows only while expanding.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio93637_track_types, R.array.Radio93637_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio93637_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		
		// Hardware volume rocker controls media stream volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.initialize(this);

		// Records the display rotation at creation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Row positions are offset into playlist indices for the lookup, but each menu item id keeps
	 * the raw adapter position, which onContextItemSelected offsets again. An invalid index adds
	 * no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a phone radio, matching the check in setRingtone.
			if (ringtoneEnabled && isNonGsmPhone()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is the about dialog, 2 holds the track details filled in onPrepareDialog, and
	 * 3 is an indeterminate progress dialog whose preparation starts the metadata load.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // about dialog
			dialog = AboutDialogFactory.create(this);
			break;
		case 2: // Track Info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
        		.setOnCancelListener(new DismissCancelListener5(this))
        		.create();
			break;
		case 3: // Get Track Info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share action appears only when showShareAction is set. The refresh item is kept only
	 * when needRefreshAction holds, and keeping a reference to it lets a spinner requested before
	 * the menu existed be shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running metadata load and drops the references to the service, the pending
	 * track-info item and the album art drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;
		if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
    	}
		trackInfoItem = null;
		this.audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative combined position is ignored.
		int listPosition = listOffset + position;
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				this.startService(intent);
			}
			handled = true;
			break;
		
		// The scroll position is saved first so refreshList can restore it after the expansion
		// result arrives.
		case R.id.refresh:
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// Shuffle choices leave handled false, so the item is still passed to ActionBarHelper and
		// then the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat choices count as handled only when a playlist exists.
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
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		
		default:
			break;
		}
		// Unhandled items go to ActionBarHelper, then to the superclass.
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			}
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the scroll position and playback state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePlaylistState();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each optional field shows its heading, rule and text together only when the
	 * value is non-empty, so empty fields leave no blank rows; a missing title shows the no-title
	 * text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView nameView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (nameView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							nameView.setText(trackInfoTitle);
						} else {
							nameView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
					View artistRuleView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeaderView != null) {
							artistHeaderView.setVisibility(View.VISIBLE);
						}
						if (artistRuleView != null) {
							artistRuleView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeaderView != null) {
							artistHeaderView.setVisibility(View.GONE);
						}
						if (artistRuleView != null) {
							artistRuleView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
					View albumRuleView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeaderView != null) {
							albumHeaderView.setVisibility(View.VISIBLE);
						}
						if (albumRuleView != null) {
							albumRuleView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeaderView != null) {
							albumHeaderView.setVisibility(View.GONE);
						}
						if (albumRuleView != null) {
							albumRuleView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
					View yearRuleView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeaderView != null) {
							yearHeaderView.setVisibility(View.VISIBLE);
						}
						if (yearRuleView != null) {
							yearRuleView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeaderView != null) {
							yearHeaderView.setVisibility(View.GONE);
						}
						if (yearRuleView != null) {
							yearRuleView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastRuleView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeaderView != null) {
							shoutcastHeaderView.setVisibility(View.VISIBLE);
						}
						if (shoutcastRuleView != null) {
							shoutcastRuleView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeaderView != null) {
							shoutcastHeaderView.setVisibility(View.GONE);
						}
						if (shoutcastRuleView != null) {
							shoutcastRuleView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionRuleView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeaderView != null) {
							descriptionHeaderView.setVisibility(View.VISIBLE);
						}
						if (descriptionRuleView != null) {
							descriptionRuleView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							// The scroll restore is posted so it runs after the description is
							// laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
							}
						}
					} else {
						if (descriptionHeaderView != null) {
							descriptionHeaderView.setVisibility(View.GONE);
						}
						if (descriptionRuleView != null) {
							descriptionRuleView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) { // Track info in progress dialog
			// Chooses the loader for dialog 3: live streams are queried remotely by URL, assets
			// are read from an asset file descriptor, and other items are read as files. Each task
			// is stored in loadTask so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					SecondMetadataCallback metadataCallback = new SecondMetadataCallback(this, item);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
					loadTask = remoteInfoTask;
					String filename = item.getUrl();
					remoteInfoTask.execute(new String[] { filename });
				} else {
					trackInfoItem = item;
					MetadataLoadedCallback metadataCallback = new MetadataLoadedCallback(this, item);
					if (item.isAsset()) {
						MediaMetadataTask metadataTask = new MediaMetadataTask(metadataCallback);
						loadTask = metadataTask;
						try {
							String filename = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets are prefixed with the playlist folder when one is set, so
							// file a.mp3 in folder music becomes music/a.mp3.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							metadataTask.execute(getAssets().openFd(filename));
						} catch (IOException ex) {
							// If the asset cannot be opened, the pending lookup is cleared and the
							// fallback runnable is posted instead.
							ex.printStackTrace();
							loadTask = null;
        					trackInfoItem = null;
        					if (handler != null) {
        						handler.post(new ItemInfoRunnable(this, item));
        					}
						} 
					} else {
						FileLoadTask fileLoadTask = new FileLoadTask(metadataCallback);
						loadTask = fileLoadTask;
						String filename = item.getUrl();
						fileLoadTask.execute(new String[] { filename });
					}
				}
			} else {
				// With no item to look up, an error toast is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast4(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: status EXPANDED re-expands, SAVED reloads with a
	 * one-day max age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Radio93637_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(1000L * 60L * 60L * 24L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		listState = outState.getParcelable("listState");

	}

	/**
	 * Restores the list scroll saved across recreation once, then forgets it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	/**
	 * Marks that the instance is being retained for a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here match those read back in onCreate; the dialog scroll is read from the
	 * live view only while the track-info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service unless already bound or binding, registers each receiver once,
	 * then redraws the playback controls; until the connection callback sets audioService,
	 * refreshPlaybackUi does nothing.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		
		playerType = PodcastPreferences.getPlayMode(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The null check keeps the receiver from being registered twice; onStop clears the field
		// so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio93637$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio93637$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio93637$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, then
	 * undoes onStart's binding and registrations. Cached views are cleared so they are looked up
	 * again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistIsExpandable && !Radio93637_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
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
		hideProgressAction();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {

		AudioService audioService = this.audioService;
	}

	/**
	 * Uses the service's now-playing text unless it equals the no-track string, and appends the
	 * item URL when the item shows its location; without a current service track, it formats the
	 * local current item. If the message is still empty, the action bar title is used.
	 */
	private Intent buildShareIntent() {
		Intent intent;
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isLocationShown()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = formatTrackLabel(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		return intent;
	}

	/**
	 * Builds an empty named playlist with the current shuffle mode and repeat off, and publishes
	 * it as the manager's static current playlist before starting EXPAND with the resource array
	 * ids; the receiver later reads the result back from that same static. The reply is
	 * PLAYLIST_EXPANDED or ERROR, and both hide the spinner shown here. A failed build shows a
	 * toast and redisplays the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93637_PlaylistManager.class);
		PlaylistExpander builder = new PlaylistExpander(this).setName("Radio93637/radio_playlist_462095_378700_93637");
		Playlist playlist = builder.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Radio93637_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93637_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93637_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93637_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93637_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93637_playlist.json");
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The mode comes from the local playlist first, then from the service, then SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode value = null;
		if (value == null) {
			if (playlist != null) {
				value = playlist.getPlaylistMode();
			} else if (audioService != null) {
				value = audioService.getPlaylistMode();
			} else {
				value = PlaylistMode.SEQUENTIAL;
			}
		}
		return value;
	}

	/**
	 * Stores the first visible row and its pixel offset: row 12 scrolled 30 px up gives listIndex
	 * 12 and listTop -30, which refreshList passes to setSelectionFromTop. An empty list stores a
	 * top of 0.
	 */
	private void savePlaylistState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Needs a bound service and a local playlist that matches the service's playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * False only when a telephony manager reports PHONE_TYPE_NONE; a missing telephony manager
	 * counts as true.
	 */
	private boolean isNonGsmPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * shows the spinner later.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Acts only when the service plays this playlist. A position of -1 shows 0:00, and while
	 * playing, positionUpdater is posted on the time view one second later. The title is set only
	 * when the cached title view is null.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeCurrent(TimeFormatter.format(position));
				} else {
					setTimeCurrent("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeCurrent("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());					
		}
	}
	
	/**
	 * Publishes the playlist as the manager's static current playlist before starting SAVE; the
	 * receiver takes no action on the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.action.SAVE", null, this, Radio93637_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93637_playlist.json");
		Radio93637_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

}
