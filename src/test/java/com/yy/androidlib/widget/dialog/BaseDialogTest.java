/*
 * Shows dialogs from a Robolectric FragmentActivity and checks their window and button behaviour.
 * TipDialog is a minimal CustomDialog whose content is a single TextView. With it, the first test
 * checks that setWidth and setCancelableOnTouchOutside reach the Dialog's window attributes and
 * cancel flag. The second test builds a ConfirmDialog and clicks its positive text view. It
 * expects one listener call, the dialog no longer shown, and its fragment gone from the fragment
 * manager.
 */
package com.yy.androidlib.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /**
     * Fragment subclasses must be public and have a public no-argument constructor so the
     * framework can re-create them, hence a public static nested class.
     */
    public static class TipDialog extends CustomDialog {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }
    }

    /** a custom dialog takes its width and keeps open on an outside touch when told to */
    @Test
    public void customDialogAppliesWidthAndOutsideTouch() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TipDialog dialog = new TipDialog();
        dialog.setWidth(300);
        dialog.setCancelableOnTouchOutside(false);
        dialog.show(activity);
        // The fragment transaction started by show runs only when the main looper is idled, so
        // getDialog is checked afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        // The width passed to setWidth must appear unchanged in the window's layout attributes.
        assertEquals(300, dialog.getDialog().getWindow().getAttributes().width);
        assertFalse(shadowOf(dialog.getDialog()).isCancelableOnTouchOutside());
    }


    /** shown from a FragmentActivity, the positive button reports to the listener and closes the dialog */
    @Test
    public void positiveButtonReportsAndDismisses() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // A one-element array lets the anonymous listener count clicks through a final local.
        final int[] clicked = {0};
        ConfirmDialog dialog = new ConfirmDialog.Builder().setMessage("Delete?").setPositiveText("OK")
                .setDialogListener(new DialogInterface.ConfirmDialogListener() {
                    public void onPositiveButtonClicked(int requestCode) {
                        clicked[0]++;
                    }

                    public void onNegativeButtonClicked(int requestCode) {
                    }
                }).build();
        dialog.show(activity);
        // isShown is already true straight after show, while the Dialog itself is checked only
        // after the looper idles.
        assertTrue(dialog.isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Delete?", ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());

        dialog.getDialog().findViewById(R.id.tv_positive).performClick();
        // The dismissal is also committed through the main looper, so it is idled again before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked[0]);
        assertFalse(dialog.isShown());
        // getFragments may return null when the manager holds no fragment list, so that case also
        // counts as removed.
        assertTrue(activity.getSupportFragmentManager().getFragments() == null
                || !activity.getSupportFragmentManager().getFragments().contains(dialog));
    }
}
