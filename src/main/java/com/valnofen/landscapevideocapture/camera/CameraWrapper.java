package com.valnofen.landscapevideocapture.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back or the front camera, shows its preview, unlocks it for the recorder and
 * releases it.
 */
public class CameraWrapper {

    private final NativeCamera mNativeCamera;
    private final boolean mBackCamera;

    public CameraWrapper(NativeCamera nativeCamera, boolean backCamera) {
        mNativeCamera = nativeCamera;
        mBackCamera = backCamera;
    }

    /**
     * Null before openCamera and after releaseCamera.
     */
    public Camera getCamera() {
        return mNativeCamera.getNativeCamera();
    }

    /**
     * Opens the first camera that faces the wanted way, or camera 0 when none does.
     */
    public void openCamera() throws RuntimeException {
        int facing = mBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int cameraId = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // IDs run from 0 to count - 1. With no camera at all this still tries camera 0, and
        // Camera.open then throws RuntimeException.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                cameraId = i;
                break;
            }
        }
        mNativeCamera.openNativeCamera(cameraId);
    }

    /**
     * The display must be set before the preview starts.
     */
    public void startPreview(SurfaceHolder holder) throws IOException {
        mNativeCamera.setNativePreviewDisplay(holder);
        mNativeCamera.startNativePreview();
    }

    /**
     * Unlocking lets MediaRecorder take the camera, so this must come before
     * MediaRecorder.setCamera.
     */
    public void prepareCameraForRecording() {
        mNativeCamera.unlockNativeCamera();
    }

    public void releaseCamera() {
        mNativeCamera.releaseNativeCamera();
    }
}
