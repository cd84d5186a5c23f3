package com.mivorio.dev378700.app462095;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a ResolveInfo with a float weight for ChooserModel and orders instances by weight, highest
 * first. Equality and hashCode use only the weight, so entries with equal weights compare equal
 * whatever their resolveInfo.
 */
public final class ResolveInfoWeight implements Comparable {

    public final ResolveInfo resolveInfo;
    public float weight;

    final ChooserModel owner;

    public ResolveInfoWeight(ChooserModel owner, ResolveInfo info) {
        this.owner = owner;
        resolveInfo = info;
    }

    @Override
    public final int compareTo(Object another) {
        // Subtracts raw bit patterns in reverse order. For non-negative weights the bits rise with
        // the value, so weights 2.0 and 1.0 sort with 2.0 first.
        return Float.floatToIntBits(((ResolveInfoWeight) another).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            final ResolveInfoWeight other = (ResolveInfoWeight) obj;
            if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
