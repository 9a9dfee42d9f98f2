/*
 * Shows the outcome of an automatically checked choice answer passed as a JSON extra. The icon and
 * message depend on au_correcta_incorrecta, and three text views show the choice title, the option
 * title and the answer. The screen closes itself when the extra is missing or can't be parsed.
 */
package app.velvelio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.velvelio.entities.responses.NtFormChoiceAutoResponse;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class ChoiceOptionResult extends BaseActivity {
	
	/**
	 * Intent extra key; callers must put the JSON response under it, or the screen finishes at
	 * once.
	 */
	public static final String EXTRA_CHOICE_RESULT = "choice_result";
	public static final String TIPO_INCORRECTA = "0";
	public static final String TIPO_NO_APLICA = "2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_option_result);
		if (getIntent().getStringExtra(EXTRA_CHOICE_RESULT) == null) {
			finish();
			return;
		}
		try {
			NtFormChoiceAutoResponse response = Conexion.parseJson(getIntent()
					.getStringExtra(EXTRA_CHOICE_RESULT),
					NtFormChoiceAutoResponse.class);
			// Only "0" and "2" change the screen; any other value keeps the icon and text defined
			// in R.layout.choice_option_result.
			if (response.getAu_correcta_incorrecta().equals(TIPO_INCORRECTA)) {
				((ImageView) findViewById(R.id.imageView1))
						.setImageResource(R.drawable.notok_red);
				((TextView) findViewById(R.id.textView1))
						.setText(R.string.txt_respuesta_incorrecta);
			} else if (response.getAu_correcta_incorrecta().equals(
					TIPO_NO_APLICA)) {
				((ImageView) findViewById(R.id.imageView1)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.textView1))
						.setText(R.string.txt_respuesta_neutra);
			}
			TextView textView4 = (TextView) findViewById(R.id.textView4);
			TextView textView3 = (TextView) findViewById(R.id.TextView01);
			TextView textView6 = (TextView) findViewById(R.id.TextView04);
			textView4.setText(response.getAu_choice_titulo());
			textView3.setText(response.getAu_choice_option_titulo());
			textView6.setText(response.getAu_respuesta());
		} catch (JsonParseException e) {
			e.printStackTrace();
			finish();
		} catch (JsonMappingException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			finish();
		}
	}
	
	public void cerrar(View view) {
		finish();
	}
}
