/*
 * Builds a bottom popup from practice_bottom_view with five option rows and shows it full width at
 * the bottom of the activity. A click on any row, including the close row, dismisses the popup and
 * then passes the clicked view to the caller's listener, which tells the rows apart by view id. A
 * touch released above pop_layout's top edge also dismisses it.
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

public class PracticePopup implements View.OnClickListener, View.OnTouchListener {

    private Activity activity;
    private View.OnClickListener listener;

    private View contentView;

    private LinearLayout monthListLayout;
    private LinearLayout dtHistoryLayout;
    private LinearLayout ctHistoryLayout;
    private LinearLayout toCtLayout;
    private LinearLayout closeLayout;

    private PopupWindow popupWindow;

    /**
     * The layout is inflated with a null parent, so its root layout parameters are dropped; the
     * PopupWindow sizes it instead, as match-parent width and wrap-content height.
     */
    public PracticePopup(Activity activity, View.OnClickListener listener) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.activity = activity;

        contentView = inflater.inflate(
                R.layout.practice_bottom_view, null);

        monthListLayout = (LinearLayout ) contentView.findViewById(R.id.practice_bottom_month_list_ll);
        dtHistoryLayout = (LinearLayout ) contentView.findViewById(R.id.practice_bottom_dt_history_ll);
        ctHistoryLayout = (LinearLayout ) contentView.findViewById(R.id.practice_bottom_ct_history_ll);
        toCtLayout = (LinearLayout ) contentView.findViewById(R.id.practice_bottom_to_ct_ll);
        closeLayout = (LinearLayout ) contentView.findViewById(R.id.practice_bottom_close_ll);
        monthListLayout.setOnClickListener(this);
        dtHistoryLayout.setOnClickListener(this);
        ctHistoryLayout.setOnClickListener(this);
        toCtLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        // The true argument makes the window focusable, so it takes key events such as back while
        // it is shown.
        popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        contentView.setOnTouchListener(this);
    }

    /**
     * Anchors to the first child of the activity's content frame, so the activity must have set
     * its content view before show is called.
     */
    public void show() {
        View rootView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The popup is already dismissed when the listener runs, so the listener can open another
     * screen without this popup staying on top.
     */
    @Override
    public void onClick(View v) {
        popupWindow.dismiss();

        listener.onClick(v);
    }

    /**
     * Consumes every touch on the content view. If pop_layout's top is 300 and the finger lifts at
     * y 120, the popup closes; lifting at y 400 leaves it open.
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
