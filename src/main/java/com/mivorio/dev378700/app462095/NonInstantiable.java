/*
 * Final class whose sole private constructor blocks creation from outside.
 */
package com.mivorio.dev378700.app462095;

public final class NonInstantiable {

	private NonInstantiable() { }
}
