/*
 * Wraps the support library's menu builder and popup helper so callers can fill a menu from a
 * resource, show it at an anchor view, and hear about clicks and dismissal. The constructor wires
 * the menu callback and the popup's dismiss listener to two listener fields. Those fields are read
 * only when an event fires, so listeners may be set before or after show().
 */
package id.code.onta.android.component.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import id.code.onta.android.R;

/**
 * Popup menu built from MenuBuilder and MenuPopupHelper, anchored to a view, reporting item clicks and dismissal through
 * the listener interfaces below.
 */
public class ActionPopupMenu
{
    private final Context context;
    private final View anchor;
    private final MenuBuilder menu;
    private final MenuPopupHelper popup;
    private PopupItemClickListener itemClickListener;
    private PopupDismissListener dismissListener;

    /**
     * Gravity 0 and the theme's popup menu style are the defaults passed down the constructor
     * chain.
     */
    public ActionPopupMenu(Context context, View anchor) {
        this(context, anchor, 0);
    }

    public ActionPopupMenu(Context context, View anchor, int gravity) {
        this(context, anchor, gravity, R.attr.popupMenuStyle, 0);
    }

    public ActionPopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes)
    {
        this.context = context;
        this.anchor = anchor;
        this.menu = new MenuBuilder(context);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }

            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Returning false when no listener is set reports the item as unhandled.
                if (itemClickListener != null) {
                    return itemClickListener
                            .onItemClick(item);
                }
                else {
                    return false;
                }
            }
        });
        this.popup = new MenuPopupHelper(context, menu, anchor, false, popupStyleAttr, popupStyleRes);
        popup.setGravity(gravity);
        // Makes item icons appear, which popup menus otherwise hide.
        popup.setForceShowIcon(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               if (dismissListener != null) {
                   dismissListener.onDismiss(ActionPopupMenu.this);
               }
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * A new inflater is made on each call.
     */
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(context);
    }

    /**
     * Items are added to the same menu, so inflating twice appends both sets.
     */
    public void inflateMenu(int menuRes) {
        getMenuInflater().inflate(menuRes, menu);
    }

    public void show() {
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setItemClickListener(PopupItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDismissListener(PopupDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface PopupItemClickListener {
        boolean onItemClick(MenuItem item);
    }

    public interface PopupDismissListener {
        void onDismiss(ActionPopupMenu menu);
    }
}
