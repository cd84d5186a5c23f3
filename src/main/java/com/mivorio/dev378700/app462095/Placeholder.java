/*
 * Holds no state and no behaviour; the private constructor is reached only through the
 * package-private one, whose byte is ignored.
 */
package com.mivorio.dev378700.app462095;

public final class Placeholder
{
    private Placeholder()
    {
    }

    Placeholder(byte b)
    {
        this();
    }
}
