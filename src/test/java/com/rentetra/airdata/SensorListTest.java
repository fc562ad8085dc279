package com.rentetra.airdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentetra.airdata.pojo.SelectedSensor;
import com.rentetra.airdata.ui.utils.StoreSelections;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SensorListTest extends StandInTest {

    private static EditText field(MainActivity activity, int container) {
        // Both input containers hold a child with the same editText id, so the lookup goes through
        // the container first.
        return activity.findViewById(container).findViewById(R.id.editText);
    }

    private static void type(MainActivity activity, String id, String desc) {
        field(activity, R.id.newSensorId).setText(id);
        field(activity, R.id.newSensorDesc).setText(desc);
    }

    private static void add(MainActivity activity, String id, String desc) {
        type(activity, id, desc);
        activity.findViewById(R.id.buttonAdd).performClick();
    }

    @Test
    public void addWithButtonOrEnterCollapsesPanelClearsFieldsAndFetches() throws Exception {
        readings("7 12 8 2024-01-31 12:05:00", "8 60 40 2024-01-31 12:05:00");
        MainActivity activity = start();
        activity.<SlidingUpPanelLayout>findViewById(R.id.slidingLayout).setPanelState(PanelState.EXPANDED);
        settlePanel(activity);

        add(activity, "7", "Balcony");
        // The adapter item is a map keyed by field name; read straight after the add, its
        // pm10Value is "?" because no answer has arrived yet.
        assertEquals("?", ((Map<?, ?>) list(activity).getAdapter().getItem(0)).get("pm10Value").toString());
        assertEquals(PanelState.COLLAPSED, settlePanel(activity));
        assertEquals("", field(activity, R.id.newSensorId).getText().toString());
        assertEquals("", field(activity, R.id.newSensorDesc).getText().toString());
        waitFor(() -> ("12" + UNIT).equals(text(activity, 0, R.id.pm10Value)));
        assertEquals("7", text(activity, 0, R.id.sensorId));
        assertEquals("Balcony", text(activity, 0, R.id.sensorDesc));
        assertEquals("", message(activity));

        type(activity, "8", "Street");
        // An Enter key-down in the description field must add the sensor just as the button does.
        field(activity, R.id.newSensorDesc).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ("40" + UNIT).equals(text(activity, 1, R.id.pm25Value)));
        assertEquals("Street", text(activity, 1, R.id.sensorDesc));
    }

    @Test
    public void addIgnoresAnEmptyFieldAnIdThatIsNoNumberAndAnIdAlreadyListed() {
        MainActivity activity = start(new SelectedSensor(7, "Balcony"));
        // None of these three adds may change the list: an empty description, an id with letters
        // in it, and id 7, which is already stored.
        add(activity, "9", "");
        add(activity, "9a", "Letters");
        // A rejected non-numeric id stays in the field, whereas a successful add clears both
        // fields.
        assertEquals("9a", field(activity, R.id.newSensorId).getText().toString());
        add(activity, "7", "Again");
        assertEquals(1, list(activity).getCount());
        // The store is checked as well, so the duplicate must not be saved even though the list
        // still shows a single row.
        assertEquals(1, StoreSelections.getStoredSelectedSensors(activity).size());
    }

    @Test
    public void longPressRemovesSensorFromListAndStore() throws Exception {
        MainActivity activity = start(new SelectedSensor(1, "One"), new SelectedSensor(2, "Two"));
        waitFor(() -> list(activity).getChildCount() == 2);
        ListView list = list(activity);

        // The long-click listener is called directly for position 0, which removes sensor 1;
        // sensor 2 then moves up to row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("2", text(activity, 0, R.id.sensorId));
        List<SelectedSensor> stored = StoreSelections.getStoredSelectedSensors(activity);
        assertEquals(1, stored.size());
        assertEquals(Integer.valueOf(2), stored.get(0).getId());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Removing the last sensor empties the list at once and brings back the no-sensor message.
        assertEquals(0, list.getCount());
        assertTrue(StoreSelections.getStoredSelectedSensors(activity).isEmpty());
        assertEquals(activity.getString(R.string.no_sensor_to_check), message(activity));
    }

    @Test
    public void tapOnRowWithReadingsShowsBandImagesAndTapOnImageCloses() throws Exception {
        readings("5 120 30 2024-01-31 12:05:00");
        // Sensor 6 is missing from the readings file and gets a 404, so its row keeps "?" and the
        // request-failed message shows; a tap on that row must open no dialog.
        MainActivity activity = start(new SelectedSensor(6, "Unknown"), new SelectedSensor(5, "Park"));
        waitFor(() -> ("120" + UNIT).equals(text(activity, 1, R.id.pm10Value))
                && activity.getString(R.string.request_failed).equals(message(activity)));
        ListView list = list(activity);

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        list.performItemClick(list.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView pm10 = dialog.findViewById(R.id.info_image_pm10);
        ImageView pm25 = dialog.findViewById(R.id.info_image_pm25);
        // A PM10 of 120 is expected to show the 150 band image and a PM2.5 of 30 the 50 band
        // image.
        assertEquals(R.drawable.air_info_150, shadowOf(pm10.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.air_info_50, shadowOf(pm25.getDrawable()).getCreatedFromResId());

        // A tap on either image closes the dialog.
        pm25.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addedSensorsAreListedAgainAfterRestart() throws Exception {
        MainActivity first = start();
        add(first, "3", "Roof");
        add(first, "4", "Yard");
        // The first activity is destroyed before the second starts, so the rows can only come back
        // from the store, in the order they were added.
        controller.pause().stop().destroy();

        MainActivity second = start();
        waitFor(() -> list(second).getChildCount() == 2);
        assertEquals("3", text(second, 0, R.id.sensorId));
        assertEquals("Roof", text(second, 0, R.id.sensorDesc));
        assertEquals("4", text(second, 1, R.id.sensorId));
        assertEquals("Yard", text(second, 1, R.id.sensorDesc));
    }
}
