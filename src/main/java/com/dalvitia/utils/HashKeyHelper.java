package com.dalvitia.utils;

import java.util.UUID;

public class HashKeyHelper {

    /**
     * A random key of 32 hex digits that names one uploaded video.
     */
    public static String getRandomString() {
        // A random UUID has 36 characters with four hyphens; removing them leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
