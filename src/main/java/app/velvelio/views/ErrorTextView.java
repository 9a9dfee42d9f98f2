/*
 * A TextView whose one-argument constructor, used when the view is created in code, wraps the
 * context in the TextView_error style so the text picks up that theme.
 */
package app.velvelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import app.velvelio.R;

public class ErrorTextView extends TextView {
    public ErrorTextView (Context context){
        super(new ContextThemeWrapper(context, R.style.TextView_error));
    }

    /**
     * Layout inflation goes through this and the later constructors, which pass the context
     * unwrapped, so the style then comes only from the attributes given in the layout.
     */
    public ErrorTextView (Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public ErrorTextView (Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    public ErrorTextView (Context context, AttributeSet attrs, int defStyle, int defStyleRes){
        super(context,attrs,defStyle,defStyleRes);
    }
}
