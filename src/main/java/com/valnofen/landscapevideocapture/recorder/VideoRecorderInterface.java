/*
 * Callbacks through which VideoRecorder reports starts, stops, successful stops and failures, with
 * messages.
 */
package com.valnofen.landscapevideocapture.recorder;

public interface VideoRecorderInterface {
    public void onRecordingStarted();
    public void onRecordingStopped(String message);
    public void onRecordingSuccess();
    public void onRecordingFailed(String message);
}
