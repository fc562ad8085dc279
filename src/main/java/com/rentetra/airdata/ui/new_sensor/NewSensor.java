/*
 * Runs the add-sensor form on the sliding panel. The Add button, or Enter or D-pad center pressed
 * in either field, submits the form. Submitting checks both fields and parses the id. It then
 * hides the keyboard, collapses the panel, hands a new SelectedSensor to UI.newSensorAdded and
 * clears the fields. UI sets the visible flag from the panel state, and while it is true, touches
 * on the form hide the keyboard. init must run after the activity's layout is set, because it
 * finds views by id.
 */
package com.rentetra.airdata.ui.new_sensor;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentetra.airdata.R;
import com.rentetra.airdata.pojo.SelectedSensor;
import com.rentetra.airdata.ui.UI;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class NewSensor implements View.OnClickListener {

    private AppCompatActivity activity;

    private UI ui;

    /**
     * Starts false and is written only by setVisible, which UI calls with true on EXPANDED and
     * false on COLLAPSED.
     */
    private boolean visible;

    public NewSensor(UI ui, AppCompatActivity activity) {
        this.ui = ui;
        this.activity = activity;
    }

    public void init() {
        TextView value = activity.findViewById(R.id.addNewSensor);
        value.setText(R.string.add_new_sensor);
        Button button = activity.findViewById(R.id.buttonAdd);
        button.setOnClickListener(this);
        // Both fields get their own instance of the same key listener, so submitting works from
        // either one.
        EditText editText = getEditTextField(R.id.newSensorId);
        editText.setOnKeyListener(getOnKeyListener());
        editText.setHint(R.string.sensor_id);
        editText = getEditTextField(R.id.newSensorDesc);
        editText.setOnKeyListener(getOnKeyListener());
        editText.setHint(R.string.sensor_desc);

        TextView link = activity.findViewById(R.id.newSensorIdLink);
        link.setText(R.string.sensor_id_link);
        link.setMovementMethod(LinkMovementMethod.getInstance());

        activity.findViewById(R.id.new_sensor_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( visible ) {
                    hideKeyboard();
                }
                // Returning false leaves the touch unconsumed, so child views and the panel still
                // receive it.
                return false;
            }
        });
    }

    private View.OnKeyListener getOnKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so one Enter press submits once, and the down event is
                // consumed while the up event passes through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    addNewSensorId();
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void onClick(View v) {
        addNewSensorId();
    }

    private void addNewSensorId() {
        EditText newSensorId = getEditTextField(R.id.newSensorId);
        EditText newSensorDesc = getEditTextField(R.id.newSensorDesc);
        if ( ui.isValid(newSensorId) && ui.isValid(newSensorDesc)) {
            // The id text must parse as a decimal int; otherwise nothing happens either.
            Integer sensorId;
            try {
                // "4711" gives 4711, while "12a" or "3000000000" (beyond int range) throw, return
                // early and leave the panel open with its text in place.
                sensorId = Integer.valueOf(newSensorId.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            // The keyboard is hidden while a field can still have focus, before the panel
            // collapses.
            hideKeyboard();
            SlidingUpPanelLayout slidingUpPanelLayout = activity.findViewById(R.id.slidingLayout);
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            ui.newSensorAdded(new SelectedSensor(sensorId, newSensorDesc.getText().toString()));
            // The fields are cleared only after newSensorAdded returns, so the description is read
            // before it is erased.
            newSensorId.setText("");
            newSensorDesc.setText("");
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // When the keyboard is accepting text, getCurrentFocus must return a view, because its
        // window token is read straight away.
        if ( inputMethodManager.isAcceptingText() ) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public EditText getEditTextField(int resId) {
        // resId names a wrapper view, and the real EditText is its child with id editText, so each
        // field's layout needs that child.
        View view = activity.findViewById(resId);
        return view.findViewById(R.id.editText);
    }
}
