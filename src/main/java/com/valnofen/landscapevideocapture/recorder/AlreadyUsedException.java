package com.valnofen.landscapevideocapture.recorder;

/**
 * Thrown when a recorder is used after its resources were released.
 */
public class AlreadyUsedException extends Exception {

    /**
     * Thrown by VideoRecorder.toggleRecording once releaseAllResources has cleared the camera.
     */
    public AlreadyUsedException() {
        super("All resources of this recorder were released; it cannot be used again");
    }
}
