/*
 * Receives the outcome of a file deletion: true when the file was deleted.
 */
package com.mivorio.dev378700.app462095;

public interface FileDeleteCallback {
    void onDeleteResult(boolean deleted);
}
