package bg.renlatec.fullscreenvideoview;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.Nullable;

import bg.renlatec.fullscreenvideoview.listener.FullscreenVideoViewException;
import bg.renlatec.fullscreenvideoview.listener.OnErrorListener;
import bg.renlatec.fullscreenvideoview.model.MediaPlayerError;

/**
 * Turns MediaPlayerError values into FullscreenVideoViewException callbacks; while no listener is
 * set, errors are dropped without effect.
 */
class ErrorHandler {

    @Nullable
    private OnErrorListener onErrorListener;

    /**
     * Setter for onErrorListener variable.
     * @param onErrorListener variable to be set
     */
    void setOnErrorListener(@Nullable OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    void onDestroy() {
        // Drops the listener reference so errors arriving after destroy are ignored and the
        // listener is not kept reachable from here.
        this.onErrorListener = null;
    }

    /**
     * Method for handling mediaPlayer errors give as arguments
     * @param context used to resolve the error message strings
     * @param error for handling
     */
    void handle(Context context, MediaPlayerError error) {
        // Only DATA_SOURCE_READ and ASYNC_OPERATION types are handled; any other type produces no
        // callback.
        switch (error.getType()) {
            case DATA_SOURCE_READ:
                onError(error.getMessage());
                break;
            case ASYNC_OPERATION:
                handleAsyncOperationError(context, error.getCode());
        }
    }

    /**
     * Method calling onError method of custom listener OnErrorListener
     * @param errorMessage error message from MediaPlayerError
     */
    private void onError(String errorMessage) {
        // The exception is built only when a listener exists, so a null listener costs nothing.
        if (onErrorListener != null) {
            FullscreenVideoViewException exception = new FullscreenVideoViewException(errorMessage);
            onErrorListener.onError(exception);
        }
    }

    /**
     * Method getting and handling the error code given as argument
     * @param context available in all method that are starting them
     * @param errorCode error code for handling
     */
    private void handleAsyncOperationError(Context context, int errorCode) {
        // Each recognised MediaPlayer code is passed on unchanged together with its localized
        // message from the given context.
        switch (errorCode) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                onError(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK,
                        context.getString(R.string.media_error_not_valid_for_progressive_playback));
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                onError(MediaPlayer.MEDIA_ERROR_SERVER_DIED, context.getString(R.string.media_error_server_died));
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, context.getString(R.string.media_error_unknown));
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                onError(MediaPlayer.MEDIA_ERROR_IO, context.getString(R.string.media_error_io));
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                onError(MediaPlayer.MEDIA_ERROR_MALFORMED, context.getString(R.string.media_error_malformed));
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                onError(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, context.getString(R.string.media_error_unsupported));
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                onError(MediaPlayer.MEDIA_ERROR_TIMED_OUT, context.getString(R.string.media_error_timed_out));
                break;
            // In case an unknown error occurs
            default:
                onError(1000,
                        context.getString(R.string.media_error_general));
                break;
        }
    }

    /**
     * Overloaded onError method with error code and error message from the VideoView
     * @param errorCode error code for the error message
     * @param errorMessage message taken from errorCode
     */
    private void onError(int errorCode, String errorMessage) {
        // Unlike the message-only overload, this one keeps the numeric code on the exception.
        if (onErrorListener != null) {
            FullscreenVideoViewException exception = new FullscreenVideoViewException(errorCode, errorMessage);
            onErrorListener.onError(exception);
        }
    }
}
