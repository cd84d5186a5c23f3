/*
 * Runs a list screen for a radio playlist whose tracks come from string-array resources, playing
 * them through a bound AudioService and downloading them through AudioCacheService. onCreate
 * either builds the playlist directly or asks the Radio93683_PlaylistManager service to load or
 * expand one, and results return as broadcasts to the receivers registered in onStart. onStart
 * binds the audio service and registers three receivers; onStop saves the playlist, unbinds and
 * unregisters them, so the two must stay paired. List clicks, buttons and menus become intents
 * started on the audio, cache, ringtone or playlist services. Track-info dialog and progress state
 * is carried across recreation in the instance bundle.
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

public class Radio93683 extends SherlockListActivity
		implements View.OnClickListener {

	private static boolean sInitialized = true;

	// A helper class for reading theme settings
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not looked up yet; onCreate fills it from ActionBarHelper, and it is reused for
	 * share text and action bar updates.
	 */
	int themeStyle = -1;
	/**
	 * Null until the audio connection supplies it and again after onDestroy, so nearly every
	 * playback path checks it first.
	 */
	AudioService audioService;
	private Radio93683$AudioServiceReceiver audioReceiver;

	/**
	 * Used directly when present; otherwise cache downloads and deletes fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;

	private Radio93683$SetRingtoneReceiver ringtoneReceiver;

	private Radio93683$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The playlist this screen shows; the playlist receiver replaces it with the manager's result,
	 * and isPlayingThisPlaylist compares it with the service's.
	 */
	Playlist playlist;
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * Added to adapter positions in list clicks and context menus to form playlist indices; it
	 * starts at 0.
	 */
	private int positionOffset;

	PendingTask pendingTask;

	/**
	 * Set before bindService and cleared in onStop, so a second onStart or playTrack does not bind
	 * again while a connection is pending.
	 */
	private boolean bindRequested = false;	// flag to keep onStart() from trying to bind twice
	
	/**
	 * These flags decide which context menu entries appear and are checked again when an entry is
	 * chosen; only sharing starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean playlistExpandable;
	private boolean shareAllowed = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean showShareAction = false;
	/**
	 * True for an expandable playlist; keeps the refresh item, which carries the progress spinner,
	 * in the options menu.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a progress request made before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it later; saved across recreation.
	 */
	private boolean startProgressWhenReady;
	private MenuItem refreshMenuItem;
	
	SeekBar seekBar;
	TextView currentTimeView;
	boolean keepScreenOn;
	private TextView trackTitleView;
	private ImageView albumArtView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	
	/**
	 * Builds share text as title (album, artist, year) with empty parts left out, then the URL if
	 * the item shows its location, all inside the listening_to string. Example: title Song, no
	 * album, artist Band, year 1999 gives Song (Band, 1999). Without a title only the URL is used,
	 * and a null item formats listening_to with an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		StringBuilder sb = new StringBuilder();
		if (item != null) {
			String temp = item.getTitle();
			if (temp != null && temp.length() > 0) {
				sb.append(temp);
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
				boolean hasArtist = (artist != null && artist.length() > 0) ? true : false;
				boolean hasYear = (year != null && year.length() > 0) ? true : false;
				if (hasAlbum || hasArtist || hasYear) {
					if (sb.length() > 0) {
						sb.append(" (");
					}
					if (hasAlbum) {
						sb.append(album);
						if (hasArtist) {
							sb.append(", ").append(artist);
						}
						if (hasYear) {
							sb.append(", ").append(year);
						}
					} else if (hasArtist) {
						sb.append(artist);
						if (hasYear) {
							sb.append(", ").append(year);
						}
					} else if (hasYear) {
						sb.append(year);
					}
					sb.append(")");
				}
				// Items that ask for their location to be shown get the URL appended after a
				// space.
				boolean hasStreamTitle = item.isLocationShown();
				if (hasStreamTitle) {
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(item.getUrl());
				}
			} else {
				temp = item.getUrl();
				if (temp != null && temp.length() > 0) {
					sb.append(item.getUrl());
				}
			}
		}
		return getString(R.string.listening_to, sb.toString());
	}

	/**
	 * Hands the chosen track to SetRingtoneService as a ringtone, notification or alarm sound. It
	 * shows a toast instead when external storage is not mounted, there is no playlist, the index
	 * has no item, the track is a live stream, or a ringtone is asked for on a device without
	 * telephony.
	 */
	private void setAsSound(int selectedIndex, int selectedType) {
		int position = selectedIndex;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						int messageId = R.string.unable_to_set_live_stream;
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager types, so callers pass only those.
						String messageType = getRingtoneTypeName(selectedType);
						String message = getString(messageId, messageType);
						Toast.makeText(Radio93683.this, message, Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && selectedType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Radio93683.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, the playlist folder and the type travel in the intent; the
							// result comes back as a broadcast to SetRingtoneReceiver.
							Intent intent = new Intent(Radio93683.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", selectedType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(Radio93683.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio93683.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			int messageId = R.string.unable_to_set_no_external_storage;
			String messageType = getRingtoneTypeName(selectedType);
			String message = getString(messageId, messageType);
			Toast.makeText(Radio93683.this, message, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than threshold
	 * milliseconds; onCreate and onRestart pass 86400000, one day, and onCreate passes 0 while
	 * track info is being restored. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long threshold) {
		Intent intent;
		intent = new Intent("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.action.LOAD", null, this, Radio93683_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93683_playlist.json");
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", threshold);
		startService(intent);
	}

	
	/**
	 * Creates the adapter on the first call and afterwards swaps the playlist into the existing
	 * one, then restores the scroll position stored by saveListPosition. On the first load of a
	 * freshly created activity it also autoplays track 0 when the service is idle, or active on a
	 * different playlist.
	 */
	private void refreshList(ListView list) {
		if (list != null) {
			// Refresh the UI
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Radio93683.this, playlist, R.layout.audio_list_row_radio93683));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			// Set the new list to the list position saved when "refresh"
			// selected
			SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
			// listIndex and listTop default to 0, so with no saved position the list starts at the
			// top.
			if (state != null) {
				int listIndex = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsInitialLoad stays set until the playlist and the service are both available, so
			// a later call can still autoplay, and it is cleared so this happens once.
			if (needsInitialLoad && playlist != null && audioService != null) {
				boolean isPlayService = playlist.matches(audioService.getPlaylist());
				boolean doAutoplay = audioService.isIdle() || (audioService.isActive() && !isPlayService);
				if (doAutoplay) {
					playTrack(0);
				}
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Applies the shuffle or sequential mode to this playlist and to the service's, which may be a
	 * different object, then stores it under PLAYLIST_MODE in the AudioActivity preferences. A
	 * null or empty message shows no toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String modeMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist currentPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}
		// Save the current playlist mode
		SharedPreferences state = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
			if (stateEditor != null) {
				stateEditor.putString("PLAYLIST_MODE", playlistMode.name());
				stateEditor.commit();
			}
		}
		if (modeMessage != null && modeMessage.length() > 0) {
			showToast(modeMessage);
		}
	}

	
	/**
	 * Sets the repeat mode on the service and this playlist and stores it under REPEAT_MODE. The
	 * repeat box in onClick reads the mode back from playlist.repeatMode, so without a playlist
	 * the cycle starts from OFF.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String modeMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Save the current repeat mode
		SharedPreferences state = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
			if (stateEditor != null) {
				stateEditor.putString("REPEAT_MODE", repeatMode.name());
				stateEditor.commit();
			}
		}
		if (modeMessage != null && modeMessage.length() > 0) {
			showToast(modeMessage);
		}
	}


	/**
	 * A single toast is reused, so rapid mode changes replace the shown text instead of queuing
	 * several toasts.
	 */
	private Toast toast = null;
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when show is true and the service is on this playlist;
	 * otherwise play is shown. Both button views are looked up on first use and cached.
	 */
	private void updatePlayPauseButtons(boolean show) {
		boolean showingPause = show && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The time view is cached here and later read by updateNowPlaying and stopBlinking, which skip
	 * their work while it is null.
	 */
	private void setCurrentTimeText(String elapsedTime) {
		if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(elapsedTime);
	}
	

	/**
	 * Posts follow-up track-info tasks from onPrepareDialog onto the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started by startBlinking for the paused state and stopped by stopBlinking, which also makes
	 * the time view visible again.
	 */
	RepeatingTask progressTicker = new RepeatingTask(new BlinkTask(Radio93683.this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(Radio93683.this);

	/**
	 * Makes position the current index, gives this playlist to the audio service and starts it
	 * with a play intent carrying TRACK_INDEX. If the service is not bound yet, the same intent is
	 * used to bind; otherwise the now-playing display is updated at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The adapter must already be set; the looked-up item only decides whether playback goes
		// ahead, and the service gets the index.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// Tell the audioservice to play using this playlist and
				// start the service
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
				startService(intent);
				// We already have the service, so update Now Playing here.
				// If we need to bind and get the service, we'll update there
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	
	/**
	 * The title text last shown; receivers compare it with the no_track string, and it is saved
	 * across recreation.
	 */
	String statusText;
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(statusText);
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		final String result;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				result = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				result = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				result = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return result;
	}

	
	
	/**
	 * Both connections receive this activity; the audio one is used for binding in onStart and
	 * playTrack and unbound in onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);


	/**
	 * Play restarts the service on this playlist from its current index, or 0 without a playlist;
	 * pause and stop send their service actions. Prev and next go through the service when it is
	 * on this playlist, otherwise they only move the local current index and redraw the list. The
	 * shuffle box toggles between SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Set up and start the audio service
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int nextItem = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", nextItem);
					intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(intent);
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
				if (isPlayingThisPlaylist()) {
					// isPlayingThisPlaylist has already shown that audioService is non-null here.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					// Notify the list that its data set has changed
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(Radio93683.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					// Notify the list that its data set has changed
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(Radio93683.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as shuffle, so the toggle always goes back
				// to SEQUENTIAL from it.
				if (playMode == PlaylistMode.SEQUENTIAL) {
					// Turn on shuffle mode
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// Turn off shuffle mode
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				// Rotate to the next repeat mode: off -> one track -> all tracks -> off
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	
	/**
	 * The item whose details are being fetched; onPrepareDialog reads it for the progress dialog,
	 * and it is saved in the instance bundle so the fetch can restart.
	 */
	AudioItem trackInfoItem;

	/**
	 * Menu entries are added with the adapter position as item id and the action as group id, so
	 * the playlist index is positionOffset plus the item id; for example position 4 with offset 0
	 * acts on index 4. Each group runs one action on that track and returns true; unknown groups
	 * and item id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int subMenuId = menuItem.getItemId();
		if (subMenuId != -1) {
			int selectedIndex = positionOffset + subMenuId;
			switch (menuItem.getGroupId()) {
				case CONTEXT_PLAY: {
					playTrack(selectedIndex);
					break;
				}
				case 15: {
					playTrack(selectedIndex);
					break;
				}
				case CONTEXT_RINGTONE: {
					// The allowed flags are checked again here, not just when the menu is built.
					if (ringtoneAllowed) {
						final int selectedType = RingtoneManager.TYPE_RINGTONE;
						setAsSound(selectedIndex, selectedType);
					}
					break;
				}

				case CONTEXT_NOTIFICATION_SOUND: {
					if (notificationSoundAllowed) {
						final int selectedType = RingtoneManager.TYPE_NOTIFICATION;
						setAsSound(selectedIndex, selectedType);
					}
					break;
				}
				case CONTEXT_ALARM_SOUND: {
					if (alarmSoundAllowed) {
						final int selectedType = RingtoneManager.TYPE_ALARM;
						setAsSound(selectedIndex, selectedType);
					}
					break;
				}
				case CONTEXT_SHARE: {
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem(selectedIndex);
							if (item != null) {
								String text = buildNowPlayingText(item);
								// If no track title, use the theme name
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
								}

								// Create a share intent
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(Radio93683.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Radio93683.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							// Attempt to start an activity that can handle the intent
							startActivity(intent);
						}
					}
					break;
				}
				case CONTEXT_TRACK_INFO: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(selectedIndex);
						if (item != null) {
							boolean isHttpLocation = item.getTrackType().isLiveStream();
							// Storing the item lets onPrepareDialog start the fetch when the
							// progress dialog appears.
							trackInfoItem = item;
							showDialog(PROGRESS_DIALOG);
						}
					}
					break;
				}
				case CONTEXT_CACHE_DOWNLOAD: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(selectedIndex);
						if (item != null) {
							if (item.isCacheable()) {
								if (!item.getTrackType().isLiveStream()) {
									// The two download cases differ only in autoplay, true here
									// and false for a background download; live streams and items
									// that are not cacheable are skipped.
									boolean autoplay = true;
									if (audioCacheService != null) {
										audioCacheService.startDownload(item.getUrl(), false, autoplay);
									} else {
										// Without a bound cache service the request goes out as a
										// DOWNLOAD intent carrying the URL and the autoplay flag.
										final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
										intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", autoplay);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				}
				case CONTEXT_BACKGROUND_DOWNLOAD: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(selectedIndex);
						if (item != null) {
							if (item.isCacheable()) {
								if (!item.getTrackType().isLiveStream()) {
									boolean autoplay = false;
									if (audioCacheService != null) {
										audioCacheService.startDownload(item.getUrl(), false, autoplay);
									} else {
										final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
										intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", autoplay);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				}
				case CONTEXT_CACHE_CANCEL: {
					if (playlist != null) {
						// Cancelling needs the bound cache service; without it no request is sent.
						if (audioCacheService != null) {
							AudioItem item = playlist.getItem(selectedIndex);
							if (item != null) {
								audioCacheService.cancelDownload(item.getUrl());
							}
						}
					}
					break;
				}
				case CONTEXT_RESUME: {
					// Acts only on the current track of the playlist the service is playing,
					// sending the service's pause action.
					if (audioService != null) {
						boolean playlistIsCurrent;
						if (playlist != null) {
							playlistIsCurrent = playlist.matches(audioService.getPlaylist());
							if (playlistIsCurrent && playlist.isCurrentIndex(selectedIndex)) {
								audioService.refreshPlaylist();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				}
				case CONTEXT_PAUSE: {
					// Same check as the resume case, but sends the service's stop action.
					if (audioService != null) {
						boolean playlistIsCurrent;
						if (playlist != null) {
							playlistIsCurrent = playlist.matches(audioService.getPlaylist());
							if (playlistIsCurrent && playlist.isCurrentIndex(selectedIndex)) {
								audioService.refreshPlaylist();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				}
				case CONTEXT_RESET: {
					// Rewinds the service when this is its current track and stores position 0
					// under the item key in the cache service; the list is redrawn when either of
					// these ran.
					if (audioService != null && playlist != null) {
						boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
						boolean isCurrentTrack = playlistIsCurrent && playlist.isCurrentIndex(selectedIndex);
						boolean isCached = false;
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							isCached = true;
						}
						if (audioCacheService != null) {
							String fromUri = playlist.getItemKey(selectedIndex);
							audioCacheService.putInt(fromUri, 0);
							isCached = true;
						}
						if (isCached) {
							// Update the attached adapter
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case CONTEXT_CACHE_DELETE: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(selectedIndex);
						if (item != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item.getUrl());
							} else {
								final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					// A group id that no case matches is handed to the superclass.
					return super.onContextItemSelected(menuItem);
				}
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}
	
	
	/**
	 * Context menu group ids; onContextItemSelected switches on them, so each must stay distinct
	 * from the others and from the literal 15 handled there.
	 */
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_RINGTONE = 1;
	private static final int CONTEXT_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_ALARM_SOUND = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_CACHE_DOWNLOAD = 11;
	private static final int CONTEXT_BACKGROUND_DOWNLOAD = 12;
	private static final int CONTEXT_CACHE_CANCEL = 13;
	private static final int CONTEXT_RESUME = 16;
	private static final int CONTEXT_PAUSE = 17;
	private static final int CONTEXT_RESET = 18;
	private static final int CONTEXT_CACHE_DELETE = 19;
	private static final int CONTEXT_TRACK_INFO = 6;

	
	/**
	 * Builds the menu for a long-pressed row: track info when an item exists, then the sound and
	 * share entries their flags allow, with ringtone also needing telephony. Each entry carries
	 * the adapter position as its item id for onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int selectedIndex = adapterMenuInfo.position + positionOffset;
		// An index outside the playlist adds no entries at all.
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem item = playlist.getItem(selectedIndex);
			boolean hasValidItem = (item != null);
			if (hasValidItem) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(CONTEXT_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(CONTEXT_NOTIFICATION_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(CONTEXT_ALARM_SOUND, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(CONTEXT_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	
	/**
	 * True when the device reports a phone type; a missing TelephonyManager is treated as having
	 * telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = (manager == null) || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}


	/**
	 * Builds a plain-text ACTION_SEND intent. While the service has a current track, it uses the
	 * now-playing text, skipped when it equals the no_track string, plus the item URL when its
	 * location is shown. Otherwise it uses the playlist's current item, and if that leaves
	 * nothing, the theme title.
	 */
	private Intent createShareIntent() {
		Intent result;

		String playingString = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			// We're playing; use track name if available
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				playingString = getString(R.string.listening_to, title);
			}
			// If this is an internet radio stream, get current song info
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				boolean hasStreamTitle = item.isLocationShown();
				if (hasStreamTitle) {
					if (playingString.length() > 0) playingString = playingString + " ";
					playingString = playingString + item.getUrl();
				}
			}
		} else {
			// Not playing, but there might be a playlist; use item name if available
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				playingString = buildNowPlayingText(item);
			}
		}

		// If no track title (e.g. there's no audioservice, or there is one but
		// it is not playing, or the playing track has made its title blank),
		// use the theme name.
		String textValue = (playingString.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle)) : playingString;

		// Create a share intent
		result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, textValue);

		return result;
	}

	
	/**
	 * Dialog ids for showDialog; onCreateDialog also treats id 0 as the about dialog.
	 */
	private static final int PROGRESS_DIALOG = 3;
	private static final int TRACK_INFO_DIALOG = 2;
	
	/**
	 * Set when a configuration change keeps this instance and cleared in onPause.
	 */
	private boolean retainingInstance;

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	
	/**
	 * Inflates the controls, wires the buttons, applies the theme and restores dialog and progress
	 * state, then gets a playlist. If the manager is already loading or expanding, it only waits
	 * and shows progress during an expansion. Otherwise an expandable playlist is loaded from its
	 * saved file, and a fixed one is built from the resource arrays at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// Set a custom layout id to the view stub and inflate
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps the id it declares itself.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color that fails to parse leaves the default text color.
					try { trackTitle.setTextColor(ColorParser.parseColor("#bebebe")); } catch (IllegalArgumentException ignored) {}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(Radio93683.this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(Radio93683.this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(Radio93683.this);
		
		// Find theme style, if not already set
		if (themeStyle == -1) themeStyle = ActionBarHelper.getThemeId(this);
		// Set action bar styles
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		// Register the list for context menu operations
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Initialize some fields from saved state, if there is one, then
		// (re)initialize the list
		boolean showTrackInfoOnResume = false;
		if (savedInstanceState != null) {
			// Either an open info dialog or an unfinished fetch, shown by a saved trackInfoItem,
			// means track info must come back.
			showTrackInfoOnResume = showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			if (trackInfoItem != null) showTrackInfoOnResume = true;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE); 
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM); 
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST); 
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR); 
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST); 
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION); 
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLLY, 0); 
			statusText = savedInstanceState.getString(STATE_NOWPLAYING_TEXT);
			if (statusText != null) setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
		}
		// Only a start without saved state may autoplay, which refreshList does once the playlist
		// and service are ready.
		needsInitialLoad = (savedInstanceState == null);
		// If the playlist manager isn't already working on the playlist, load or create it now.
		if (!Radio93683_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(Radio93683.this, R.array.Radio93683_track_types, R.array.Radio93683_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist up to one day (86400000 ms) old is accepted; while track info
				// is being restored, 0 is passed instead.
				long freshness = (!showingTrackInfo && !showTrackInfoOnResume) ? 86400000L : 0L;
				loadPlaylist(freshness);
			} else {
				// A fixed playlist is built synchronously from the resource arrays and shown right
				// away.
				playlist = (new PlaylistExpander(Radio93683.this))
						.setName("Radio93683/radio_playlist_462095_378700_93683")
						.setTracks(Radio93683.this, R.array.Radio93683_track_files, R.array.Radio93683_track_titles, R.array.Radio93683_track_descriptions, R.array.Radio93683_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(listView);
			}
		} else {	// or wait for the running playlist update
			if (savedInstanceState == null) {
				// Without saved state the flags are recomputed; otherwise they were already read
				// from the bundle above.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(Radio93683.this, R.array.Radio93683_track_types, R.array.Radio93683_track_files);
			}
			if (Radio93683_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Set audio stream to media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		ActivityLifecycleHelper.onCreate(this);

		AppInitializer.initialize(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}
	}
	

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; each must stay unique.
	 */
	static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	static final String STATE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	static final String STATE_NOWPLAYING_TEXT = "StatusText";
	static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	
	String trackInfoTitle;
	
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private int screenRotation = -1;

	
	/**
	 * Builds the track info dialog, keeping its view in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState. It also builds an indeterminate progress dialog whose cancel listener
	 * handles the running fetch, and the about dialog for id 0.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		if (id == TRACK_INFO_DIALOG) {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener2(this)).create();
		} else if (id == PROGRESS_DIALOG) {
			ProgressDialog dialog = new ProgressDialog(Radio93683.this);
			result = dialog;
			dialog.setMessage(this.getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new CancelTaskListener(this));
		} else if (id == 0) {
			// Factory from the library project
			result = AboutDialogFactory.create(Radio93683.this);
		} else {
			result = super.onCreateDialog(id);
		}
		return result;
	}


	/**
	 * For the info dialog, fills the fields only while showingTrackInfo, showing each section's
	 * heading, line and text only when its value is non-empty; a missing title shows
	 * track_has_no_title. For the progress dialog, starts a fetch for trackInfoItem: remote info
	 * for live streams, media metadata for bundled assets, file loading otherwise. Each task is
	 * kept in infoTask so it can be cancelled.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restore the saved scroll position once the dialog is laid out
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					Radio93683MetadataCallback callback = new Radio93683MetadataCallback(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					infoTask = task;
					task.execute(new String[]{item.getUrl()});
				} else {
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(callback);
						infoTask = task;
						try {
							String location = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path is the playlist folder plus the location, so folder
							// audio and location a.mp3 give audio/a.mp3; with no folder the
							// location is used as is.
							String path = folder != null && !"".equals(folder) ? folder + "/" + location : location;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and
							// ShowTrackInfoTask is posted with the item instead.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask(this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(callback);
						infoTask = task;
						task.execute(new String[]{item.getUrl()});
					}
				}
			} else if (handler != null) {
				// With no item to look up, an error-toast task is posted.
				handler.post(new ToastTrackError(this));
			}
		}
	}


	/**
	 * Cancels any running info fetch, forgets the fetch item and service, and releases the album
	 * art drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		// Drop the audio service reference and any running track info task
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null; 

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	
	/**
	 * The running track-info fetch; cancelled in onDestroy and cleared through clearInfoTask.
	 */
	Cancelable infoTask;

	
	/**
	 * Plays the tapped row after shifting its position by positionOffset; a negative index is
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int playItemIndex = positionOffset + position;
		if (playItemIndex >= 0) {
			playTrack(playItemIndex);
		}
		super.onListItemClick(lv, v, position, id);
	}


	/**
	 * Handles stop, refresh, share and the shuffle and repeat items; refresh first saves the
	 * scroll position so the list returns there after expansion. Repeat items count as consumed
	 * only with a playlist, and the shuffle items leave consumed false, so they are passed on too.
	 * Unconsumed items go to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				consumed = true;
				break;
			}
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				consumed = true;
				break;
			}
			case R.id.share: {
				// Create the share intent and start the activity
				startActivity(createShareIntent());
				consumed = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService service = audioService;
				}
				// goto_current_track shows the no_current_track toast.
				Toast.makeText(Radio93683.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
			}
		}
		if (!consumed) {
			if (ActionBarHelper.handleOptionsItem(this, item)) return true;
		}
		return consumed || super.onOptionsItemSelected(item);
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * Inflates the radio menu, then the default menu; share stays only when showShareAction is
	 * set, with its provider given the current share intent. The refresh item is kept only when
	 * needRefreshAction is set and is remembered so showProgressIndicator can put the spinner on
	 * it, applying any progress request made earlier.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Show actionbar items
		final MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			// Locate and initialize the share menu item
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					// Share history file
					provider.setShareHistoryFileName("share_history.xml");
					// Set music-related share intent
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// Remove the "share" item from the menu
			menu.removeItem(R.id.share);
		}

		// Show other menu items
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// If we need to show progress, do it here instead
			if (startProgressWhenReady) showProgressIndicator();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Puts the indeterminate progress view on the refresh item, or records the request in
	 * startProgressWhenReady when the menu is not built yet.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any deferred request, so a later menu build shows no spinner.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	
	/**
	 * Stores the first visible row and its top offset for refreshList, plus the playlist's
	 * playback state and current index. For example, row 12 scrolled 30 px up saves listIndex 12
	 * and listTop -30.
	 */
	private void saveListPosition() {
		// Save the current scrolled position of the list
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = (listView == null) ? 0 : listView.getTop();
		SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
			if (stateEditor != null) {
				stateEditor.putInt("listIndex", listIndex);
				stateEditor.putInt("listTop", listTop);
				if (playlist != null) {
					stateEditor.putString("playerState", playlist.getPlaybackState().name());
					stateEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				stateEditor.commit();
			}
		}
	}


	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The position is saved each time the screen leaves the foreground, so a later refresh can
		// restore it.
		saveListPosition();
		retainingInstance = false;
	}


	/**
	 * True only for an activity created without saved state, until refreshList has autoplayed
	 * once.
	 */
	boolean needsInitialLoad;
	
	/**
	 * For an expandable playlist, acts on the manager's last status: EXPANDED triggers another
	 * expansion, SAVED a reload of the file up to one day old.
	 */
	@Override	
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio93683_PlaylistManager.readStatus(Radio93683.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied and then dropped in onResume, so it is used once.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restore the list state saved in onSaveInstanceState
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * Saves the list view state, the fetch item, the dialog fields with the description's current
	 * scroll, the progress and refresh flags and the shown title; onCreate and
	 * onRestoreInstanceState read them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_NOWPLAYING_TEXT, statusText);
	}

	
	
	
	/**
	 * Reads the preferred source type and binds the audio service unless a bind is bound or
	 * pending. It registers each of the three receivers not yet registered and refreshes the
	 * now-playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		
		// Set the theme in case it changed while we weren't looking
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

		// Get the preferred source type
		sourceType = PodcastPreferences.getPlayMode(this);
		
		// Bind to the audio service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Register for updates from the audio service
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio93683$AudioServiceReceiver(Radio93683.this);
			if (audioReceiver != null) registerReceiver(audioReceiver, filter);
		}


		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio93683$SetRingtoneReceiver(Radio93683.this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}

	
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio93683$PlaylistManagerReceiver(Radio93683.this);
			if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}

		// Update "now playing" information
		updateNowPlaying();
	}
	
	
	
	// Option to show progress when the playlist is being expanded
	
	final void expandPlaylist() {
		// Builds a playlist with name, source and modes but no tracks, hands it to the manager
		// through setCurrentPlaylist and starts an EXPAND request. The request names the resource
		// arrays and the JSON file and asks for a save afterwards, with the result arriving as
		// PLAYLIST_EXPANDED. If building fails, a toast appears and the list is refreshed with the
		// existing playlist.
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93683_PlaylistManager.class);
		Playlist newPlaylist = (new PlaylistExpander(Radio93683.this))
				.setName("Radio93683/radio_playlist_462095_378700_93683")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			// Hand the playlist to be expanded to the playlist manager
			Radio93683_PlaylistManager.setCurrentPlaylist(newPlaylist);
			// Now run the expansion
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93683_track_files);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93683_track_titles);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93683_track_descriptions);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93683_track_types);
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93683_playlist.json");
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(Radio93683.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}


	/**
	 * Prefers this playlist's mode, then the service's, and falls back to SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	

	/**
	 * Cleared together with bindRequested in onStop after unbinding; playTrack binds only while it
	 * is false.
	 */
	boolean serviceBound = false;
	
	boolean hasPendingAction = false;


	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * the cache sync task. It unbinds the service and unregisters every receiver, pairing with
	 * onStart, then drops cached views so they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Save playlist.
		boolean savePlaylist = playlistExpandable && !Radio93683_PlaylistManager.isSavingOrExpanding(this);
		if (savePlaylist) savePlaylist();
		// Stop some tasks
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Release the audio service when the app is stopped
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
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
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		ActivityLifecycleHelper.onStop(this);
	}

	
	/**
	 * The playlist is handed to the manager before the SAVE request because the intent carries
	 * only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.action.SAVE", null, Radio93683.this, Radio93683_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93683_playlist.json");
		Radio93683_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	
	@SuppressWarnings("unused")
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	boolean showingTrackInfo;
	private CacheSyncTask loadTask;
	int trackInfoScrollY;
	private View trackInfoView;
	

	/**
	 * True when the service exists and its playlist matches this one; the audio receiver and
	 * several controls act only when this holds.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	

	/**
	 * Refreshes the title, elapsed time and buttons from the service, but only for this playlist.
	 * A position of -1 shows 0:00, and while playing the progress updater is scheduled one second
	 * later.
	 */
	final void updateNowPlaying() {
		// See if the audio service is responding
		if (audioService != null) {
			// See if the player is playing this playlist
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1) {
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000L);
						}
					}
				} else {
					setCurrentTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}


	// Bridges used by the receivers and listener classes

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshListFor(Radio93683 activity, ListView list) {
		activity.refreshList(list);
	}

	static boolean showsSeekBar() {
		return false;
	}

	/**
	 * True when the cache service has a stored path for the URI and a file exists there; a null or
	 * empty URI, or no cache service, gives false.
	 */
	static boolean isCached(Radio93683 activity, String fromUri) {
		return activity.audioCacheService != null && fromUri != null && fromUri.length() > 0
				&& new File(activity.audioCacheService.getStringValue(fromUri)).exists();
	}

	// Carry the current track and state of the service's playlist over to the new playlist
	static void syncServicePlaylist(Radio93683 activity, Playlist newPlaylist) {
		// If the service holds a different playlist object that matches the new one, the new one's
		// current index is moved to the item the service is playing. That item is found by the
		// service's stored index, then by item, then by URL; a non-matching playlist leaves the
		// service untouched. The new playlist then takes the service's playback state and replaces
		// the service's playlist.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = activity.audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				if (!currentPlaylist.isSameInstance(activity.playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					// The service's stored index is kept only while it still points at the item
					// being played.
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or past the end leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refreshPlaylist();
		}
	}

	static void showPlayPause(Radio93683 activity, boolean show) {
		activity.updatePlayPauseButtons(show);
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * The clearing bridges each reset one field for the listener classes and return the cleared
	 * value.
	 */
	static AudioItem clearTrackInfoItem(Radio93683 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static int resetTrackInfoScrollY(Radio93683 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static Cancelable clearInfoTask(Radio93683 activity) {
		activity.infoTask = null;
		return null;
	}

	static void showTrackTitle(Radio93683 activity, String text) {
		activity.setTrackTitle(text);
	}

	static void showCurrentTime(Radio93683 activity, String text) {
		activity.setCurrentTimeText(text);
	}

	static void stopBlinking(Radio93683 activity) {
		// Acts only once the time view is known, so the time can be made visible again after
		// blinking.
		if (activity.progressTicker != null && activity.currentTimeView != null) {
			activity.progressTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetProgress(Radio93683 activity) {
		// Looks up the seek bar on demand, so a stop resets it even before any other code has
		// found it.
		if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null) activity.seekBar.setProgress(0);
		activity.setCurrentTimeText("0:00");
	}

	static void startBlinking(Radio93683 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}

	static void playFirstTrack(Radio93683 activity) {
		activity.playTrack(0);
	}

	static boolean clearNeedsInitialLoad(Radio93683 activity) {
		activity.needsInitialLoad = false;
		return false;
	}

	static PendingTask clearPendingTask(Radio93683 activity) {
		activity.pendingTask = null;
		return null;
	}
}
