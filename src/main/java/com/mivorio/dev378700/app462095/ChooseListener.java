package com.mivorio.dev378700.app462095;

/** Asked before a chosen activity is recorded; true cancels the choice. */
interface ChooseListener {
	/**
	 * Returning false lets the choice be recorded.
	 */
	boolean onBeforeChoose();
}
