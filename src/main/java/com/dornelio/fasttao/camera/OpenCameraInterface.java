/*
 * Abstracts how a Camera is obtained, so the opening strategy can be swapped.
 */
package com.dornelio.fasttao.camera;

import android.hardware.Camera;

/**
 * An interface to open a camera.
 */
public interface OpenCameraInterface {
    Camera open();
}
