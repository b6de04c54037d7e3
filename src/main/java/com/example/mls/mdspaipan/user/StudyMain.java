/*
 * Launcher screen that sends each of its five text entries to another screen. Three of them open
 * ArticListView with an a_type extra, one opens ArticInput and one opens UserCollectionListForm.
 * onCreate makes the activity itself the click listener of every entry, and onClick switches on
 * the clicked view's id.
 */
package com.example.mls.mdspaipan.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.mls.mdspaipan.R;

/**
 * The launcher: the article lists of the three types, posting an article and the collection.
 */
public class StudyMain extends Activity implements View.OnClickListener {

    /** Article types, the a_type values that ArticInput's category spinner sends as 1 to 3. */
    public static final int typeBase = 1;
    public static final int typeSkill = 2;
    public static final int typeSample = 3;

    /**
     * The type goes in the int extra "a_type", and ArticleTest opens ArticListView with this same
     * extra to get one type's articles.
     */
    private void openList(int type) {
        Intent intent = new Intent(this, ArticListView.class);
        intent.putExtra("a_type", type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_main_base_tv:
                openList(typeBase);
                break;
            case R.id.study_main_skill_tv:
                openList(typeSkill);
                break;
            case R.id.study_main_sample_tv:
                openList(typeSample);
                break;
            case R.id.study_main_post_tv:
                startActivity(new Intent(this, ArticInput.class));
                break;
            case R.id.study_main_collection_tv:
                startActivity(new Intent(this, UserCollectionListForm.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_main);
        // An id left out of this array gets no listener, so its case in onClick never runs. A new
        // entry needs both an id here and a case there.
        int[] entries = {R.id.study_main_base_tv, R.id.study_main_skill_tv, R.id.study_main_sample_tv,
                R.id.study_main_post_tv, R.id.study_main_collection_tv};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }
}
