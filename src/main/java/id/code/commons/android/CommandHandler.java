package id.code.commons.android;

import android.view.View;

/**
 * Receives the clicks of bound views: each handler tells the commands apart by the clicked view.
 */
public interface CommandHandler {
    void onCommandExecuted(View clickedView);
}
