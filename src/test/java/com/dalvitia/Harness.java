package com.dalvitia;

import android.os.Looper;
import android.widget.ProgressBar;

import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.request.RegisterUserRequest;
import com.dalvitia.http_retrofit.request.VideoInfoRequest;
import com.dalvitia.http_retrofit.response.SendVideoResponse;
import com.dalvitia.utils.DalvitiaHttpHelper;
import com.dalvitia.utils.PrefManager;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server on 127.0.0.1 that the app's settings point at, a
 * small mp4 made with ffmpeg, users, and waiting for the app's background work.
 */
public final class Harness {

    /**
     * Port 0 lets the system pick a free port. A failure here becomes ExceptionInInitializerError,
     * so no test can load Harness.
     */
    public static final StandInServer SERVER;
    private static File video = null;
    private static int counter = 0;

    static {
        try {
            SERVER = new StandInServer(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // These are set while Harness loads. A test has to touch Harness before the app first
        // reads its server settings.
        System.setProperty("dalvitia.server", SERVER.getBaseUrl());
        System.setProperty("dalvitia.places", SERVER.getBaseUrl() + StandInServer.PLACES_PATH);
        // AppCompat 23's TintResources load framework drawable classes through the JVM's class
        // loader, which under Robolectric is not the sandbox's; once a spinner has been made
        // through the application's resources, the framework reuses that drawable class.
        new ProgressBar(RuntimeEnvironment.getApplication());
    }

    private Harness() {
    }

    /** A name no other test uses, since the stand-in server keeps its state for the whole run. */
    public static String unique(String name) {
        // With counter at 0 and a nanoTime ending in 12345, unique("dan") gives "dan1x12345". Two
        // calls never share the counter part, even within one nanosecond.
        return name + (++counter) + "x" + System.nanoTime() % 100000;
    }

    /** One second of test pattern and tone, as the camera would record it. */
    public static synchronized File video() throws Exception {
        // The clip is made once per JVM and then reused. The method is synchronized so that two
        // callers never run ffmpeg on the same file at once.
        if (video == null) {
            video = new File(System.getProperty("java.io.tmpdir"), "clip.mp4");
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine=frequency=440",
                    "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", video.getPath());
        }
        return video;
    }

    public static void ffmpeg(String... args) throws Exception {
        // With "-y", ffmpeg overwrites a clip left by an earlier run instead of stopping to ask on
        // the inherited input.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        // Any nonzero exit from ffmpeg fails the calling test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** A signed-up user: the app's preferences as signup leaves them, and known to the server. */
    public static void signedUp(String username, String email, String mobile) throws Exception {
        PrefManager.savePrefString("username", username);
        PrefManager.savePrefString("email", email);
        PrefManager.savePrefString("mobile", mobile);
        PrefManager.savePrefString("country_code", "+1");
        ServiceGenerator.createService(ServerInterface.class).registerUser(
                new RegisterUserRequest(username, email, mobile, "Male", "Paris", "ROBOLECTRIC", "")).execute();
    }

    /** Another user's upload of the test clip, through the app's own upload code. */
    public static String sendVideo(String from, String to, String subject, int cardType, boolean deleteAfterView)
            throws Exception {
        VideoInfoRequest info = new VideoInfoRequest();
        // A fresh key keeps this upload apart from every other one on the long-lived server. The
        // key is returned so the test can look the video up later.
        info.setFileHashKey(unique("key"));
        info.setSubject(subject);
        info.setSenderName(from);
        info.setEmail(from + "@example.com");
        info.setCardType(cardType);
        info.setDay(2);
        info.setTime(9 * 60 + 30);
        info.setDeleteAfterView(deleteAfterView);
        // The upload callback may run off the test thread, so the result goes through an
        // AtomicReference that waitUntil polls.
        final AtomicReference<SendVideoResponse> response = new AtomicReference<>();
        DalvitiaHttpHelper.UploadFile(new Gson().toJson(new String[]{to}), new Gson().toJson(info),
                video().getPath(), response::set);
        waitUntil(() -> response.get() != null);
        assertEquals(200, response.get().getStatus());
        return info.getFileHashKey();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline is only checked between polls, so a slow condition call can run past 30
        // seconds.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                idle();
                // The sleep gives background threads time to make progress between main-looper
                // passes.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // The AssertionError from fail is an Error, not an Exception, so it passes through
            // unwrapped.
            throw new AssertionError(e);
        }
        // This last pass runs any work posted by the same callback that made the condition true.
        idle();
    }
}
