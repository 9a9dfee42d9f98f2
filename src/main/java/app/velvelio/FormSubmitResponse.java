/*
 * Displays the result of a submitted form. onCreate parses the JSON string from the intent into an
 * NtFormSubmitResponse and fills the list container with one row per auto-response choice and one
 * row per consult result. If neither produced a row, it adds a single row with the overall state
 * instead. Auto-response rows keep their choice object as the view tag, and verDetalle reads that
 * tag back, serializes it and opens ChoiceOptionResult. Parse failures show a toast and leave the
 * list empty.
 */
package app.velvelio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.velvelio.entities.responses.ConsultResponse;
import app.velvelio.entities.responses.NtFormChoiceAutoResponse;
import app.velvelio.entities.responses.NtFormSubmitResponse;
import app.velvelio.entities.responses.Response;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class FormSubmitResponse extends BaseActivity{
	/**
	 * Intent extra key for the form-submit response JSON that onCreate parses.
	 */
	public static final String EXTRA_SUBMIT_RESPONSE = "submit_response";
	public static final String RESULTADO_RESPONSE = "resultado";
	private LinearLayout linearLayout;
	private NtFormSubmitResponse submitResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.formulario_respuesta);
			Intent intent = getIntent();
			
			String jsonResponse = intent.getStringExtra(EXTRA_SUBMIT_RESPONSE);
			Log.i("Velvelio", "JSON: " + jsonResponse);
			submitResponse = Conexion.parseJson(jsonResponse, NtFormSubmitResponse.class);
			linearLayout = (LinearLayout) findViewById(R.id.respuestasList);
			// Stays true only while no auto-response or consult row has been added, and it decides
			// whether the fallback status row is built.
			boolean vacio = true;
			
			if (submitResponse.getAutoresponse()!=null) {
				for(NtFormChoiceAutoResponse autoresponse: submitResponse.getAutoresponse()){
					LinearLayout itemView = (LinearLayout) LinearLayout.inflate(this, R.layout.f_resp_choice, null);
					// Only the exact string "0" switches the marker to the red circle. Any other
					// value keeps the image the layout defines.
					if (autoresponse.getAu_correcta_incorrecta().equals("0"))
						((ImageView)itemView.findViewWithTag("image")).setImageResource(R.drawable.shape_circle_red);
					
					((TextView)itemView.findViewWithTag("texto")).setText(autoresponse.getAu_choice_option_titulo());
					
					// The whole choice object is kept on the row, so verDetalle can read it back
					// from the view it receives.
					itemView.setTag(autoresponse);
					linearLayout.addView(itemView);
					vacio = false;
				}
			}
			
			if (submitResponse.getConsultResponse()!=null){
				for (ConsultResponse consultResponse: submitResponse.getConsultResponse()){
					// Each consult row shows the column name as its label, and the value has every
					// " | " turned into a line break, so "Rojo | Azul" shows as two lines.
					LinearLayout itemView = (LinearLayout) LinearLayout.inflate(this, R.layout.f_resp_consulta, null);
					
					((TextView)itemView.findViewWithTag("label")).setText(consultResponse.getColname());
					((TextView)itemView.findViewWithTag("texto")).setText(consultResponse.getValue().replace(" | ", "\n"));
					
					linearLayout.addView(itemView);
					vacio = false;
				}
			}
			
			if (vacio){
				//Se crea un solo elemento con el estado general del formulario
				// solo si no hubo autorespuestas ni consultas (para no confundir al usuario).
				LinearLayout itemDetalle = (LinearLayout) LinearLayout.inflate(this, R.layout.f_resp_detalle, null);
				RelativeLayout detalleLayout = (RelativeLayout) itemDetalle.findViewWithTag("detalleLayout");
				
				// Any state other than RESPONSE_STATUS_OK gets the error background. The values
				// are compared as ints because comparing the Integer objects would test identity
				// rather than value.
				if (submitResponse.getState().intValue() != Response.RESPONSE_STATUS_OK.intValue()){
					detalleLayout.setBackgroundResource(R.drawable.shape_rectangle_error);
				}
				TextView detalle = (TextView) detalleLayout.findViewWithTag("detalle");
				// The state description is shown as received, with no formatting.
				detalle.setText(submitResponse.getState_description());
				
				linearLayout.addView(itemDetalle);
			}
		} catch (JsonParseException e) {
			// Parsing runs before any row is built, so every failure branch ends with an empty
			// list plus a long toast.
			e.printStackTrace();
			Toast.makeText(this, "No se pudo leer la respuesta del formulario.", Toast.LENGTH_LONG).show();
		} catch (JsonMappingException e) {
			e.printStackTrace();
			Toast.makeText(this, "No se pudo leer la respuesta del formulario.", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "No se pudo leer la respuesta del formulario.", Toast.LENGTH_LONG).show();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			Toast.makeText(this, "No se pudo leer la respuesta del formulario.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Has the public void method(View) shape that an android:onClick handler needs, and it just
	 * closes the screen.
	 */
	public void cerrar(View v){
		finish();
	}

	public void verDetalle(View v){
		try {
			// The view must be one of the auto-response rows, whose tag onCreate set to the choice
			// object.
			NtFormChoiceAutoResponse autoresponse = (NtFormChoiceAutoResponse) v.getTag();
			
			Intent intent = new Intent(this, ChoiceOptionResult.class);
			
			// The choice is turned back into JSON so it can travel as a string extra under
			// "choice_result".
			String jsonResponse = Conexion.writeJson(autoresponse);
			
			intent.putExtra("choice_result", jsonResponse);
			startActivity(intent);
			// Replaces the default transition with a slide-in from the bottom. It takes effect
			// because it is called right after startActivity.
			overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_slide_out_top);
		} catch (JsonParseException e) {
			// A serialization failure is only logged, and no new screen opens.
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
