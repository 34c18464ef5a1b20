// Stand-in for Android-PickerView 3.x TimePickerView (not served; obfuscated names as the app calls them): a date dialog built on DatePicker.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class c_2 {
    /** Called with the date chosen (time of day 00:00) and the view the picker was shown from (none here). */
    public interface b {
        void a(Date date, View v);
    }

    /** Builder; each setter returns the builder, a() builds. */
    public static class a_2 {
        private final Context context;
        private final b listener;
        private String cancelText = "取消";
        private String submitText = "确定";
        private String title;
        private boolean outsideCancelable = true;
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public a_2(Context context, b listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels show (y, m, d, h, min, s); this dialog always picks a day. */
        public a_2 a(boolean[] type) {
            return this;
        }

        public a_2 b(String cancel) {
            cancelText = cancel;
            return this;
        }

        public a_2 a(String submit) {
            submitText = submit;
            return this;
        }

        /** Wheel text size. */
        public a_2 i(int size) {
            return this;
        }

        /** Title text size. */
        public a_2 h(int size) {
            return this;
        }

        public a_2 c(String titleText) {
            title = titleText;
            return this;
        }

        public a_2 c(boolean cancelable) {
            outsideCancelable = cancelable;
            return this;
        }

        /** Cyclic wheels. */
        public a_2 b(boolean cyclic) {
            return this;
        }

        /** Title colour. */
        public a_2 f(int color) {
            return this;
        }

        /** Submit button colour. */
        public a_2 b(int color) {
            return this;
        }

        /** Cancel button colour. */
        public a_2 c(int color) {
            return this;
        }

        /** Title bar colour. */
        public a_2 e(int color) {
            return this;
        }

        /** Wheel background colour. */
        public a_2 d(int color) {
            return this;
        }

        public a_2 a(Calendar date) {
            this.date = date;
            return this;
        }

        public a_2 a(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** Unit labels of the wheels. */
        public a_2 a(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** Label only on the centre row. */
        public a_2 d(boolean centerLabel) {
            return this;
        }

        /** Show as a dialog. */
        public a_2 a(boolean dialog) {
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }

    private final a_2 options;
    private Calendar date;

    private c_2(a_2 options) {
        this.options = options;
        this.date = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
    }

    public void a(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    public void e() {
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
                        options.listener.a(picked.getTime(), null);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(options.outsideCancelable);
        dialog.show();
    }
}
