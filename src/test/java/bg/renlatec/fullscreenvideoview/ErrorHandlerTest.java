/*
 * Checks under Robolectric that ErrorHandler passes each MediaPlayerError to its listener as one
 * FullscreenVideoViewException. Asynchronous error codes become a code plus a string resource
 * message, and nothing is passed on after onDestroy.
 */
package bg.renlatec.fullscreenvideoview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;

import bg.renlatec.fullscreenvideoview.listener.FullscreenVideoViewException;
import bg.renlatec.fullscreenvideoview.model.MediaPlayerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so this list starts empty in every one; the
     * listener that handler() installs appends to it.
     */
    private final List<FullscreenVideoViewException> errors = new ArrayList<>();

    private ErrorHandler handler() {
        ErrorHandler handler = new ErrorHandler();
        handler.setOnErrorListener(errors::add);
        return handler;
    }

    @Test
    public void eachErrorReachesTheListenerOnce() {
        // A read error built from a message reaches the listener exactly once, with that message
        // unchanged.
        handler().handle(context, new MediaPlayerError(MediaPlayerError.Type.DATA_SOURCE_READ, "cannot read"));
        assertEquals(1, errors.size());
        assertEquals("cannot read", errors.get(0).getMessage());
    }

    @Test
    public void asyncErrorsCarryTheirCodeAndMessageAndUnknownCodesTheGeneralOne() {
        ErrorHandler handler = handler();
        handler.handle(context, new MediaPlayerError(MediaPlayerError.Type.ASYNC_OPERATION, MediaPlayer.MEDIA_ERROR_IO));
        // -12345 is a code the handler does not know: it arrives as code 1000 with the general
        // message, while MEDIA_ERROR_IO keeps its own code and the io message.
        handler.handle(context, new MediaPlayerError(MediaPlayerError.Type.ASYNC_OPERATION, -12345));
        assertEquals(MediaPlayer.MEDIA_ERROR_IO, errors.get(0).getErrorCode());
        assertEquals(context.getString(R.string.media_error_io), errors.get(0).getMessage());
        assertEquals(1000, errors.get(1).getErrorCode());
        assertEquals(context.getString(R.string.media_error_general), errors.get(1).getMessage());
    }

    @Test
    public void afterDestroyErrorsAreDropped() {
        ErrorHandler handler = handler();
        // onDestroy comes before handle, so the listener must not be called at all.
        handler.onDestroy();
        handler.handle(context, new MediaPlayerError(MediaPlayerError.Type.DATA_SOURCE_READ, "late"));
        assertEquals(0, errors.size());
    }
}
