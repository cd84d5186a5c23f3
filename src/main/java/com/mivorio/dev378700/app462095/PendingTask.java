package com.mivorio.dev378700.app462095;

/**
 * A pending task.
 */
public interface PendingTask extends Cancelable {
}
