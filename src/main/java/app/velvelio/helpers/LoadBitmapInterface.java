package app.velvelio.helpers;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.List;

/**
 * Esta interfaz define las fuciones que deben implementar las clases que brinden los métodos para cargar imágenes en los ImageView
 */
public interface LoadBitmapInterface {
    /**
     * Carga una imagen en un ImageView desde una carpeta específica de la app
     * @param pathFile Path relativo del archivo
     * @param imgBitmap ImageView que almacenará la imagen
     */
    void loadBitmapFromFile(final String pathFile, final ImageView  imgBitmap);

    /**
     * Carga una imagen en un ImageView desde una carpeta específica de la app
     * @param pathFile Path relativo del archivo
     * @param imgBitmap ImageView que almacenará la imagen
     * @param progressBar Indicador de carga que se muestra mientras se carga la imagen
     */
    void loadBitmapFromFile(final String pathFile, final ImageView  imgBitmap, final ProgressBar progressBar);

    /**
     * Carga una imagen en un ImageView desde una carpeta específica de la app
     * @param pathFile Path relativo del archivo
     * @param imgBitmap ImageView que almacenará la imagen
     * @param progressDialog Diálogo de carga que se muestra mientras se carga la imagen
     */
    void loadBitmapFromFile(final String pathFile, final ImageView  imgBitmap, final ProgressDialog progressDialog);

    /**
     * Carga una imagen en un ImageView desde un recurso de la aplicación
     * @param drawableID ID del recurso
     * @param imgBitmap ImageView que almacenará la imagen
     */
    void loadBitmap(final Integer drawableID, final ImageView   imgBitmap);

    /**
     * Carga una imagen en un ImageView desde la url
     * @param url url de la imagen
     * @param imgBitmap ImageView que almacenará la imagen
     * @param file Archivo de la imagen
     */
    void loadBitmapFromUrl(final String url, final ImageView  imgBitmap, final File file);

    /**
     * Carga una imagen en un ImageView desde la url
     * @param url url de la imagen
     * @param imgBitmap ImageView que almacenará la imagen
     */
    void loadBitmapFromUrl(final String url, final ImageView  imgBitmap);

    /**
     * Carga una imagen en un ImageView desde la url. Cuando la imagen ha terminado de cargar, se oculta un listado de vistas y se muestra otro listado
     * @param url url de la imagen
     * @param imgBitmap ImageView que almacenará la imagen
     * @param file Archivo de la imagen
     * @param listHideViews Listado de vistas que se ocultarán cuando la imagen haya terminado de cargar
     * @param listShowViews Listado de vistas que se mostrarán cuando la imagen haya terminado de cargar
     */
    void loadBitmapFromUrlHideAndShowAtEnd(final String url, final ImageView  imgBitmap, final File file, final List<View> listHideViews, final List<View> listShowViews);


    /**
     * Carga una imagen en un ImageView desde la url
     * @param url url de la imagen
     * @param imgBitmap ImageView que almacenará la imagen
     */
    void loadBitmapFromUrlNoFull(final String url, final ImageView  imgBitmap);
}
