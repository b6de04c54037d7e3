/*
 * Shows a bottom sheet from collection_bottom_view with two option rows inside a focusable
 * full-width PopupWindow. A click on either row dismisses the popup and then forwards the clicked
 * view to the caller's listener, which distinguishes the rows by id. A touch released above
 * pop_layout's top edge also closes it.
 */
package com.example.mls.mdspaipan.user;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.mls.mdspaipan.R;

public class CollectionPopup implements View.OnClickListener, View.OnTouchListener {

    private Activity activity;
    private View.OnClickListener listener;

    private View contentView;

    private LinearLayout moveLayout;
    private LinearLayout closeLayout;

    private PopupWindow popupWindow;

    public CollectionPopup(Activity activity, View.OnClickListener listener) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.activity = activity;

        contentView = inflater.inflate(
                R.layout.collection_bottom_view, null);

        moveLayout = (LinearLayout ) contentView.findViewById(R.id.collection_bottom_move_ll);
        closeLayout = (LinearLayout ) contentView.findViewById(R.id.collection_bottom_close_ll);
        moveLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        // Focusable, so the window receives key input such as back while it is shown.
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        contentView.setOnTouchListener(this);
    }

    /**
     * The anchor is the content frame's first child, which exists only after the activity has set
     * its content view.
     */
    public void show() {
        View rootView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();

        listener.onClick(v);
    }

    /**
     * Always returns true, so touches on the content view never fall through. For example, with
     * pop_layout's top at 250, lifting at y 90 dismisses the popup.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int height = contentView.findViewById(R.id.pop_layout).getTop();
        int top = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (top < height) {
                popupWindow.dismiss();
            }
        }
        return true;
    }
}
