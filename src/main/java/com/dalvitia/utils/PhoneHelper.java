package com.dalvitia.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalvitia.R;

public class PhoneHelper {

    /**
     * The device id, or "" when the device does not give it.
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without phone-state permission this throws SecurityException, which gives "".
            String deviceId = telephonyManager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The calling code, digits only, of the SIM's country or else the network's, or "" when
     * neither is known.
     */
    public static String GetCountryZipCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryID = telephonyManager.getSimCountryIso();
        // The network's country is used only when the SIM gives none.
        if (countryID == null || countryID.isEmpty())
            countryID = telephonyManager.getNetworkCountryIso();
        if (countryID == null || countryID.isEmpty())
            return "";

        // Each entry reads "code,ISO", for example "44,GB".
        for (String entry : context.getResources().getStringArray(R.array.CountryCodes)) {
            // Each entry must hold a comma. Matching ignores case, so "gb" from the device matches
            // "44,GB" and gives "44".
            String[] codeAndCountry = entry.split(",");
            if (codeAndCountry[1].equalsIgnoreCase(countryID.trim()))
                return codeAndCountry[0];
        }
        return "";
    }
}
