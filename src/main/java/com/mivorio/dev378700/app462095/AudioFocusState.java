package com.mivorio.dev378700.app462095;

/**
 * Focus state, from none to full.
 */
enum AudioFocusState {
   NoFocusNoDuck,    /* Audio focus has been lost */
   NoFocusCanDuck,   /* Audio focus has been lost but it is Ok to keep playing at a reduced volume */
   Focused           /* Audio focus has been gained */
}
