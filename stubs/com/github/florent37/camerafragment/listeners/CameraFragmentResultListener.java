/*
 * Stand-in for florent37 CameraFragment (com.github.florent37:camerafragment, served only by
 * JitPack): the capture result callback.
 */
package com.github.florent37.camerafragment.listeners;

public interface CameraFragmentResultListener {
    void onVideoRecorded(String filePath);

    void onPhotoTaken(byte[] bytes, String filePath);
}
