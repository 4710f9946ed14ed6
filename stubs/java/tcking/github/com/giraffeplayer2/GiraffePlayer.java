// Stand-in for the video player (tcking.github.com.giraffeplayer2, not served): hands the video on to the system
// as an ACTION_VIEW intent for its uri, with the title in Intent.EXTRA_TITLE.
package tcking.github.com.giraffeplayer2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class GiraffePlayer {

    private GiraffePlayer() {
    }

    public static void play(Context context, VideoInfo videoInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, videoInfo.uri);
        intent.putExtra(Intent.EXTRA_TITLE, videoInfo.title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
