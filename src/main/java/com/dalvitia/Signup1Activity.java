/*
 * Shows the first signup screen without a title bar; tapping next starts Signup2Activity with a
 * left-slide transition and finishes this screen, so Back does not return to it.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * First signup step and the app's launcher: shows the app's name and moves on to
 * Signup2Activity.
 */
public class Signup1Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup1);

        findViewById(R.id.lv_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                next();

            }

        });

    }

    private void next(){

        startActivity(new Intent(this, Signup2Activity.class));

        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

        // Finishing removes this screen from the back stack.
        finish();

    }

}
