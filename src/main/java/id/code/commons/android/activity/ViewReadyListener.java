package id.code.commons.android.activity;

import android.os.Bundle;

/**
 * Receiver of view-ready callbacks; isDestroyed gates each delivery.
 */
public interface ViewReadyListener {

    void onViewReady(Bundle savedInstanceStates);

    boolean isDestroyed();
}
