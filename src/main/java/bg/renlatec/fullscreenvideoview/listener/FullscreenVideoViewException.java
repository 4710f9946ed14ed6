package bg.renlatec.fullscreenvideoview.listener;

/**
 * A media error handed to OnErrorListener: its message and, where known, the MediaPlayer error code
 * (0 when the error carries none).
 */
public class FullscreenVideoViewException extends Exception {

    private final int errorCode;

    public FullscreenVideoViewException(String message) {
        this(0, message);
    }

    public FullscreenVideoViewException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
