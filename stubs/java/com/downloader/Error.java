// Stand-in for PRDownloader (com.downloader, not served): the failure handed to OnDownloadListener.onError.
package com.downloader;

public class Error {

    private final Throwable cause;

    Error(Throwable cause) {
        this.cause = cause;
    }

    /** Callers show the error as text ("$error"): it names the cause. */
    @Override
    public String toString() {
        return String.valueOf(cause);
    }
}
