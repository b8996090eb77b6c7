/*
 * Checks the scanner alert dialog on a Robolectric activity: show opens one with a fixed message,
 * idles the main looper and returns the latest dialog, and both of its listeners append the
 * clicked button's which code to one shared list, so a test can check both which listener ran and
 * in what order.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.h75na.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UniAlertDialogTest {
    /**
     * Filled by every dialog the test shows, in click order; JUnit makes a new test instance, and
     * with it a new list, for each test.
     */
    private final List<Integer> clicks = new ArrayList<>();

    private AlertDialog show(Activity activity, String cancel) {
        new UniAlertDialog(activity).alert("Sign in on the TV?", "Confirm", cancel,
                (dialog, which) -> clicks.add(which), (dialog, which) -> clicks.add(which), false);
        // Work that alert posts to the main looper runs here, before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message and both buttons; each button reaches its listener and closes the dialog. */
    @Test
    public void showsTheMessageAndEachButtonCallsItsListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlertDialog dialog = show(activity, "Cancel");
        assertEquals("Sign in on the TV?", ((TextView) dialog.findViewById(R.id.ntunisdk_scanner_alert_message)).getText().toString());
        dialog.findViewById(R.id.ntunisdk_scanner_alert_btn_positive).performClick();
        assertFalse(dialog.isShowing());

        // A second dialog is needed because the positive click closed the first.
        show(activity, "Cancel").findViewById(R.id.ntunisdk_scanner_alert_btn_negative).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }
}
