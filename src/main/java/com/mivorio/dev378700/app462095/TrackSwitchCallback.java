/*
 * Applies a track switch to the service: non-empty track info replaces the current item's url and
 * resets source and position, then onTrackSwitched always runs.
 */
package com.mivorio.dev378700.app462095;

final class TrackSwitchCallback implements TrackInfoListener {
   final AudioService service;

   TrackSwitchCallback(final AudioService audioService) {
      this.service = audioService;
   }

   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
      // Identity comparison with the shared empty instance. Unlike the other callbacks, the url is
      // not compared with the current one, so identical info still rebuilds the item and resets
      // the position.
      if (trackInfo != null && trackInfo != TrackInfo.empty()) {   // Changed url
         final AudioItemBuilder builder =
               new AudioItemBuilder(service.currentItem);
         builder.url = trackInfo.getUrl();
         service.currentItem = builder.build();
         service.setSource(service.getSource());
         service.resetPosition();
      }
      service.onTrackSwitched();
   }
}
