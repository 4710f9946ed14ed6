// Stand-in for PRDownloader (com.downloader, not served): the listener that DownloadRequest.start calls on the main thread.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
