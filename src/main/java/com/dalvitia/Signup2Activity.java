/*
 * Second signup step: collects an email address, keeps it in preferences under "email", and moves
 * on to the username step. Forward and back moves each start the neighbouring step directly and
 * finish this one, so the steps replace one another instead of stacking.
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

public class Signup2Activity extends Activity {

    private EditText evEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup2);

        evEmail = (EditText)findViewById(R.id.ev_email);

        // Prefills with the value saved by an earlier pass, so coming back here from the next step
        // keeps what was typed.
        evEmail.setText(PrefManager.readPrefString("email"));

        findViewById(R.id.lv_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                next();

            }

        });

    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, Signup1Activity.class));

        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);

        finish();

    }

    private void next(){

        String email = evEmail.getText().toString();

        // Only an empty field or one without "@" is refused, so even "a@" passes.
        if(email.isEmpty()) {

            Toast.makeText(this, "Please input email!", Toast.LENGTH_LONG).show();

        }else if(!email.contains("@")){

            Toast.makeText(this, "Please input correct email!", Toast.LENGTH_LONG).show();

        }else{

            PrefManager.savePrefString("email", email);

            startActivity(new Intent(this, Signup3Activity.class));

            overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

            finish();

        }

    }

}
