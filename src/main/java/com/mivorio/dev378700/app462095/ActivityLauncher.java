/*
 * Starts screens by handing a StartActivityRunnable to ActivityLifecycleHelper, either for an
 * Intent the caller built or for a class looked up by name at runtime. launchActivity resolves the
 * name against the application package. Activity subclasses get an Intent that is scheduled the
 * same way startIntent schedules one. Other classes are instantiated and their runIntent method is
 * called with the activity. A failed lookup or instantiation ends the call without scheduling
 * anything.
 */
package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
    /**
     * Both launch paths end with the same two steps: clearPending on the helper, then schedule
     * with a StartActivityRunnable, so the start goes through the helper rather than being made
     * directly here.
     */
    public static void startIntent(Activity activity, Intent intent)
    {
        ActivityLifecycleHelper.clearPending();
        ActivityLifecycleHelper.schedule(activity, new StartActivityRunnable(activity, intent));
    }
    
    /**
     * Launch a class specified by its name relative to the current package.
     */
    public static void launchActivity(Activity activity, String className, String title)
    {
        Class cls = null;
        Intent intent = null;
        // The prefix comes from getPackageName, the application package. With package "a.b" and
        // className "ui.Player", Class.forName is asked for "a.b.ui.Player".
        String fullClassName = activity.getPackageName() + "." + className;
        boolean isStartActivity = false;
        try
        {
            cls = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(cls))
            {
                intent = new Intent(activity, cls);
                // FLAG_ACTIVITY_CLEAR_TOP means that if the target is already in the task, the
                // activities above it are closed instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                isStartActivity = true;
            }
            else
            {
                // newInstance needs a reachable no-argument constructor; otherwise
                // InstantiationException or IllegalAccessException ends the call with
                // isStartActivity still false.
                Object runtimeIntent = cls.newInstance();
                Method[] methods = cls.getDeclaredMethods();
                int count = methods.length;
                for (int i = 0; i < count; i++)
                {
                    Method m = methods[i];
                    // classes that aren't activities are run through their runIntent method
                    if (m.getName().equals("runIntent"))
                    {
                        try {
                            // Each declared method named runIntent is invoked with the activity as
                            // its argument; an exception thrown inside it is caught here, so the
                            // loop goes on to the remaining methods.
                            m.invoke(runtimeIntent, activity);
                        }
                        catch (InvocationTargetException ite)
                        {
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            // An unresolved name leaves isStartActivity false, so nothing is scheduled below.
            String msg = "Unknown class '" + fullClassName + "' for '" + title + "' activity.";
        }
        catch (InstantiationException ie)
        {
        }
        catch (IllegalAccessException iae)
        {
        }
        
        // Start the new activity.
        if (isStartActivity)
        {
            ActivityLifecycleHelper.clearPending();
            ActivityLifecycleHelper.schedule(activity, new StartActivityRunnable(activity, intent));
        }
    }

}
