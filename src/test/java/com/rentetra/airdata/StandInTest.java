package com.rentetra.airdata;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentetra.airdata.pojo.SelectedSensor;
import com.rentetra.airdata.ui.utils.StoreSelections;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import sensorcommunity.SensorCommunityStub;

/**
 * Runs the stand-in of stubs/ on a free port, with a readings file of the test's own, points the
 * app at it and starts MainActivity as the host does.
 */
public abstract class StandInTest {

    /** The unit the rows give, µg/m³ with the one-character "m³" sign. */
    protected static final String UNIT = " \u00b5g/\u33a5";

    protected Path readings;
    protected ActivityController<MainActivity> controller;
    protected HttpServer standIn;

    @Before
    public void startStandIn() throws Exception {
        readings = Files.createTempFile("readings", ".txt");
        standIn = SensorCommunityStub.start(0, readings);
        System.setProperty("airdata.url", "http://127.0.0.1:" + standIn.getAddress().getPort() + "/airrohr/v1/sensor/");
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.stop(0);
        Files.delete(readings);
    }

    protected void readings(String... lines) throws Exception {
        Files.write(readings, Arrays.asList(lines));
    }

    protected MainActivity start(SelectedSensor... stored) {
        if (stored.length > 0) {
            StoreSelections.storeSelectedSensors(RuntimeEnvironment.getApplication(), Arrays.asList(stored));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper, where the stand-in's answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Nothing draws here, so the panel's slide is driven by hand until it rests. */
    protected static SlidingUpPanelLayout.PanelState settlePanel(MainActivity activity) {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingLayout);
        for (int i = 0; i < 100; i++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return panel.getPanelState();
    }

    /** What a pull on the list starts: the refresh listener of the SwipeRefreshLayout. */
    protected static void pullToRefresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefreshMain);
        pull.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    protected static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.selectedSensors);
    }

    protected static String text(MainActivity activity, int row, int id) {
        View rowView = list(activity).getChildAt(row);
        return rowView == null ? null : ((TextView) rowView.findViewById(id)).getText().toString();
    }

    protected static String message(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }
}
