/*
 * Turns a past time, given in whole seconds since the epoch, into a rough English phrase for how
 * long ago it was. The gap is divided step by step into minutes, hours, days, weeks, months and
 * years, stopping at the first unit whose count stays below the next boundary.
 */
package com.dalvitia.utils;

import java.util.Calendar;

public class TimeHelper {

    public static String getDiffTimeString(int basicTime) {
        Calendar cal = Calendar.getInstance();
        int nowTime = (int)(cal.getTimeInMillis()/1000);

        // Example: a gap of 7500 seconds gives 125 minutes, then 2 hours, so the result is 2 hours
        // ago.
        int diffTime = (nowTime - basicTime);
        String retStr = "";

        // less than 1 minute
        if (diffTime/60 == 0) {
            retStr = "just now";
            return retStr;
        }

        // less than 1 hour
        diffTime /= 60; // minutes
        if (diffTime/60 == 0) {
            if (diffTime == 1) {
                retStr = "a minute ago";
            } else {
                retStr = String.format("%d minutes ago", diffTime);
            }
            return retStr;
        }

        // less than 1 day
        diffTime /= 60; // hours
        if (diffTime/24 == 0) {
            if (diffTime == 1) {
                retStr = "a hour ago";
            } else {
                retStr = String.format("%d hours ago", diffTime);
            }
            return retStr;
        }

        // less than 1 week
        diffTime /= 24; // days
        if (diffTime/7 == 0) {
            if (diffTime == 1) {
                retStr = "a day ago";
            } else {
                retStr = String.format("%d days ago", diffTime);
            }
            return retStr;
        }

        // less than 4 weeks
        if (diffTime/7 == 1) {
            retStr = "a week ago";
            return retStr;
        } else if (diffTime/7 == 2) {
            retStr = "2 weeks ago";
            return retStr;
        } else if (diffTime/7 == 3) {
            retStr = "3 weeks ago";
            return retStr;
        }

        // less than 1 year
        diffTime /= 30; // months; 28 and 29 days give 0
        if (diffTime/12 == 0) {
            // With 30-day months, 28 to 59 days all read as a month ago.
            if (diffTime <= 1) {
                retStr = "a month ago";
            } else {
                retStr = String.format("%d months ago", diffTime);
            }
            return retStr;
        }

        // Years count as 360 days: 400 days give 13 months and then 1, so a year ago.
        diffTime /= 12; // years
        if (diffTime == 1) {
            retStr = "a year ago";
        } else {
            retStr = String.format("%d years ago", diffTime);
        }

        return retStr;
    }
}
