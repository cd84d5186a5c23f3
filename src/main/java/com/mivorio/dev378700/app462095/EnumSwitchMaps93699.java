/*
 * Empty final class with no members; nothing in it runs.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMaps93699 {
}
