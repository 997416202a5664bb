/*
 * Map fragment that lays a transparent TouchableWrapper over its map view. The wrapper reports
 * each finger-down and finger-up event to an optional TouchListener and then passes the event on
 * unchanged, so the map still handles it.
 */
package id.code.commons.android.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class ScrollableMapFragment extends SupportMapFragment {

    private TouchListener listener;

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper is added last to the fragment's root at full size, so it sits on top and
        // receives touches first; the cast requires that root to be a ViewGroup.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(ContextCompat.getColor(super.getContext(), android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // getAction is compared without a mask, so only the primary ACTION_DOWN and ACTION_UP
            // notify the listener. Moves, cancels and secondary-pointer events are ignored.
            if (listener != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                        listener.onTouch();
                        break;
                }
            }

            // The event is always passed on, and the return value comes from the normal dispatch,
            // so the overlay never consumes touches itself.
            return super.dispatchTouchEvent(ev);
        }
    }

    public interface TouchListener {
        void onTouch();
    }
}
