/*
 * Runs a Runnable repeatedly on a Handler every intervalMillis. RepeatTicker reposts itself after
 * each run, and start and stop manage whether a tick is pending.
 */
package com.mivorio.dev378700.app462095;

import android.os.Handler;

public final class RepeatingTask {
   Handler handler;
   Runnable tick;
   Runnable task;
   int intervalMillis;
   private boolean scheduled;

   /**
    * The interval defaults to 500 ms. new Handler() binds to the calling thread's Looper, so
    * construction must happen on a thread that has one, and every run happens on that thread.
    */
   public RepeatingTask(final Runnable task) {
      this.intervalMillis = 500;
      if (task != null) {
         this.task = task;
         this.tick = new RepeatTicker(this);
      }
      this.handler = new Handler();
   }

   public final void start() {
      // The scheduled flag stops repeated start calls from posting several ticks that would then
      // run in parallel.
      if (!scheduled) {
         handler.postDelayed(tick, intervalMillis);
         scheduled = true;
      }
   }

   public final void stop() {
      // Removes a pending tick; a tick that is already running still reposts itself once.
      handler.removeCallbacks(tick);
      scheduled = false;
   }
}
