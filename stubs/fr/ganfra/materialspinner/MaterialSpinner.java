/*
 * Stand-in for fr.ganfra:material-spinner (not served): a plain AppCompatSpinner with the
 * library's error text and its hint (ms_hint): with a hint, the hint is the first row, selected
 * at the start, and item positions count it, so the selected item is null while the hint shows;
 * the floating label and the drawn underline are left out.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends AppCompatSpinner {
    private CharSequence error;
    private CharSequence hint;
    private SpinnerAdapter adapter;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readHint(attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readHint(attrs);
    }

    /**
     * Only ms_hint is read here, while the library also reads its other ms_ attributes, such as
     * the floating label text and colours.
     */
    private void readHint(AttributeSet attrs) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (!"ms_hint".equals(attrs.getAttributeName(i))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            hint = res != 0 ? getContext().getString(res) : attrs.getAttributeValue(i);
        }
    }

    public CharSequence getError() {
        return error;
    }

    /**
     * The text is only stored and nothing is drawn, while the library shows the error below the
     * spinner.
     */
    public void setError(CharSequence error) {
        this.error = error;
    }

    public void setError(int resId) {
        setError(getContext().getString(resId));
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(hint == null ? adapter : new HintAdapter(adapter));
    }

    @Override
    public Object getItemAtPosition(int position) {
        if (hint != null) position--;
        return adapter == null || position < 0 ? null : adapter.getItem(position);
    }

    @Override
    public long getItemIdAtPosition(int position) {
        if (hint != null) position--;
        return adapter == null || position < 0 ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    /** The given adapter's rows after one hint row. */
    private final class HintAdapter implements SpinnerAdapter {
        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
        }

        private View hintView(View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView && "hint".equals(convertView.getTag())
                    ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_spinner_item, parent, false);
            view.setTag("hint");
            view.setText(hint);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) return hintView(convertView, parent);
            return items.getDropDownView(position - 1, "hint".equals(tagOf(convertView)) ? null : convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) return hintView(convertView, parent);
            return items.getView(position - 1, "hint".equals(tagOf(convertView)) ? null : convertView, parent);
        }

        private Object tagOf(View view) {
            return view == null ? null : view.getTag();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? INVALID_ROW_ID : items.getItemId(position - 1);
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? IGNORE_ITEM_VIEW_TYPE : items.getItemViewType(position - 1);
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
