/*
 * Lists the auto-evaluated answer choices passed in by the caller, with one row per choice marked
 * by a correctness icon. Each row carries its choice object as a tag, and tapping it serializes
 * that object to JSON and opens ChoiceOptionResult. cerrar simply closes the screen.
 */
package app.velvelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.entities.responses.NtFormChoiceAutoResponse;
import app.velvelio.wsclient.Conexion;

import java.util.ArrayList;

public class MenuAutoRespuesta extends BaseActivity {

    Context context;

    LinearLayout listaAutoRespuestasLayout;

    ArrayList<NtFormChoiceAutoResponse> listaAutoRespuesta;

    public static final String TIPO_INCORRECTA = "0";
    public static final String TIPO_NO_APLICA = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.formulario_lista_respuesta);

        listaAutoRespuestasLayout = (LinearLayout) findViewById(R.id.autoRespuestasList);

        // The caller must put a serializable ArrayList of NtFormChoiceAutoResponse under
        // "Resultado". The cast is unchecked.
        listaAutoRespuesta = (ArrayList<NtFormChoiceAutoResponse>) this.getIntent()
                .getSerializableExtra("Resultado");

        RelativeLayout child;

        for(NtFormChoiceAutoResponse nfc : listaAutoRespuesta){
            child = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);

            final TextView textView = (TextView) child.findViewById(R.id.textView1);
            final ImageView imageView = (ImageView) child.findViewById((R.id.imageView1));

            // For example, "0" shows the red icon and "2" hides the icon but keeps its space
            // (INVISIBLE rather than GONE). Any other value, such as "1", shows the green icon.
            if(nfc.getAu_correcta_incorrecta().equals(TIPO_INCORRECTA))
                imageView.setImageResource(R.drawable.notok_red);
            else if (nfc.getAu_correcta_incorrecta().equals(TIPO_NO_APLICA))
                imageView.setVisibility(View.INVISIBLE);
            else
                imageView.setImageResource(R.drawable.ok_green);

            textView.setText(nfc.getAu_choice_option_titulo());
            // menuSelected reads this tag back, so the tapped row's own choice is what gets sent
            // on.
            child.setTag(nfc);

            listaAutoRespuestasLayout.addView(child);
        }




    }


    /**
     * Any failure while serializing the tag or starting the activity shows a generic error alert
     * instead of navigating.
     */
    public void menuSelected(View view) {

        try {
            Intent intent = new Intent(this, ChoiceOptionResult.class);
            intent.putExtra("choice_result", Conexion.writeJson(view.getTag()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            this.createSimpleAlert(this.getString(R.string.unknown_error), null, false).create().show();
        }
    }

    public void cerrar(View v){
        finish();
    }
}
