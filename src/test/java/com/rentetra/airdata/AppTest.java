/*
 * Robolectric tests of the activity's own behaviour, each starting MainActivity through
 * StandInTest: a start with nothing stored shows the no-sensor message and an empty list, the back
 * key collapses an expanded panel before it finishes the activity, and the info menu item opens a
 * dialog that a tap on its image dismisses.
 */
package com.rentetra.airdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends StandInTest {

    @Test
    public void startWithNothingStoredShowsNoSensorMessage() {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.no_sensor_to_check), message(activity));
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void backClosesOpenPanelFirstThenLeaves() {
        MainActivity activity = start();
        activity.<SlidingUpPanelLayout>findViewById(R.id.slidingLayout).setPanelState(PanelState.EXPANDED);
        // The panel only slides while computeScroll is called, so settlePanel drives it until it
        // rests before the state is read.
        assertEquals(PanelState.EXPANDED, settlePanel(activity));

        activity.onBackPressed();
        assertEquals(PanelState.COLLAPSED, settlePanel(activity));
        // The first press only collapses the panel, so the activity must still be running.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoMenuItemOpensInfoImageAndTapClosesIt() {
        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.info));
        // Runs the work the click queued on the main looper before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());

        info.findViewById(R.id.info_image).performClick();
        assertFalse(info.isShowing());
    }
}
