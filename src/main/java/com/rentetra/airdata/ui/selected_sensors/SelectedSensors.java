/*
 * Keeps the user's chosen sensors on screen as list rows showing PM10 and PM2.5 readings and a
 * report time. Two lists move together: selectedSensorsList holds the sensors, and
 * selectedSensorsData holds one string map per sensor that SensorListAdapter binds to the row
 * layout. init restores stored selections, wires the list's click, long-click and scroll
 * listeners, then calls update. update builds placeholder rows and asks the REST client for each
 * sensor's data with this object as the callback. The success and failure callbacks find the row
 * by sensor id, rewrite its values and refresh the adapter.
 */
package com.rentetra.airdata.ui.selected_sensors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentetra.airdata.R;
import com.rentetra.airdata.pojo.SelectedSensor;
import com.rentetra.airdata.pojo.SensorData;
import com.rentetra.airdata.pojo.SensorDataValue;
import com.rentetra.airdata.rest.AirDataRestClient;
import com.rentetra.airdata.rest.RestCallBack;
import com.rentetra.airdata.ui.Message;
import com.rentetra.airdata.ui.UI;
import com.rentetra.airdata.ui.utils.CheckConnection;
import com.rentetra.airdata.ui.utils.DateUtils;
import com.rentetra.airdata.ui.utils.StoreSelections;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;

/**
 * The REST callbacks cast their extra argument back to SelectedSensor to locate the row a response
 * belongs to.
 */
public class SelectedSensors implements RestCallBack {

    /**
     * Sensors in display order; the adapter reads the sensor id at each row position from this
     * list, so it must stay aligned with selectedSensorsData.
     */
    private List<SelectedSensor> selectedSensorsList = new ArrayList<>();
    /**
     * One map per row, keyed by the names in the adapter's from array plus pm10ValueOnly and
     * pm25ValueOnly, which hold the bare numbers once a reading arrives.
     */
    private List<Map<String, Spannable>> selectedSensorsData = new ArrayList<>();

    private SensorListAdapter selectedSensorsListAdapter;

    private UI ui;
    private AppCompatActivity activity;
    private AirDataRestClient airDataRestClient;

    public SelectedSensors(UI ui, AppCompatActivity activity, AirDataRestClient airDataRestClient) {
        this.ui = ui;
        this.activity = activity;
        this.airDataRestClient = airDataRestClient;
    }

    public void init() {

        // Only the sensors are restored here; their row maps are built later in update, which
        // fills them while selectedSensorsData is still empty.
        selectedSensorsList.addAll(StoreSelections.getStoredSelectedSensors(activity));

        // The from keys and to view ids pair up by position, so sensorDesc goes into
        // R.id.sensorDesc and so on; the sensor list is passed too so the adapter can look up each
        // row's readings for coloring.
        selectedSensorsListAdapter = new SensorListAdapter(activity, selectedSensorsData, R.layout.sensor, new String[]{"sensorId", "sensorDesc", "pm10", "pm10Value", "pm25", "pm25Value", "reportedAt"}, new int[]{R.id.sensorId, R.id.sensorDesc, R.id.pm10, R.id.pm10Value, R.id.pm25, R.id.pm25Value, R.id.reportedAt}, selectedSensorsList);

        ListView selectedSensorsView = activity.findViewById(R.id.selectedSensors);
        selectedSensorsView.setAdapter(selectedSensorsListAdapter);

        selectedSensorsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read before removal so that the matching data map can still be found
                // afterwards.
                Integer sensorId = selectedSensorsList.get(position).getId();
                selectedSensorsList.remove(position);
                for (Map<String, Spannable> selectedSensor : selectedSensorsData) {
                    if (selectedSensor.get("sensorId").toString().equals(sensorId.toString())) {
                        selectedSensorsData.remove(selectedSensor);
                        // Saving and the empty-list message run only when a matching data map was
                        // found and removed.
                        StoreSelections.storeSelectedSensors(activity, selectedSensorsList);
                        checkSelectedSensors();
                        // Breaking right after the removal ends the for-each before its iterator
                        // sees the changed list, where it could throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // Remove selected sensor from sensors listview
                selectedSensorsListAdapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the normal item click does not fire
                // as well.
                return true;
            }
        });

        selectedSensorsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Integer sensorId = selectedSensorsList.get(position).getId();
                // Both readings must be real numbers; the getters return -1 for a row that has no
                // bare values yet or holds '?', and then no dialog opens.
                if ((getSensorValuePM10(sensorId) != -1) && (getSensorValuePM25(sensorId) != -1)) {
                    final AlertDialog infoDialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog).create();
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Inflating with a null parent gives an unattached view that the dialog then
                    // uses as its content.
                    infoDialog.setView(activity.getLayoutInflater().inflate(R.layout.info_item, null));

                    // The image views are looked up in onShow because content given through
                    // setView is only placed in the dialog window once show() runs.
                    infoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            float pm10Value = getSensorValuePM10(sensorId);
                            float pm25Value = getSensorValuePM25(sensorId);
                            final ImageView buttonPM10 = infoDialog.findViewById(R.id.info_image_pm10);

                            buttonPM10.setImageResource(getAirInfoResource(pm10Value));
                            buttonPM10.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    infoDialog.dismiss();
                                }
                            });

                            // When both readings fall in the same band only the PM10 image is set:
                            // 30 and 45 both land in the 0–50 band, so the PM2.5 view keeps what
                            // the layout gives it, while 60 and 40 differ and get both images set.
                            if (!sameRange(pm10Value, pm25Value)) {
                                final ImageView buttonPM25 = infoDialog.findViewById(R.id.info_image_pm25);
                                buttonPM25.setImageResource(getAirInfoResource(pm25Value));
                                buttonPM25.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        infoDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    infoDialog.show();
                }
            }
        });

        // Allow swipe refresh only while the scroll view is at the top
        ScrollView sc = activity.findViewById(R.id.scrollView);
        sc.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ui.setSwipeRefreshingEnabled(scrollY == 0);
            }
        });

        // Fetches readings as soon as the views are wired so rows do not stay at '?'.
        update();
    }

    /**
     * Reads the bare PM10 number from the row map through the adapter; returns -1 when the key is
     * absent, which is so for every placeholder row, or holds '?'.
     */
    private float getSensorValuePM10(Integer sensorId) {
        float value = -1;
        Spannable pmValue = (Spannable) selectedSensorsListAdapter.getSelectedSensorData(sensorId).get("pm10ValueOnly");

        if (pmValue != null && !pmValue.toString().equals("?")) {
            value = Float.parseFloat(pmValue.toString());
        }

        return value;
    }

    /**
     * Same lookup as the PM10 getter, using the pm25ValueOnly key.
     */
    private float getSensorValuePM25(Integer sensorId) {
        float value = -1;
        Spannable pmValue = (Spannable) selectedSensorsListAdapter.getSelectedSensorData(sensorId).get("pm25ValueOnly");

        if (pmValue != null && !pmValue.toString().equals("?")) {
            value = Float.parseFloat(pmValue.toString());
        }

        return value;
    }

    /**
     * Runs after each removal and on every update so the message matches whether any sensor is
     * left.
     */
    private void checkSelectedSensors(){
        // Check selected sensors list -> display no selected sensors msg
        if (selectedSensorsList.isEmpty()) {
            Message.showMessage(activity, R.string.no_sensor_to_check);
        } else {
            Message.showEmptyMessage(activity);
        }
    }

    public void update() {
        // Without a reported network nothing is requested and the rows keep their current values.
        if (CheckConnection.isNetworkAvailable(activity, ui)) {
            ui.setSwipeRefreshing(true);
            checkSelectedSensors();
            // Placeholder maps are built only while the data list is empty; afterwards
            // addSelectedSensor and the long-click handler keep both lists in step, so rebuilding
            // would duplicate rows.
            if (selectedSensorsData.isEmpty()) {
                for (SelectedSensor sensor : selectedSensorsList) {
                    selectedSensorsData.add(getSelectedSensorData(sensor));
                }
            }
            for (SelectedSensor selectedSensor : selectedSensorsList) {
                // Each sensor gets its own request, and the sensor is passed along so the callback
                // can match the response to its row.
                airDataRestClient.getAirData(this, selectedSensor);
            }
            ui.setSwipeRefreshing(false);
        }
    }

    /**
     * Builds a row with '?' for every reading; it has no pm10ValueOnly or pm25ValueOnly key, so
     * the value getters return -1 and the adapter uses its default color until data arrives.
     */
    private HashMap<String, Spannable> getSelectedSensorData(SelectedSensor sensor) {
        final HashMap<String, Spannable> sensorData = new HashMap<>();

        sensorData.put("sensorId", new SpannableString(sensor.getId().toString()));
        sensorData.put("sensorDesc", new SpannableString(sensor.getDesc()));
        sensorData.put("pm10", new SpannableString("PM10"));
        sensorData.put("pm10Value", new SpannableString("?"));
        sensorData.put("pm25", new SpannableString("PM2.5"));
        sensorData.put("pm25Value", new SpannableString("?"));
        sensorData.put("reportedAt", new SpannableString("?"));

        return sensorData;
    }

    public void addSelectedSensor(SelectedSensor sensor) {
        // indexOf relies on SelectedSensor equality, so a sensor already listed is ignored and no
        // second row is added.
        if (selectedSensorsList.indexOf(sensor) == -1) {
            selectedSensorsList.add(sensor);
            selectedSensorsData.add(getSelectedSensorData(sensor));
            // Add sensor to sensors listview
            selectedSensorsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list itself, so changes made by a caller alter the same list the adapter
     * reads.
     */
    public List<SelectedSensor> getSelectedSensorsList() {
        return selectedSensorsList;
    }

    @Override
    public void restCallBackSuccess(int requestCode, int responseCode, JSONArray response, Object extra) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Any status other than HTTP 200 only shows the failure message and leaves the row
            // unchanged.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The JSONArray is turned back into text and bound to SensorData objects by
                // Jackson; a parse error is printed and the row stays as it was.
                List<SensorData> selectedSensorData = objectMapper.readValue(response.toString(), new TypeReference<List<SensorData>>() {
                });
                // Only the first entry is used; an empty array leaves the row untouched.
                if (!selectedSensorData.isEmpty()) {
                    SelectedSensor selectedSensor = (SelectedSensor) extra;
                    updateSelectedSensorData(selectedSensorData.get(0), selectedSensor);
                    selectedSensorsListAdapter.notifyDataSetChanged();
                }
            } else {
                Message.showMessage(activity, R.string.request_failed);
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every row whose sensorId matches. Display strings get the unit suffix, while the
     * ValueOnly keys keep the bare number that the value getters and the adapter parse. P1 feeds
     * the PM10 fields and P2 the PM2.5 fields; a missing type yields '?', shown with the unit
     * appended.
     */
    private void updateSelectedSensorData(SensorData sensorData, SelectedSensor selectedSensor) {
        for (Map<String, Spannable> sensor : selectedSensorsData) {
            if (sensor.get("sensorId").toString().equals(selectedSensor.getId().toString())) {
                sensor.put("sensorId", new SpannableString(selectedSensor.getId().toString()));
                sensor.put("sensorDesc", new SpannableString(selectedSensor.getDesc()));
                sensor.put("pm10Value", new SpannableString(getSensorValue(sensorData.getSensorDataValues(), "P1") + " \u00b5g/\u33a5"));
                sensor.put("pm10ValueOnly", new SpannableString(getSensorValue(sensorData.getSensorDataValues(), "P1")));
                sensor.put("pm25Value", new SpannableString(getSensorValue(sensorData.getSensorDataValues(), "P2") + " \u00b5g/\u33a5"));
                sensor.put("pm25ValueOnly", new SpannableString(getSensorValue(sensorData.getSensorDataValues(), "P2")));
                sensor.put("reportedAt", new SpannableString(DateUtils.convertUTCToCurrentTimeZone(sensorData.getTimestamp(), "yyyy-MM-dd HH:mm:ss")));
            }
        }
    }

    /**
     * Returns the value of the first entry whose type equals sensorDataValueType, or '?' when none
     * matches, including for an empty list.
     */
    public static String getSensorValue(List<SensorDataValue> sensorDataValues, String sensorDataValueType) {
        Optional<SensorDataValue> sensorDataValue = sensorDataValues.stream().filter(s -> s.getValueType().equals(sensorDataValueType)).findFirst();
        if (sensorDataValue.isPresent()) {
            return sensorDataValue.get().getValue();
        }
        return "?";
    }

    /**
     * Resets the failed sensor's shown readings to '?'. The pm10ValueOnly and pm25ValueOnly
     * entries are left as they were, so row colors and the info dialog keep using the last
     * successful numbers.
     */
    @Override
    public void restCallBackFailure(int requestCode, int responseCode, String errorMessage, Throwable throwable, Object extra) {
        for (Map<String, Spannable> sensor : selectedSensorsData) {
            if (sensor.get("sensorId").toString().equals(((SelectedSensor) extra).getId().toString())) {
                sensor.put("pm10Value", new SpannableString("?"));
                sensor.put("pm25Value", new SpannableString("?"));
                sensor.put("reportedAt", new SpannableString("?"));
            }
        }
        selectedSensorsListAdapter.notifyDataSetChanged();
        Message.showMessage(activity, R.string.request_failed);
    }

    /**
     * Cancelling needs no handling; rows keep their current values.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Maps a reading to the info image of its band; for example 120 satisfies 100 < v <= 150 and
     * gives air_info_150.
     */
    private int getAirInfoResource(float sensorValue) {
        if (sensorValue >= 0 && sensorValue <= 50) { // 0-50 µg/m³
            return R.drawable.air_info_50;
        } else if (sensorValue > 50 && sensorValue <= 100) { // 51-100 µg/m³
            return R.drawable.air_info_100;
        } else if (sensorValue > 100 && sensorValue <= 150) { // 101-150 µg/m³
            return R.drawable.air_info_150;
        } else if (sensorValue > 150 && sensorValue <= 200) { // 151-200 µg/m³
            return R.drawable.air_info_200;
        } else if (sensorValue > 200 && sensorValue <= 300) { // 201-300 µg/m³
            return R.drawable.air_info_300;
        } else { // above 300 µg/m³ or negative
            return R.drawable.air_info_500;
        }
    }

    /**
     * True when both readings lie in the same band that getAirInfoResource uses. The first test
     * has no lower bound, so any two values at or below 50 match; no branch covers values above
     * 300, so two such readings return false.
     */
    private boolean sameRange(float pm10, float pm25) {
        if ((pm10 <= 50) && (pm25 <= 50)) {
            return true;
        } else if ((pm10 > 50) && (pm10 <= 100) && (pm25 > 50) && (pm25 <= 100)) {
            return true;
        } else if ((pm10 > 100) && (pm10 <= 150) && (pm25 > 100) && (pm25 <= 150)) {
            return true;
        } else if ((pm10 > 150) && (pm10 <= 200) && (pm25 > 150) && (pm25 <= 200)) {
            return true;
        } else if ((pm10 > 200) && (pm10 <= 300) && (pm25 > 200) && (pm25 <= 300)) {
            return true;
        }
        return false;
    }
}
