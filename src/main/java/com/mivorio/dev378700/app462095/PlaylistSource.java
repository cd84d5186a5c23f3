/*
 * Enum naming where a playlist comes from; AUTOMATIC is its only constant.
 */
package com.mivorio.dev378700.app462095;

enum PlaylistSource
{
	AUTOMATIC
}
