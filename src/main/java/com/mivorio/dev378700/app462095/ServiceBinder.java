package com.mivorio.dev378700.app462095;

import android.app.Service;
import android.os.Binder;

/** Local binder handing the bound service itself to the client. */
public final class ServiceBinder<T extends Service> extends Binder {
   /**
    * Valid only within this process; the client casts getService to its own service type.
    */
   final T service;

   ServiceBinder(final T service) {
      this.service = service;
   }

   public T getService() {
      return service;
   }
}
