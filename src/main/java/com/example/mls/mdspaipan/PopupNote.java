/*
 * Shows a bottom popup that lists the non-empty note fields of one CollectionItem, each with its
 * label on its own line. The constructor inflates the layout, fills the text once from
 * buildNoteText and builds the PopupWindow, and show() then places it at the bottom of the
 * activity. Taps on the edit and close views dismiss the popup and are then passed to the listener
 * given to the constructor. A touch released above the panel also dismisses it.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.mls.mdspaipan.user.CollectionItem;

public class PopupNote implements View.OnClickListener,View.OnTouchListener{

    private TextView noteText;
    private TextView closeView;
    private TextView editView;
    CollectionItem profile;
    private Activity activity = null;
    private View contentView = null;
    private PopupWindow popup = null;
    /**
     * Receives every click on the edit and close views after the popup has been dismissed, and
     * tells the two apart by view id.
     */
    private View.OnClickListener clickListener = null;

    public PopupNote(Activity context, View.OnClickListener listener, CollectionItem info){

        LayoutInflater inflater = LayoutInflater.from(context);
        this.clickListener = listener;
        this.activity = context;
        this.profile = info;
        contentView = inflater.inflate(R.layout.pp_note_bottom_view, null);
        noteText = (TextView) contentView.findViewById(R.id.pp_bottom_note_tv);
        editView = (TextView) contentView.findViewById(R.id.pp_bottom_note_edit_tv);
        closeView = (TextView) contentView.findViewById(R.id.pp_bottom_note_close_tv);
        editView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // The text is built only once here, so later changes to the item's notes do not reach a
        // popup that is already built.
        noteText.setText(buildNoteText()) ;
        // The popup is full width with wrapped height, and the last argument makes the window
        // focusable.
        popup = new PopupWindow(contentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(R.style.popwin_anim_style);
        // Touches anywhere on the inflated view, including the area above the panel, go to
        // onTouch.
        contentView.setOnTouchListener(this);

    }

    public void show(){

        // The anchor is the first child of the activity's content frame, so the activity must
        // already have its layout set before show() is called.
        View root = ((ViewGroup)activity
                .findViewById(android.R.id.content)).getChildAt(0);
        popup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Returns an empty string when no item was given. Each note field is tested with length(), so
     * every field must be non-null. Fields keep the fixed order below; for example, familyNote
     * "abc" with all other fields empty yields "家境：abc\n".
     */
    String buildNoteText(){

        String resStr = "";
        if (profile==null){

            Log.v("test","userItem==null");

        }
        else{
            if (profile.familyNote.length()>0){
                resStr = resStr + "家境："+profile.familyNote+"\n";
            }
            if (profile.educationNote.length()>0){
                resStr = resStr + "学历："+profile.educationNote+"\n";
            }
            if (profile.careerNote.length()>0){
                resStr = resStr + "职业："+profile.careerNote+"\n";
            }
            if (profile.marriageNote.length()>0){
                resStr = resStr + "婚姻："+profile.marriageNote+"\n";
            }
            if (profile.wealthNote.length()>0){
                resStr = resStr + "富贵："+profile.wealthNote+"\n";
            }
            if (profile.decadeLuckNote.length()>0){
                resStr = resStr + "大运："+profile.decadeLuckNote+"\n";
            }
            if (profile.yearLuckNote.length()>0){
                resStr = resStr + "流年："+profile.yearLuckNote+"\n";
            }
            if (profile.otherNote.length()>0){
                resStr = resStr + "其他："+profile.otherNote+"\n";
            }
            if (profile.analysisNote.length()>0){
                resStr = resStr + "分析："+profile.analysisNote+"\n";
            }
        }
        return resStr;
    }

    @Override
    public void onClick(View v) {

        // Dismissal comes first, so the popup is closed for both buttons before the outer listener
        // runs.
        popup.dismiss();
        switch (v.getId()){

            case R.id.pp_bottom_note_edit_tv:
                break;
            case R.id.pp_bottom_note_close_tv:
                break;
            default:
                break;


        }
        clickListener.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // The panel's top edge, in the content view's coordinates, is where the visible panel
        // starts, and a release with a smaller y lies above it.
        View menuView = contentView.findViewById(R.id.pop_layout);
        int height = menuView.getTop();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (y < height) {
                popup.dismiss();
            }
        }
        // Returning true marks every touch on the content view as handled.
        return true;
    }
}
