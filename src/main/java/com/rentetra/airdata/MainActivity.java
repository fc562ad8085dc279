/*
 * Sets up the activity: it shows activity_main, builds the ui object on it, inflates the main
 * menu, and hands the info item and the back key to that object.
 */
package com.rentetra.airdata;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.rentetra.airdata.ui.UI;

public class MainActivity extends AppCompatActivity {

    private UI ui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created once per activity after the content view is set; onOptionsItemSelected and
        // onBackPressed both call into this field, so they rely on onCreate having run first.
        ui = new UI(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info) {
            ui.showInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes the add-sensor panel; only when it is already closed does it leave the app.
     */
    @Override
    public void onBackPressed() {
        if (!ui.hideAddNewSensor()) {
            super.onBackPressed();
        }
    }
}
