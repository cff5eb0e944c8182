/*
 * Third signup step: collects a username, saves it under "username" and passes on to the
 * mobile-number step, or returns to the email step on Back. The field is refilled from the saved
 * value each time the screen opens.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvitia.utils.PrefManager;

public class Signup3Activity extends Activity {

    private EditText evUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup3);

        evUsername = (EditText)findViewById(R.id.ev_username);

        evUsername.setText(PrefManager.readPrefString("username"));

        findViewById(R.id.lv_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                next();

            }

        });

    }

    @Override
    public void onBackPressed() {

        // Back leads to the email step with a rightward slide, the mirror of the leftward slide
        // used going forward, and finishing here keeps only one step alive.
        startActivity(new Intent(this, Signup2Activity.class));

        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);

        finish();

    }

    private void next(){

        String username = evUsername.getText().toString();

        // Only emptiness is checked, so a name made only of spaces is accepted.
        if(username.isEmpty()) {

            Toast.makeText(this, "Please input username!", Toast.LENGTH_LONG).show();

        }else {

            PrefManager.savePrefString("username", username);

            startActivity(new Intent(this, Signup4Activity.class));

            overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

            finish();

        }
    }

}
