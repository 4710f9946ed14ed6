package com.talvevex.activity;

/**
 * The result screen that Test1ExtractTwoActivity and ListeningTestActivity open for test 1.
 */
public class Test1ExtractResultActivity extends ExtractResultActivity {
}
