package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the UI thread and reports the result. */
final class AudioFileTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteCallback callback;

    AudioFileTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. The result is false when the file is absent or could not be
        // deleted.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // This runs on the UI thread.
        callback.onDeleteResult(deleted);
    }
}
