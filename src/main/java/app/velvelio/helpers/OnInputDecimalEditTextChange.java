/*
 * Keeps a numeric EditText in German-style format while the user types: comma as decimal separator
 * and no grouping. It also copies the text into an NtFormInputResponse. onTextChanged runs first
 * and records whether a comma is present and how many zeros end the fraction. afterTextChanged
 * then parses and rewrites the field, using those two fields to pick the formatter and to restore
 * zeros that formatting would drop.
 */
package app.velvelio.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import app.velvelio.entities.responses.NtFormInputResponse;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class OnInputDecimalEditTextChange implements TextWatcher {
    private static final String TAG = "OnInputDecimalEditTextChange";

    /**
     * The constructor overwrites these separators; in the pattern "#.###" the '.' is the pattern's
     * decimal placeholder, so output has no grouping.
     */
    private DecimalFormatSymbols point = new DecimalFormatSymbols(Locale.GERMAN);
    private boolean hasFractionalPart;
    private DecimalFormat df;
    private DecimalFormat dfnd;
    private EditText input;
    private NtFormInputResponse inputResponse;
    /**
     * Counted in onTextChanged and used up in afterTextChanged.
     */
    private int trailingZeroCount;



    public OnInputDecimalEditTextChange(EditText et, NtFormInputResponse ir){

        point.setDecimalSeparator(',');
        point.setGroupingSeparator('.');

        // df keeps the comma even with no fraction digits, so "1," survives a reformat, while dfnd
        // omits it; both cut digits past the eighth fraction digit instead of rounding.
        df = new DecimalFormat("#.###",point);
        df.setDecimalSeparatorAlwaysShown(true);
        df.setMaximumFractionDigits(8);
        df.setRoundingMode(RoundingMode.DOWN);

        dfnd = new DecimalFormat("#.###",point);
        dfnd.setMaximumFractionDigits(8);
        dfnd.setRoundingMode(RoundingMode.DOWN);

        input = et;
        inputResponse = ir;
        hasFractionalPart = false;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //Count the zeros occurrences after the decimal point to return it again later
        int index = s.toString().indexOf(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));

        if (index > -1) {
            trailingZeroCount = 0;
            // A nonzero digit resets the count, so only the final run of zeros counts: "1,050"
            // gives 1.
            for (int i = index + 1; i < s.length(); i++) {
                if (s.charAt(i) == '0')
                    trailingZeroCount++;
                else {
                    trailingZeroCount = 0;
                }
            }
            hasFractionalPart = true;
        }
        else{
            hasFractionalPart = false;
        }

    }



    @Override
    public void afterTextChanged(Editable s) {
        char group = DecimalFormatSymbols.getInstance().getGroupingSeparator();
        // Allows digits, the default locale's grouping character and the comma; removing the
        // watcher before setText keeps this method from calling itself again.
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"+group+point.getDecimalSeparator()));
        input.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = input.getText().length();

            // Strips '.' grouping characters before parsing; empty text makes df.parse throw
            // ParseException, which leaves the text as typed.
            String v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = df.parse(v);
            int cp = input.getSelectionStart();
            if (hasFractionalPart) {

                StringBuilder trailingZeros = new StringBuilder();
                while (trailingZeroCount-- > 0)
                    trailingZeros.append('0');

                // Formatting drops trailing zeros, so they are added back: "1,50" parses to 1.5,
                // formats as "1,5" and becomes "1,50".
                input.setText(df.format(n) + trailingZeros.toString());

            } else {
                input.setText(dfnd.format(n));
            }
            endlen = input.getText().length();
            // Moves the cursor by the change in length; if the length did not change, the cursor
            // stays at cp.
            int sel = (cp + (endlen - inilen));
            if (sel > 0 && sel <= input.getText().length()) {
                input.setSelection(sel);
            } else {
                // place cursor before the last character
                input.setSelection(input.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        input.addTextChangedListener(this);
        // Also runs after a caught parse failure, so the value follows the text as typed.
        inputResponse.setValue(s.toString());
    }
}
