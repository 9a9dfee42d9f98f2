package app.velvelio.helpers;

import android.view.View;

/**
 * Click handlers of the form screen. The rows that FormConstructorClass inflates reach them through
 * android:onClick, and Formulario implements them.
 */
public interface FormularioEventsActions {

    void takePicture(View view);

    void takePictureObjectDetection(View v);

    void takePictureInterna(View v);

    void cerrar(View view);

    void showFullImage(View v);

    void showFullImageFirma(View v);

    void showFullVideo(View v);

    void captureSignature(View v);

    void viewTasks(View view);

    void newGeneralTask(View view);

    void newElementTask(View view);

    void scanBarcode(View v);

    void scanPDF417(View v);

    void scanMatricula(View v);

    void inputShowDatePicker(View v);

    void inputShowTimePicker(View v);

    void inputShowDatetimePicker(View v);

    void showDocumentDoc(View v);

    void showDocumentXls(View v);

    void showDocumentPdf(View v);

    void showDocumentKml(View v);

    void confirmLocationButton(View view);

    void sendForm(View v);

    void selectListItem(View view);
}
