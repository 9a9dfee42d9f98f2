/*
 * A TimePicker that always shows 24-hour time: each of the four constructors calls init after the
 * superclass constructor, so every creation path, from code or from layout XML, ends in the same
 * mode.
 */
package app.velvelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class TimePicker24Hours extends TimePicker {


    public TimePicker24Hours(Context context) {
        super(context);
        init();
    }

    public TimePicker24Hours(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public TimePicker24Hours(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public TimePicker24Hours(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs after the superclass has read any layout attributes, so it overrides whatever
     * 12/24-hour mode those or the locale set.
     */
    private void init(){
        setIs24HourView(true);
    }



}
