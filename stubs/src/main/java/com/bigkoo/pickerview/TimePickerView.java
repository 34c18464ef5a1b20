// Stand-in for Android-PickerView 3.x TimePickerView (not served): a date dialog built on DatePicker.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerView {
    /** Called with the date chosen (time of day 00:00) and the view the picker was shown from (none here). */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Each setter returns the builder; build() builds. */
    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String cancelText = "取消";
        private String submitText = "确定";
        private String title;
        private boolean outsideCancelable = true;
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels show (y, m, d, h, min, s); this dialog always picks a day. */
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setCancelText(String cancel) {
            cancelText = cancel;
            return this;
        }

        public Builder setSubmitText(String submit) {
            submitText = submit;
            return this;
        }

        /** Wheel text size. */
        public Builder setContentSize(int size) {
            // The size is ignored in this stub; Android-PickerView applies it to the wheel text.
            return this;
        }

        /** Title text size. */
        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder setTitleText(String titleText) {
            title = titleText;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outsideCancelable = cancelable;
            return this;
        }

        /** Cyclic wheels. */
        public Builder isCyclic(boolean cyclic) {
            // Ignored here; in Android-PickerView this makes the wheels wrap around from their
            // last item to their first.
            return this;
        }

        /** Title colour. */
        public Builder setTitleColor(int color) {
            return this;
        }

        /** Submit button colour. */
        public Builder setSubmitColor(int color) {
            return this;
        }

        /** Cancel button colour. */
        public Builder setCancelColor(int color) {
            return this;
        }

        /** Title bar colour. */
        public Builder setTitleBgColor(int color) {
            return this;
        }

        /** Wheel background colour. */
        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Unit labels of the wheels. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** Label only on the centre row. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Show as a dialog. */
        public Builder isDialog(boolean dialog) {
            // Ignored here, since this always shows an AlertDialog; Android-PickerView can also
            // show the picker as a panel at the bottom of the screen.
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder options;
    private Calendar date;

    private TimePickerView(Builder options) {
        this.options = options;
        this.date = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    public void show() {
        final DatePicker picker = new DatePicker(options.context);
        if (options.start != null) {
            picker.setMinDate(options.start.getTimeInMillis());
        }
        if (options.end != null) {
            picker.setMaxDate(options.end.getTimeInMillis());
        }
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        AlertDialog dialog = new AlertDialog.Builder(options.context)
                .setTitle(options.title)
                .setView(picker)
                .setNegativeButton(options.cancelText, null)
                .setPositiveButton(options.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picker.clearFocus();
                        Calendar picked = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        date = picked;
                        options.listener.onTimeSelect(picked.getTime(), null);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(options.outsideCancelable);
        dialog.show();
    }
}
