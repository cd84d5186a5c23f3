package com.mivorio.dev378700.app462095;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * The activity weight record data object containing information of the activity, the actual update timestamp and the
 * current weight.
 */
public final class ActivityRecord {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    /**
     * Instantiation by component name.
     * 
     * @param activity
     *            The activity component name.
     * @param time
     *            The update timestamp.
     * @param weight
     *            The calculated activity weight.
     */
    public ActivityRecord(final ComponentName activity, final long time, final float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * Instantiation by activity flattened string representation.
     * 
     * @param activity
     *            The activity flattened string representation.
     * @param time
     *            The update timestamp.
     * @param weight
     *            The calculated activity weight.
     */
    public ActivityRecord(final String activity, final long time, final float weight) {
        // Throws away the flattened string once unflattened; a string with no component separator
        // gives a null activity, which equals and hashCode treat as a value.
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final ActivityRecord other = (ActivityRecord) obj;
        if (activity == null) {
            if (other.activity != null) return false;
        } else if (!activity.equals(other.activity)) return false;
        if (time != other.time) return false;
        // Compares bit patterns rather than values, so NaN equals NaN and 0.0f differs from -0.0f,
        // matching hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (activity == null ? 0 : activity.hashCode());
        // Folds the high 32 bits into the low ones so timestamps that differ only in the upper
        // half still hash apart.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append("; activity:").append(activity);
        buffer.append("; time:").append(time);
        // BigDecimal prints the exact binary value of the float, e.g. 0.1f shows as
        // 0.100000001490116119384765625.
        buffer.append("; weight:").append(new BigDecimal(weight));
        buffer.append("]");
        return buffer.toString();
    }
}
