/*
 * Last step of the multi-screen signup: collects a location with place suggestions, then sends the
 * registration to the server using values the earlier steps saved in preferences. A parser turns
 * each suggestion response into AutocompletePlace items, and picking one copies its name into the
 * field. Done saves the location, builds a RegisterUserRequest from the stored username, email,
 * mobile and gender plus device details, and enqueues it while a busy indicator shows. Only a
 * success status leads to the home screen; other outcomes show a message and leave the user here.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

public class Signup6Activity extends Activity {

    private AutoCompleteView evLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup6);

        evLocation = (AutoCompleteView)findViewById(R.id.ev_location);

        evLocation.setText(PrefManager.readPrefString("location"));

        evLocation.setParser(new AutoCompleteView.AutoCompleteResponseParser() {

            // Expects a JSON object with a "predictions" array whose items carry "description" and
            // "reference". The description becomes the place name and the reference is kept
            // through setPhotoReference.
            public ArrayList<? extends Object> parseAutoCompleteResponse(String response) {

                ArrayList<AutocompletePlace> places = null;

                try {

                    JSONArray predsJsonArray = new JSONObject(response).getJSONArray("predictions");

                    // The list is created only after "predictions" is read, so a response without
                    // it returns null, while a bad item partway through returns the places parsed
                    // before it.
                    places = new ArrayList<>();

                    for (int i = 0; i < predsJsonArray.length(); i++) {

                        String placeName = predsJsonArray.getJSONObject(i).getString("description");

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

                // The cast relies on the items being those built by the parser above.
                AutocompletePlace place = (AutocompletePlace) obj;

                evLocation.setText(place.getName());

                evLocation.clearFocus();

            }

        });

        // Hide the soft keyboard when Enter is pressed
        evLocation.setOnKeyListener(new View.OnKeyListener() {

            @Override

            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    View focusedView = getCurrentFocus();

                    if (focusedView != null) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

                    }

                }

                // Returning false leaves the event unconsumed, so the view still handles Enter
                // itself.
                return false;

            }

        });

        findViewById(R.id.lv_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                done();

            }

        });

    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, Signup5Activity.class));

        overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);

        finish();
    }

    private void done(){

        String location = evLocation.getText().toString();

        if(location.isEmpty()) {

            Toast.makeText(this, "Please input location!", Toast.LENGTH_LONG).show();

        }else{

            // The location is saved before the request, so it is kept even if registration then
            // fails.
            PrefManager.savePrefString("location", location);

            final String username = PrefManager.readPrefString("username");
            // Spaces are removed from the saved email and mobile; the username and location are
            // sent as stored.
            final String email = PrefManager.readPrefString("email").replace(" ", "");
            final String mobile = PrefManager.readPrefString("mobile").replace(" ", "");
            // Maps the stored boolean back to the text form the request takes, so true gives
            // "Female".
            final String gender = PrefManager.readPrefBoolean("gender") ? "Female" : "Male";
            // Manufacturer upper-cased, then model: "acme" and "X1" give "ACME X1".
            String deviceInfo = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;

            // The indicator shown here is hidden in both onResponse and onFailure, so it is
            // cleared however the call ends.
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

                        // A missing body makes getStatus throw, which the catch below turns into
                        // the generic failure message.
                        StatusResponse statusResponse = response.body();

                        // Three outcomes: success opens the home screen, a taken username asks for
                        // another name, and any other status reports failure.
                        if (statusResponse.getStatus() == ConstData.STATUS_SUCCESS) {

                            gotoHomeActivity();

                        } else if (statusResponse.getStatus() == ConstData.STATUS_FAIL_USERNAME_ALREADY_EXIST)
                            Toast.makeText(Signup6Activity.this, "Username already exist. Please set any other name.",
                                    Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(Signup6Activity.this, "Register failed!", Toast.LENGTH_LONG).show();


                    } catch (Exception e) {

                        e.printStackTrace();

                        Toast.makeText(Signup6Activity.this, "Register failed!", Toast.LENGTH_LONG).show();

                    }

                }

                @Override
                public void onFailure(Throwable t) {

                    BusyHelper.hide();

                    // Reached when no response arrived at all, as opposed to a response carrying a
                    // failure status.
                    Toast.makeText(Signup6Activity.this, "Connection Error! Please check network state.", Toast.LENGTH_LONG).show();

                }

            });

        }

    }

    /**
     * Finishing after starting the home screen removes this step, so Back from home does not
     * return to it.
     */
    private void gotoHomeActivity() {

        startActivity(new Intent(this, HomeActivity.class));

        overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);

        finish();

    }

}
