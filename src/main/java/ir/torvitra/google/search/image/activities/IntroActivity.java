/*
 * Intro screen whose only behaviour is its start button, which finishes this activity.
 */
package ir.torvitra.google.search.image.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ir.torvitra.google.search.image.R;

/**
 * Shown once, on the first visit to the home screen: a word of introduction and a button that
 * closes it.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Finishing rather than starting another screen returns the user to the activity below
        // this one in the back stack.
        findViewById(R.id.btnStart).setOnClickListener(new FinishClickListener(this));
    }
}
