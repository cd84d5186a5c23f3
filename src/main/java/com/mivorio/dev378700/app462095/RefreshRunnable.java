package com.mivorio.dev378700.app462095;

/**
 * Trims and then re-ranks the holder's target, in that order.
 */
final class RefreshRunnable implements Runnable
{
  final PlaybackHolder owner;

  RefreshRunnable(PlaybackHolder owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.target.trimHistory();
    this.owner.target.updateModel();
  }
}
