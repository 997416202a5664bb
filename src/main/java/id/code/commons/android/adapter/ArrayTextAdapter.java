/*
 * Shows each item of a list as text, using one inflated layout for the main view and another for
 * the drop-down view. Both getView and getDropDownView reuse or inflate a row and pass it to
 * bindText, which writes String.valueOf(item). bindText looks for a TextView in this order: the
 * view itself, android.R.id.text1, then the first TextView found by a depth-first search. It
 * caches whichever it finds in the row's tag so later binds of that row skip the search. A Boolean
 * tag marks a row that holds no TextView.
 */
package id.code.commons.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class ArrayTextAdapter<T> extends BaseAdapter
{

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getCount()
    {
        // items is null when the two-argument constructor is used, and it is private with no
        // setter here, so such an adapter reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        T item = items.get(position);

        // A recycled row keeps the tag set by bindText, so its cached TextView is reused; a new
        // row is inflated with attachToRoot false because the AdapterView adds it itself.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);

        bindText(convertView, item);
        return convertView;
    }

    private ArrayList<T> items;
    private final int resource;
    private final int dropDownResource;

    public ArrayTextAdapter(int resource, int dropDownResource)
    {
        this.resource = resource;
        this.dropDownResource = dropDownResource;
    }

    public ArrayTextAdapter(int resource, int dropDownResource, T[] items)
    {
        // Arrays.asList is wrapped in a new ArrayList so the adapter gets its own resizable list,
        // not a fixed-size view of the caller's array.
        this(resource, dropDownResource, new ArrayList<T>(Arrays.asList(items)));
    }

    public ArrayTextAdapter(int resource, int dropDownResource, ArrayList<T> items)
    {
        this(resource, dropDownResource);
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        T item = items.get(position);

        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.dropDownResource, parent, false);

        bindText(convertView, item);
        return convertView;
    }

    private void bindText(View convertView, T item)
    {
        // The tag holds the TextView chosen on an earlier bind of this row, so the common case
        // needs no lookup.
        TextView textView = convertView.getTag() instanceof TextView ? (TextView) convertView.getTag() : null;

        if (textView != null)
            textView.setText(item != null ? String.valueOf(item) : null);
        else
        {
            if (convertView instanceof TextView)
            {
                ((TextView) convertView).setText(item != null ? String.valueOf(item) : null);
                // Tagging the view with itself makes the next bind of this row take the fast
                // branch above.
                convertView.setTag(convertView);
            }
            else
            {
                // The false tag, set further down, means an earlier search found no TextView, so
                // the search is not repeated for this row.
                if (convertView.getTag() instanceof Boolean)
                    return;

                View text1 = convertView.findViewById(android.R.id.text1);
                if (text1 != null && text1 instanceof TextView)
                {
                    ((TextView) text1).setText(item != null ? String.valueOf(item) : null);
                    convertView.setTag(text1);
                }
                else
                {
                    if (convertView instanceof ViewGroup)
                    {
                        // Used only when the row is a ViewGroup without android.R.id.text1, for
                        // example a LinearLayout holding an ImageView and a TextView.
                        textView = findTextView((ViewGroup)convertView);
                        if (textView != null)
                        {
                            textView.setText(item != null ? String.valueOf(item) : null);
                            convertView.setTag(textView);
                        }
                        else
                            convertView.setTag(false); // cache and get out!
                    }
                    else
                        convertView.setTag(false); // cache and get out!
                }
            }
        }
    }

    /**
     * Pre-order depth-first search in child order that returns the first TextView it meets. For
     * children (LinearLayout(ImageView, TextView A), TextView B), the search enters the
     * LinearLayout first and returns A, not B.
     */
    private TextView findTextView(ViewGroup layout)
    {
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View child = layout.getChildAt(i);
            if (child instanceof TextView)
                return (TextView) child;
            else if (child instanceof ViewGroup)
            {
                TextView result = findTextView((ViewGroup) child);
                if (result != null)
                    return result;
            }
        }

        return null;
    }
}
