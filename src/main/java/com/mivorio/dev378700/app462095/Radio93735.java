/*
 * Activity that shows a fixed audio playlist built from resource arrays and controls playback
 * through a bound AudioService. onCreate either builds the playlist directly or asks
 * Radio93735_PlaylistManager to load or expand it; onStart binds the service and registers three
 * receivers, which call back into the package-private methods here to update the title, time,
 * controls and list. Playback commands go to the service as intents, while shuffle and repeat are
 * applied to both the activity's and the service's playlists and stored in shared preferences.
 * onStop saves the playlist, unbinds, unregisters the receivers and drops cached views, which are
 * looked up again on demand.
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
import android.content.res.AssetManager;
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

public class Radio93735 extends SherlockListActivity implements View.OnClickListener {
    private static ThemeHelper themeHelper = new ThemeHelper();
    private ImageButton stopButton;
	/**
	 * -1 means the action bar theme has not been resolved yet; onCreate fills it in once.
	 */
	int actionBarStyle = -1;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Shared with the receivers, which replace it when the manager reports a loaded or expanded
	 * playlist.
	 */
	Playlist playlist;
	private Toast toast = null;
	/**
	 * Whether the track info dialog is open; it is saved across recreation and changes the max age
	 * used by the first load.
	 */
	boolean showingTrackInfo;
    int trackInfoScrollY;
	Cancelable infoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	private boolean playlistExpandable;
	private boolean retainingConfig;
	private Parcelable savedListState;
	private boolean needRefreshAction;
	/**
	 * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * applies it once the item is available.
	 */
	private boolean startProgressPending;
	private MenuItem refreshMenuItem;
	/**
	 * True only on a fresh create; refreshList then may start track 0 once and clears it.
	 */
	boolean needsListRefresh;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	boolean blinkVisible = false;
	/**
	 * Holds the last text passed to setTrackTitle, even if no view was found, so it can be saved
	 * and restored.
	 */
	String statusText;
	private TextView trackTitleView;
	private ImageView imageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrent;
	SeekBar seekBar;
	private final Handler handler = new Handler();
	/**
	 * The item whose track info is being fetched; it is parcelled into the saved state so the
	 * fetch can resume after recreation.
	 */
	AudioItem pendingItem;
	boolean bound = false;
	boolean ready;
	/**
	 * Stops onStart and playTrack from binding a second time while a bind is still in flight;
	 * onStop resets it together with bound.
	 */
	private boolean bindRequested = false;
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * Added to adapter positions to turn them into playlist indexes.
	 */
	private int listOffset;
	private int rotation = -1;
	CacheStore playlistTask;
	/**
	 * Started while the service is paused and stopped in every other state.
	 */
	RepeatingTask ticker = new RepeatingTask(new VisibilityToggleTask(this));
	private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection16(this);
	private Radio93735$AudioServiceReceiver audioReceiver;
	private Radio93735$PlaylistManagerReceiver playlistReceiver;
	private Radio93735$SetRingtoneReceiver ringtoneReceiver;
	private CacheSyncTask22 expandTask;
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_FETCHING_TRACK_INFO = 3;
    /**
     * Posted on timeCurrent with a one-second delay from refreshNowPlaying while the service is
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdater10(this);
    private static boolean sFirstLaunch = true;

    /**
     * Builds "Title (artist, album, year)" and leaves out empty parts and the brackets when all
     * three are empty; the URL is appended when the item shows its location. Example: title "A",
     * no artist, album "B", year "1999" gives "A (B, 1999)". With no title the URL alone is used,
     * and a null item gives "". The result is always wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String desc = "";
        if (item != null) {
            String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                boolean haveMetadata = haveArtist || haveAlbum || haveYear;
                if (!haveMetadata) {
                    desc = trackTitle;
                } else {
                    desc = trackTitle + " (";
                    if (haveArtist) {
                        desc += artist;
                        if (haveAlbum) {
                            desc += ", " + album;
                        }
                        if (haveYear) {
                            desc += ", " + year;
                        }

                    } else if (haveAlbum) {
                        desc += album;
                        if (haveYear) {
                            desc += ", " + year;
                        }
                    } else if (haveYear) {
                        desc += year;
                    }
                    desc += ")";
                }
                if (item.isLocationShown()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUrl();
                }
            } else {
                // With no title the description is the URL, or empty if that is also missing.
                String desc1 = item.getUrl();
                desc = desc1 != null && desc1.length() > 0 ? item.getUrl() : "";
            }
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * Checks the conditions in order (external storage mounted, playlist present, valid index, not
     * a live stream, telephony for ringtones), shows a toast for the first one that fails, and
     * otherwise hands item, folder and type to SetRingtoneService.
     */
    private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
					AudioItem item;
					if (playlist.isValidIndex(position)) {
						item = playlist.getItem(position);
					} else {
						item = null;
					}
					if (item != null) {
						if (item.getTrackType().isLiveStream()) {
							Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
						} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved JSON playlist, passing ageLimitMillis as the
	 * maximum age. PlaylistManagerReceiver reacts to the LOADED and NOT_LOADED broadcasts for this
	 * file.
	 */
	private void loadPlaylist(long ageLimitMillis) {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.action.LOAD", null, this,
				Radio93735_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93735_playlist.json");
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimitMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position that saveListPosition stored in the activity's preferences.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93735));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On a fresh launch, track 0 is auto-played when the service is idle or busy with
			// another playlist. The flag is cleared only when playlist and service both exist, so
			// a call made before the service is bound leaves the auto-play for a later call.
			if (needsListRefresh && this.playlist != null && this.audioService != null) {
				boolean onCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !onCurrentPlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * The cache service maps a URI to a local path; the item counts as cached only if a file
	 * exists at that path.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getStringValue(uri)).exists();
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be a
	 * separate object, then stores it under PLAYLIST_MODE. Menu callers pass null text, so no
	 * toast is shown for them.
	 */
	private void applyShuffle(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist streamingPlaylist;
		if (audioService != null) {
			streamingPlaylist = audioService.getPlaylist();
		} else {
			streamingPlaylist = null;
		}
		if (streamingPlaylist != null) {
			streamingPlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the local playlist and stores it under
	 * REPEAT_MODE. The indicator button shows a toast; menu items pass null and stay silent.
	 */
	private void applyRepeat(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * One Toast is reused so quick toggles replace the text of the visible toast rather than
	 * queueing new ones.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button is shown only when the caller says it is playing and the service is on this
	 * playlist; otherwise the play button is shown. Both buttons are looked up lazily because the
	 * controls are inflated from a stub.
	 */
	void updateControls(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingPlaylist();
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

	// Hands the given playlist to the service, keeping the service's current track selected in it.
	void syncServicePlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist streamlist = audioService.getPlaylist();
			if (streamlist != null) {
				Playlist.checkState();
				// When the service already holds this very instance, no index has to be carried
				// over; only the state is copied.
				if (!streamlist.isSameInstance(this.playlist)) {
					// If the service is on a playlist with different contents, the method returns
					// without handing anything over.
					if (!streamlist.matches(playlist)) {
						return;
					}
					// The service list's current index is kept while it still points at the
					// service's current item; otherwise the item is searched in the new list,
					// first by identity and then by URL. Example: service index 3 but the playing
					// item sits at 5 in the new list, so j becomes 5. If the item is not found, j
					// stays -1 and the current index is left unchanged.
					int j = streamlist.getCurrentIndex();
					if (j == -1 || !AudioItem.isSame(streamlist.getItem(j), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							j = playlist.indexOf(audioItem);
							if (j == -1) {
								j = playlist.indexOfUri(audioItem.getUrl());
							}
						} else {
							j = -1;
						}
					}
					if (playlist.isValidIndex(j)) {
						playlist.setCurrentIndex(j);
					}
				}
				playlist.setPlaybackState(audioService.getState());
			}
			// Reached when the service had no playlist, or when the index reconciliation
			// succeeded.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * The adapter must already be set, since the item is read from it; refreshList sets it before
	 * it calls this. The service gets the playlist and an explicit play intent carrying
	 * TRACK_INDEX, with auto-resume turned off.
	 */
	void playTrack(int position) {
		Playlist currentPlaylist = this.playlist;
		if (currentPlaylist != null) {
			currentPlaylist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(currentPlaylist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
			startService(serviceIntent);

			// Clearing the cached view makes refreshNowPlaying write the new title, since it only
			// sets the title when this view is null.
			trackTitleView = null;
			// Without a binding yet, the play intent is reused to bind; the title is then
			// refreshed through the receivers rather than here.
			if (!bound) {
				bindRequested = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found.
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

	/**
	 * Only the three RingtoneManager types are accepted; any other type throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int type) {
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
	 * Builds an empty playlist shell with the current shuffle mode and repeat OFF, and puts it in
	 * the manager's static slot as the current playlist. It then sends the resource array IDs so
	 * the manager can fill and save it; the spinner runs until PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING arrives. If the builder returns null, a toast is shown and the list is
	 * redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio93735_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setName("Radio93735/radio_playlist_462095_378700_93735").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(
				RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (playlist != null) {
			Radio93735_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93735_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93735_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93735_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93735_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93735_playlist.json");
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The mode comes from the activity's playlist, then from the service, and defaults to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode currentPlaylistMode() {
		PlaylistMode mode = null;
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

	/**
	 * Saves the first visible row and its pixel offset from the top so refreshList can restore the
	 * exact scroll. When a playlist exists it also saves the playback state and current index;
	 * commit writes synchronously.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", position);
				edit.putInt("listTop", top);

				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist matches this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so ringtone options stay available.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Uses the service's now-playing text unless it is the no-track placeholder, and appends the
	 * URL when the item shows its location. Without a current track in the service it describes
	 * the playlist's current item, and with no description it falls back to the action bar title.
	 */
	private Intent buildShareIntent() {
        String desc = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String albumArtist = audioService.getNowPlayingText();
			if (albumArtist != null && albumArtist.length() > 0 && !albumArtist.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, albumArtist);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLocationShown()) {
				if (desc.length() > 0) {
					desc += " ";
				}
				desc += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			desc = describeItem(playlist.getCurrentItem());
		}
		String subject;
		if (desc.length() == 0) {
			subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
		} else {
			subject = desc;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
		return shareIntent;
	}

	/**
	 * If the menu has not been created yet, the request is remembered and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressPending = false;
		} else {
			startProgressPending = true;
		}
	}

	/**
	 * The pending flag is also cleared so a menu created later does not start a spinner for
	 * finished work.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressPending = false;
	}

	/**
	 * Does nothing unless the service is on this playlist. A position of -1 means unknown and is
	 * shown as "0:00". While playing, positionUpdater is posted to keep the time moving between
	 * broadcasts.
	 */
	final void refreshNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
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
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updateControls(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is passed to the manager through its static current-playlist slot, not in the
	 * intent, so that slot must be set before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.action.SAVE", null, this,
				Radio93735_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93735_playlist.json");
		Radio93735_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // The current index goes in TRACK_INDEX, or 0 without a playlist; PLAYER_TYPE 3 is the
          // same value onStart uses when it binds.
          serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent1);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent2);
				}
			} else if (id == R.id.prev) {
				// When the service is not on this playlist, prev and next only move the local
				// selection and redraw the rows, without starting playback.
				if (isPlayingPlaylist()) {
					Intent serviceIntent3 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent3);
				} else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent4);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
		} else if (id == R.id.indicator_shuffle_box) {
			if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				applyShuffle(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				applyShuffle(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF;
			// with no playlist the cycle starts from OFF.
			RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
			switch (repeatMode) {
				case OFF:
					applyRepeat(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeat(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeat(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item ID holds the adapter position, because onCreateContextMenu uses info.position
		// as the item ID. listOffset is added to turn it into a playlist index.
		int position = item.getItemId();
		if (position != -1) {
			final Playlist playlist = this.playlist;
			position += listOffset;
			switch (item.getGroupId()) {
			// Deletes the cached file, directly when the cache service is bound and otherwise
			// through a DELETE intent to AudioCacheService.
			case 19:
				handled = true;
				if (playlist != null) {
					AudioItem albumArtist = playlist.getItem(position);
					if (albumArtist != null) {
						String path = albumArtist.getUrl();
						if (cacheService != null) {
							cacheService.deleteCachedFile(path);
						} else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", path);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				handled = true;
				if (playlist != null && cacheService != null) {
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null) {
						cacheService.cancelDownload(playlistItem.getUrl());
					}
				}
				break;
			// Groups 11 and 12 both start a download of cacheable items that are not live streams;
			// 11 asks for autoplay and 12 does not.
			case 11:
				handled = true;
				if (playlist != null) {
					AudioItem fromUri = playlist.getItem(position);
					if (fromUri != null && fromUri.isCacheable() && !fromUri.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(fromUri.getUrl(), false, true);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromUri.getUrl());
							downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				handled = true;
				if (playlist != null) {
					AudioItem download = playlist.getItem(position);
					if (download != null && download.isCacheable() && !download.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(download.getUrl(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", download.getUrl());
							intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 14:
				handled = true;
				playTrack(position);
				break;
			case 15:
				handled = true;
				playTrack(position);
				break;
			// Zeroes the value the cache service stores under the item's key. If the row is the
			// service's current track, the service position is reset as well. Rows are redrawn
			// only when something changed.
			case 18:
				handled = true;
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.putInt(playlist.getItemKey(position), 0);
						}
						refresh = true;
					} else if (cacheService != null) {
						cacheService.putInt(playlist.getItemKey(position), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Groups 16 and 17 pause or stop only when the row is the track the service is
			// currently playing from this playlist.
			case 16:
				handled = true;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);

							Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;
			case 17:
				handled = true;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);

							Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;
			// Only records the item and shows the progress dialog; onPrepareDialog starts the
			// actual fetch.
			case 6:
				handled = true;
				if (playlist != null) {
					AudioItem trackInfoItem = playlist.getItem(position);
					if (trackInfoItem != null) {
						trackInfoItem.getTrackType().isLiveStream();
						pendingItem = trackInfoItem;
						showDialog(DIALOG_FETCHING_TRACK_INFO);
					}
				}
				break;
			// Shares a description of the row's item, falling back to the action bar title when
			// the description is empty.
			case 4:
				handled = true;
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(position);
						if (shareItem != null) {
							String file = describeItem(shareItem);
							String description = file.length() != 0 ? file :
									getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.actionBarStyle));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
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
			case 3:
				handled = true;
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 2:
				handled = true;
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 1:
				handled = true;
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
		}

		// Unhandled groups are passed to the superclass.
		if (!handled && !super.onContextItemSelected(item)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The control bar is inflated from a stub. setInflatedId(-1) lets the inflated layout keep
		// its own ID, and the stub is hidden if inflation returns nothing.
		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {

			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(-1);
			View inflatedLayout = controls.inflate();
			if (inflatedLayout != null) {
				TextView trackTitle = (TextView) inflatedLayout.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A color parse failure is ignored, so the title keeps its default color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Ignore
					}
				}
			} else {
				controls.setVisibility(View.GONE);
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

		if (actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getThemeId(this);
		}
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}

		ListView list = getListView();
		registerForContextMenu(list);

        boolean haveDownloadInfo = false;
		// Restores the fields written by onSaveInstanceState under the same keys. haveDownloadInfo
		// records that a track info fetch was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            haveDownloadInfo = pendingItem != null;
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
			startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh create, with no saved state, allows the one-time auto-play in refreshList.
		needsListRefresh = savedInstanceState == null;

		// When the manager is not already loading or expanding, an expandable playlist is loaded
		// from the saved file. Otherwise the playlist is built straight from the resource arrays
		// and shown.
		if (!Radio93735_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio93735_track_types, R.array.Radio93735_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The age limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; it drops to 0
				// while a track info dialog or fetch is being restored.
				long maxAge = !showingTrackInfo && !haveDownloadInfo ? 24 * 60 * 60 * 1000L : 0L;
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this).setName("Radio93735/radio_playlist_462095_378700_93735").setTracks(this,
						R.array.Radio93735_track_files, R.array.Radio93735_track_titles, R.array.Radio93735_track_descriptions,
						R.array.Radio93735_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(
						getClass().getName()).build();

				refreshList(list);
			}
		} else {
			// While the manager is busy, the list is filled later by the receivers; a spinner is
			// shown only when the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio93735_track_types, R.array.Radio93735_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio93735_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	ActivityLifecycleHelper.onCreate(this);
		AppInitializer.initialize(this);
		
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only groups 6, 1, 2, 3 and 4 are added. The item ID is the raw adapter position, and
		// onContextItemSelected adds listOffset again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
		Playlist playlist = this.playlist;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneEnabled && hasTelephony()) {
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.create(this);
				break;
			// Cancelling the progress dialog is handled by CancelDownloadListener.
			case DIALOG_FETCHING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelDownloadListener(this));
			}
				break;
			case DIALOG_TRACK_INFO:
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
				// dialog's fields.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
						android.R.string.ok, new DialogClickListener7(this)).setOnCancelListener(new DialogCancelListener7(
						this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
		} else {
			menu.removeItem(R.id.share);
		}
        
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists, and any spinner requested
		// earlier is replayed now. Otherwise refreshMenuItem is set to null so spinner requests
		// only set the pending flag.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressPending) {
				showRefreshSpinner();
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

		AudioService audioService = this.audioService;
		// Cancels any running track info fetch so its callback does not reach the destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;

		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Adapter positions are shifted by listOffset; a negative result is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
		switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
        case R.id.refresh:
			// The scroll position is saved first so that refreshList can restore it after the
			// expansion.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
        case R.id.share:
        	Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
        	break;
		// The shuffle items change the mode without a toast.
		case R.id.shuffle_mode_on:
			applyShuffle(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyShuffle(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeat(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeat(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeat(RepeatMode.ALL_TRACKS, null);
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
        
		handled = handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);

        return handled;
	}

	@Override
	protected void onPause() {
    	ActivityLifecycleHelper.onPause(this);
		super.onPause();
		
		// Saves the scroll position and playback state every time the activity leaves the
		// foreground.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each field (artist, album, year, shoutcast, description) shows its heading, divider
			// line and text only when its value is non-empty and hides all three otherwise; a
			// missing title gets a placeholder.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// The ScrollTask is posted rather than run directly, so it runs after
							// the dialog's layout pass.
							scroll.post(new ScrollTask(this, scroll));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_FETCHING_TRACK_INFO) {
			if (pendingItem != null) {
				AudioItem item = pendingItem;
				if (item != null) {
					// Live streams are queried remotely by URL. Assets are opened through the
					// AssetManager. Any other item is loaded from its URL by FileLoadTask. Each
					// task is stored in infoTask so onDestroy can cancel it.
					if (item.getTrackType().isLiveStream()) {
						pendingItem = item;

						MetadataFetchCallback2 callback = new MetadataFetchCallback2(this, item);
						RemoteInfoTask task = new RemoteInfoTask(callback);
						infoTask = task;
						task.execute(new String[] { item.getUrl() });
					} else {
						pendingItem = item;

						InfoCallback callback = new InfoCallback(this, item);
						if (item.isAsset()) {
							MediaMetadataTask task = new MediaMetadataTask(callback);
							infoTask = task;
							AssetManager assets = getAssets();
							try {
								String file = item.getUrl();
								String folder = playlist != null ? playlist.getFolder() : null;
								String filename;
								// The asset path is the file alone, or folder + "/" + file;
								// example: folder "music" and file "a.mp3" give "music/a.mp3".
								if (folder == null || "".equals(folder)) {
									filename = file;
								} else {
									filename = folder + "/" + file;
								}
								AssetFileDescriptor afd = assets.openFd(filename);
								task.execute(new AssetFileDescriptor[] { afd });
							} catch (IOException ex) {
								ex.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new ResetDisplayTask(this, item));
								}
							}
						} else {
							FileLoadTask task = new FileLoadTask(callback);
							infoTask = task;
							task.execute(new String[] { item.getUrl() });
						}
					}
				}
			} else {
				// The dialog was prepared with no pending item, for example after it was restored
				// without one, so TrackErrorTask is posted.
				if (handler != null) {
					handler.post(new TrackErrorTask(this));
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

		// After a restart an expandable playlist is refreshed: EXPANDED triggers a new expansion,
		// SAVED reloads with a one-day age limit, and any other status does nothing.
		if (playlistExpandable) {
	    	ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93735_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is kept until onResume applies it and then cleared, so it is applied
		// once.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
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

		// The list state is stored under "listState", which onRestoreInstanceState reads; the
		// scroll offset is saved only while the track info dialog is open.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

    	ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
		streamType = PodcastPreferences.getPlayMode(this);

		// bindRequested stops a second bind while one is in flight; onStop resets both flags.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if it is null; onStop unregisters it and sets it to
		// null, so every start registers exactly once.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio93735$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93735$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93735.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio93735$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Brings the title, time and controls up to date with the service after a restart.
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio93735_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		if (bound) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped, so setTrackTitle looks the title view up again and the Stopped
		// handler finds the seek bar again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
    	ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
