package com.mivorio.dev378700.app462095;

/** An RSS feed; MediaItem entries point back at it. */
final class MediaFeed {
}
