package app.velvelio.MlKit.java;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.velvelio.BaseActivity;
import app.velvelio.R;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;

/**
 * Live camera scan started by Formulario (request codes INTENT_PDF417 and INTENT_MATRICULA) and
 * ListViewActivity (INTENT_MATRICULA).
 * The "OPTION" extra picks what is read: "BARCODE_SCANNING" a PDF417 code, "MATRICULA" a number
 * plate. The value goes back in the "PDF417_VALUE" extra with RESULT_OK; Back returns no data.
 *
 * STAND-IN for the recognition: no served package reads number plates, so in "MATRICULA" mode the
 * camera only shows the plate and the user types what it reads into the field below. The PDF417
 * code is decoded for real by zxing (zxing-android-embedded), which the app already uses.
 */
public class LivePreviewActivity extends BaseActivity {

    private static final String EXTRA_VALUE = "PDF417_VALUE";

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_preview);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        if ("MATRICULA".equals(getIntent().getStringExtra("OPTION"))) {
            barcodeView.setStatusText(getString(R.string.live_preview_plate_hint));
        } else {
            findViewById(R.id.plate_section).setVisibility(View.GONE);
            barcodeView.setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.PDF_417)));
            barcodeView.setStatusText(getString(R.string.live_preview_pdf417_hint));
            barcodeView.decodeSingle(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {
                    devolver(result.getText());
                }
            });
        }
    }

    /** "Usar" button of the plate field. */
    public void usePlate(View v) {
        String patente = ((EditText) findViewById(R.id.plate_value)).getText().toString().trim();
        if (patente.length() > 0) {
            devolver(patente.toUpperCase());
        }
    }

    private void devolver(String valor) {
        Intent data = new Intent();
        data.putExtra(EXTRA_VALUE, valor);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
