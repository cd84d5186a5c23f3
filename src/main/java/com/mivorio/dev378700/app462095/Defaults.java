/*
 * Holds one shared Placeholder, created once when the class is loaded.
 */
package com.mivorio.dev378700.app462095;

@SuppressWarnings("unused")
final class Defaults
{
  public static final Placeholder DEFAULT;

  static
  {
	  DEFAULT = new Placeholder((byte) 0);
  }
}
