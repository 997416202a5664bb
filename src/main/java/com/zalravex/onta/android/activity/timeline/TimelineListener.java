package com.zalravex.onta.android.activity.timeline;

import android.widget.CompoundButton;

/**
 * Receives the share switch changes of the timeline create form (TimelinePostBinding3).
 */
public interface TimelineListener {
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
}
