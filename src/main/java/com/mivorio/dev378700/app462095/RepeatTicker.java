/*
 * Body of a RepeatingTask: it runs the task once, then reposts the task's own tick after
 * intervalMillis, which keeps the cycle going.
 */
package com.mivorio.dev378700.app462095;

final class RepeatTicker implements Runnable {
   final RepeatingTask repeatingTask;

   RepeatTicker(final RepeatingTask repeatingTask) {
      this.repeatingTask = repeatingTask;
   }

   @Override
   public final void run() {
      // With a null task nothing runs and nothing is reposted, so the cycle ends.
      if (repeatingTask.task != null) {
         repeatingTask.task.run();
         repeatingTask.handler.postDelayed(repeatingTask.tick, repeatingTask.intervalMillis);
      }
   }
}
