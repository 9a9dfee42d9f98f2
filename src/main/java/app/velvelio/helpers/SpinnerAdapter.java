/*
 * Adapts parallel arrays of labels and image resource ids to rows of the currency_item layout for
 * a spinner, pairing each label with the image at the same position. The closed view colors its
 * label with lightText, while drop-down rows keep the layout's text color and get 10 units of
 * padding on each side.
 */
package app.velvelio.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.velvelio.R;

public class SpinnerAdapter extends ArrayAdapter<String>
{
    private Context ctx;
    private Integer[] imageArray;
    private String[] contentArray;

    /**
     * textViewResourceId is not used; the layout and text view ids are fixed. objImages needs at
     * least as many entries as objects, or the views throw for positions past its end.
     */
    public SpinnerAdapter(Context context, int textViewResourceId, String[] objects, Integer[] objImages)
    {
        super(context, R.layout.currency_item, R.id.spinnerCurrencyText, objects);
        ctx = context;
        contentArray = objects;
        imageArray = objImages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.currency_item, parent, false);
        TextView txtView = (TextView) row.findViewById(R.id.spinnerCurrencyText);
        txtView.setText(contentArray[position]);
        txtView.setTextColor(ctx.getResources().getColor(R.color.lightText));
        ImageView imgView = (ImageView) row.findViewById(R.id.spinnerCurrencyFlag);
        imgView.setImageResource(imageArray[position]);
        return row;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
    {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.currency_item, prnt, false);
        TextView txtView = (TextView) row.findViewById(R.id.spinnerCurrencyText);
        txtView.setText(contentArray[position]);
        ImageView imgView = (ImageView) row.findViewById(R.id.spinnerCurrencyFlag);
        imgView.setImageResource(imageArray[position]);
        row.setPadding(10, 10, 10, 10);
        return row;
    }
}
