package com.otaliastudios.cameraview;

import java.io.File;

/**
 * For tests: hands a CameraView's listeners the end of a recording the way its camera engine does. Under
 * Robolectric no camera opens, so no recording can end otherwise.
 */
public final class CameraViewEvents {

    private CameraViewEvents() {
    }

    public static void videoTaken(CameraView view, File file) {
        VideoResult.Stub stub = new VideoResult.Stub();
        stub.file = file;
        view.mCameraCallbacks.dispatchOnVideoTaken(stub);
    }
}
