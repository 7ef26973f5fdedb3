/*
 * Checks the once-a-day notice popup from outside, through its buttons and the stored time in
 * Preferences. Each test builds IntroActivity with Robolectric and reads the finishing state, the
 * result code and the saved timestamp.
 */
package kr.co.syvatro.wirecam.activity;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.syvatro.wirecam.R;
import kr.co.syvatro.wirecam.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tickingDontShowTodaySkipsThePopupForADay() {
        // On a first run no time is stored, so the popup stays open.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.checkBoxDisableOneday).performClick();
        intro.findViewById(R.id.buttonClose).performClick();
        // Closing with the box ticked finishes the activity and stores the current time.
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        long stored = Preferences.getInstance().loadDisablePopupOnedayPreferences(app);
        // The stored value must be a recent wall-clock time: less than one minute before now.
        assertTrue(System.currentTimeMillis() - stored < 60 * 1000);

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A second launch within the day finishes during onCreate. It still reports RESULT_OK, so
        // the caller carries on as if the popup had been closed.
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void closingWithoutTickStoresNothingAndADayOldTickShowsAgain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.buttonClose).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // Closing without the tick leaves the preference unset, and it reads back as 0.
        assertEquals(0, Preferences.getInstance().loadDisablePopupOnedayPreferences(app));

        // A time ONE_DAY plus 1000 ms in the past lies outside the window, so the popup must show
        // again.
        Preferences.getInstance().saveDisablePopupOnedayPreferences(app, System.currentTimeMillis() - IntroActivity.ONE_DAY - 1000);
        assertFalse(Robolectric.buildActivity(IntroActivity.class).setup().get().isFinishing());
    }
}
