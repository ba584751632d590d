package com.yy.android.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast; called from worker threads too, so off the main thread it is posted to
 * the main looper.
 */
public class ShowMsg {

    public static void showMsg(final Context context, final String msg) {
        // On the main thread the toast shows at once; elsewhere it is posted and shown later, so
        // context must still be usable then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
