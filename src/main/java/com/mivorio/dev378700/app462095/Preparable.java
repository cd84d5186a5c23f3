/*
 * Something that can be reset and asked whether it is active.
 */
package com.mivorio.dev378700.app462095;

public interface Preparable {
    void reset();

    boolean isActive();
}
