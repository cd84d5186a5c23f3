/*
 * Enum with three values: no movement, down and up.
 */
package com.mivorio.dev378700.app462095;

public enum ScrollDirection {
	
	NONE, DOWN, UP;
}
