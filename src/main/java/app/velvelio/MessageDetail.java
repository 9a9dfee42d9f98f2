/*
 * Shows a single message: onCreate parses the JSON in the EXTRA_MESSAGE extra into an NtMessage
 * and fills the creator image, name, date and text views, then marks the message as read by id on
 * a separate thread. Any exception while parsing or filling the views replaces the body with an
 * unknown-error text and skips the mark-as-read step.
 */
package app.velvelio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.velvelio.DAC.MensajesDAC;
import app.velvelio.entities.responses.NtMessage;
import app.velvelio.wsclient.Conexion;

public class MessageDetail extends BaseMenuMasItems {

	/**
	 * Intent extra keys: the first holds the message JSON, the second the id used to mark it read.
	 */
	public static final String EXTRA_MESSAGE = "extmes";
	public static final String EXTRA_MENSAJE_ID = "dfdsf";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		
		TextView textView = (TextView) findViewById(R.id.mainTitle);
		textView.setText(R.string.act_messages);
		
		// When opened with the "fragment" extra, the image inside the included header is hidden.
		if(getIntent().hasExtra("fragment")) {
			View include = findViewById(R.id.include1);
			View imagen = include.findViewById(R.id.imageView1);
			imagen.setVisibility(View.GONE);
		}
		
		try {
			NtMessage mensaje = Conexion.parseJson(getIntent().getStringExtra(EXTRA_MESSAGE), NtMessage.class);
			
			ImageView imagen = (ImageView) findViewById(R.id.profileImage);
			TextView nombre = (TextView) findViewById(R.id.textView1);
			TextView fecha = (TextView) findViewById(R.id.textView2);
			TextView msg = (TextView) findViewById(R.id.textView3);
			
			// The creator image is loaded only when its URL string is non-empty.
			if(mensaje.getMessageCreatorImage().length() > 0) {
				loadIconFromUrl(mensaje.getMessageCreatorImage(), imagen);
			}
			
			nombre.setText(mensaje.getMessageCreator());
			fecha.setText(mensaje.getMessageReleaseDate());
			msg.setText(mensaje.getMessageText());
			
			new Thread() {
				public void run() {
					MensajesDAC mensajesDAC = new MensajesDAC(MessageDetail.this);
					// Runs off the UI thread; if the id extra is missing, 0 is passed.
					mensajesDAC.setReaded(getIntent().getIntExtra(EXTRA_MENSAJE_ID, 0));
				}
			}.start();
			
		} catch (Exception e) {
			TextView msg = (TextView) findViewById(R.id.textView3);
			msg.setText(R.string.unknown_error);
		}
	}
	
	/**
	 * Back button handler; it just closes this screen.
	 */
	public void volver(View v) {
		finish();
	}
	
}
