// Stand-in for the video player (tcking.github.com.giraffeplayer2, not served): what to play and its title.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

public class VideoInfo {

    final Uri uri;
    String title;

    public VideoInfo(String uri) {
        this.uri = Uri.parse(uri);
    }

    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoInfo setAspectRatio(int aspectRatio) {
        // The system's player chooses how to fit the video.
        return this;
    }

    public VideoInfo setShowTopBar(boolean showTopBar) {
        // The system's player chooses its own controls.
        return this;
    }

    public VideoInfo setPortraitWhenFullScreen(boolean portraitWhenFullScreen) {
        // The system's player chooses its own orientation.
        return this;
    }
}
