package com.mivorio.dev378700.app462095;

/** Passes download progress to the downloader; HttpHelper stops when cancelled is set. */
final class DownloadListener {
    private final FileDownloader downloader;
    private final String uri;
    /**
     * Volatile because another thread sets it while the download loop reads it between chunks.
     */
    public volatile boolean cancelled;

    DownloadListener(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    void onProgress(long progressBytes, long totalBytes) {
        downloader.sendProgressBroadcast(uri, progressBytes, totalBytes);
    }
}
