/*
 * Stand-in for cwac-cam2's AbstractCameraActivity (com.commonsware.cwac:cam2 0.7.4 is not
 * served): the Quality values and the builder base that writes the camera intent's extras.
 */
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Unlike cwac-cam2, whose activity opens and drives the camera itself, this stub's activity does
 * no camera work; it only holds the extra keys, the Quality values and the intent builder.
 */
public abstract class AbstractCameraActivity extends Activity {

    public static final String EXTRA_FACING = "cwac_cam2_facing";
    public static final String EXTRA_UPDATE_MEDIA_STORE = "cwac_cam2_update_media_store";
    public static final String EXTRA_REQUEST_PERMISSIONS = "cwac_cam2_request_permissions";
    public static final String EXTRA_CHRONOTYPE = "cwac_cam2_chronotype";

    public enum Quality {
        LOW(0), HIGH(1);

        private final int value;

        Quality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract static class IntentBuilder<T extends IntentBuilder> {
        protected final Intent result;

        protected IntentBuilder(Context context, Class clazz) {
            result = new Intent(context, clazz);
        }

        public Intent build() {
            return result;
        }

        @SuppressWarnings("unchecked")
        public T facing(Facing facing) {
            result.putExtra(EXTRA_FACING, facing);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T to(File f) {
            result.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T updateMediaStore() {
            result.putExtra(EXTRA_UPDATE_MEDIA_STORE, true);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T requestPermissions() {
            result.putExtra(EXTRA_REQUEST_PERMISSIONS, true);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T chronoType(ChronoType type) {
            result.putExtra(EXTRA_CHRONOTYPE, type);
            return (T) this;
        }
    }
}
