/*
 * Reacts to fresh stream metadata. It always refreshes the now-playing display, switches the
 * current item to a new url when the stream reports one, and schedules the next metadata refresh.
 * When the info is empty it falls back to preparing the fallback url.
 */
package com.mivorio.dev378700.app462095;

final class AudioServiceStreamCallback implements MetadataListener3 {
   final AudioService service;

   AudioServiceStreamCallback(final AudioService audioService) {
      this.service = audioService;
   }

   @Override
   public final void onMetadataReceived(final StreamInfo streamInfo) {
      // Runs before any check, so the display refreshes even when the info is null or empty.
      service.refreshNowPlaying();
      if (streamInfo != null && streamInfo != StreamInfo.empty()) {
         final String url = streamInfo.getUrl();
         if (url != null && !"".equals(url)) {
            // The url is compared against the current one; only a change rebuilds the item,
            // reapplies the source and resets the position, which avoids restarting playback for
            // identical metadata.
            if (service.currentItem == null || !url.equals(service.currentItem.getUrl())) {
               // Different url - update the current item and
               // reset the playback
               final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
               builder.url = url;
               service.currentItem = builder.build();
               service.setSource(service.getSource());
               service.resetPosition();
            }
            // The refresh interval depends on the connection, with one delay on Wi-Fi and another
            // on mobile data.
            final long nextDelay = ConnectionType.isOnWifi(service) ? AudioService.METADATA_DELAY_WIFI :
                  AudioService.METADATA_DELAY_MOBILE;
            service.scheduleRefresh(service.currentItem.getMediaId(), nextDelay);
            return;
         }
      }
      // No usable info - fall back
      if (service.fallback != null) service.prepareUrl(service.fallback.getUrl());
   }
}
