/*
 * Stand-in for florent37 CameraFragment (com.github.florent37:camerafragment, served only by
 * JitPack). There is no camera here: the preview is a plain dark view, and a capture writes a
 * small JPEG into the given directory and hands it to the result listener, as the library does
 * with the camera's picture. Camera face and flash mode are kept and reported to the state
 * listener.
 */
package com.github.florent37.camerafragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends Fragment {
    private static final String ARG_CONFIGURATION = "camera_fragment_configuration";

    private CameraFragmentStateListener stateListener;
    private int camera = Configuration.CAMERA_FACE_REAR;
    private int flashMode = Configuration.FLASH_MODE_AUTO;

    public static CameraFragment newInstance(Configuration configuration) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIGURATION, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getArguments() == null ? null
                : (Configuration) getArguments().getSerializable(ARG_CONFIGURATION);
        if (configuration != null) {
            camera = configuration.getCamera();
            flashMode = configuration.getFlashMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.DKGRAY);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyCamera();
        notifyFlash();
        // Photo mode is reported on every resume, whatever media action the Configuration holds,
        // where the library reports video setup for a video configuration.
        if (stateListener != null) {
            stateListener.onCameraSetupForPhoto();
            stateListener.onRecordStatePhoto();
        }
    }

    public void setStateListener(CameraFragmentStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Takes a picture into directoryPath/fileName.jpg (a missing directory is made) and reports it
     * to resultListener on the main thread.
     */
    public void takePhotoOrCaptureVideo(final CameraFragmentResultListener resultListener, String directoryPath, String fileName) {
        // No video is ever recorded here: every call produces a picture and onPhotoTaken, never
        // onVideoRecorded, whereas the library records video in video mode.
        File dir = new File(directoryPath);
        dir.mkdirs();
        final File file = new File(dir, fileName + ".jpg");

        // The saved picture is a 64x48 solid fill whose colour shows only which camera face is
        // set; the flash mode does not change it.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(camera == Configuration.CAMERA_FACE_FRONT ? Color.rgb(200, 120, 60) : Color.rgb(60, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultListener.onPhotoTaken(bytes, file.getAbsolutePath());
            }
        });
    }

    public void switchCameraTypeFrontBack() {
        camera = camera == Configuration.CAMERA_FACE_REAR ? Configuration.CAMERA_FACE_FRONT : Configuration.CAMERA_FACE_REAR;
        notifyCamera();
    }

    /** auto, then on, then off, then auto again. */
    public void toggleFlashMode() {
        switch (flashMode) {
            case Configuration.FLASH_MODE_AUTO:
                flashMode = Configuration.FLASH_MODE_ON;
                break;
            case Configuration.FLASH_MODE_ON:
                flashMode = Configuration.FLASH_MODE_OFF;
                break;
            default:
                flashMode = Configuration.FLASH_MODE_AUTO;
                break;
        }
        notifyFlash();
    }

    private void notifyCamera() {
        if (stateListener == null) return;
        if (camera == Configuration.CAMERA_FACE_FRONT) stateListener.onCurrentCameraFront();
        else stateListener.onCurrentCameraBack();
    }

    private void notifyFlash() {
        if (stateListener == null) return;
        if (flashMode == Configuration.FLASH_MODE_ON) stateListener.onFlashOn();
        else if (flashMode == Configuration.FLASH_MODE_OFF) stateListener.onFlashOff();
        else stateListener.onFlashAuto();
    }
}
