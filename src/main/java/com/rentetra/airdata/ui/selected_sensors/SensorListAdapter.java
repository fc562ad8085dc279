/*
 * Extends SimpleAdapter so each sensor row, besides the text bound from its map, gets its PM10 and
 * PM2.5 label and value views tinted by the reading. getView lets SimpleAdapter fill the row, then
 * finds the row's map by the sensor id at that position and colors four views from the bare
 * numbers. Colors are interpolated between six anchors set at band midpoints, and rows without a
 * numeric reading get one fixed default color. The data and sensor lists are the ones
 * SelectedSensors edits before calling notifyDataSetChanged.
 */
package com.rentetra.airdata.ui.selected_sensors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.rentetra.airdata.R;
import com.rentetra.airdata.pojo.SelectedSensor;

import java.util.List;
import java.util.Map;

public class SensorListAdapter extends SimpleAdapter {

    /**
     * The caller's own sensor list, used to get the sensor id for a row position.
     */
    private List<SelectedSensor> selectedSensorsList;
    /**
     * The same row maps handed to SimpleAdapter, kept here for lookups by sensor id.
     */
    private List<? extends Map<String, ?>> selectedSensorsData;

    public SensorListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, List<SelectedSensor> selectedSensorsList) {
        super(context, data, resource, from, to);
        this.selectedSensorsList = selectedSensorsList;
        this.selectedSensorsData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Text comes from the map at this position in the data list, but colors come from the map
        // found by the sensor id at this position in selectedSensorsList, so both lists must hold
        // the same sensors in the same order.
        Map<String, ?> selectedSensorData = getSelectedSensorData(selectedSensorsList.get(position).getId());
        setBackGroundColor(view, (SpannableString) selectedSensorData.get("pm10ValueOnly"), R.id.pm10);
        setBackGroundColor(view, (SpannableString) selectedSensorData.get("pm10ValueOnly"), R.id.pm10Value);
        setBackGroundColor(view, (SpannableString) selectedSensorData.get("pm25ValueOnly"), R.id.pm25);
        setBackGroundColor(view, (SpannableString) selectedSensorData.get("pm25ValueOnly"), R.id.pm25Value);
        return view;
    }

    /**
     * Linear search comparing ids as strings; returns null when no row has that id.
     */
    public Map<String, ?> getSelectedSensorData(Integer id) {

        for (Map<String, ?> selectedSensor : selectedSensorsData) {
            if (selectedSensor.get("sensorId").toString().equals(id.toString())) {
                return selectedSensor;
            }
        }
        return null;
    }

    /**
     * With a background drawable the color is applied as a SRC_ATOP filter, which keeps the
     * drawable's shape and recolors its pixels; without one a plain background color is set. A
     * null or '?' reading gets the fixed default color.
     */
    private void setBackGroundColor(View view, SpannableString pmValue, int id) {
        View valView = view.findViewById(id);
        Drawable drawable = valView.getBackground();

        if ((pmValue != null) && !pmValue.toString().equals("?")) {
            if (drawable != null) {
                drawable.setColorFilter(getSensorValueColor(Float.parseFloat(pmValue.toString())), PorterDuff.Mode.SRC_ATOP);
            } else {
                valView.setBackgroundColor(getSensorValueColor(Float.parseFloat(pmValue.toString())));
            }
        } else {
            if (drawable != null) {
                drawable.setColorFilter(Color.parseColor("#03A9F4"), PorterDuff.Mode.SRC_ATOP);
            } else {
                valView.setBackgroundColor(Color.parseColor("#03A9F4"));

            }
        }
    }

    /**
     * Gets the gradient color that corresponds to a sensor value.
     *
     * @param value The value to get the color for.
     * @return The color as an int.
     * @throws RuntimeException If the value is NaN.
     */
    private int getSensorValueColor(float value) {
        int[] colors = new int[]{
                Color.parseColor("#01ae40"),
                Color.parseColor("#ffff00"),
                Color.parseColor("#ff7e00"),
                Color.parseColor("#ff0400"),
                Color.parseColor("#8f3f97"),
                Color.parseColor("#7e0123")
        };

        // Each color sits at the matching position; values in between are interpolated.
        // 0-50, 51-100, 101-150, 151-200, 201-300, 301-500
        float[] numberIntervals = new float[]{25, 75, 125, 175, 250, 400};

        // Values at or below the first anchor (25) or at or above the last (400) take the end
        // colors without interpolation.
        if (value <= numberIntervals[0]) {
            return colors[0];
        } else if (value >= numberIntervals[numberIntervals.length - 1]) {
            return colors[numberIntervals.length - 1];
        }

        // For any non-NaN value that gets here, 25 < value < 400, so the loop finds the first
        // anchor at or above it. With 100: index 2 (125), start 1 (75), progress (100 - 75) / (125
        // - 75) = 0.5, halfway between the second and third colors.
        for (int index = 1; index < numberIntervals.length; index++) {
            if (value <= numberIntervals[index]) {
                // This will be the first color in the pair used for interpolation.
                int start = index - 1;
                float progress = (value - numberIntervals[start]) / (numberIntervals[index] - numberIntervals[start]);
                return lerpColor(colors[start], colors[index], progress);
            }
        }
        throw new RuntimeException();
    }

    // Linear interpolation between two ARGB colors
    private static int lerpColor(int color1, int color2, float progress) {
        // Each channel is a weighted average, floored; with progress 0.5 between red 0 and 255 it
        // gives floor(127.5) = 127.
        float progressInverse = 1 - progress;
        int a = (int) Math.floor((progressInverse * Color.alpha(color1)) + (progress * Color.alpha(color2)));
        int r = (int) Math.floor((progressInverse * Color.red(color1)) + (progress * Color.red(color2)));
        int g = (int) Math.floor((progressInverse * Color.green(color1)) + (progress * Color.green(color2)));
        int b = (int) Math.floor((progressInverse * Color.blue(color1)) + (progress * Color.blue(color2)));
        return Color.argb(a, r, g, b);
    }

}
