/*
 * Runnable that calls prepareUrl on the service with a url fixed when the task is created, so
 * preparation can be deferred.
 */
package com.mivorio.dev378700.app462095;

final class PrepareUrlTask implements Runnable {
   final AudioService service;
   final String url;

   PrepareUrlTask(final AudioService service, final String url) {
      this.service = service;
      this.url = url;
   }

   @Override
   public final void run() {
      service.prepareUrl(url);
   }
}
