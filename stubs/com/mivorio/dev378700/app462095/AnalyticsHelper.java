package com.mivorio.dev378700.app462095;

/** Stands in for the app's analytics session helper (an outside analytics SDK); it records nothing. */
final class AnalyticsHelper {
	static void start() {
	}
}
