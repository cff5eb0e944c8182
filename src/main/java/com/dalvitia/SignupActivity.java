/*
 * Single-screen signup form holding username, email, mobile, gender and location together, with
 * the same place-suggestion handling as the stepwise flow. Fields open prefilled from preferences.
 * signUp checks them in a fixed order and shows the first problem as a toast; if all pass, it
 * sends a RegisterUserRequest in the background behind a busy indicator. Values are written back
 * to preferences only after the server reports success, and then the home screen replaces this
 * one. Back needs two presses within two seconds to close the screen.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.request.RegisterUserRequest;
import com.dalvitia.http_retrofit.response.StatusResponse;
import com.dalvitia.model.ConstData;
import com.dalvitia.utils.AutocompletePlace;
import com.dalvitia.utils.BusyHelper;
import com.dalvitia.utils.PhoneHelper;
import com.dalvitia.utils.PrefManager;
import com.cylatra.android.autocompleteview.AutoCompleteView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends Activity {

    private EditText evUsername;
    private EditText evEmail;
    private EditText evMobile;
    private RadioGroup rgGender;
    private AutoCompleteView evLocation;

    /**
     * Set by the first Back press and cleared 2000 ms later; while it is set, another Back press
     * finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup);

        evUsername = (EditText)findViewById(R.id.ev_username);
        evEmail = (EditText)findViewById(R.id.ev_email);
        evMobile = (EditText)findViewById(R.id.ev_mobile);
        rgGender = (RadioGroup)findViewById(R.id.rg_gender);
        evLocation = (AutoCompleteView)findViewById(R.id.ev_location);

        evUsername.setText(PrefManager.readPrefString("username"));
        evEmail.setText(PrefManager.readPrefString("email"));
        // Shows the stored mobile as one string, unlike the stepwise flow, which splits off the
        // country code.
        evMobile.setText(PrefManager.readPrefString("mobile"));
        // A stored true means female; otherwise the male button is checked.
        rgGender.check(PrefManager.readPrefBoolean("gender") ? R.id.rdo_female : R.id.rdo_male);
        evLocation.setText(PrefManager.readPrefString("location"));

        evLocation.setParser(new AutoCompleteView.AutoCompleteResponseParser() {

            public ArrayList<? extends Object> parseAutoCompleteResponse(String response) {

                ArrayList<AutocompletePlace> places = null;

                try {

                    // Reads the "predictions" array. A response without it leaves places null, and
                    // a bad item returns only the places parsed before it.
                    JSONArray predsJsonArray = new JSONObject(response).getJSONArray("predictions");

                    places = new ArrayList<>();

                    for (int i = 0; i < predsJsonArray.length(); i++) {

                        String placeName = predsJsonArray.getJSONObject(i).getString("description");

                        // The "reference" value is kept through setPhotoReference, next to the
                        // "description" used as the name.
                        String placeReference = predsJsonArray.getJSONObject(i).getString("reference");

                        AutocompletePlace place = new AutocompletePlace();

                        place.setName(placeName);

                        place.setPhotoReference(placeReference);

                        places.add(place);

                    }

                } catch (JSONException e) {

                    Log.e("AppUtil", "Cannot process JSON results", e);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                return places;

            }

        });

        evLocation.setSelectionListener(new AutoCompleteView.AutoCompleteItemSelectionListener() {

            public void onItemSelection(Object obj) {

                AutocompletePlace place = (AutocompletePlace) obj;

                // Copies the chosen suggestion's name into the field; the cast relies on the items
                // coming from the parser above.
                evLocation.setText(place.getName());

                evLocation.clearFocus();

            }

        });

        findViewById(R.id.lv_signup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                signUp();

            }

        });
    }

    @Override
    public void onBackPressed() {

        // A second press inside the window closes the screen; the first only sets the flag and
        // shows the quit message.
        if (doubleBackToExitPressedOnce) {

            finish();

        } else {

            this.doubleBackToExitPressedOnce = true;

            Toast.makeText(this, R.string.quit_message, Toast.LENGTH_SHORT).show();

            // The Handler posts to the thread that created it, here the main thread, so the reset
            // runs alongside the UI code that reads the flag.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        }

    }

    private void signUp(){

        final String username = evUsername.getText().toString();
        final String email = evEmail.getText().toString();
        final String mobile = evMobile.getText().toString();

        final String gender;

        // Any checked id other than the male button, including none, yields "Female".
        if(rgGender.getCheckedRadioButtonId() == R.id.rdo_male)
            gender = "Male";
        else
            gender = "Female";

        final String location = evLocation.getText().toString();
        // Manufacturer upper-cased, then model, so "acme" and "X1" give "ACME X1".
        String deviceInfo = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;

        // Checks run top to bottom and stop at the first failure, so each tap shows one message at
        // most.
        if(username.isEmpty()) {

            Toast.makeText(this, "Please input username!", Toast.LENGTH_LONG).show();

        }else if(email.isEmpty()) {

            Toast.makeText(this, "Please input email!", Toast.LENGTH_LONG).show();

        }else if(!email.contains("@")){

            Toast.makeText(this, "Please input correct email!", Toast.LENGTH_LONG).show();

        }else if(mobile.isEmpty()){

            Toast.makeText(this, "Please input mobile number!", Toast.LENGTH_LONG).show();

        }else if(gender.isEmpty()){

            Toast.makeText(this, "Please select gender!", Toast.LENGTH_LONG).show();

        }else if(location.isEmpty()) {

            Toast.makeText(this, "Please input location!", Toast.LENGTH_LONG).show();

        }else {

            // Shown before the call and hidden in both callbacks, so the indicator clears however
            // the call ends.
            BusyHelper.show(this, "Signing up...");

            ServerInterface serverInterface = ServiceGenerator.createService(ServerInterface.class);

            Call<StatusResponse> callRegister = serverInterface.registerUser(
                    new RegisterUserRequest(
                            username, email, mobile, gender, location, deviceInfo, PhoneHelper.getIMEI(this)));

            callRegister.enqueue(new Callback<StatusResponse>() {

                @Override
                public void onResponse(Response<StatusResponse> response) {

                    BusyHelper.hide();

                    try {

                        StatusResponse statusResponse = response.body();

                        // Only a success status saves the entered values, so a failed attempt
                        // leaves earlier preferences untouched.
                        if (statusResponse.getStatus() == ConstData.STATUS_SUCCESS) {

                            PrefManager.savePrefString("username", username);
                            PrefManager.savePrefString("email", email);
                            PrefManager.savePrefString("mobile", mobile);
                            // Stored as a boolean, with "Female" as true and "Male" as false,
                            // matching how onCreate reads it back.
                            PrefManager.savePrefBoolean("gender", gender.equals("Female"));
                            PrefManager.savePrefString("location", location);

                            gotoHomeActivity();

                        }else {

                            // Every non-success status, whatever its value, gets the same generic
                            // message.
                            Toast.makeText(SignupActivity.this, "Register failed!", Toast.LENGTH_LONG).show();

                        }

                    } catch (Exception e) {

                        // A null body makes getStatus throw, which lands here as "Register failed!".
                        e.printStackTrace();

                        Toast.makeText(SignupActivity.this, "Register failed!", Toast.LENGTH_LONG).show();

                    }

                }

                @Override
                public void onFailure(Throwable t) {

                    // Covers calls that got no response at all, such as a lost connection, as
                    // distinct from responses with a failure status.
                    BusyHelper.hide();

                    Toast.makeText(SignupActivity.this, "Connection Error! Please check network state.", Toast.LENGTH_LONG).show();

                }

            });

        }
    }

    private void gotoHomeActivity() {

        // Finishing after the start keeps this form out of the back stack, so Back from the home
        // screen does not show it again.
        startActivity(new Intent(this, HomeActivity.class));

        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

        finish();

    }

}
