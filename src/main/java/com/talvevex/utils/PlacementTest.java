/*
 * Decides which placement screen the stored user sees next. It posts the user id read from
 * preferences, keeps progressView visible while the request runs, and reads the first element of
 * the reply's result array. Without a connection only a toast appears and no request is made.
 */
package com.talvevex.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talvevex.activity.LevelQuizActivity;
import com.talvevex.activity.PlacementResultActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the placement test for the stored user, shared by CoursesActivity's level card and
 * PlacementTestExamMenuScreen: a completed test opens PlacementResultActivity, otherwise
 * LevelQuizActivity opens on the first question.
 */
public class PlacementTest {

    public static void start(Activity activity, View progressView) {
        if (Constants.isInternetAvailable(activity)) {
            String userId = PrefUtils.getStringPref(Constants.userIdKey, activity);
            HashMap<String, String> postData = new HashMap<>();
            Log.v("XXX", "userId: " + userId);
            postData.put("user_id", userId);

            // JSONHelper keeps only the part after webservice/, so this posts to the configured
            // base URL plus getplacementTest.
            new JSONHelper(activity, "https://www.learning-portal.example/webservice/getplacementTest", postData, new OnAsyncLoader() {
                @Override
                public void onStart() {
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String response) {
                    Log.e("level_question", response);

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // A reply whose status is missing or false, or that has no result, starts
                        // no screen; the progress view still hides in onStop.
                        if (jsonObject.has("status") && jsonObject.getBoolean("status")) {

                            if(jsonObject.has("result")) {
                                // Only element 0 is read, and an empty array throws JSONException,
                                // caught below. The top-level result is an array, while the result
                                // inside that element is a string passed on as an extra.
                                JSONObject object = jsonObject.getJSONArray("result").getJSONObject(0);

                                if (object.getBoolean("is_completed")) {
                                    Intent intent = new Intent(activity, PlacementResultActivity.class)
                                            .putExtra("result", object.getString("result"))
                                            .putExtra("text", object.getString("text"));
                                    activity.startActivity(intent);

                                } else {
                                    // The quiz receives the whole element as JSON text under
                                    // firstQuestion, so it gets every field of that element, not
                                    // only is_completed.
                                    Intent intent = new Intent(activity, LevelQuizActivity.class).putExtra("firstQuestion", object.toString());
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A failed request also ends here: JSONHelper hands over "", and new
                        // JSONObject("") throws. onStop then hides the view again.
                        progressView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStop() {
                    progressView.setVisibility(View.GONE);
                }
            });
        } else {
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
