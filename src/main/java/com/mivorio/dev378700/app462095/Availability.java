/*
 * Declares one query for whether an implementing object is currently available.
 */
package com.mivorio.dev378700.app462095;

public interface Availability {
    public boolean isAvailable();
}
