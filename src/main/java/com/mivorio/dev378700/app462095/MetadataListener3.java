package com.mivorio.dev378700.app462095;

/** Receives the status of a live stream from RemoteInfoTask. */
public interface MetadataListener3
{
    /**
     * info may be null or StreamInfo.empty() when no status was found; implementations must handle
     * both.
     */
    void onMetadataReceived(StreamInfo info);
}
