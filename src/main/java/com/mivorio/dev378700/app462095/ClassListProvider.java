package com.mivorio.dev378700.app462095;

import android.content.Context;

/**
 * Provides an array of class names.
 */
public interface ClassListProvider {
   /**
    * Returns the class names to use for the given context.
    */
   String[] getClassNamesArray(final Context context);
}
