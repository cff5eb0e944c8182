// Replacement for the ffmpeg wrapper's ShellUtils (outside code that cannot be had here): the
// callback that follows an ffmpeg run.
package org.welnorel.android;

public class ShellUtils {

    public interface ShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }
}
