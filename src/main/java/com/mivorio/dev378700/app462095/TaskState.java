/*
 * Five task states; declaration order fixes each constant's ordinal().
 */
package com.mivorio.dev378700.app462095;

enum TaskState
{
	PENDING, RUNNING, DONE, FAILED, CANCELLED
}
