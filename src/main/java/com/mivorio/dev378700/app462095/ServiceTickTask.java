/*
 * Runnable that calls tick on the service, so the service's periodic work can be posted or
 * repeated.
 */
package com.mivorio.dev378700.app462095;

final class ServiceTickTask implements Runnable {
   final AudioService service;

   ServiceTickTask(final AudioService service) {
      this.service = service;
   }

   @Override
   public final void run() {
      service.tick();
   }
}
