package com.mivorio.dev378700.app462095;

/**
 * Holds the shared default NonInstantiable instance.
 */
final class DefaultHolder {
	/**
	 * This one instance is created once, when the class loads, and is shared by every caller.
	 */
	public static final NonInstantiable defaultInstance = new NonInstantiable();
}
