/*
 * Playback states stored in the service's playbackState field.
 */
package com.mivorio.dev378700.app462095;

enum PlaybackState {
   Stopped,
   Preparing,
   Playing,
   Paused
}
