package kr.co.syvatro.wirecam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import kr.co.syvatro.wirecam.R;
import kr.co.syvatro.wirecam.util.Preferences;

/**
 * The notice popup shown before the camera screen. Ticking "don't show again today" and closing
 * stores the time, and the popup is skipped for a day after it. It always returns RESULT_OK.
 */
public class IntroActivity extends Activity {

    static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);

        long disabledTime = Preferences.getInstance().loadDisablePopupOnedayPreferences(this);
        if (System.currentTimeMillis() - disabledTime < ONE_DAY) {
            finish();
            return;
        }

        setContentView(R.layout.activity_intro);
        final CheckBox checkBoxDisableOneday = (CheckBox) findViewById(R.id.checkBoxDisableOneday);
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxDisableOneday.isChecked()) {
                    Preferences.getInstance().saveDisablePopupOnedayPreferences(IntroActivity.this, System.currentTimeMillis());
                }
                finish();
            }
        });
    }
}
