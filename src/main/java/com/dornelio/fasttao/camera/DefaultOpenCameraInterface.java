/*
 * Opens the device's default camera by delegating directly to Camera.open().
 */
package com.dornelio.fasttao.camera;

import android.hardware.Camera;

/**
 * The default implementation, which opens the default camera.
 *
 * @see OpenCameraInterface
 */
public final class DefaultOpenCameraInterface implements OpenCameraInterface {
    @Override
    public Camera open() {
        return Camera.open();
    }
}
