package app.velvelio;

/**
 * Editor of a taken photo, opened by the form's edit icon (request code
 * ActivityListener.INTENT_IMAGEN_DIBUJO): ImagenDibujo's drawing screen. It draws over the file in
 * the "path" extra, saves it there and returns the path in "url", which
 * OnFormularioActivityResult.onImagenDibujo shows again.
 */
public class EditImageActivity extends ImagenDibujo {
}
