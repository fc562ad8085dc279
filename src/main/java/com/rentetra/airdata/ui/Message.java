/*
 * Sets or clears the text of the activity's message view.
 */
package com.rentetra.airdata.ui;

import android.app.Activity;
import android.widget.TextView;

import com.rentetra.airdata.R;

public class Message {

    public static void showMessage(Activity activity, int messageId) {
        TextView message = activity.findViewById(R.id.message);
        // The lookup is null when the current layout has no message view, and both methods then do
        // nothing.
        if ( message != null) {
            message.setText(messageId);
        }
    }

    public static void showEmptyMessage(Activity activity) {
        TextView message = activity.findViewById(R.id.message);
        if ( message != null) {
            message.setText("");
        }
    }
}
