/*
 * Runs on the IntentService worker thread: it reads the whole named private file, rebuilds an
 * AudioCacheMap from it as a marshalled Parcel, and reports the outcome by broadcast. The action
 * ends in LOADED, with the map in AUDIO_CACHE, or in ERROR when the name is null or empty or when
 * reading or parsing fails; both carry the file name back.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads the AudioCacheMap that AudioCacheSaver wrote; a file not yet saved loads as an empty map. */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
        AudioCacheMap map = null;
        if (fileName != null && fileName.length() > 0) {
            try (FileInputStream in = openFileInput(fileName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // read returns -1 at end of file, which ends the loop; the bytes are collected
                // first because unmarshall needs the whole array.
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                byte[] data = bytes.toByteArray();
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(data, 0, data.length);
                    // unmarshall leaves the position at the end, so it is reset before the map
                    // reads its fields.
                    parcel.setDataPosition(0);
                    map = new AudioCacheMap(parcel, (byte) 0);
                } finally {
                    parcel.recycle();
                }
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap();
            } catch (IOException | RuntimeException e) {
                // map stays null here, so an ERROR broadcast follows.
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent("com.mivorio.dev378700.app462095.AudioCacheLoader.broadcast." + (map != null ? "LOADED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev378700.app462095.extra.FILENAME", fileName);
        if (map != null) broadcast.putExtra("com.mivorio.dev378700.app462095.extra.AUDIO_CACHE", map);
        sendBroadcast(broadcast);
    }
}
