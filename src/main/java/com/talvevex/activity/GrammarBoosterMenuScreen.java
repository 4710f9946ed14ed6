package com.talvevex.activity;

/**
 * The grammar booster videos: VideoListActivity on the getgrammarbooster list.
 */
public class GrammarBoosterMenuScreen extends VideoListActivity {

    @Override
    protected String getEndpoint() {
        return "getgrammarbooster";
    }

    @Override
    protected String getScreenTitle() {
        return "Grammar Boosters";
    }
}
