/*
 * Writes, on the IntentService worker thread, the map from the AUDIO_CACHE extra to the private
 * file named by FILENAME, replacing its contents, and broadcasts the outcome with the file name.
 * The action ends in SAVED only after the bytes were written; a missing name or map, or an
 * IOException, gives ERROR.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes an AudioCacheMap (FILENAME, AUDIO_CACHE) to a private file as a marshalled Parcel. */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev378700.app462095.extra.AUDIO_CACHE");
        String result = "ERROR";
        if (fileName != null && fileName.length() > 0 && map != null) {
            Parcel parcel = Parcel.obtain();
            try (FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
                map.writeToParcel(parcel, 0);
                out.write(parcel.marshall());
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The Parcel is recycled whether or not the write succeeded.
                parcel.recycle();
            }
        }
        Intent broadcast = new Intent("com.mivorio.dev378700.app462095.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev378700.app462095.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}
