package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.media.AudioManager;

/**
 * Helper class for requesting and releasing audio focus.<br>
 * Focus changes are forwarded to an {@link AudioFocusListener}.
 * @see android.media.AudioManager
 * @see android.media.AudioManager.OnAudioFocusChangeListener
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
   /**
    * Obtained once in the constructor; every request and abandon goes through it.
    */
   AudioManager audioManager;
   AudioFocusListener listener;

   /**
    * Focus helper.
    * @param context {@link android.content.Context} used to obtain the {@link AudioManager}
    * @param callback {@link AudioFocusListener} Focus callback
    */
   public AudioFocusHelper(final Context context, final AudioFocusListener callback) {
      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      this.listener = callback;
   }

   /**
    * Relinquish audio focus.
    * @return {@code true} if the "abandon audio focus" request was granted, {@code false} otherwise
    */
   public final boolean abandonFocus() {
      // Passes this same object that requestFocus registered, so the system can match and drop
      // that request.
      return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
   }

   /**
    * Request audio focus, specifying the type of focus that will be gained.
    * @param focusType Type of focus gain
    * @return {@code true} if the "request audio focus" was granted, {@code false} otherwise
    */
   public final boolean requestFocus(final int focusType) {
      // Focus is always requested for the music stream; only the gain type varies.
      return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType);
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      // With no listener, focus changes are ignored.
      if (listener != null)
         switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
               listener.onFocusGained();
               break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient losses are both reported as loss without ducking.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
               listener.onFocusLost(false);
               break;
            // Only this loss allows playback to continue at reduced volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
               listener.onFocusLost(true);
               break;
            // Other focus codes are ignored.
            default:
         }
   }
}
