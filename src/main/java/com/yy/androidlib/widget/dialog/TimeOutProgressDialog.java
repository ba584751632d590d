/*
 * A progress dialog that gives up after a delay. Ten seconds after each resume, if it is still
 * shown, it dismisses itself and shows a long centered toast with the builder's message. Its
 * Builder extends BaseDialog.Builder, not ProgressDialog.Builder, and it adds the message used by
 * the toast. Its build also turns off canceling on outside touch.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Progress dialog for loading
 */
public class TimeOutProgressDialog extends ProgressDialog {

    /**
     * The Handler binds to the looper of the thread that constructs the dialog, so the task runs
     * on that thread.
     */
    private Handler handler = new Handler();
    private Runnable task = new Runnable() {

        @Override
        public void run() {
            // If the dialog is no longer shown, the timeout does nothing.
            if (isShown()) {
                dismiss();
                Toast toast = Toast.makeText(getActivity(), getBuilder().getMessage(), Toast.LENGTH_LONG);
                toast.show();
                toast.setGravity(Gravity.CENTER, 0, 0);

                handler.removeCallbacks(task);
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // show time out alert after 10 seconds
        handler.removeCallbacks(task);
        // Removing before posting keeps repeated resumes from stacking timers. Each resume
        // restarts the full 10 * 1000 ms delay.
        handler.postDelayed(task, 10 * 1000L);
    }

    public Builder getBuilder() {
        return (Builder) builder;
    }

    public static class Builder extends BaseDialog.Builder {

        private String message;

        public TimeOutProgressDialog build() {
            TimeOutProgressDialog pro = new TimeOutProgressDialog();
            setCanceledOnTouchOutside(false);
            pro.builder = this;
            return pro;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
