/*
 * Wires the main screen together by building the sensor list and the add-sensor form, both sharing
 * one REST client and this object. Pull-to-refresh and the add-sensor form both end in
 * selectedSensors.update. The sliding panel reports its settled state here, and this object passes
 * it on to NewSensor as its visible flag. NewSensor calls back into newSensorAdded and isValid,
 * and the info dialog is built fresh on each showInfo call.
 */
package com.rentetra.airdata.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentetra.airdata.R;
import com.rentetra.airdata.pojo.SelectedSensor;
import com.rentetra.airdata.rest.AirDataRestClient;
import com.rentetra.airdata.ui.new_sensor.NewSensor;
import com.rentetra.airdata.ui.selected_sensors.SelectedSensors;
import com.rentetra.airdata.ui.utils.StoreSelections;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class UI implements SlidingUpPanelLayout.PanelSlideListener {

    private AppCompatActivity activity;

    private AirDataRestClient airDataRestClient;

    private SelectedSensors selectedSensors;

    private NewSensor newSensor;

    public UI(AppCompatActivity activity) {
        this.activity = activity;
        airDataRestClient = new AirDataRestClient();
        newSensor = new NewSensor(this, activity);
        selectedSensors = new SelectedSensors(this, activity , airDataRestClient);
        // Both helpers already hold this UI before their init calls run, even though this
        // constructor has not finished.
        selectedSensors.init();
        newSensor.init();
        // The layout must contain pullToRefreshMain and slidingLayout, because these lookups are
        // used without the null check that setSwipeRefreshing makes.
        SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.pullToRefreshMain);
        pullToRefresh.setColorSchemeColors(activity.getColor(R.color.colorPrimary));
        pullToRefresh.setOnRefreshListener(() -> selectedSensors.update());
        SlidingUpPanelLayout slidingUpPanelLayout = activity.findViewById(R.id.slidingLayout);
        slidingUpPanelLayout.addPanelSlideListener(this);
    }

    public void newSensorAdded(SelectedSensor selectedSensor) {
        // The new sensor is added and the resulting list is stored before update starts, so the
        // saved list already holds the new sensor.
        selectedSensors.addSelectedSensor(selectedSensor);
        StoreSelections.storeSelectedSensors(activity, selectedSensors.getSelectedSensorsList());
        selectedSensors.update();
    }

    public void setSwipeRefreshing(boolean refreshing) {
        SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.pullToRefreshMain);
        // A missing refresh view is skipped silently, so callers can run this whatever layout is
        // showing.
        if ( pullToRefresh != null ) {
            pullToRefresh.setRefreshing(refreshing);
        }
    }

    public void setSwipeRefreshingEnabled(boolean enabled) {
        SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.pullToRefreshMain);
        if ( pullToRefresh != null ) {
            pullToRefresh.setEnabled(enabled);
        }
    }

    /**
     * Returns true only when the panel was expanded and has been collapsed, and false for any
     * other state, which is left untouched.
     */
    public boolean hideAddNewSensor() {
        SlidingUpPanelLayout slidingUpPanelLayout = activity.findViewById(R.id.slidingLayout);
        if ( slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slide progress is ignored; only the settled states below matter.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Other states, such as DRAGGING, leave NewSensor's flag unchanged, so it keeps its last
        // settled value while the panel moves.
        if ( newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            newSensor.setVisible(true);
        } else if ( newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            newSensor.setVisible(false);
        }
    }

    public boolean isValid(EditText editText) {
        // True only for non-null text of length at least one, so whitespace such as " " counts as
        // valid.
        return !(editText.getText() == null || editText.getText().length() == 0);
    }

    public void showInfo() {
        final Dialog infoDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        infoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View newInfo = inflater.inflate(R.layout.info, null);
        infoDialog.setContentView(newInfo);

        infoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The image is looked up once the dialog is showing, and tapping it is the
                // dialog's own way to close.
                ImageView imageView = infoDialog.findViewById(R.id.info_image);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoDialog.dismiss();
                    }
                });
            }
        });
        infoDialog.show();
    }
}
