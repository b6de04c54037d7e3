package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.mls.mdspaipan.user.ArticInput;
import com.example.mls.mdspaipan.user.ArticListView;
import com.example.mls.mdspaipan.user.StudyMain;
import com.example.mls.mdspaipan.user.UserCollectionListForm;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher; its screen is saved as target/launcher.png. It talks to no server, so the README's
 * start command runs it with the app's own setting, against the stand-in server started beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyMainTest {

    @Test
    public void launcherLeadsToTheTopScreens() throws Exception {
        StudyMain main = AppTestBase.open(StudyMain.class, null).get();
        int[] lists = {R.id.study_main_base_tv, R.id.study_main_skill_tv, R.id.study_main_sample_tv};
        for (int i = 0; i < lists.length; i++) {
            main.findViewById(lists[i]).performClick();
            Intent intent = AppTestBase.next(main);
            assertEquals(ArticListView.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("a_type", -1));
        }
        main.findViewById(R.id.study_main_post_tv).performClick();
        assertEquals(ArticInput.class.getName(), AppTestBase.next(main).getComponent().getClassName());
        main.findViewById(R.id.study_main_collection_tv).performClick();
        assertEquals(UserCollectionListForm.class.getName(), AppTestBase.next(main).getComponent().getClassName());

        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(png.length() > 0);
    }
}
