/*
 * Formats number input in a form field as the user types and stores the result in an
 * NtFormInputResponse. The two-argument constructor turns on reformatting of the EditText; the
 * one-argument constructor only copies the text into the response. For decimal fields,
 * onTextChanged notes whether a decimal separator is present, and afterTextChanged uses that flag
 * to decide whether to rewrite the text. Formatting uses the default locale's symbols.
 */
package app.velvelio.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.velvelio.entities.responses.NtFormInputResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class OnInputEditTextFormatChange implements TextWatcher {

    private static final String TAG = "NumberTextWatcher";
    private boolean hasFractionalPart;
    private DecimalFormat df;
    private NtFormInputResponse input;
    private EditText et;
    /**
     * True only when built with an EditText; when false, et is null and afterTextChanged never
     * touches it.
     */
    private boolean monto;

    public OnInputEditTextFormatChange(EditText editText, NtFormInputResponse input){

        this.input = input;
        this.et = editText;
        hasFractionalPart = true;
        monto = true;
    }

    public OnInputEditTextFormatChange(NtFormInputResponse input){

        this.input = input;
        monto = false;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if(input.getInput_tipo() == NtFormInputResponse.DECIMAL_FORMAT) {
            // df is only created in afterTextChanged, so fall back to the default locale symbols
            char decimalSeparator = df != null
                    ? df.getDecimalFormatSymbols().getDecimalSeparator()
                    : DecimalFormatSymbols.getInstance().getDecimalSeparator();
            if (s.toString().contains(String.valueOf(decimalSeparator))) {
                hasFractionalPart = true;
            } else {
                hasFractionalPart = false;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(monto) {
            et.removeTextChangedListener(this);
                try {
                    int inilen, endlen;
                    int c1;
                    inilen = et.getText().length();
                    String v = "";
                    Number n;
                    if (input.getInput_tipo() == NtFormInputResponse.INTEGER_FORMAT) {
                        // Groups every three digits; with ',' as grouping, "12345" becomes
                        // "12,345", so the length goes from 5 to 6 and a cursor at 5 moves to 6.
                        df = new DecimalFormat("#,###");
                        v = s.toString();
                        n = df.parse(v);
                        int cp = et.getSelectionStart();
                        et.setText(df.format(n));
                        c1 = cp;
                    } else if (input.getInput_tipo() == NtFormInputResponse.DECIMAL_FORMAT) {
                        // A new formatter is built on each edit, so the minimum fraction digits
                        // set below never carry over to the next edit.
                        df = new DecimalFormat("#,###.##");
                        df.setDecimalSeparatorAlwaysShown(true);
                        v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                        n = df.parse(v);
                        int cp = et.getSelectionStart();
                        // Without a separator the text is not rewritten, so endlen equals inilen
                        // and the cursor stays where it was.
                        if (hasFractionalPart) {
                            // With '.' as separator, "1.50" gives sepIdx 1 and two fraction
                            // digits, so the zero is kept; more than two typed digits are capped
                            // at the pattern's maximum of two.
                            int sepIdx = v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
                            if (sepIdx >= 0) {
                                // Keeps the fraction digits typed so far, zeros included.
                                df.setMinimumFractionDigits(Math.min(v.length() - sepIdx - 1, df.getMaximumFractionDigits()));
                            }
                            et.setText(df.format(n));
                        }
                        c1 = cp;
                    } else {
                        // Other input types are not reformatted, and the cursor offset starts from
                        // 0.
                        c1 = 0;
                    }
                    endlen = et.getText().length();

                    int sel = c1 + (endlen - inilen);
                    if (sel > 0 && sel <= et.getText().length()) {
                        et.setSelection(sel);
                    } else {
                        // place cursor before the last character
                        et.setSelection(et.getText().length() - 1);
                    }
                } catch (Exception e) {
                }

                // Runs even after an exception, because the catch above ignores every failure, so
                // the watcher is always re-attached.
                et.addTextChangedListener(this);
        }

        // Stores the formatted text when reformatting ran, otherwise the raw editable text.
        if(monto && et.getText() != null){
            input.setValue(et.getText().toString());
        }
        else {
            input.setValue(s.toString());
        }
    }
}
