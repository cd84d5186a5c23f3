package com.mivorio.dev378700.app462095;

import android.os.Environment;

/** Cache settings; the app has no settings screen for them, so the flags are fixed. */
public final class Settings {
    private Settings() {
    }

    /**
     * Only a read-write mount counts; a read-only or absent storage gives false.
     */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Keep the cached flag on an item that is still in use. */
    public static boolean isCacheEnabled() {
        return true;
    }

    /** Start downloads that are still QUEUED. */
    public static boolean isAutoCacheEnabled() {
        return true;
    }
}
