package com.rentetra.airdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentetra.airdata.pojo.SelectedSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReadingsTest extends StandInTest {

    /** The tint a value cell shows: its background colour, or the filter laid over it. */
    private static int tint(MainActivity activity, int row, int id) {
        Drawable background = list(activity).getChildAt(row).findViewById(id).getBackground();
        // A colour filter, when one is set, wins over the background's own colour; without one the
        // background is expected to be a ColorDrawable for the cast to hold.
        if (background.getColorFilter() != null) {
            return ((PorterDuffColorFilter) background.getColorFilter()).getColor();
        }
        return ((ColorDrawable) background).getColor();
    }

    @Test
    public void readingsShowValuesInLocalTimeTintedByTheColourRule() throws Exception {
        // Berlin is UTC+1 in January and UTC+2 in July, so 12:05 UTC shows as 13:05, and 23:30 UTC
        // rolls over to 01:30 on the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        readings("101 25 100 2024-01-31 12:05:00", "102 400 7.5 2024-07-01 23:30:00");
        MainActivity activity = start(new SelectedSensor(101, "Garden"), new SelectedSensor(102, "Street"));
        // Only a cell of row 1 is awaited, so the row 0 asserts below rely on both requests having
        // finished by then.
        waitFor(() -> ("7.5" + UNIT).equals(text(activity, 1, R.id.pm25Value)));

        assertEquals("Garden", text(activity, 0, R.id.sensorDesc));
        assertEquals("25" + UNIT, text(activity, 0, R.id.pm10Value));
        assertEquals("100" + UNIT, text(activity, 0, R.id.pm25Value));
        assertEquals("2024-01-31 13:05:00", text(activity, 0, R.id.reportedAt));
        assertEquals("400" + UNIT, text(activity, 1, R.id.pm10Value));
        assertEquals("2024-07-02 01:30:00", text(activity, 1, R.id.reportedAt));
        // Up to 25 green, 100 halfway from yellow to orange, from 400 maroon.
        assertEquals(Color.parseColor("#01ae40"), tint(activity, 0, R.id.pm10Value));
        // The tint is read from the pm25 and pm10 cells as well as from the value cell, so the
        // test expects those cells to carry the colour too.
        assertEquals(Color.rgb(255, 190, 0), tint(activity, 0, R.id.pm25));
        assertEquals(Color.parseColor("#7e0123"), tint(activity, 1, R.id.pm10));
    }

    @Test
    public void pullToRefreshShowsNewReadingsOnlyAtTheTop() throws Exception {
        readings("101 10 5 2024-01-31 12:05:00");
        MainActivity activity = start(new SelectedSensor(101, "Garden"));
        waitFor(() -> ("10" + UNIT).equals(text(activity, 0, R.id.pm10Value)));

        readings("101 30 15 2024-01-31 12:10:00");
        pullToRefresh(activity);
        waitFor(() -> ("30" + UNIT).equals(text(activity, 0, R.id.pm10Value)));
        assertEquals("15" + UNIT, text(activity, 0, R.id.pm25Value));

        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefreshMain);
        ScrollView scrollView = activity.findViewById(R.id.scrollView);
        // The scroll view's child is laid out at ten times the view's height so it has room to
        // scroll; pull-to-refresh must then be disabled when scrolled away from the top and
        // enabled again at 0.
        scrollView.getChildAt(0).layout(0, 0, scrollView.getWidth(), 10 * scrollView.getHeight());
        scrollView.scrollTo(0, 50);
        assertFalse(pull.isEnabled());
        scrollView.scrollTo(0, 0);
        assertTrue(pull.isEnabled());
    }

    @Test
    public void serverErrorOrNoAnswerPutsRowBackToQuestionMarksWithMessage() throws Exception {
        readings("101 10 5 2024-01-31 12:05:00");
        MainActivity activity = start(new SelectedSensor(101, "Garden"));
        waitFor(() -> ("10" + UNIT).equals(text(activity, 0, R.id.pm10Value)));

        readings();
        pullToRefresh(activity);
        waitFor(() -> "?".equals(text(activity, 0, R.id.pm10Value)));
        assertEquals("?", text(activity, 0, R.id.pm25Value));
        assertEquals("?", text(activity, 0, R.id.reportedAt));
        assertEquals(activity.getString(R.string.request_failed), message(activity));

        // With the server stopped no answer comes back: the message is cleared as soon as the
        // refresh starts, and the failure message only appears once the request gives up.
        standIn.stop(0);
        pullToRefresh(activity);
        assertEquals("", message(activity));
        waitFor(() -> activity.getString(R.string.request_failed).equals(message(activity)));
    }

    @Test
    public void noNetworkShowsMessageAndStopsRefresh() throws Exception {
        MainActivity activity = start(new SelectedSensor(101, "Garden"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh must end at once with the no-connection message
        // instead of staying in the refreshing state.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        pullToRefresh(activity);
        assertEquals(activity.getString(R.string.no_internet_connection), message(activity));
        assertFalse(activity.<SwipeRefreshLayout>findViewById(R.id.pullToRefreshMain).isRefreshing());
    }
}
