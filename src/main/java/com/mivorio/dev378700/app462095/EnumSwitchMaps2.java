/*
 * Empty final class with no members and no behavior.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMaps2 {
}
