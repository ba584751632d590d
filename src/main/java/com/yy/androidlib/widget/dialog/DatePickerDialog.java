/*
 * Extends the confirm dialog with a DatePicker placed inside the fl_custom_view container. Months
 * are 1-based in the Builder and in OnDateSetListener but 0-based in the picker, so this code
 * converts in both directions. Dates later than the moment the view was created are blocked. From
 * Honeycomb on this uses setMaxDate, and on every version onDateChanged snaps the picker back. The
 * right button reports the picked date to the OnDateSetListener and dismisses.
 */
package com.yy.androidlib.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.yy.androidlib.widget.R;

import java.util.Calendar;

/**
 * 用来选择日期的dialog
 */
public class DatePickerDialog extends ConfirmDialog implements DatePicker.OnDateChangedListener {
    protected OnDateSetListener callback;
    private DatePicker datePicker;
    private Calendar calendarMax;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The parent builds the buttons and message first. This relies on that layout containing
        // fl_custom_view.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        @SuppressLint("InflateParams")
        View child = LayoutInflater.from(getActivity()).inflate(R.layout.layout_date_dialog, null);
        FrameLayout customContainer = (FrameLayout) root.findViewById(R.id.fl_custom_view);
        customContainer.addView(child);
        // One timestamp feeds both the picker's max date and calendarMax, so the two limits agree.
        long time = System.currentTimeMillis();
        calendarMax = Calendar.getInstance();
        calendarMax.setTimeInMillis(time);
        datePicker = (DatePicker) child;
        // Builder month 3 (March) becomes picker month 2.
        datePicker.init(getBuilder().year, getBuilder().month - 1, getBuilder().day, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setMaxDate(time);
        }
        // This replaces the click handler set by ConfirmDialog, so the right button no longer
        // calls ConfirmDialogListener. The left button still does.
        View okText = root.findViewById(R.id.tv_positive);
        okText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyDateSet();
                dismiss();
            }
        });
        return root;
    }

    private void notifyDateSet() {
        if (callback != null) {
            // With no callback set, a click on the right button only dismisses.
            datePicker.clearFocus();
            // notify date set
            callback.onDateSet(datePicker,
                    datePicker.getYear(),
                    datePicker.getMonth() + 1,
                    datePicker.getDayOfMonth());
        }
    }

    public void setOnDateSetListener(OnDateSetListener callback) {
        this.callback = callback;
    }

    public static interface OnDateSetListener {
        void onDateSet(DatePicker v, int year, int month, int day);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        // The candidate date keeps the current time of day, so it is compared with calendarMax at
        // roughly the same clock time. If the user picks tomorrow, the picker is re-initialised to
        // today's date.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        if (date.after(calendarMax)) {
            datePicker.init(calendarMax.get(Calendar.YEAR),
                    calendarMax.get(Calendar.MONTH),
                    calendarMax.get(Calendar.DAY_OF_MONTH),
                    this);
        }
    }

    @Override
    public Builder getBuilder() {
        return (Builder) builder;
    }

    public static class Builder extends ConfirmDialog.Builder {
        protected int year;
        protected int month;
        protected int day;

        public void setDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public DatePickerDialog build(Context ctx) {
            // The button texts are fixed resource ids. ctx is not read.
            setNegativeText(R.string.cancel);
            setPositiveText(R.string.conform);
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
