/*
 * Handles the metadata check that runs after a playback failure: it reports an error when no info
 * came back or the stream is offline, and otherwise restarts playback unless a stop was requested.
 */
package com.mivorio.dev378700.app462095;

/** Check if the url is accessible, if failed
   show the appropriate error message */
final class AudioServiceErrorCallback implements MetadataListener3 {
   final AudioService service;

   AudioServiceErrorCallback(final AudioService audioService) {
      this.service = audioService;
   }

   @Override
   public final void onMetadataReceived(final StreamInfo streamInfo) {
      // The emptiness test compares identity with the shared StreamInfo.empty() instance, so only
      // that exact object counts as empty.
      if (streamInfo == null || streamInfo == StreamInfo.empty()) {
         service.showError(service.getString(R.string.error_accessing_audio_file));
         return;
      }
      if (!streamInfo.isOnline()) {
         service.showError(service.getString(R.string.shoutcast_stream_offline));
         return;
      }
      // When no stop was requested, the retry task is posted 100 ms ahead, focus is dropped and
      // the state is set to Stopped before startPlayback runs, so playback begins again from a
      // stopped state.
      if (!service.stopRequested) {
         service.handler.postDelayed(service.retryTask, 100);
         service.focusHelper.abandonFocus();
         service.playbackState = PlaybackState.Stopped;
         service.startPlayback();
      } else {
         service.showError(service.getString(R.string.error_accessing_audio_file));
      }
   }
}
