/*
 * Receives the set-ringtone service's result broadcasts for the radio screen; onReceive compares
 * the action with the set and error actions and changes nothing on screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93725$SetRingtoneReceiver extends BroadcastReceiver
{
   final Radio93725 owner;

   public Radio93725$SetRingtoneReceiver(Radio93725 paramRadio93725)
   {
      this.owner = paramRadio93725;
   }

   @Override
   public void onReceive(Context paramContext, Intent paramIntent)
   {
      String str = paramIntent.getAction();
      if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(str))
         "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(str);
   }
}
