package com.example.mls.mdspaipan.pp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.user.AppState;

/**
 * Stand-in for the chart screen, which is not part of this source: it computes no chart and only
 * shows the case that UserCollectionListForm.openDetail hands over in AppState.
 */
public class BzShowForm extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bz_show_form);
        String date = AppState.solar
                ? "阳历 " + AppState.solarYear + "年" + AppState.solarMonth + "月" + AppState.solarDay
                : "农历 " + AppState.lunarYear + "年" + AppState.lunarMonth + "月" + AppState.lunarDay;
        String time = AppState.hour < 0 ? "时辰不详"
                : AppState.hour + ":" + AppState.minute;
        String text = AppState.name + "\n" + (AppState.sex == 1 ? "男" : "女") + "\n"
                + date + "日 " + time;
        ((TextView) findViewById(R.id.bz_show_info_tv)).setText(text);
    }
}
