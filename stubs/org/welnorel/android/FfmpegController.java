// Replacement for the ffmpeg wrapper's FfmpegController (outside code that cannot be had here):
// it hands the work on to the ffmpeg program on the PATH (Debian's ffmpeg here).
package org.welnorel.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegController {

    private final File mWorkingDirectory;

    /**
     * ffmpeg runs in the folder of tempFile.
     */
    public FfmpegController(Context context, File tempFile) {
        mWorkingDirectory = tempFile.getParentFile();
    }

    /**
     * Encodes in into out with out's video filter and codec; the audio is copied.
     */
    public void processVideo(Clip in, Clip out, boolean enableExperimental, ShellUtils.ShellCallback callback)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", in.path));
        if (out.videoFilter != null) {
            command.addAll(Arrays.asList("-vf", out.videoFilter));
        }
        if (out.videoCodec != null) {
            command.addAll(Arrays.asList("-vcodec", out.videoCodec));
        }
        if (enableExperimental) {
            command.addAll(Arrays.asList("-strict", "experimental"));
        }
        command.addAll(Arrays.asList("-acodec", "copy", out.path));
        execute(command, callback);
    }

    /**
     * Writes the video of videoPath with the audio of audioPath as its sound, as long as the
     * shorter of the two.
     */
    public void mergeAudioVideo(String videoPath, String audioPath, String outPath, ShellUtils.ShellCallback callback)
            throws IOException, InterruptedException {
        execute(Arrays.asList("ffmpeg", "-y", "-i", videoPath, "-i", audioPath,
                "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-c:a", "aac", "-shortest", outPath), callback);
    }

    private void execute(List<String> command, ShellUtils.ShellCallback callback)
            throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).directory(mWorkingDirectory).redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                callback.shellOut(line);
            }
        }
        callback.processComplete(process.waitFor());
    }
}
