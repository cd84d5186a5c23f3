/*
 * Callback contract that receives the two lists produced by a playlist load.
 */
package com.mivorio.dev378700.app462095;

import java.util.List;

public interface PlaylistLoadCallback {

    public abstract void deliver(List first, List second);
}
