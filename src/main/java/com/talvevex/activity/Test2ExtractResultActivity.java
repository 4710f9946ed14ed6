package com.talvevex.activity;

/**
 * The result screen that Test2ExtractTwoActivity and ListeningTestActivity open for test 2.
 */
public class Test2ExtractResultActivity extends ExtractResultActivity {
}
