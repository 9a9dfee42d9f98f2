/*
 * A date-picker dialog fragment tied to a form TextView that holds a dd/MM/yyyy value. The
 * constructor seeds the calendar from the field's text, and onCreateDialog opens the picker on
 * that date. When the field is empty, it opens on BaseActivity.getTrueTime instead. onDateSet
 * writes the chosen date back, clears the validation error on the field's parent LinearLayout and
 * copies the text into the NtFormInputResponse kept as that parent's tag.
 */
package app.velvelio.dialogs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.velvelio.BaseActivity;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.helpers.ValidatorClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static String PATTERN = "dd/MM/yyyy";
    private TextView textView;
    private Calendar c;

    public DatePickerFragment() {
    }

    /**
     * Parses the field's current text into c, so a reopened picker starts on the date already
     * entered.
     */
    @SuppressLint("ValidFragment")
    public DatePickerFragment(TextView textView){
        //Condicion para establecer la información inicial del calendario
        this.textView = textView;
        String valor = textView.getText()+"";
        c = Calendar.getInstance();
        if(valor.length() > 0){
            try {
                // Text that doesn't match the pattern is only logged, and c keeps the current
                // date.
                c.setTime(new SimpleDateFormat(PATTERN).parse(valor));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Date now = BaseActivity.getTrueTime(getContext());
        // The no-argument constructor leaves c and textView null, as when the system recreates the
        // fragment. A fresh calendar keeps the lines below from dereferencing null.
        if (c == null) {
            c = Calendar.getInstance();
        }
        if (textView == null || (textView.getText()+"").length() == 0) {
            c.setTime(now);
        }
        final int year = c.get(Calendar.YEAR);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        final int month = c.get(Calendar.MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no field there is nowhere to write the date, so the pick is dropped.
        if (this.textView == null) {
            return;
        }
        c.set(year, month, day);
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN);

        this.textView.setText(formatter.format(c.getTime()));

        // The casts assume the field sits directly in a LinearLayout whose tag is the input's
        // NtFormInputResponse.
        LinearLayout parent = (LinearLayout) this.textView.getParent();
        ValidatorClass.removeErrorStatic(parent);
        NtFormInputResponse data = (NtFormInputResponse) parent.getTag();
        data.setValue(this.textView.getText().toString());
    }
}
