package bg.renlatec.fullscreenvideoview.listener;

/**
 * Receives the media errors that ErrorHandler reports.
 */
public interface OnErrorListener {

    void onError(FullscreenVideoViewException exception);
}
