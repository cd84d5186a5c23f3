/*
 * Runs as an Android service that owns one map of cached audio entries and coordinates three other
 * services through intents and broadcasts. Commands arrive through onStartCommand, or through the
 * ServiceBinder returned by onBind. Downloads go to FileDownloader, and the map itself is written
 * by AudioCacheSaver and read by AudioCacheLoader. Their results come back to three receivers
 * registered in onCreate, which update the shared fields saving, loading, their file names,
 * loadedFileName, pendingFileName and cache, then re-broadcast under AudioCache actions. Switching
 * to another cache file while one is loaded saves the current file first and loads the new one
 * only when that save ends.
 */
package com.mivorio.dev378700.app462095;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Audio cache service for downloading and caching.
 * <p/>
 * Downloads are handed to FileDownloader, and the cache map
 * is saved and loaded in the background by AudioCacheSaver and
 * AudioCacheLoader. Progress is reported through broadcasts.
 */
public class AudioCacheService extends Service implements CacheStore {

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;

    /**
     * Set by startSaving and cleared when the saver receiver accepts a result. onCreate and
     * onDestroy also reset it.
     */
    boolean saving;

    /**
     * Name of the save in progress, or empty. startSaving will not start a second save under the
     * same name, and the saver receiver ignores results that carry any other name.
     */
    String savingFileName;

    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Set by startLoad and cleared when the loader receiver accepts a result, or by onCreate and
     * onDestroy.
     */
    boolean loading;

    /**
     * Name of the load in progress, or empty. startLoad skips a name that is already loading, and
     * the loader receiver ignores results for other names.
     */
    String loadingFileName;

    /**
     * Written only by addListener. The map's own listener is installed separately in onCreate.
     */
    CacheListener listener;

    /**
     * Cache file whose map is currently held. It stays empty until a LOADED broadcast arrives, and
     * loadFile treats empty as meaning nothing has to be saved before loading.
     */
    String loadedFileName = "";

    /**
     * File waiting to be loaded once the current save ends. An empty value means no load is
     * waiting.
     */
    String pendingFileName = "";

    /**
     * Starts as an empty map so the delegating methods work before any load. A LOADED broadcast
     * replaces it, and onDestroy sets it to null.
     */
    CacheStore cache = new AudioCacheMap();

    private final Handler handler = new Handler();

