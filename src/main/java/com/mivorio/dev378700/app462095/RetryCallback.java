/*
 * Handles a retry request after a stream failure. A usable url switches the current item if needed
 * and restarts playback at once. Otherwise the item may switch to the fallback url, the retry
 * count rises and a longer delay is used. In both cases the stream is released and another retry
 * is scheduled while the count stays under the connection's limit.
 */
package com.mivorio.dev378700.app462095;

final class RetryCallback implements RetryListener {
   final AudioService service;

   RetryCallback(final AudioService audioService) {
      this.service = audioService;
   }

   @Override
   public final void onRetry(final String url, final String fallbackUrl) {
      final boolean isWifi = ConnectionType.isOnWifi(service);
      // The initial delay is raised to at least 10 seconds, whatever the constant holds.
      long delayMillis = isWifi ? AudioService.WIFI_INITIAL_DELAY : AudioService.MOBILE_INITIAL_DELAY;
      if (delayMillis < 10000) delayMillis = 10000;
      // A url is usable when it is non-null, non-empty and not "unspecified", compared
      // case-insensitively; the fallback url gets the same test.
      if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
         if (service.currentItem == null || !url.equals(service.currentItem.getUrl())) {
            // Different url - update the current item and
            // reset the playback
            final AudioItemBuilder builder =
                  new AudioItemBuilder(service.currentItem);
            builder.url = url;
            service.currentItem = builder.build();
            service.setSource(service.getSource());
            service.resetPosition();
         }
         // This branch restarts playback without incrementing retryCount, so restarts through a
         // usable url do not count toward the limit.
         service.restartPlayback();
      } else {
         if (fallbackUrl != null && !"".equals(fallbackUrl) && !"unspecified".equalsIgnoreCase(fallbackUrl)) {
            if (service.currentItem == null || !fallbackUrl.equals(service.currentItem.getUrl())) {
               // Different url - update the current item and
               // reset the playback
               final AudioItemBuilder builder =
                     new AudioItemBuilder(service.currentItem);
               builder.url = fallbackUrl;
               service.currentItem = builder.build();
               service.setSource(service.getSource());
               service.resetPosition();
            }
         }
         // Only the fallback branch counts as a retry, and it uses the maximum delay capped at 60
         // seconds.
         service.retryCount++;
         delayMillis = isWifi ? AudioService.WIFI_MAX_DELAY : AudioService.MOBILE_MAX_DELAY;
         if (delayMillis > 60000) delayMillis = 60000;
      }
      // Runs on both paths, after a restart or fallback switch and before the next retry is
      // scheduled.
      service.releaseStream();
      final int maxRetries = isWifi ? AudioService.WIFI_MAX_RETRIES :
            AudioService.MOBILE_MAX_RETRIES;
      // For example, with a limit of 3, retries are scheduled while retryCount is 0, 1 or 2 and
      // stop once it reaches 3; onRetryComplete still runs either way.
      if (service.retryCount < maxRetries) {
         service.scheduleRetry(service.currentItem.getMediaId(), delayMillis);
      }
      service.onRetryComplete();
   }
}
