/*
 * Keeps one shared model per history file name. Each model holds the activities that can handle an
 * intent and a bounded list of past choices, and it notifies DataSetObservable observers when they
 * change. getInstance creates or reuses the model and schedules a PlaybackHolder task on the
 * background executor. setIntent fills the activity list from PackageManager. chooseActivity and
 * setDefaultActivity add records, which trims the history, schedules a HistoryWriter task and
 * reruns the ranking through updateModel. The static cache is guarded by LOCK and the instance
 * state by lock.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserModel extends DataSetObservable
{
    static final String TAG;
    final Context context;
    private ChooseListener chooseListener;
    final String historyFileName;
    private Intent historyIntent;
    /**
     * Guards activities, historicalRecords and the read/write flags in the synchronized blocks
     * below.
     */
    final Object lock = new Object();
    private final List activities = new ArrayList();
    final List historicalRecords = new ArrayList();
    /**
     * Ranking callback that updateModel runs with the activity list and a read-only view of the
     * history.
     */
    private PlaylistLoadCallback implementation = new AppRanker(this, (byte) 0);
    /**
     * Upper bound on historicalRecords; trimHistory drops the oldest entries beyond it.
     */
    private int historySize = 50;
    /**
     * needsRead and historyDirty both start true, so the first getInstance for a name schedules a
     * PlaybackHolder task. readStarted must be set before addHistoricalRecord can persist
     * anything.
     */
    private boolean needsRead = true;
    private boolean readStarted = false;
    boolean historyDirty = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the model, and
     * throws if that thread has none.
     */
    final Handler handler = new Handler();

    private static final Object LOCK;
    /**
     * Maps each history file name to its model, shared by all callers of getInstance.
     */
    private static final Map modelsByFile;
    /**
     * A single thread, so PlaybackHolder and HistoryWriter tasks run one at a time in submission
     * order.
     */
    private static final Executor persistExecutor;

    static
    {
        TAG = ChooserModel.class.getSimpleName();
        LOCK = new Object();
        modelsByFile = new HashMap();
        persistExecutor = Executors.newSingleThreadExecutor();
    }

    public static ChooserModel getInstance(Context context, String historyFileName)
    {
        synchronized (LOCK)
        {
            // Lookup and insert both happen under LOCK, so concurrent callers with the same name
            // get the same instance.
            ChooserModel dataModel = (ChooserModel)modelsByFile.get(historyFileName);
            if (dataModel == null) {
                dataModel = new ChooserModel(context, historyFileName);
                modelsByFile.put(historyFileName, dataModel);
            }
            synchronized (dataModel.lock) {
                // A task is scheduled only while needsRead and historyDirty are both true. The
                // first call clears needsRead; addHistoricalRecord sets it again but clears
                // historyDirty.
                if ((dataModel.needsRead) && (dataModel.historyDirty)) {
                    dataModel.needsRead = false;
                    dataModel.readStarted = true;
                    // An empty or null file name schedules nothing, but readStarted is still set,
                    // so adding records is still allowed.
                    if (!(TextUtils.isEmpty(dataModel.historyFileName)))
                        persistExecutor.execute(new PlaybackHolder(dataModel, (byte) 0));
                }
            }

            return dataModel;
        }
    }

    private ChooserModel(Context context, String historyFileName) {
        this.context = context.getApplicationContext();
        // Appends .xml to a non-empty name that lacks it, so "history" becomes "history.xml";
        // null, empty and .xml names are kept as is.
        if ((!(TextUtils.isEmpty(historyFileName))) && (!(historyFileName.endsWith(".xml")))) {
            this.historyFileName = (historyFileName + ".xml");
            return;
        }
        this.historyFileName = historyFileName;
    }

    /**
     * Adds a record, trims the history, schedules a HistoryWriter task, then reranks. The inner
     * synchronized on the same lock re-enters without blocking, because Java monitors are
     * reentrant.
     */
    private boolean addHistoricalRecord(ActivityRecord record) {
        synchronized (this.lock) {
            boolean added = this.historicalRecords.add(record);
            if (added) {
                this.historyDirty = true;
                trimHistory();
                // Persist the changed history in the background.
                synchronized (this.lock) {
                    // Throws unless a getInstance call has set readStarted for this model.
                    if (!(this.readStarted)) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // historyDirty is true right after an add, so each successful add schedules a
                    // write and sets needsRead.
                    if (this.historyDirty) {
                        this.historyDirty = false;
                        this.needsRead = true;
                        if (!(TextUtils.isEmpty(this.historyFileName)))
                            persistExecutor.execute(new HistoryWriter(this, (byte) 0));
                    }
                }

                updateModel();
            }
            return added;
        }
    }

    final void updateModel() {
        synchronized (this.lock) {
            // Ranking and notification are skipped while there are no activities, for example
            // before setIntent or when nothing resolves the intent.
            if ((this.implementation != null) && (!(this.activities.isEmpty()))) {
                PlaylistLoadCallback local = this.implementation;
                Intent localIntent = this.historyIntent;
                // The callback receives an unmodifiable view, so it cannot change the history list
                // through it.
                local.deliver(this.activities, Collections.unmodifiableList(this.historicalRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Callers hold lock; it is reached from addHistoricalRecord inside its synchronized block.
     */
    final void trimHistory()
    {
        int recordCount = this.historicalRecords.size();
        // Example: with 53 records and historySize 50, trimCount is 3, and the three oldest
        // entries at the front are removed.
        int trimCount = recordCount - this.historySize;
        if (trimCount <= 0) {
            return;
        }
        this.historyDirty = true;
        int count = 0;
        while (count < trimCount)
        {
            this.historicalRecords.remove(0);
            ++count;
        }
    }

    public final int getActivityCount() {
        synchronized (this.lock) {
            return this.activities.size();
        }
    }

    /**
     * Matches by reference, so only the exact ResolveInfo objects stored by setIntent are found;
     * any other returns -1.
     */
    public final int getActivityIndex(ResolveInfo paramResolveInfo) {
        List activityList = this.activities;
        int size = activityList.size();
        for (int k = 0; k < size; ++k) {
            if (((ResolveInfoWeight)activityList.get(k)).resolveInfo == paramResolveInfo) {
                return k;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int paramInt)
    {
        synchronized (this.lock) {
            return ((ResolveInfoWeight)this.activities.get(paramInt)).resolveInfo;
        }
    }

    public final void setIntent(Intent paramIntent)
    {
        synchronized (this.lock) {
            // Setting the same Intent object again does nothing. A different one discards the old
            // activities and queries PackageManager for the matching activities.
            if (this.historyIntent != paramIntent) {
                this.historyIntent = paramIntent;
                this.activities.clear();
                if (this.historyIntent != null)
                {
                    List localList = this.context.getPackageManager().queryIntentActivities(this.historyIntent, 0);
                    int i = localList.size();
                    for (int j = 0; j < i; ++j)
                    {
                        ResolveInfo localResolveInfo = (ResolveInfo)localList.get(j);
                        this.activities.add(new ResolveInfoWeight(this, localResolveInfo));
                    }
                    // updateModel notifies only when some activity matched, so an intent with no
                    // matches sends no notification; a null intent notifies directly after
                    // clearing.
                    updateModel();
                    return;
                }
                notifyChanged();
            }
        }
    }

    public final void setChooseListener(ChooseListener paramChooserListener)
    {
        this.chooseListener = paramChooserListener;
    }

    public final Intent chooseActivity(int i)
    {
        ResolveInfoWeight localActivityWeight = (ResolveInfoWeight)this.activities.get(i);
        ComponentName localComponentName = new ComponentName(localActivityWeight.resolveInfo.activityInfo.packageName, localActivityWeight.resolveInfo.activityInfo.name);

        // The result is a copy of the current intent aimed at the chosen component.
        Intent localIntent = new Intent(this.historyIntent);
        localIntent.setComponent(localComponentName);
        if (this.chooseListener != null) {
            new Intent(localIntent);
            // A listener that returns true from onBeforeChoose stops the choice: null is returned
            // and no record is added.
            if (this.chooseListener.onBeforeChoose()) {
                return null;
            }
        }
        // Each completed choice adds a record with weight 1.0 at the current time.
        addHistoricalRecord(new ActivityRecord(localComponentName, System.currentTimeMillis(), 1.0F));
        return localIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (this.lock) {
            if (!(this.activities.isEmpty())) {
                // Returns the first entry in the list, or null when no activities are loaded.
                return ((ResolveInfoWeight)this.activities.get(0)).resolveInfo;
            }
            return null;
        }
    }

    public final void setDefaultActivity(int paramInt)
    {
        float otherWeight;
        ResolveInfoWeight newActivity = (ResolveInfoWeight)this.activities.get(paramInt);
        ResolveInfoWeight oldActivity = (ResolveInfoWeight)this.activities.get(0);
        if (oldActivity != null)
        {
            // The record weight is 5.0 plus the first activity's weight minus the chosen one's, so
            // weights 3.0 and 1.0 give 7.0.
            otherWeight = 5.0F + (oldActivity.weight - newActivity.weight);
        } else
        {
            otherWeight = 1.0F;
        }
        ComponentName localComponentName = new ComponentName(newActivity.resolveInfo.activityInfo.packageName, newActivity.resolveInfo.activityInfo.name);

        addHistoricalRecord(new ActivityRecord(localComponentName, System.currentTimeMillis(), otherWeight));
    }
}
