/*
 * Shows an SMS subscription screen that sends a fixed text to a fixed destination, but only offers
 * the send button when the network operator name contains one specific carrier name; for any other
 * operator it shows a notice and hides that button.
 */
package app.velvelio;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

public class SmsActivity extends BaseMenuMasItems{
    public static final String SMS_SUBSCRIBE_MESSAGE = "Venta";
    /**
     * Unlike the message, this is not final, so it may be reassigned before subscribe runs.
     */
    public static String SMS_DESTINATION = "3461";

    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.sms );

        TextView title = ( TextView ) this.findViewById( R.id.mainTitle );
        title.setText( R.string.txt_sms );

        TelephonyManager manager = ( TelephonyManager ) this.getSystemService( android.content.Context.TELEPHONY_SERVICE );
        String carrierName = manager.getNetworkOperatorName();
        
        TextView textView = ( TextView ) this.findViewById( R.id.messageView );
        
        // The match is a case-insensitive substring test on the operator name, so an empty name
        // (for example with no network) also hides the send button.
        if( !carrierName.toLowerCase().contains( "movistar" ) ) {
            textView.setText( R.string.txt_carrier_not_available );
            findViewById( R.id.sendButton).setVisibility( View.GONE );
        }
    }

    /***********************************************************/
    /******************** EVENTOS ONCLICK **********************/
    /**
     * Volver a la actividad padre
     *
     * @param view
     */
    public void volver( View view ) {
        this.finish();
    }

    public void subscribe( View view ) {
        SmsManager smsManager = SmsManager.getDefault();
        // Null sent and delivery intents mean no callback is received, so the user gets no report
        // of success or failure.
        smsManager.sendTextMessage( SMS_DESTINATION, null, SMS_SUBSCRIBE_MESSAGE, null, null );
    }
    
}
