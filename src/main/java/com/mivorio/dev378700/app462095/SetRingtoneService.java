/*
 * IntentService that handles each request on its worker thread. It reads the item, folder and type
 * from extras and copies the audio into the public alarms, notifications or ringtones directory.
 * It registers the copy in the media store with matching flags and makes it the default sound for
 * the type. It then broadcasts PREFIX + "RINGTONE_SET" or PREFIX + "ERROR". API 29 and up write
 * through a media-store insert; older versions write the file directly and replace any row for
 * that path.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (AUDIO_ITEM: an asset under AUDIO_FOLDER, a file or a URL) to shared storage, adds it to
 * the media store and makes it the default sound of RINGTONE_TYPE.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Every extra key and both broadcast actions start with this prefix, so senders and receivers
     * must use it too.
     */
    static final String PREFIX = "com.mivorio.dev378700.app462095.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without the extra, the sound is set as the phone ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Stays ERROR for a missing item or any IOException or RuntimeException, and a broadcast
        // is sent in those cases as well.
        String result = "ERROR";
        try {
            if (item != null) {
                setSound(item, folder, type);
                result = "RINGTONE_SET";
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent(PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private void setSound(AudioItem item, String folder, int type) throws IOException {
        String src = item.getUrl();
        String name = Uri.parse(src).getLastPathSegment();
        // "tone.mp3" gives "mp3" and then "audio/mpeg"; an unknown extension gives a null MIME
        // type, handled below.
        String ext = MimeTypeMap.getFileExtensionFromUrl(name);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Any type other than alarm or notification goes to the ringtones directory.
        String dir = (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
                : (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mime != null) ? mime : "audio/mpeg");
        // Exactly one flag is true for each of the three known types; any other type leaves all
        // three false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri uri;
        // Asset paths are joined to the folder when it is non-empty; other sources are opened as
        // URLs, with a bare path made into one, e.g. "/sdcard/a.mp3" becomes "file:/sdcard/a.mp3".
        try (InputStream in = item.isAsset()
                ? getAssets().open((folder == null || folder.length() == 0) ? src : folder + "/" + src)
                : new URL(src.contains("://") ? src : "file:" + src).openStream()) {
            // From API 29, under scoped storage, the copy is written through the content resolver
            // into RELATIVE_PATH rather than to a file path.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A null from insert is turned into an exception, so the broadcast reports ERROR.
                if (uri == null) throw new IOException("Media store insert failed");
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    copy(in, out);
                }
            } else {
                // A file of the same name already in the directory is overwritten.
                File file = new File(Environment.getExternalStoragePublicDirectory(dir), name);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // Deleting the row for this path first avoids a duplicate media-store entry for
                // the overwritten file.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
                uri = resolver.insert(table, values);
                if (uri == null) throw new IOException("Media store insert failed");
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        // Reads the setting back and fails if it did not take the new URI.
        if (!uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type))) throw new IOException("Sound not set: " + uri);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Copies until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
