/*
 * Fifth signup step: a two-choice gender selector stored as one boolean under "gender", with true
 * meaning the female button. Back returns to the mobile step. Next always goes on to the location
 * step, since there is nothing to validate.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.dalvitia.utils.PrefManager;

public class Signup5Activity extends Activity {

    private RadioGroup rgGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup5);

        rgGender = (RadioGroup)findViewById(R.id.rg_gender);

        // A saved true selects the female button and false selects the male one, so a button is
        // checked on entry.
        rgGender.check(PrefManager.readPrefBoolean("gender") ? R.id.rdo_female : R.id.rdo_male);

        findViewById(R.id.lv_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                next();

            }

        });

    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, Signup4Activity.class));

        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);

        finish();

    }

    private void next(){

        // Any checked id other than the female button, including none, is stored as false.
        PrefManager.savePrefBoolean("gender", rgGender.getCheckedRadioButtonId() == R.id.rdo_female);

        startActivity(new Intent(this, Signup6Activity.class));

        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

        finish();

    }

}
