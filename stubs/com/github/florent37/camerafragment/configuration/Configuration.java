/*
 * Stand-in for florent37 CameraFragment (com.github.florent37:camerafragment, served only by
 * JitPack): the camera settings a CameraFragment is created with.
 */
package com.github.florent37.camerafragment.configuration;

import java.io.Serializable;

public final class Configuration implements Serializable {
    public static final int CAMERA_FACE_FRONT = 0x6;
    public static final int CAMERA_FACE_REAR = 0x7;

    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int FLASH_MODE_AUTO = 3;

    private int camera = CAMERA_FACE_REAR;
    private int flashMode = FLASH_MODE_AUTO;
    /**
     * This stub keeps the media action but has no getter, and CameraFragment never reads it,
     * unlike the library's getMediaAction.
     */
    private int mediaAction;

    private Configuration() {
    }

    public int getCamera() {
        return camera;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            configuration.flashMode = flashMode;
            return this;
        }

        public Builder setMediaAction(int mediaAction) {
            configuration.mediaAction = mediaAction;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
