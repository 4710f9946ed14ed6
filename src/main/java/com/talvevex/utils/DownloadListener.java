/*
 * Callback with one argument-free method for implementers to run when notified.
 */
package com.talvevex.utils;

public interface DownloadListener {
    void onItemClick();

}
