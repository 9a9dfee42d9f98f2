/*
 * Checks that Formulario's two scan buttons fill their field: a barcode row starts zxing's
 * CaptureActivity and a plate row starts LivePreviewActivity with the "MATRICULA" option. In both
 * cases the start request is read from Robolectric's shadow and a result is fed back with
 * receiveResult. The value is then checked twice, in the row's EditText and in the
 * NtFormInputResponse kept as the row's tag.
 */
package app.velvelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.velvelio.MlKit.java.LivePreviewActivity;
import app.velvelio.entities.responses.NtFormInputResponse;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** A scan result returns into its field: zxing's barcode scan, and the number plate read on LivePreviewActivity. */
@RunWith(ApacheHttpRunner.class)
public class InputScanTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theBarcodeTheScannerReadsFillsItsField() {
        Formulario form = FormInputs.openForm(host, "Formulario completo");
        LinearLayout row = FormularioTest.row(form, "Código de barras");
        row.findViewById(R.id.buttonScanBarcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        // receiveResult finds the request by this intent, so the reply below arrives under
        // IntentIntegrator's request code.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // What zxing's CaptureActivity hands back once it has read a code.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "7801234567890").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));

        assertEquals("7801234567890", ((EditText) row.findViewWithTag("input")).getText().toString());
        // The response object on the row's tag holds the value too, not just the visible text.
        assertEquals("7801234567890", ((NtFormInputResponse) row.getTag()).getValue());
    }

    @Test
    public void thePlateReadOnTheLivePreviewFillsItsField() {
        Formulario form = FormInputs.openForm(host, "Formulario completo");
        LinearLayout row = FormularioTest.row(form, "Patente");
        row.findViewById(R.id.buttonScanBarcode).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // The plate row uses the same button id as the barcode row but asks for the "MATRICULA"
        // option.
        assertEquals("MATRICULA", request.getStringExtra("OPTION"));
        LivePreviewActivity preview = host.start(request);
        ((EditText) preview.findViewById(R.id.plate_value)).setText("bbcl25");
        AppHost.viewWithText(preview, "Usar").performClick();
        shadowOf(form).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        assertEquals("BBCL25", ((EditText) row.findViewWithTag("input")).getText().toString());
        assertEquals("BBCL25", ((NtFormInputResponse) row.getTag()).getValue());
    }
}
