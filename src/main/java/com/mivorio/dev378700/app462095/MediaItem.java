/*
 * Entry owned by a MediaFeed, holding a title, link, image URL and summary, each starting as an
 * empty string, plus an initially empty list.
 */
package com.mivorio.dev378700.app462095;

import java.util.ArrayList;
import java.util.List;

final class MediaItem
{
    final MediaFeed owner;

    String title;

    String link;

    String imageUrl;

    String summary;

    List items;

    private MediaItem(MediaFeed owner)
    {
        this.owner = owner;
        title = "";
        link = "";
        imageUrl = "";
        summary = "";
        this.items = new ArrayList();
    }

    MediaItem(MediaFeed owner, byte unused)
    {
        this(owner);
    }
}
