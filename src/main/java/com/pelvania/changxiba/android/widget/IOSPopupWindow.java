/*
 * Builds and immediately shows an action sheet: the constructor inflates the sheet layout, sets
 * the title, adds one row per entry of params.items to the items container, and then shows the
 * sheet at the bottom of the activity's decor view. Params is only a holder whose private fields
 * the enclosing class reads directly. A row tap closes the sheet and passes the row's index and
 * text to params.listener; cancel only closes it. The activity's window must already have a decor
 * view when the sheet is constructed.
 */
package com.pelvania.changxiba.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvania.changxiba.android.R;

import java.util.List;

/**
 * iOS-style action sheet at the bottom of the activity, shown on construction: a title, one button
 * per item and a cancel button. A tapped item is passed to the listener and closes the sheet.
 */
public class IOSPopupWindow extends PopupWindow {

    /**
     * Holds the title, the row texts and the listener. items must be non-null, because the
     * constructor calls size() on it.
     */
    public static class Params {
        private String title;
        private List<String> items;
        private OnIOSItemClickListener listener;

        public Params(String title, List<String> items, OnIOSItemClickListener listener) {
            this.title = title;
            this.items = items;
            this.listener = listener;
        }
    }

    public interface OnIOSItemClickListener {
        void oniositemclick(int index, String text);
    }

    public IOSPopupWindow(Activity activity, final Params params) {
        // The last argument makes the popup focusable. Inflating with a null parent means the
        // sheet layout's root has no parent to take layout params from, so the popup's
        // MATCH_PARENT by WRAP_CONTENT size is what applies.
        super(LayoutInflater.from(activity).inflate(R.layout.ios_popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.iostitle)).setText(params.title);
        LinearLayout itemsView = (LinearLayout) view.findViewById(R.id.iositems);
        for (int i = 0; i < params.items.size(); i++) {
            // Final copies of the loop values are captured by the click listener, so each row
            // reports its own entry: for items ["A", "B"], tapping the second row passes (1, "B").
            final int index = i;
            final String text = params.items.get(i);
            // The row is inflated against itemsView so that it takes that container's layout
            // params, but it is not attached here; addView at the end of the loop attaches it.
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.ios_popup_item, itemsView, false);
            item.setText(text);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs, so it is closed even if the
                    // listener throws.
                    dismiss();
                    params.listener.oniositemclick(index, text);
                }
            });
            itemsView.addView(item);
        }
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background lets a touch outside the sheet close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Width is MATCH_PARENT and both offsets are 0, so the sheet spans the window's bottom
        // edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
