/*
 * Scores resolved activities from activity history and sorts them. Each entry's weight is reset to
 * zero. History records are then walked from the last one back, and each match adds its weight
 * times a multiplier that shrinks by 5% per matched record. Finally the list is sorted in place by
 * the entries' own ordering.
 */
package com.mivorio.dev378700.app462095;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks resolved activities by their weighted history records, the most
 * recent records counting the most.
 */
final class AppRanker implements PlaylistLoadCallback {

    final ChooserModel chooser;
    private final Map rankedByPackage;

    private AppRanker(ChooserModel chooser) {
        this.chooser = chooser;
        this.rankedByPackage = new HashMap();
    }

    AppRanker(ChooserModel chooser, byte ignored) {
        this(chooser);
    }

    @Override
    public void deliver(List rankedActivities, List sortedActivities) {
        // Cleared on every delivery, so an entry from an earlier call can never collect weight.
        Map rankedByPackageName = rankedByPackage;
        rankedByPackageName.clear();

        int rankedCount = rankedActivities.size();
        for (int i = 0; i < rankedCount; i++) {
            ResolveInfoWeight rankedInfo = (ResolveInfoWeight)rankedActivities.get(i);
            rankedInfo.weight = 0.0F;
            String pkgName = rankedInfo.resolveInfo.activityInfo.packageName;
            // Keyed by package name: a later entry with the same package replaces an earlier one,
            // and the replaced entry keeps weight 0.
            rankedByPackageName.put(pkgName, rankedInfo);
        }

        float historyWeight = 1.0F;
        // Records at the end of the list are visited first, so they get the largest multiplier.
        for (int x = sortedActivities.size() - 1; x >= 0; x--) {
            ActivityRecord record = (ActivityRecord)sortedActivities.get(x);
            ResolveInfoWeight rankedInfo = (ResolveInfoWeight)rankedByPackageName.get(record.activity.getPackageName());
            if (rankedInfo != null) {
                rankedInfo.weight += historyWeight * record.weight;
                // Unmatched records do not shrink the multiplier. Three matching records from the
                // end are scaled by 1.0, 0.95 and 0.9025, so two records of weight 1 for one
                // package give it 1.95.
                historyWeight *= 0.95F;
            }
        }

        // The resulting order comes from ResolveInfoWeight's compareTo.
        Collections.sort(rankedActivities);
    }
}
