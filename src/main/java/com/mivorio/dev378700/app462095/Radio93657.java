/*
 * A list screen for one fixed radio playlist that controls a separate audio playback service. If
 * the playlist is not expandable it is built straight from resource arrays; if it is, a playlist
 * manager service loads a saved JSON file or expands the arrays and reports back by broadcast. The
 * activity binds to the audio service and registers three broadcast receivers in onStart, and
 * undoes both in onStop. The receivers and connection objects write its package-private fields
 * directly. Playback commands reach the service as started intents built from its action strings,
 * while shuffle and repeat modes are copied to the playlist, the service and shared preferences.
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

public class Radio93657 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Name given both to the playlist built from arrays in onCreate and to the one built in
     * expandPlaylist.
     */
    private static final String PLAYLIST_NAME = "Radio93657/radio_playlist_462095_378700_93657";

	/**
	 * Keys in the activity-private preferences written by saveListPosition; refreshList reads back
	 * only the two list keys.
	 */
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";

    /**
     * Context menu group ids. Each item's id holds the adapter row position, which
     * onContextItemSelected shifts by listOffset to get a playlist index.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AUTOPLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_QUEUE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET_BOOKMARK = 18;
    private static final int MENU_GROUP_DELETE = 19;

	/**
	 * Ids for showDialog. onPrepareDialog starts the metadata fetch for DIALOG_GETTING_TRACK_INFO
	 * and fills DIALOG_TRACK_INFO from the trackInfo fields.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int before it is widened to long. It
     * is passed as the maximum age of the saved playlist file, while 0 is passed to force a fresh
     * load.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

	private static boolean useHighQualityStream = true;

    /**
     * Resolves the button_grid resource id that onCreate hands to the action bar setup.
     */
    private static ThemeHelper buttonGridConfig = new ThemeHelper();

	/**
	 * Inflated in onCreateDialog; onPrepareDialog and onSaveInstanceState look up its detail rows
	 * and scroll view.
	 */
	private View trackInfoView;
    /**
     * Metadata for the track info dialog. It is saved in onSaveInstanceState and restored in
     * onCreate so the dialog survives recreation, and a null or empty value hides its row.
     */
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. A saved value makes onCreate request a playlist load with
	 * max age 0.
	 */
	AudioItem trackInfoItem;
    /**
     * Running metadata task; onDestroy cancels it.
     */
    Cancelable trackInfoTask;

    /**
     * True when the track arrays mark the playlist as expandable. It selects the manager path in
     * onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only when the activity is created without saved state; refreshList uses it once to
     * start the first track, then clears it.
     */
    boolean needsInitialLoad;
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied and cleared in onResume.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item existed, so
     * onCreateOptionsMenu can show the spinner later.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the refresh item stays in the options menu; it is true only for expandable
     * playlists.
     */
    private boolean refreshActionPending;

    private Radio93657$PlaylistManagerReceiver playlistManagerReceiver;

    private TextView trackTitleView;
	private ImageView albumArtView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Package-private so the receivers and runnables can update them. Both are looked up lazily,
	 * and onStop sets seekBar to null.
	 */
	TextView currentTimeView;
	SeekBar seekBar;

    /**
     * Last text given to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved across recreation.
     */
    String statusText;

	/**
	 * Action of the intent used for the bind in onStart.
	 */
	private static final String SERVICE_ACTION = "com.mivorio.dev378700.app462095.audio.action.START";

	private RefreshTask downloadTask;

	CacheStore playlistLoadTask;
    /**
     * Playlist shown in the list. PlaylistManagerReceiver replaces it, and isPlayingThisPlaylist
     * compares it with the service's playlist.
     */
    Playlist playlist;
	private Radio93657$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so the commands
	 * below check it before using it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
    private Radio93657$SetRingtoneReceiver setRingtoneReceiver;
	boolean audioCacheBound;

	/**
	 * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;
	boolean showingTrackInfo;
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;

	/**
	 * One Toast reused by showToast, so a quick second mode change replaces the shown text instead
	 * of queueing another toast.
	 */
	private Toast statusToast = null;

	/**
	 * bindRequested stops onStart from binding again while a bind is pending; onStop clears both
	 * flags after it unbinds.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
    /**
     * Checked both when the context menu is built and when an item is chosen. With these values
     * and no assignment in this class, only share is offered among them, and the share action in
     * the options menu is removed.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareMenuVisible = false;
	boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, so runnables posted from onPrepareDialog run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/**
	 * Created once per activity and reused for every bindService and unbindService call, which
	 * unbinding requires.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection93657(
			this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection93657(
			this);
	/**
	 * Blink task, started while paused and stopped on playing, stopped and preparing.
	 */
	RepeatingTask progressUpdater = new RepeatingTask(new BlinkRunnable93657(this));
    /**
     * Posted once, 1000 ms later, by updateProgressDisplay while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable93657(this);    

    /**
     * Builds the listening text for an item. A titled item gives the title plus a bracket of
     * whichever of artist, album and year are present, then its URL if its location is shown. An
     * untitled item gives only its URL. For example, title Song, artist A and year 1999 give "Song
     * (A, 1999)". The result always goes through R.string.listening_to, even for a null item.
     */
    private String describeItem(AudioItem item)
	{
        String result = "";
		if (item != null)
		{
			result = item.getTitle();
			if (result == null || result.length() <= 0)
			{
				String fileName = item.getUrl();
				if (fileName != null && fileName.length() > 0)
				{
					result = item.getUrl();
				}
				else
				{
					result = "";
				}
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					result += " (";
                    if (hasArtist)
                    {
                        result += artist;
                        if (hasAlbum)
                        {
                            result += ", " + album;
                        }

                        if (hasYear)
                        {
                            result += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        result += album;
                        if (hasYear)
                        {
                            result += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        result += year;
                    }

					result += ")";
				}

				// The URL follows the bracket after one space.
				if (item.isLocationShown())
				{
					String category = item.getUrl();
					if (result.length() > 0)
					{
						result += " ";
					}
					result += category;
				}
			}
		}

		return getString(R.string.listening_to, result);
	}

    /**
     * Needs mounted external storage, a playlist, a valid index and a non-live item before it
     * sends the item, folder and type to SetRingtoneService, and shows a different toast for each
     * failure. getTypeLabel throws for any type except ringtone, notification and alarm, on the
     * error paths too.
     */
    private void setAsRingtone(int position, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }

                if (item != null)
                {
                    if (item.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if (isGsmUnavailable() || type != RingtoneManager.TYPE_RINGTONE)
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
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
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Radio93657_playlist.json, passing maxAge in milliseconds. The
     * outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(long maxAge)
    {
        Intent loadPlaylistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.LOAD",
                                               null, this, Radio93657_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                    "Radio93657_playlist.json");
        loadPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistIntent);
    }

    /**
     * Does nothing for a null list view. Otherwise it creates the adapter on the first call and
     * later only swaps the playlist into it, then restores the saved scroll position.
     */
    void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio93657);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Same activity-private file that saveListPosition writes, so index and top are the
			// first visible row and its pixel offset.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null)
			{
				int index = prefs.getInt(PREF_LIST_INDEX, 0);
				int top = prefs.getInt(PREF_LIST_TOP, 0);

				// Restore scroll position
				getListView().setSelectionFromTop(index, top);
			}

            // On first load, start the first track if the service is stopped, or paused on another playlist.
            if (needsInitialLoad && playlist != null && audioService != null)
            {
                boolean correctPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                    || (audioService.isActive() && !correctPlaylist))
                {
                    playTrack(0);
                }

                // Cleared only when both a playlist and the service exist, so a call made before
                // the service connects leaves the auto-start for a later refresh.
                needsInitialLoad = false;
            }
		}
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, which can be
	 * different instances, then stores it as PLAYLIST_MODE. A null or empty message, as sent from
	 * the options menu, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage)
    {
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}

		Playlist lastPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (lastPlaylist != null)
		{
			lastPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

    /**
     * Unlike the shuffle mode, the repeat mode is set on the service itself rather than on its
     * playlist, and it is stored as REPEAT_MODE in the same preferences.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Ignores empty messages and creates the shared toast on first use.
     */
    private void showToast(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null)
			{
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * Pause shows and play hides only when isPlaying is true and the service is on this playlist,
	 * so playback of another playlist shows the play button here.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean playing = isPlaying && isPlayingThisPlaylist();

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
     * Looks up a string for the URI in the cache service and treats it as a file path; the track
     * counts as cached only if that file exists. It returns false without a cache service or for a
     * null or empty URI.
     */
    boolean isTrackCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
               && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Moves the playlist's current index to the position, gives the whole playlist to the service
     * with auto-resume off, and starts the service with TRACK_INDEX. The position is also read
     * from the adapter, which must already be set.
     */
    void playTrack(int position)
	{
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                // Start playback service
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                                                  audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);

                startService(serviceIntent);
                // Clearing the title view makes updateProgressDisplay fetch the title from the
                // service again.
                trackTitleView = null;
				// Binds here if the service is not bound yet; otherwise the display is refreshed
				// at once.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(serviceIntent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateProgressDisplay();
				}
			}
		}
	}

    /**
     * Copies the service's position onto a new playlist instance that describes the same list,
     * then switches the service to it. If the service holds this activity's current playlist
     * object, only the playback state is copied. If it holds a different playlist that does not
     * match, nothing changes.
     */
    void transferPlaybackState(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist lastPlaylist = audioService.getPlaylist();
            if (lastPlaylist != null)
            {
                Playlist.checkState();
                if (!lastPlaylist.isSameInstance(playlist))
                {
                    if (!lastPlaylist.matches(newPlaylist))
                    {
                        return;
                    }

                    // Find the service's current track in the new playlist
                    int index = lastPlaylist.getCurrentIndex();
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the item is searched with indexOf and then by URL, and
                    // without a current item the index is -1.
                    if (index == -1 || !AudioItem.isSame(lastPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(item.getUrl());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index of -1, or any invalid index, leaves the new playlist's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

	void setCurrentTime(String formattedTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(formattedTime);
		}
	}

	/**
	 * statusText is updated even when no title view is found, so onSaveInstanceState still keeps
	 * the text.
	 */
	void setTrackTitle(String trackTitle)
	{
        this.statusText = trackTitle;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
        if (trackTitleView != null)
        {
            trackTitleView.setText(trackTitle);
        }
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
	{
		String result;

		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

    /**
     * Builds a playlist with the current shuffle mode and repeat OFF but no tracks, and stores it
     * in the manager's static slot. It then asks the manager to fill it from the four track arrays
     * and save it to the JSON file. The spinner shows only if the builder returned a playlist;
     * otherwise a toast appears and the existing list is redrawn.
     */
    final void expandPlaylist()
	{
        Intent expandPlaylistIntent = new Intent(
                "com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93657_PlaylistManager.class);

        Playlist playlistToExpand = new PlaylistExpander(this)
                                     .setName(PLAYLIST_NAME)
                                     .setSource(PlaylistSource.AUTOMATIC)
                                     .setPlaylistMode(getPlaylistMode())
                                     .setRepeatMode(RepeatMode.OFF)
                                     .setOwner(getClass().getName())
                                     .build();

        if (playlistToExpand != null)
        {
            // Filled before startService so the slot already holds this playlist when the manager
            // runs; PlaylistManagerReceiver reads the slot on PLAYLIST_EXPANDED.
            Radio93657_PlaylistManager.setCurrentPlaylist(playlistToExpand);
            expandPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                                          R.array.Radio93657_track_files);
            expandPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                                          R.array.Radio93657_track_titles);
            expandPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                          R.array.Radio93657_track_descriptions);
            expandPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                          R.array.Radio93657_track_types);
            expandPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                          "Radio93657_playlist.json");
            expandPlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                          true);
            startService(expandPlaylistIntent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

	/**
	 * Takes the mode from the shown playlist first, then from the service, then falls back to
	 * SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode result = null;

		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				result = audioService.getPlaylistMode();
			}
			else
			{
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Saves the first visible row and its top offset, using 0 when the list has no children, plus
	 * the playlist's playback state and current index. For example, row 5 scrolled 20 px up is
	 * saved as index 5 and top -20.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = this.getPreferences(0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt(PREF_LIST_INDEX, index);
				editor.putInt(PREF_LIST_TOP, top);
				if (playlist != null)
				{
					editor.putString(PREF_PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Uses matches rather than isSameInstance, and returns false whenever the service or the
	 * playlist is missing.
	 */
	final boolean isPlayingThisPlaylist()
	{
		boolean result = false;
		if (audioService != null && this.playlist != null)
		{
			result = playlist.matches(audioService.getPlaylist());
		}

		return result;
	}

    /**
     * True when there is no telephony manager or it reports any phone type other than
     * PHONE_TYPE_NONE; false only on a device without a phone radio.
     */
    private boolean isGsmUnavailable()
	{
		boolean result = false;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			result = true;
		}
		return result;
	}

    /**
     * With a current track, the text is the service's now-playing text, skipped if it is empty or
     * the no-track string, followed by the item URL when its location is shown. Without one, it
     * describes the playlist's current item. An empty result falls back to the screen title, and
     * the text is sent as a text/plain ACTION_SEND.
     */
    private Intent buildShareIntent()
    {
        String msg = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
            {
                msg = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown())
            {
                String category = item.getUrl();
                if (msg.length() > 0)
                {
                    msg += " ";
                }
                msg += category;
            }
        }
        else
        {
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                AudioItem item = playlist.getCurrentItem();
                msg = describeItem(item);
            }
        }

        if (msg.length() == 0)
        {
            msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

        return shareIntent;
    }

    /**
     * With no refresh item yet, the request is only recorded; onCreateOptionsMenu calls this again
     * once it finds the item, and that call clears the flag.
     */
    private void showRefreshProgress()
    {
        // Set indeterminate progress bar
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Acts only when the service is on this playlist. A position of -1 is shown as 0:00, and the
	 * title is fetched again only when the title view was cleared.
	 */
	final void updateProgressDisplay()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // Set the initial track playback time
                int msec = audioService.getPosition();
                if (msec != -1)
                {
                    setCurrentTime(TimeFormatter.format(msec));
                }
                else
                {
                    setCurrentTime("0:00");
                }

				if (audioService.isPlaying() && currentTimeView != null)
				{
					// Posts the progress runnable once, after one second, and only while the
					// service is playing.
					currentTimeView.postDelayed(progressRunnable, 1000);
				}
			}
			else
			{
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

    /**
     * Puts the shown playlist in the manager's static slot before asking the manager to write the
     * JSON file; its PLAYLIST_SAVED reply is ignored.
     */
    final void savePlaylist()
    {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.SAVE",
                                               null, this, Radio93657_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                    "Radio93657_playlist.json");
        Radio93657_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
        ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Play gives the whole playlist to the service and starts at the playlist's current index, or
     * 0 without a playlist, with PLAYER_TYPE 3, the value onStart binds with.
     */
    @Override
	public void onClick(View v)
	{
        if (v != null)
		{
			int viewId = v.getId();

			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
													  this, audioService.getClass());
					int position = playlist != null ? playlist.getCurrentIndex() : 0;
					serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
					serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getStopAction(), null,
													  this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.prev)
			{
				// Prev and next go through the service only when it is on this playlist. Otherwise
				// they only move the local current index and redraw the list, and playback does
				// not start.
				if (isPlayingThisPlaylist())
				{
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
                                                      this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent serviceIntent = new Intent(audioService.getNextAction(), null,
													  this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current
                // mode from the playlist, or OFF without one.
                RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (mode)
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

	/**
	 * The item id is the adapter position set in onCreateContextMenu. An id of -1 or an unknown
	 * group goes to the superclass, and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;
		AudioItem audioItem = null;

		int position = item.getItemId();
		if (position != -1)
		{
			position += listOffset;
			int groupId = item.getGroupId();
			switch(groupId)
			{
			case MENU_GROUP_RINGTONE:
				if (ringtoneMenuEnabled)
				{
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION:
				if (notificationMenuEnabled)
				{
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
                break;
			case MENU_GROUP_ALARM:
				if (alarmMenuEnabled)
				{
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
            case MENU_GROUP_SHARE:
                if (shareMenuEnabled)
                {
                    Intent shareIntent = null;

                    if (playlist != null)
                    {
                        AudioItem playlistItem = playlist.getItem(position);

                        if (playlistItem != null)
                        {
                            String msg = describeItem(playlistItem);

                            if (msg.length() == 0)
                            {
                                msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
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

                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
                        audioItem.getTrackType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
				}
				break;
			case MENU_GROUP_DOWNLOAD_AUTOPLAY:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						// Live streams and items that cannot be cached are skipped. Otherwise the
						// download goes to the bound cache service, or, without one, through a
						// started DOWNLOAD intent carrying the URL and an autoplay flag: true
						// here, false in the plain download group.
						if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.getUrl(), false, true);
							}
							else
							{
								// Cache service must not be running
								Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.getUrl(), false, false);
							}
							else
							{
								// Cache service must not be running
								Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
								serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null)
				{
					// Cancelling needs the bound cache service; there is no intent path for it.
					if (audioCacheService != null)
					{
						audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                }
				break;
			case MENU_GROUP_PLAY:
				playTrack(position);
				break;
			case MENU_GROUP_QUEUE:
				playTrack(position);
				break;
			case MENU_GROUP_PAUSE:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null)
				{
					if (playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null)
				{
					if (playlist.matches(audioService.getPlaylist())
					   && playlist.isCurrentIndex(position))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);

						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case MENU_GROUP_RESET_BOOKMARK:
				// Writes 0 under the item's key in the cache service. For the current track on the
				// service's playlist, the service's position is reset as well. The list redraws
				// only when something was changed.
				if (audioService != null && playlist != null)
				{
					boolean listNeedsUpdate = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();

						if (audioCacheService != null)
						{
							String bookmarkKey = playlist.getItemKey(position);
							audioCacheService.putInt(bookmarkKey, 0);
						}
						listNeedsUpdate = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							String bookmarkKey = playlist.getItemKey(position);
							audioCacheService.putInt(bookmarkKey, 0);
							listNeedsUpdate = true;
						}
					}

					if (listNeedsUpdate)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						// Deletes through the bound cache service, or sends a DELETE intent with
						// the URL when it is not bound.
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(audioItem.getUrl());
						}
						else
						{
							Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
							startService(serviceIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub inflates radio_controls. An inflated id of -1, View.NO_ID, keeps the
		// root id from that layout.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(-1);
			View stubView = viewStub.inflate();
			if (stubView == null)
			{
				viewStub.setVisibility(View.GONE);
			}
			else
			{
				TextView v = (TextView) stubView.findViewById(R.id.track_title);
				if (v != null)
				{
					try
                    {
                        int color = ColorParser.parseColor("#bebebe");
                        v.setTextColor(color);
                    }
					catch (IllegalArgumentException ex)
					{
						// Ignore, just leave color set in default layout file
					}
				}
			}
		}

		// Play, pause and stop all route to onClick; prev, next and the mode boxes are not wired
		// here.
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

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar sherlockActionBar = getSupportActionBar();
		if (sherlockActionBar != null)
		{
			ActionBarHelper.setupActionBar(sherlockActionBar, false, buttonGridConfig.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, sherlockActionBar, themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

        boolean generateArt = false;

		// Handle return from orientation change
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
                // A pending track info request makes the playlist load below use max age 0.
                generateArt = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =  savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =  savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =  savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =  savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =  savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // Restores the spinner and refresh-item flags so the rebuilt options menu matches the
            // state before recreation.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        needsInitialLoad = savedInstanceState == null;

        // If the manager is already loading or expanding, no new request starts and this instance
        // waits for its broadcast. On a fresh start it only recomputes whether the playlist is
        // expandable.
        if (!Radio93657_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93657_track_types,
                                                       R.array.Radio93657_track_files);
            if (playlistExpandable)
            {
                refreshActionPending = true;
                // Max age 0 when track info is pending or showing, ONE_DAY otherwise.
                startPlaylistLoad(generateArt || showingTrackInfo ? 0 : ONE_DAY);
            }
            else
            {
                // A non-expandable playlist is built from the arrays here, and the manager service
                // is not used.
                playlist = new PlaylistExpander(this)
                            .setName(PLAYLIST_NAME)
                            .setTracks(this, R.array.Radio93657_track_files, R.array.Radio93657_track_titles,
                                       R.array.Radio93657_track_descriptions, R.array.Radio93657_track_types)
                            .setSource(PlaylistSource.AUTOMATIC)
                            .setPlaylistMode(getPlaylistMode())
                            .setRepeatMode(RepeatMode.OFF)
                            .setOwner(getClass().getName())
                            .build();
                refreshList(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                refreshActionPending = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93657_track_types,
                                                                                  R.array.Radio93657_track_files);
            }

            if (Radio93657_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null)
        {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Items are added with the raw adapter position as id, and onContextItemSelected adds
     * listOffset itself, so the two have to stay in step. An invalid index gives an empty menu
     * with no header, and the ringtone entry also needs isGsmUnavailable to be true.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

            if (ringtoneMenuEnabled && isGsmUnavailable())
			{
				menu.add(MENU_GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationMenuEnabled)
			{
				menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled)
			{
				menu.add(MENU_GROUP_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

            if (shareMenuEnabled)
            {
                menu.add(MENU_GROUP_SHARE, info.position, 0,
                         R.string.audio_context_menu_share);
            }
		}
	}

	/**
	 * Managed dialogs are created once per id and then reused, so content that changes per show is
	 * set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		AlertDialog.Builder builder = null;

		switch (id)
		{
		case DIALOG_ABOUT:
			result = AboutDialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener93657(this))
					.setOnCancelListener(new TrackInfoCancelListener93657(this));
			result = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new TrackLoadCancelListener(this));
			result = dialog;
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	/**
	 * The share item stays only when shareMenuVisible, and its intent is built when the menu is
	 * created. The refresh item stays only when refreshActionPending, and finding it here lets a
	 * spinner requested earlier appear now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuVisible)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshActionPending)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata task and drops the service and album art references; the unbind
	 * already took place in onStop.
	 */
	@Override
	protected void onDestroy()
	{
        ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			//noinspection deprecation
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

    /**
     * A tap plays the row at once; negative indexes are ignored.
     */
    @Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		int index = position + listOffset;
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(list, view, position, id);
	}

    /**
     * Items that end with result false here go on to ActionBarHelper and then to the superclass.
     * Shuffle items always continue after being applied, and repeat items continue only when there
     * is no playlist.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{
		case R.id.stop:

			if (audioService != null)
			{
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}

			break;
		case R.id.refresh:
            saveListPosition();
            expandPlaylist();
			result = true;
			break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            else
            {
                result = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            else
            {
                result = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            else
            {
                result = false;
            }
            break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			result = false;
			break;
		}

		if (!result)
		{
			result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return result;
	}

    @Override
	protected void onPause()
	{
        ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// The list position and playback state are saved each time the screen leaves the
		// foreground.
		saveListPosition();

        retainingConfig = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// For the info dialog, each artist, album, year, shoutcast and description row, meaning
		// heading, line and text, shows only when its value is non-empty. The title row uses a
		// no-title string instead.
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View v1 = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (v1 != null)
					{
						v1.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (v1 != null)
					{
						v1.setVisibility(View.GONE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				v1 = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (v1 != null)
					{
						v1.setVisibility(View.VISIBLE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (v1 != null)
					{
						v1.setVisibility(View.GONE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				v1 = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (v1 != null)
					{
						v1.setVisibility(View.VISIBLE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (v1 != null)
					{
						v1.setVisibility(View.GONE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				v1 = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (v1 != null)
					{
						v1.setVisibility(View.VISIBLE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (v1 != null)
					{
						v1.setVisibility(View.GONE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				v1 = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (v1 != null)
					{
						v1.setVisibility(View.VISIBLE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted so it runs after the scroll view has been laid out.
                            scrollView.post(new ScrollToPositionRunnable93657(this, scrollView));
                        }
					}
				}
				else
				{
					if (v1 != null)
					{
						v1.setVisibility(View.GONE);
					}
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
            // Each time the progress dialog shows, the fetch starts here. Live streams use
            // RemoteInfoTask with the URL, bundled assets are opened as a descriptor, and other
            // items go to FileLoadTask. A null item posts an error toast.
            AudioItem item = trackInfoItem;

            if (item != null)
			{
                if (item.getTrackType().isLiveStream())
                {
                    trackInfoItem = item;
                    MetadataCallback93657 metadataCallback = new MetadataCallback93657(this, item);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(item.getUrl());
                }
                else
                {
					trackInfoItem = item;
					TrackInfoCallback93657 trackInfoCallback = new TrackInfoCallback93657(this, item);
					if (item.isAsset())
					{
                        MediaMetadataTask metadataTask = new MediaMetadataTask(trackInfoCallback);
						trackInfoTask = metadataTask;
						try
						{
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
							{
                                // A non-empty folder is put in front of the file name, so folder
                                // "radio" and file "a.mp3" open "radio/a.mp3".
                                fileName = folder + "/" + fileName;
							}
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
	    					metadataTask.execute(afd);
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
                            // A failed asset open clears the task and item and posts a runnable
                            // for the item instead of running a task.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoRunnable93657(this, item));
                            }
                        }
					}
					else
					{
						FileLoadTask fileLoadTask = new FileLoadTask(trackInfoCallback);
						trackInfoTask = fileLoadTask;
						fileLoadTask.execute(item.getUrl());
					}
                }
			}
			else if (handler != null)
			{
                handler.post(new ErrorToastRunnable(this));
            }
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

        // Only for an expandable playlist: a last manager status of EXPANDED triggers a new
        // expansion, SAVED reloads a file up to one day old, and any other status does nothing.
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93657_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                startPlaylistLoad(ONE_DAY);
            }
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
        super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list view.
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

    /**
     * Saves every value onCreate reads back. trackInfoScrollY is taken from the live scroll view
     * only while the info dialog is showing.
     */
    @Override
	public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
			{
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getPlayMode(this);

		// Connect to the audio service
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
            Intent playbackIntent = new Intent(SERVICE_ACTION, null, this, AudioService.class);
			playbackIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

			bindService(playbackIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio93657$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio93657$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio93657$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Runs last, so a service reference kept from an earlier connection updates the display at
        // once.
        updateProgressDisplay();
    }

    @Override
	protected void onStop()
	{
		super.onStop();

        // Saves the expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio93657_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

		if (downloadTask != null)
		{
			downloadTask.cancel(true);
			downloadTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

		// Cached views are dropped so that they are looked up again after the next start.
		trackTitleView = null;

		seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
	}

    @Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
