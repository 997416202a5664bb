/*
 * Stand-in for cwac-cam2's VideoRecorderActivity (com.commonsware.cwac:cam2 0.7.4 is not served):
 * its IntentBuilder writes the recording limits as MediaStore extras, as the library does. There
 * is no camera here, so the activity records nothing and finishes cancelled.
 */
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;

public class VideoRecorderActivity extends AbstractCameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    public static class IntentBuilder extends AbstractCameraActivity.IntentBuilder<IntentBuilder> {
        public IntentBuilder(Context context) {
            super(context, VideoRecorderActivity.class);
        }

        public IntentBuilder quality(Quality q) {
            result.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, q.getValue());
            return this;
        }

        public IntentBuilder sizeLimit(int limit) {
            result.putExtra(MediaStore.EXTRA_SIZE_LIMIT, limit);
            return this;
        }

        public IntentBuilder durationLimit(int limit) {
            result.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limit);
            return this;
        }
    }
}
