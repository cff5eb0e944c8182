/*
 * Fourth signup step: collects a country calling code and a mobile number. It stores the number
 * with the code in front under "mobile" and the code alone under "country_code". On opening it
 * splits the saved number apart again by removing the code, so the two fields show what was
 * entered last time. Back returns to the username step, and a valid Next goes on to the gender
 * step.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvitia.utils.PhoneHelper;
import com.dalvitia.utils.PrefManager;

public class Signup4Activity extends Activity {

    private EditText evCountryCode;

    private EditText evMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup4);

        // The prefix is the saved "country_code", or the detected one before any was saved.
        String countryCode = PrefManager.readPrefString("country_code");
        if (countryCode.isEmpty())
            countryCode = "+" + PhoneHelper.GetCountryZipCode(this);

        // Strips that code from the saved number, so "+15551234" with code "+1" shows "5551234".
        String mobile = PrefManager.readPrefString("mobile").replace(countryCode, "");

        evCountryCode = (EditText)findViewById(R.id.ev_country_code);
        evCountryCode.setText(countryCode);

        evMobile = (EditText)findViewById(R.id.ev_mobile);

        evMobile.setText(mobile);

        // Puts the cursor after the last digit so typing continues at the end.
        evMobile.setSelection(mobile.length(), mobile.length());

        findViewById(R.id.lv_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                next();

            }

        });

    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, Signup3Activity.class));

        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);

        finish();

    }

    private void next(){

        String countryCode = evCountryCode.getText().toString();

        // The code is checked before the number, so with both fields empty only the code message
        // appears.
        if(countryCode.isEmpty()) {

            Toast.makeText(this, "Please input country code!", Toast.LENGTH_LONG).show();

        }else {

            String mobile = evMobile.getText().toString();

            if(mobile.isEmpty()) {

                Toast.makeText(this, "Please input mobile number!", Toast.LENGTH_LONG).show();

            }else{

                // Joined with no separator: code "+44" and number "7700900" are stored as
                // "+447700900", which onCreate later strips back to "7700900".
                PrefManager.savePrefString("mobile", countryCode+mobile);

                // Saving the code on its own lets onCreate know which prefix to remove next time.
                PrefManager.savePrefString("country_code", countryCode);

                startActivity(new Intent(this, Signup5Activity.class));

                overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

                finish();

            }

        }

    }

}
