/*
 * Starts a payment when a button is clicked and hides a blocking progress dialog when success is
 * reported. The dialog is built in onCreate, handed to VivaWalletPayment.initPaymentFlow together
 * with this activity as the callback, and dismissed in onPaymentSuccess.
 */
package com.example.vivawalletsample;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements OnPaymentCompletedListener {
 ProgressDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dialog = new ProgressDialog(MainActivity.this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
    }

    @Override
    public void onPaymentSuccess() {
      Log.e("payment success","success");
      dialog.dismiss();
    }

    /**
     * The View parameter lets a layout onClick attribute call this method. It sends a fixed amount
     * of 20.0 and three fixed tags.
     */
    public void onPaymentClicked(View view){
        ArrayList<String> tags = new ArrayList<>();
        tags.add("Android");
        tags.add("OET Nurse");
        tags.add("Make payment");

        VivaWalletPayment.initPaymentFlow(getSupportFragmentManager(),20.0,"test",tags,dialog,this);
    }
}
