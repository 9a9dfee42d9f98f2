/*
 * Picks a date and then a time for a form TextView in dd/MM/yyyy HH:mm form, using two fragment
 * instances in turn. The first, built from the field alone, starts at the field's value or the
 * current time and shows a date picker. Its onDateSet formats the chosen day together with the
 * calendar's time and opens a second instance with that string. The second, flagged by hasDate,
 * shows a 24-hour time picker. Its onTimeSet writes the full value to the field, clears the
 * validation error on the parent LinearLayout and stores the text in the NtFormInputResponse kept
 * as that parent's tag.
 */
package app.velvelio.dialogs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.velvelio.BaseActivity;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.helpers.ValidatorClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatetimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String PATTERN = "dd/MM/yyyy HH:mm";
    private TextView textView;
    /**
     * Chooses the dialog that onCreateDialog builds: false for the date step, true for the time
     * step.
     */
    private boolean hasDate;
    private Calendar c;

    public DatetimePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public DatetimePickerFragment(TextView textView){
        //Condicion para establecer la información inicial del calendario
        this.textView = textView;
        this.hasDate = false;
        // Starts from the current time, which the field's value replaces below when it parses.
        Date now = BaseActivity.getTrueTime(getContext());
        c = Calendar.getInstance();
        c.setTime(now);

        String value = textView.getText()+"";
        if(value.length() > 0) {
            try {
                c.setTime(new SimpleDateFormat(PATTERN).parse(value));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Constructor for the time step. date is the string onDateSet formats with PATTERN.
     */
    @SuppressLint("ValidFragment")
    public DatetimePickerFragment(TextView textView, String date){
        //Condicion para establecer la información inicial del calendario
        this.textView = textView;
        this.hasDate = true;
        c = Calendar.getInstance();

        String valor = textView.getText()+"";
        if(valor.length() > 0) {

            // Expects the field to hold a date and a time separated by whitespace, and takes the
            // HH:mm token after it. Text without whitespace throws here.
            String timeParse = valor.split("\\s")[1];
            String newVal = date + " " + timeParse;

            try {
                c.setTime(new SimpleDateFormat(PATTERN).parse(newVal));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String newVal = date + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
                c.setTime(new SimpleDateFormat(PATTERN).parse(newVal));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date or time as the default date in the picker
        Dialog dialog;
        // Rebuilt by the system with the no-argument constructor, the fragment has no calendar.
        if (c == null) {
            c = Calendar.getInstance();
        }
        // An instance from the no-argument constructor has hasDate false, so it opens the date
        // step.
        if(!this.hasDate) {
            final int year = c.get(Calendar.YEAR);
            final int day = c.get(Calendar.DAY_OF_MONTH);
            final int month = c.get(Calendar.MONTH);

            // Create a new instance of DatePickerDialog and return it
            dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        } else {

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // true selects the 24-hour clock, matching HH in the pattern.
            dialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
        }

        return dialog;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (this.textView == null) {
            return;
        }
        // Do something with the time the user picks
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN);

        this.textView.setText(formatter.format(c.getTime()));

        // The casts assume a LinearLayout parent whose tag is the input's NtFormInputResponse.
        LinearLayout parent = (LinearLayout) this.textView.getParent();
        ValidatorClass.removeErrorStatic(parent);
        NtFormInputResponse data = (NtFormInputResponse) parent.getTag();
        data.setValue(this.textView.getText().toString());

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (this.textView == null) {
            return;
        }
        // Only the day changes, and the hour and minute already in c go into newDate. Because
        // month is zero-based, a picked month of 2 formats as 03.
        c.set(year, month, day);
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN);
        String newDate = formatter.format(c.getTime());

        //Prolongamos el evento
        DatetimePickerFragment newFragment = new DatetimePickerFragment(this.textView, newDate);
        newFragment.show(getActivity().getSupportFragmentManager(), "datetimePicker");

    }
}
