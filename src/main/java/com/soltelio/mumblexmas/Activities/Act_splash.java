/*
 * Splash screen that plays a GIF and, once the animation completes, waits 500 ms and then opens
 * Act_main and finishes itself. The switch is sent as a delayed message to splashHandler, so
 * onDestroy can cancel it. Crashlytics is also initialised here through Fabric.
 */
package com.soltelio.mumblexmas.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.soltelio.mumblexmas.R;

import io.fabric.sdk.android.Fabric;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class Act_splash extends AppCompatActivity{
    private GifImageView gif;
    private static final int STARTACTIVITY = 0;
    private Handler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        gif = findViewById(R.id.splash_gif);

        // Only STARTACTIVITY triggers the switch, and finishing removes the splash from the back
        // stack. Other message codes are ignored.
        splashHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch(msg.what){
                    case STARTACTIVITY:
                        Intent in = new Intent(getApplicationContext(), Act_main.class);
                        startActivity(in);
                        finish();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        ((GifDrawable)gif.getDrawable()).addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                Message msg = new Message();
                msg.what = STARTACTIVITY;
                // The 500 ms delay keeps the last GIF frame on screen briefly before the main
                // screen opens.
                splashHandler.sendMessageDelayed(msg, 500);
            }
        });
        Fabric.with(this, new Crashlytics());
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (Back) drops the pending switch, so Act_main does not open afterwards.
        splashHandler.removeMessages(STARTACTIVITY);
        super.onDestroy();
    }
}
