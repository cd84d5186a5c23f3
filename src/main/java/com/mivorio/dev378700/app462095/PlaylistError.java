package com.mivorio.dev378700.app462095;

enum PlaylistError {
   ERROR_SAVING,
   ERROR_LOADING,
   ERROR_EXPANDING
}
