/*
 * Declares an empty package-private final class with no members.
 */
package com.mivorio.dev378700.app462095;

final class ServiceSwitchMaps {
}
