package com.talvevex.activity;

/**
 * The result screen that Test3ExtractTwoActivity and ListeningTestActivity open for test 3.
 */
public class Test3ExtractResultActivity extends ExtractResultActivity {
}