    /**
     * From API 33, registerReceiver accepts an export flag. RECEIVER_NOT_EXPORTED limits these
     * receivers to broadcasts from this app, and older releases use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Passes the map to AudioCacheSaver as a parcelable extra and marks the save as running. A
     * null or empty name, a null map, or a name already being saved is ignored. The cast requires
     * cache to be an AudioCacheMap.
     */
    private void startSaving(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((cache != null) && (!fileName.equals(savingFileName))) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.mivorio.dev378700.app462095.extra.FILENAME", fileName);
                saving = true;
                savingFileName = fileName;
                startService(intent);
            }
        }
    }

    /**
     * This and the other CacheStore methods delegate to the current map. When cache is null, as
     * after onDestroy, they return an empty item, an empty string, false or NONE, or do nothing.
     */
    @Override
    public final CacheItem getItem(String uri) {
        return (cache != null) ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCacheName() {
        return (cache != null) ? cache.getCacheName() : "";
    }

    @Override
    public final void addListener(final CacheListener listener) {
        // The listener is only stored in this service; it is not passed on to the map.
        this.listener = listener;
    }

    @Override
    public final void putInt(String item, int value) {
        if (cache != null) cache.putInt(item, value);
    }

    @Override
    public final void putItemWithIndex(String item, int value, CacheState state) {
        if (cache != null) {
            cache.putItemWithIndex(item, value, state);
        }
    }

    @Override
    public final void putItem(String item, CacheState state) {
        if (cache != null) cache.putItem(item, state);
    }

    @Override
    public final void putString(String key, String mimeType) {
        if (cache != null) cache.putString(key, mimeType);
    }

    /**
     * FileDownloaderReceiver calls this after marking the entry DOWNLOADED, and the autoplay flag
     * it received is passed through unchanged.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.DOWNLOADED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromUri);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.TO_PATH", toPath);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", autoplay);
        sendBroadcast(resultIntent);
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        if (cache != null) cache.putBoolean(key, value);
    }

    /**
     * Starts a download, or reports that the file is already cached.
     *
     * @param uri
     * @return true if the download has started, false otherwise.
     */
    public final boolean startDownload(String uri, boolean overwrite, boolean autoplay) {
        boolean result = false;
        if ((cache != null) && (uri != null) && (uri.length() > 0)) {
            // Without overwrite, an entry for which isExpired reports true and whose stored path
            // still exists is served from disk. It is marked READY, ALREADY_IN_CACHE is broadcast
            // and true is returned without contacting FileDownloader. If that file is gone,
            // control falls through to a new download.
            if (!overwrite && cache.isExpired(uri)) {
                String toPath = cache.getStringValue(uri);
                File file = new File(toPath);
                if (file.exists()) {
                    result = true;
                    cache.putItem(uri, CacheState.READY);
                    Intent resultIntent = new Intent();
                    resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.ALREADY_IN_CACHE");
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", uri);
                    resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.TO_PATH", toPath);
                    resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", autoplay);
                    sendBroadcast(resultIntent);
                    // already has the sound
                    return result;
                }
            }
            // When storage is unavailable nothing is queued and the result stays false. Otherwise
            // the entry is marked QUEUED and the directory named by getCacheName is created if
            // missing.
            if (Settings.isStorageAvailable()) {
                cache.putItem(uri, CacheState.QUEUED);
                // make sure cache dir exists
                File folder = new File(cache.getCacheName());
                folder.mkdirs();
                String fileName = cache.getStringPath(uri);
                // The path from getStringPath is stored as the entry's string value and then read
                // back as TO_PATH, so the downloader writes to the path the cache records.
                cache.putString(uri, fileName);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TO_PATH", cache.getStringValue(uri));
                intent.putExtra("com.mivorio.dev378700.app462095.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", autoplay);
                // The downloader always receives OVERWRITE false. The overwrite argument only
                // decides whether the shortcut above is tried.
                intent.putExtra("com.mivorio.dev378700.app462095.extra.OVERWRITE", false);
                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev378700.app462095.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                startService(intent);
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends ERROR with an empty FILE extra. The receivers use it when a save, a load, or a
     * download without a message fails.
     */
    final void broadcastError() {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FILE", "");
        sendBroadcast(resultIntent);
    }

    /**
     * The state is sent as its enum name, so receivers read a string rather than a CacheState.
     */
    final void broadcastStatusChange(String fileName, CacheState entry) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.STATUS_CHANGE");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.STATUS", entry.name());
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FILE", fileName);
        sendBroadcast(resultIntent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.DOWNLOADING");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromUri);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.TO_PATH", toPath);
        sendBroadcast(resultIntent);
    }

    @Override
    public final boolean hasKey(String key) {
        return (cache != null) ? cache.hasKey(key) : false;
    }

    /**
     * Broadcasts that a cached file was deleted.
     *
     * @param fromUri - downloaded from Uri.
     * @param toPath  - to Path.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.DELETED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromUri);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.TO_PATH", toPath);
        sendBroadcast(resultIntent);
    }

    @Override
    public final boolean isExpired(String key) {
        return (cache != null) ? cache.isExpired(key) : false;
    }

    @Override
    public final CacheState getEntry(String key) {
        return (cache != null) ? cache.getEntry(key) : CacheState.NONE;
    }

    /**
     * Unlike broadcastError and broadcastErrorFile, this sends both an ERROR_MESSAGE and a FILE
     * extra.
     */
    final void broadcastErrorMessage(String fileName, String errMsg) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE", errMsg);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FILE", fileName);
        sendBroadcast(resultIntent);
    }

    @Override
    public final String getStringValue(String uri) {
        return (cache != null) ? cache.getStringValue(uri) : "";
    }

    @Override
    public final String getStringKey(String basePath) {
        return (cache != null) ? cache.getStringKey(basePath) : "";
    }

    @Override
    public final String getStringPath(String uri) {
        return (cache != null) ? cache.getStringPath(uri) : "";
    }

    /**
     * start the loading process for the given filename.
     *
     * @param fileName
     */
    final void startLoad(String fileName) {
        // Asks AudioCacheLoader to read the named file. The result is accepted only while
        // loadingFileName still equals this name, so starting another load makes an earlier load's
        // result be ignored. A null or empty name, a null map, or the name already loading is
        // ignored.
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((cache != null) && (!fileName.equals(loadingFileName))) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev378700.app462095.extra.FILENAME", fileName);
                loading = true;
                loadingFileName = fileName;
                startService(intent);
                // Clearing the pending name here keeps the saver receiver from starting this file
                // a second time.
                if (fileName.equals(pendingFileName)) {
                    pendingFileName = "";
                }
            }
        }
    }

    /**
     * Load file with given fileName.  If another file is loaded,
     * it is saved first and the given file is loaded afterwards.
     *
     * @param fileName
     */
    public final void loadFile(String fileName) {
        // Example: with "a.dat" loaded, loadFile("b.dat") sets "b.dat" as pending and saves
        // "a.dat", and the load starts when the saver receiver sees that save end.
        // loadFile("a.dat") only drops any pending file. With nothing loaded, the load starts at
        // once.
        if ((fileName != null) && (fileName.length() > 0)) {
            if ((loadedFileName != null) && (loadedFileName.length() != 0)) {
                if (!fileName.equals(loadedFileName)) {
                    pendingFileName = fileName;
                    startSaving(loadedFileName);
                } else {
                    pendingFileName = "";
                }
            } else {
                startLoad(fileName);
            }
        }
    }

    /**
     * Only a DOWNLOADING entry sends a CANCEL command to FileDownloader, and every other state,
     * QUEUED included, is left alone. The entry's state is not changed here.
     * FileDownloaderReceiver sets it to CANCELLED if a CANCELLED broadcast arrives.
     */
    public final void cancelDownload(String fromUri) {
        if (cache != null) {
            if ((fromUri != null) && (fromUri.length() > 0)) {
                CacheState entry = cache.getEntry(fromUri);
                if (entry == CacheState.QUEUED) {
                    // queued downloads are left alone
                } else if (entry == CacheState.DOWNLOADING) {
                    // let the filedownloader handle it
                    Intent downloader = new Intent("com.mivorio.dev378700.app462095.FileDownloader.action.CANCEL", null,
                            getApplicationContext(), FileDownloader.class);
                    downloader.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromUri);
                    startService(downloader);
                }
            }
        }
    }

    /**
     * Returns true whenever storage is available and isExpired reports true for the uri, even when
     * no path is stored.
     */
    public final boolean deleteCachedFile(String uri) {
        boolean result = false;
        if ((cache != null) && (uri != null) && (uri.length() > 0) && Settings.isStorageAvailable()) {
            if (cache.isExpired(uri)) {
                result = true;
                String filePath = cache.getStringValue(uri);
                if ((filePath != null) && (filePath.length() > 0)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // An existing file is handed to an AudioFileTask with a
                        // CacheDeleteCallback that holds the uri and the path.
                        new AudioFileTask(new CacheDeleteCallback(this, uri, filePath)).execute(filePath);
                    } else {
                        // When the file is already missing, no task is needed: the entry's flag is
                        // cleared and the entry is marked READY at once.
                        cache.putBoolean(uri, false);
                        cache.putItem(uri, CacheState.READY);
                    }
                }
            }
        }
        return result;
    }

    final void broadcastSaved(String fileName) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.SAVED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FILENAME", fileName);
        sendBroadcast(resultIntent);
    }

    final void broadcastLoaded(String fileName) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.LOADED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FILENAME", fileName);
        sendBroadcast(resultIntent);
    }

    /**
     * Both the loader and the saver receivers send this, so the action alone does not tell a
     * listener whether a load or a save was cancelled.
     */
    final void broadcastCancelled(String fileName) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.CANCELLED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FILENAME", fileName);
        sendBroadcast(resultIntent);
    }

    /**
     * The message is put under the FILE extra, not under ERROR_MESSAGE. FileDownloaderReceiver
     * calls this when a download error carries a message.
     */
    final void broadcastErrorFile(String errMsg) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev378700.app462095.AudioCache.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.mivorio.dev378700.app462095.extra.FILE", errMsg);
        sendBroadcast(resultIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // The map is recreated when it is null or is the shared EMPTY instance, and then a
        // CacheEventForwarder is attached as its listener.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        cache.addListener(new CacheEventForwarder(this));
        // Each receiver is registered only once, guarded by its field. Registering the saver and
        // loader receivers also resets their state to idle.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev378700.app462095.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev378700.app462095.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // return true so onRebind WILL be called.
        return true;
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, and the saving and loading state is reset along
        // with them.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // The final save runs after savingFileName was cleared above, so an earlier save of the
        // same file does not block it. It also runs before cache is set to null, because
        // startSaving needs the map. If loadedFileName is empty, nothing is saved.
        startSaving(loadedFileName);
        if (cache != null) {
            // The map's listener is detached before the reference to the map is dropped.
            cache.addListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev378700.app462095.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.mivorio.dev378700.app462095.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
            if ((fileName == null) || (fileName.length() == 0)) {
                // When FILENAME is null or empty, both the save and the load fall back to the same
                // default cache file name.
                fileName = "com.mivorio.dev378700.app462095_cache.dat";
            }
            startSaving(fileName);
        } else if (action.equals("com.mivorio.dev378700.app462095.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
            if ((fileName == null) || (fileName.length() == 0)) {
                fileName = "com.mivorio.dev378700.app462095_cache.dat";
            }
            startLoad(fileName);
        } else if (action.equals("com.mivorio.dev378700.app462095.AudioCache.action.SET_ITEM")) {
            // not handled
        } else if (action.equals("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
            boolean overWrite = intent.getBooleanExtra("com.mivorio.dev378700.app462095.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
            // The boolean result is not used; callers learn the outcome only from the broadcasts.
            startDownload(uri, overWrite, autoPlay);
        } else if (action.equals("com.mivorio.dev378700.app462095.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
            // The result is not used here either; a missing uri or unavailable storage simply does
            // nothing.
            deleteCachedFile(uri);
        }
        // indicate that we don't want to restart
        return START_NOT_STICKY;
    }
}
