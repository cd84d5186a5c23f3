/*
 * Broadcast receiver with a field for the Radio93739 activity; its onReceive leaves both the
 * intent and the activity untouched.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93739$AudioCacheServiceReceiver
    extends BroadcastReceiver
{
    Radio93739 radio;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
