/*
 * Runs playlist load, expand and save requests one at a time, on the worker thread that
 * IntentService provides, and reports each result by broadcast. LOAD reads a stored playlist
 * through PlaylistStore, keeps it only if it is fresh enough, and puts it in the static
 * currentPlaylist. EXPAND builds a larger playlist from four string-array resources through
 * PlaylistExpander and can then save it. SAVE writes currentPlaylist through PlaylistStore. Every
 * status change is also written to a private SharedPreferences file, so the static is* helpers can
 * report progress to other components. A CANCEL request is caught in onStartCommand, on the
 * calling thread, so it can reach a task that is already running.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Radio93686_PlaylistManager extends IntentService {
	/**
	 * Static, so the playlist outlives this service instance and is shared by every caller in the
	 * process; LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand (main thread) and onDestroy read or cancel store and
	 * expander while onHandleIntent (worker thread) replaces them.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL and never cleared, so any LOAD or EXPAND still queued in this same instance
	 * also ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Radio93686_PlaylistManager() {
		super("Radio93686_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Static checks read the persisted status rather than the field, so they work from any
	 * ContextWrapper without a reference to a running service.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}

    /**
     * Returns UNKNOWN when the preferences file has no STATUS key; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                cw.getSharedPreferences(
                        "com.mivorio.dev378700.app462095.Radio93686.PlaylistManager",
                        MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Returns the playlist only when loading succeeded and the file is young enough. Otherwise it
     * returns null and leaves the reason in status: NOT_FOUND, STALE or ERROR_LOADING. After a
     * cancelled or failed load it leaves the LOADING value the caller set.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
		store = new PlaylistStore();
        Playlist pl = null;
		if (store != null) {
			try {
				// The time is taken before the load, so the load's own duration does not count
				// toward the file's age.
				long start = System.currentTimeMillis();
				store.load(this,
						filename);
				if (!store.isCancelled() && !store.isFailed()) {
					// Worked example: with maxAge 86,400,000 ms (24 h), a timestamp 90,000,000 ms
					// before start gives STALE and null. A timestamp after start gives a negative
					// age, which is also STALE. A maxAge of zero or less accepts any age.
					long age = start - store.timestamp;
					if ((maxAge <= 0) ||
							((age >= 0) &&
									(age <= maxAge))) {
						pl = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must come before the
                // IOException one or it would never run.
                setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
		return pl;
	}

    /**
     * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING. Otherwise it saves
     * and broadcasts PLAYLIST_SAVED with the filename, or broadcasts an error if the store throws.
     */
    private void savePlaylist(Playlist pl, String filename) {
		if ((pl != null) &&
				(filename != null) &&
				!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any store left from a load, so a later CANCEL or onDestroy acts on this
			// save's store.
			store = new PlaylistStore(pl);
			if (store != null) {
				try {
					store.save(this,
							filename);
					setStatus(PlaylistStatus.SAVED);
                    Intent intent =
                            new Intent();
                    intent.setAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename,
                            null);
				}
			}
		} else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename,
                    null);
        }
    }

    /**
     * Keeps the field and the preferences in step. commit() writes synchronously, so readStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager",
                        MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS",
                        status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current status field, so every caller must call setStatus
     * before this to report the right reason.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent =
                new Intent();
        intent.setAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(intent);
    }

	static void setCurrentPlaylist(Playlist pl) {
		Radio93686_PlaylistManager.currentPlaylist = pl;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread before IntentService queues the intent. That is why CANCEL is
	 * handled here: it can flag a load or expansion that is already running on the worker.
	 */
	@Override
	public int onStartCommand(Intent i,
							  int flags,
							  int startId) {
		if (i != null) {
			String action = i.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
                if (expander != null) {
                    expander.cancel();
                }
				// Asks the service to stop; onDestroy then cancels any pending or running store or
				// expander.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here; its branch in onHandleIntent does nothing.
		return super.onStartCommand(i,
				flags,
				startId);
	}

	/**
	 * Called on the worker thread with one intent at a time. Every branch ends with a broadcast
	 * that carries the FILENAME or PLAYLIST_ID extra so receivers can match the result to their
	 * request.
	 */
	@Override
	protected void onHandleIntent(Intent i) {
        if (i != null) {
			String action = i.getAction();
            Intent j;
            if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        i.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                // If the extra is missing, the default is 24 hours, which is 86,400,000 ms.
                long maxAge =
                        i.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                TimeUnit.MILLISECONDS.convert(24,
                                        TimeUnit.HOURS));
                if ((filename != null) && !"".equals(filename)) {
                    Playlist pl =
                            loadPlaylist(filename,
                                    maxAge);
                    // Cancellation is checked before the result, so a playlist that loaded but was
                    // cancelled is dropped and reported as CANCELLED_LOADING.
                    if (cancelled ||
                            ((store != null) && store.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,
                                null);
                    } else {
                        if (pl != null) {
                            if (pl != null) {
                                j =
                                        new Intent();
                                j.setAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                j.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast, so a receiver that
                                // calls getCurrentPlaylist gets the new list.
                                currentPlaylist = pl;
                                j.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(j);
                            }
                        } else {
                            // The STATUS extra gives the reason for the failure, taken from what
                            // loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING, or LOADING after
                            // a cancelled or failed store.
                            j =
                                    new Intent();
                            j.setAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            j.addCategory(Intent.CATEGORY_DEFAULT);
                            j.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
                                    status.name());
                            j.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(j);
                        }
                    }
                } else {
                    // A missing or empty filename never reaches the store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,
                            null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.EXPAND".equals(action)) {
                // Expands the playlist already in currentPlaylist, so a LOAD or setCurrentPlaylist
                // has to come first.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl =
                        currentPlaylist;
                if (pl != null) {
                    String id = pl.getId();
                    Playlist expPl =
                            null;
                    // Each resource id defaults to 0 when its extra is absent.
                    int filesResId =
                            i.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                                    0);
                    int titlesResId =
                            i.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                                    0);
                    int descriptionsResId =
                            i.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                    0);
                    int trackTypesResId =
                            i.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                    0);
                    String filename =
                            i.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // doSave is false when the flag is absent; savePlaylist checks the filename
                    // again before writing.
                    boolean doSave =
                            (!"".equals(filename) &&
                                    i.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                            false));
                    // Returns early with CANCELLED_EXPANDING when a CANCEL arrived before
                    // expansion began, so no expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                pl.getId());
                        return;
                    } else {
                        if (pl != null) {
                            Resources res =
                                    getResources();
                            if (res != null) {
                                // Assigned to the field before addTracks runs, so a CANCEL
                                // arriving during the build can call expander.cancel().
                                expander =
                                        new PlaylistExpander(pl.getId(),
                                                pl.getTitle());
                                if (expander != null) {
                                    expPl =
                                            expander.addTracks(res.getStringArray(filesResId),
                                                    res.getStringArray(titlesResId),
                                                    res.getStringArray(descriptionsResId),
                                                    res.getStringArray(trackTypesResId)).build();
                                }
                            }
                        }
                    }
                    // The expander is checked for cancellation before expPl, so a cancelled build
                    // is reported as cancelled even if it returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                id);
                    } else {
                        if (expPl != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expPl != null) {
                                j =
                                        new Intent();
                                j.setAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                j.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the loaded one before the
                                // broadcast, so receivers and any later SAVE use it.
                                currentPlaylist = expPl;
                                j.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
                                        expPl.getId());
                                sendBroadcast(j);
                            }
                            // Saving follows the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED first and PLAYLIST_SAVED or ERROR after it.
                            if (doSave) {
                                savePlaylist(expPl,
                                        filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null,
                                    id);
                        }
                    }
                } else {
                    // No playlist to expand; the error broadcast carries neither a filename nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,
                            null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if it is
                // null.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        i.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.CANCEL".equals(action)) {
            }
		}
	}

	@Override
	public void onDestroy() {
		// An active store is left running while the status is SAVING, so a save can finish. Any
		// other pending or running store is marked CANCELLED, and an active expander is always
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((store != null) &&
					(store.isPending() ||
							store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
        if ((expander != null) &&
                (expander.isPending() ||
                        expander.isRunning())) {
            expander.cancel();
        }
		super.onDestroy();
	}
}
