/*
 * Immutable value of six int counters and two strings, set once by the package-private constructor
 * and read back through getters. empty() returns one shared instance of zeros and empty strings,
 * which callers recognise by identity (==), not by contents.
 */
package com.mivorio.dev378700.app462095;

/** Status of a live stream as its SHOUTcast server reports it; empty() is the shared "no info" result. */
public final class StreamInfo
{
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "", "");

    private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
    private final String songTitle, url;

    /**
     * Six int parameters in a row: swapping two still compiles, so callers must keep this exact
     * order.
     */
    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle, String url)
    {
        this.currentListeners = currentListeners; this.status = status; this.peakListeners = peakListeners;
        this.maxListeners = maxListeners; this.uniqueListeners = uniqueListeners; this.bitrate = bitrate;
        this.songTitle = songTitle; this.url = url;
    }

    public static StreamInfo empty() { return EMPTY; }
    public String getSongTitle() { return songTitle; }
    public int getStatus() { return status; }
    public int getCurrentListeners() { return currentListeners; }
    public int getUniqueListeners() { return uniqueListeners; }
    public int getPeakListeners() { return peakListeners; }
    public int getMaxListeners() { return maxListeners; }
    public int getBitrate() { return bitrate; }
    /**
     * Any nonzero status counts as online, negative values included, while EMPTY, with status 0,
     * is offline.
     */
    public boolean isOnline() { return status != 0; }
    public String getUrl() { return url; }
}
