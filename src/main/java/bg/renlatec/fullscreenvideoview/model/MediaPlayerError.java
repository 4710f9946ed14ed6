package bg.renlatec.fullscreenvideoview.model;

/**
 * A media player failure: either the data source could not be read (a message says why) or the
 * player reported an error while preparing or playing (a MediaPlayer error code).
 */
public class MediaPlayerError {

    public enum Type {
        DATA_SOURCE_READ,
        ASYNC_OPERATION
    }

    private final Type type;
    private final int code;
    private final String message;

    public MediaPlayerError(Type type, String message) {
        this(type, 0, message);
    }

    public MediaPlayerError(Type type, int code) {
        this(type, code, null);
    }

    private MediaPlayerError(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
