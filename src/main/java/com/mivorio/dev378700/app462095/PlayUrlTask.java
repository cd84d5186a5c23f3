/*
 * Runnable that calls playUrl on the service with a url fixed when the task is created, so the
 * call can be deferred.
 */
package com.mivorio.dev378700.app462095;

final class PlayUrlTask implements Runnable {
   final AudioService service;
   final String url;

   PlayUrlTask(final AudioService service, final String url) {
      this.service = service;
      this.url = url;
   }

   @Override
   public final void run() {
      service.playUrl(url);
   }
}
