/*
 * Clears the validation error on an EditText's parent LinearLayout when the field loses focus; the
 * casts require exactly that view layout.
 */
package app.velvelio.helpers;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class OnInputFocusChange implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus){
            EditText et = (EditText) v;

            LinearLayout ll = (LinearLayout) et.getParent();
            ValidatorClass.removeErrorStatic(ll);
        }
    }
}
