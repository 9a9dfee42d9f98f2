/*
 * A 24-hour time-picker dialog fragment bound to a form TextView that holds an HH:mm value. The
 * constructor parses the field's text into the calendar, and onCreateDialog opens on that time.
 * When the field is empty, it opens on BaseActivity.getTrueTime instead. onTimeSet writes the
 * chosen time back, clears the parent LinearLayout's validation error and stores the text in the
 * NtFormInputResponse tagged on that parent.
 */
package app.velvelio.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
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

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static String PATTERN = "HH:mm";
    private TextView textView;
    private Calendar c;

    public TimePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public TimePickerFragment(TextView textView){
        //Condicion para establecer la información inicial del calendario

        this.textView = textView;
        String valor = textView.getText()+"";
        c = Calendar.getInstance();
        if(valor.length() > 0){
            Log.i("Velvelio", "Valor: "+valor);
            try {
                // Parsing HH:mm alone sets only the time of day and resets the date part. Only
                // hour and minute are ever read back, so that does not matter. Unparseable text is
                // just logged.
                c.setTime(new SimpleDateFormat(PATTERN).parse(valor));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        Date now = BaseActivity.getTrueTime(getContext());
        // Only used when no time was parsed from the text, so an existing value is kept.
        if (c == null) {
            // Covers an instance recreated through the no-argument constructor, where c was never
            // set.
            c = Calendar.getInstance();
        }
        // An empty field, or no field, starts at the current time. Text such as "09:15" keeps 9
        // and 15 as the starting values.
        if (textView == null || (textView.getText() + "").length() == 0) {
            c.setTime(now);
        }

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // There is no field to update when the fragment was built by the no-argument constructor.
        if (this.textView == null) {
            return;
        }
        // Do something with the time the user picks
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN);

        this.textView.setText(formatter.format(c.getTime()));
        // The casts assume the field's direct parent is a LinearLayout whose tag is the input's
        // NtFormInputResponse.
        LinearLayout parent = (LinearLayout) this.textView.getParent();
        ValidatorClass.removeErrorStatic(parent);
        NtFormInputResponse data = (NtFormInputResponse) parent.getTag();
        data.setValue(this.textView.getText().toString());
    }
}
