/*
 * Wraps one android.hardware.Camera in a nullable field. Opening stores it, and every later call
 * checks for null, so it does nothing until a camera is open or after release.
 */
package com.valnofen.landscapevideocapture.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the open android.hardware.Camera; every call is a no-op while no camera is open.
 */
public class NativeCamera {

    private Camera mCamera = null;

    public Camera getNativeCamera() {
        return mCamera;
    }

    public void openNativeCamera(int cameraId) throws RuntimeException {
        // Camera.open throws RuntimeException when the camera is busy or missing; the assignment
        // then never happens and the field keeps its earlier value.
        mCamera = Camera.open(cameraId);
    }

    public void unlockNativeCamera() {
        if (mCamera != null)
            mCamera.unlock();
    }

    public void setNativePreviewDisplay(SurfaceHolder holder) throws IOException {
        if (mCamera != null)
            mCamera.setPreviewDisplay(holder);
    }

    public void startNativePreview() {
        if (mCamera != null)
            mCamera.startPreview();
    }

    public void releaseNativeCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
