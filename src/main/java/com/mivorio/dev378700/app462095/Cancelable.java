package com.mivorio.dev378700.app462095;

/**
 * A cancelable task.
 */
public interface Cancelable {
	/**
	 * Attempts to cancel execution of this task.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
