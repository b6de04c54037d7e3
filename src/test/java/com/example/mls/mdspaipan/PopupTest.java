package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.example.mls.mdspaipan.user.CollectionItem;
import com.example.mls.mdspaipan.user.PracticePopup;
import com.example.mls.mdspaipan.user.StudyMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Each sheet shows over an activity, and a tap closes it and reaches the listener with the view's id. */
public class PopupTest extends AppTestBase {

    private final int[] clicked = {0};
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked[0] = v.getId();
        }
    };

    private static PopupWindow shown() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void noteSheetListsTheNonEmptyNotes() {
        CollectionItem item = new CollectionItem();
        item.familyNote = "小康";
        item.analysisNote = "身弱";
        new PopupNote(open(StudyMain.class, null).get(), listener, item).show();
        PopupWindow popup = shown();
        assertEquals("家境：小康\n分析：身弱\n", text(popup.getContentView(), R.id.pp_bottom_note_tv));

        popup.getContentView().findViewById(R.id.pp_bottom_note_edit_tv).performClick();
        assertFalse(popup.isShowing());
        assertEquals(R.id.pp_bottom_note_edit_tv, clicked[0]);
    }

    @Test
    public void practiceSheetPassesTheTappedRow() {
        new PracticePopup(open(StudyMain.class, null).get(), listener).show();
        PopupWindow popup = shown();
        popup.getContentView().findViewById(R.id.practice_bottom_to_ct_ll).performClick();
        assertFalse(popup.isShowing());
        assertEquals(R.id.practice_bottom_to_ct_ll, clicked[0]);
    }
}
