/*
 * Takes the results that child activities send back to the form activity and writes them into the
 * form's views and into the response objects stored as those views' tags. The child activities are
 * the barcode and PDF417 scanners, location confirmation, signature, gallery, camera, list picker
 * and image editor. Before launching a child activity, the caller stores the triggering view with
 * persistDataForResult. Each handler reads it back with getPersistedDataForResult and walks up the
 * view tree to the item layout whose tag holds the response. Photos are decoded, downscaled,
 * rotated and re-encoded on an AsyncTask background thread, and the UI thread then stores the new
 * path, wires the zoom and edit taps and hands the file to the bitmap loader. PDF417 payloads are
 * parsed as XML and checked against configured tag paths before the raw payload is saved to a
 * file.
 */
package app.velvelio.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.BaseActivity;
import app.velvelio.EditImageActivity;
import app.velvelio.Formulario;
import app.velvelio.ImageViewActivityWithZoom;
import app.velvelio.MlKit.BitmapUtils;
import app.velvelio.R;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionUserResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormUploaderInfo;
import app.velvelio.util.Utiles;
import app.velvelio.views.ErrorTextView;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps a single slot for the pending result target, so only the most recently persisted view is
 * known to the handlers; each handler casts it to the widget type it expects.
 */
public class OnFormularioActivityResult implements ActivityListener {

	
	private Formulario activity;
	/**
	 * PATH_CURRENT_PICTURE is the camera source file below Android N, and after a gallery import
	 * on Android 10 and lower it is deleted; PATH_FILES is the folder for gallery copies on those
	 * versions.
	 */
	public String PATH_FILES, PATH_CURRENT_PICTURE;
	private String fileDibujoImagen;
	protected ProgressDialog loading;
	/**
	 * Receives each final image path together with the target ImageView and a progress view to
	 * update once loading ends.
	 */
	protected LoadBitmapInterface bitmapLoader;
	/**
	 * Only stores references; no files or views are touched until a result arrives.
	 */
	public OnFormularioActivityResult(Formulario activity, String currentPicture, String pathFiles,
			LoadBitmapInterface bitmapLoader) {
		super();
		this.activity = activity;
		PATH_CURRENT_PICTURE = currentPicture;
		PATH_FILES = pathFiles;
		this.bitmapLoader = bitmapLoader;
	}

	public Formulario getActivity() {
		return activity;
	}

	@Override
	public void onReceiveBarcode(int requestCode, int resultCode, Intent intent, LinearLayout parent) {
		((Button)getPersistedDataForResult()).setEnabled(true);
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
				resultCode, intent);
		// parseActivityResult returns null when the request code does not belong to the scanner,
		// so such results are ignored without clearing errors.
		if (scanResult == null)
			return;
		ValidatorClass.removeErrorStatic(parent);
		String contenidoBarCode = scanResult.getContents();
		// A cancelled scan has null contents and leaves the field untouched.
		if (contenidoBarCode != null && parent != null) {
			EditText et = (EditText)parent.findViewWithTag("input");
			et.setText(contenidoBarCode);
			//TODO: Mirar que es lo que aquí hay que hacer si el código que escanean no está entre los posibles
			if(parent.getTag() != null) {
				NtFormInputResponse inputResponse = (NtFormInputResponse) parent.getTag();
				// An empty ids string means the input has no barcode-to-choice mapping.
				if(inputResponse != null && inputResponse.getInputChoiceBarCodeIds() != null && !inputResponse.getInputChoiceBarCodeIds().equals("")) {
					String ids = inputResponse.getInputChoiceBarCodeIds();
					// "12,15" becomes ["12","15"] and "12" becomes ["12"]; the scanned text is
					// then matched against those choices.
					String[] valores = ids.contains(",") ? ids.split(",") : new String[]{ids};
					activity.getFormConstructor().seleccionarBarCode(valores, contenidoBarCode);
				}
				
			}

		}
	}

	@Override
	public void onReceivePDF417(int requestCode, int resultCode, Intent intent,
			LinearLayout parent, NtFormUploaderInfo ntFormUploaderInfo) throws NotAuthorizedAccessException, NotAllowedConnectionTypeException, NoStableConnectionException, EmptyResponse, IOException {
		((Button)getPersistedDataForResult()).setEnabled(true);
		if (intent == null)
			return;
		String valorPDF417 = intent.getStringExtra("PDF417_VALUE");
		
		if (valorPDF417 == null)
			return;
		
		if (parent != null) {
			TextView contenPDF417 = (TextView) parent
					.findViewWithTag("contentPDF417");
			NtFormInputResponse inputInfo = (NtFormInputResponse) parent
					.getTag();
			if (contenPDF417 != null && ntFormUploaderInfo != null
					&& ntFormUploaderInfo.getBucket() != null
					&& ntFormUploaderInfo.getBucketPath() != null
					&& inputInfo.getTagsPDF417() != null
					&& inputInfo.getTagsPDF417().size() > 0) {
				
				// A null result means a configured path had no value, an entry was malformed or
				// the XML could not be parsed.
				String cadenaPDF417Parsed = validatePDF417(valorPDF417, inputInfo.getTagsPDF417());
				if(cadenaPDF417Parsed != null) {
					// Any earlier error view is removed before the field is updated, so at most
					// one error view stays under the item.
					ErrorTextView tv = (ErrorTextView) parent.findViewWithTag("error");
					if (tv != null)
						parent.removeView(tv);
					contenPDF417.setText(Html.fromHtml(cadenaPDF417Parsed));
					File xmlFile = null;
					String randomnameFile = BaseActivity.random(15) + ".xml";
					String pathFile = "";
					// Android 10 and lower write into the XML folder from Utiles; a single mkdir
					// creates only the last directory level. Newer versions use a temp file in the
					// app's own documents directory.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
						pathFile = Utiles.getUrlXML() + "/" + randomnameFile;
						File dir = new File(Utiles.getUrlXML());
						xmlFile = new File(pathFile);
						if (!dir.exists())
							dir.mkdir();
						if (!xmlFile.exists()) {
							xmlFile.createNewFile();
						}
					} else {
						File documentsDirectory = activity
								.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

						xmlFile = File.createTempFile(
								BaseActivity.random(15),
								".xml", documentsDirectory);
						pathFile = xmlFile.getPath();
					}
					// The file holds the raw scanned payload, not the HTML summary.
					FileOutputStream out = new FileOutputStream(xmlFile);
					out.write(valorPDF417.getBytes());
					out.close();
					String bucketPath = ntFormUploaderInfo.getBucketPath();
					// Packs bucket, bucket path and local file into one value, e.g. bucket "b1",
					// path "docs" and file "/x/a.xml" give
					// "withUploaderInfo-b1-:-docs-:-/x/a.xml"; whatever reads the value must split
					// on "-:-".
					inputInfo.setValue("withUploaderInfo"
							+ "-"
							+ ntFormUploaderInfo.getBucket()
							+ "-:-"
							+ bucketPath
							+ "-:-" + pathFile);

				}else{
					ErrorTextView tv = (ErrorTextView) parent.findViewWithTag("error");
					if (tv != null)
						parent.removeView(tv);
					// A rejected scan clears both the stored value and the displayed summary, so
					// an earlier valid scan is discarded.
					inputInfo.setValue("");
					contenPDF417.setText("");
					tv = new ErrorTextView(getActivity());
					tv.setText("El código escaneado no es válido para este elemento");
					tv.setTag("error");
					// The error view is inserted at index 1, directly after the item's first
					// child.
					parent.addView(tv, 1);

				}
			}
		}
	}

	@Override
	public void onReceiveMatricula(int requestCode, int resultCode,
			Intent intent, LinearLayout parent) {
		((Button)getPersistedDataForResult()).setEnabled(true);
		if (intent == null)
			return;
		String valorPDF417 = intent.getStringExtra("PDF417_VALUE");
		if (valorPDF417 == null)
			return;
		if (parent != null) {
			if (parent.getTag() != null) {
				NtFormInputResponse inputResponse = (NtFormInputResponse) parent
						.getTag();
				EditText et = (EditText) parent.findViewWithTag("input");
				et.setText(valorPDF417);
			}
		}
	}
	
	/**
	 * Each entry in listaDeTags is {label, path}, where path is a dot-separated chain of element
	 * names, optionally parenthesised and joined with '+'. An empty or null list returns ""
	 * without parsing. A null return rejects the whole scan; this happens when any entry has fewer
	 * than two parts, any path finds nothing or parsing throws. For example, {"Name", "(a.b)"} is
	 * looked up as ["a","b"], which is a <b> element under <a>.
	 */
	public String validatePDF417(String cadenaPDF417, ArrayList<String[]> listaDeTags){

		String cadenaAMOstrar = "";
		if(listaDeTags != null && listaDeTags.size() > 0){
			try {
				Document doc = Utiles.getDomElement(cadenaPDF417);
				for (String[] miTag:listaDeTags) {
					if(miTag.length > 1){
						String textoTag = miTag[0];
						String otag = miTag[1];
						String tag = "";
						// The '+' is escaped because split takes a regex: "(a.b)+(a.c)" gives
						// "(a.b)" and "(a.c)", whose values are joined into one line.
						if(otag.contains("+")){
							String[] tags = otag.split("\\+");
							for (String unTagValue : tags){
								// Parentheses are stripped anywhere in the part, and the dot is
								// escaped so that "a.b.c" splits into three names.
								String[] vaciarTAgs = unTagValue.replace("(","").replace(")","").split("\\.");
								if(vaciarTAgs != null && vaciarTAgs.length > 0){
									NodeList myNodeList = doc.getElementsByTagName(vaciarTAgs[0]);
									ArrayList<String> vaciarTAgsList = new ArrayList<>();
									for (String tagofval : vaciarTAgs){
										vaciarTAgsList.add(tagofval);
									}
									// findTagValue() removes elements from the list it receives, so a
									// fresh list is built for every path.
									String valor = findTagValue(doc, vaciarTAgsList);
									if(valor != null){
										tag +=  " " +valor;
									}else{
										return null;
									}
								}

							}
						}else{
							String[] vaciarTAgs = otag.replace("(","").replace(")","").split("\\.");
							if(vaciarTAgs != null && vaciarTAgs.length > 0){
								NodeList myNodeList = doc.getElementsByTagName(vaciarTAgs[0]);
								ArrayList<String> vaciarTAgsList = new ArrayList<>();
								for (String tagofval : vaciarTAgs){
									vaciarTAgsList.add(tagofval);
								}
								String valor = findTagValue(doc, vaciarTAgsList);
								if(valor != null){
									// A single path replaces the text instead of appending to it,
									// giving " X".
									tag = " " + valor;
								}else{
									return null;
								}
							}

						}
						// For {"Label", "(p.x)+(p.y)"} with values X and Y, each value adds a
						// leading space, so this produces "<b> &#8226; Label</b> :  X Y <br/> ".
						cadenaAMOstrar += "<b> &#8226; " + textoTag + "</b>" + " : " + tag + " <br/> ";
					} else {
						// One entry without a path makes the whole scan invalid, not just that
						// line.
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return cadenaAMOstrar;
	}
	
	/**
	 * Walks down from node matching child names against the head of the list, consuming one name
	 * per level and printing each visited node to standard output. With names left, the first
	 * child named like the head is removed from the list and recursed into; the recursion's result
	 * is discarded and the child's full text content is returned. When no child matches, or no
	 * names remain, the node's own text content is returned.
	 */
	public static String printTags(Node node, ArrayList<String> vaciarTAgsList, String defaultValue) {

		if (node.hasChildNodes() || node.getNodeType() != Node.TEXT_NODE) {
			System.out.println(node.getNodeName() + " : " + node.getTextContent());
			NodeList lista = node.getChildNodes();
			if (vaciarTAgsList.size() > 0) {
				for (int i = 0; i < lista.getLength(); i++) {
					if (vaciarTAgsList.size() > 0 && lista.item(i).getNodeName().equals(vaciarTAgsList.get(0))) {
						vaciarTAgsList.remove(0);
						printTags(lista.item(i), vaciarTAgsList, defaultValue);
						return lista.item(i).getTextContent();

					}
				}
				return node.getTextContent();
			} else {
				return node.getTextContent();
			}
		}else {
			if (!node.hasChildNodes()) {
				System.out.println(node.getNodeName() + " : " + node.getTextContent());
				return node.getTextContent();

			}
		}
		return defaultValue;
	}
	
	/**
	 * Treats the last name as the leaf element and the names before it as its ancestors, nearest
	 * last. The leaf name is removed from the caller's list, so a list cannot be reused. With only
	 * one name, it returns the text of the first element with that name in the document, or null
	 * if there is none. An empty list also gives null.
	 */
	public static String findTagValue(Document doc, ArrayList<String> vaciarTAgsList) {

		String valorFinal = null;
		if (vaciarTAgsList.size() > 0) {
			String buscarCon = vaciarTAgsList.get(vaciarTAgsList.size() - 1);
			// Candidates are all elements with the leaf name in document order; when several
			// qualify, a later one overwrites valorFinal, so the last match wins.
			NodeList nodes = doc.getElementsByTagName(buscarCon);
			vaciarTAgsList.remove(vaciarTAgsList.size() - 1);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);

				if (vaciarTAgsList.size() > 0) {
					// walk up the ancestors, advancing only on matching names
					for (int k = vaciarTAgsList.size() - 1; k >= 0; k--) {
						String unItem = vaciarTAgsList.get(k);
						Node parentNode = node.getParentNode();
						if (parentNode.getNodeName().equals(unItem)) {
							// Only the first comparison can have k equal to the last index, so a
							// value is taken whenever the leaf's direct parent matches the nearest
							// ancestor name; higher levels do not change the result.
							if (k == vaciarTAgsList.size() - 1) {
								valorFinal = nodes.item(i).getTextContent();
							}
							node = parentNode;
						}
					}
				} else {
					return node.getTextContent();
				}
			}
		}
		return valorFinal;
	}

	

	@Override
	public void onConfirmLocation(int resultCode, Intent intent, LinearLayout parent) {
		if(resultCode == Activity.RESULT_OK){
			CheckBox confirmLocation = (CheckBox)parent.findViewById(R.id.confirmLocationCheckbox);
			VelvelioLocationPoint resumen = null;
			String line = intent.getStringExtra("location");
			String method = intent.getStringExtra("geoMethod");
			String accu = intent.getStringExtra("geoAccuracy");
			resumen = VelvelioLocationPoint.unserializeFromExtraResumen(
					line, (int)Float.parseFloat(accu) , method);

			parent.setTag(resumen);
			if(confirmLocation != null)
				confirmLocation.setChecked(true);
		}
		getActivity().getLoadingHide();
	}
	@Override
	public void onConfirmLocationFecha(int resultCode, Intent intent, LinearLayout parent){
		if(resultCode == Activity.RESULT_OK){
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formato.setTimeZone(TimeZone.getTimeZone("UTC"));
			NtFormChoiceOptionUserResponse ntFormChoiceOptionUserResponse = new NtFormChoiceOptionUserResponse();
			CheckBox confirmLocation = (CheckBox)parent.findViewById(R.id.confirmLocationCheckboxFecha);
			VelvelioLocationPoint resumen = null;
			String line = intent.getStringExtra("location");
			String idChoice = intent.getStringExtra("IdChoice");
			String choiceOptionId = intent.getStringExtra("choiceOprionid");
			String method = intent.getStringExtra("geoMethod");
			String accu = intent.getStringExtra("geoAccuracy");
			resumen = VelvelioLocationPoint.unserializeFromExtraResumen(
					line, (int)Float.parseFloat(accu) , method);


			if(confirmLocation != null)
				confirmLocation.setChecked(true);

			ntFormChoiceOptionUserResponse.setChoice_id(idChoice);
			ntFormChoiceOptionUserResponse.setChoice_option_id(choiceOptionId);
			ntFormChoiceOptionUserResponse.setFechaHora(formato.format(BaseActivity.getTrueTime(activity)));
			ntFormChoiceOptionUserResponse.setGeo(resumen.getLatitude() + "," + resumen.getLongitude());
			parent.setTag(ntFormChoiceOptionUserResponse);
			getActivity().getFormConstructor().seleccionarChoiceUbicacion(Integer.valueOf(idChoice), Integer.valueOf(choiceOptionId));
		}
		getActivity().getLoadingHide();
	}

	@Override
	public void onConfirmLocationTime(int resultCode, Intent intent, LinearLayout parent){
		if(resultCode == Activity.RESULT_OK){
			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formato.setTimeZone(TimeZone.getTimeZone("UTC"));
			NtFormChoiceOptionUserResponse ntFormChoiceOptionUserResponse = new NtFormChoiceOptionUserResponse();
			CheckBox confirmLocation = (CheckBox)parent.findViewById(R.id.confirmLocationCheckboxFecha);
			VelvelioLocationPoint resumen = null;
			String line = intent.getStringExtra("location");
			String idChoice = intent.getStringExtra("IdChoice");
			String choiceOptionId = intent.getStringExtra("choiceOprionid");
			String method = intent.getStringExtra("geoMethod");
			String accu = intent.getStringExtra("geoAccuracy");
			resumen = VelvelioLocationPoint.unserializeFromExtraResumen(
					line, (int)Float.parseFloat(accu) , method);


			if(confirmLocation != null)
				confirmLocation.setChecked(true);

			ntFormChoiceOptionUserResponse.setChoice_id(idChoice);
			ntFormChoiceOptionUserResponse.setChoice_option_id(choiceOptionId);
			ntFormChoiceOptionUserResponse.setFechaHora(formato.format(BaseActivity.getTrueTime(activity)));
			ntFormChoiceOptionUserResponse.setGeo(resumen.getLatitude() + "," + resumen.getLongitude());
			parent.setTag(ntFormChoiceOptionUserResponse);
			getActivity().getFormConstructor().seleccionarChoiceUbicacion(Integer.valueOf(idChoice), Integer.valueOf(choiceOptionId));
		}
		getActivity().getLoadingHide();
	}

	@Override
	public void onNewGeneralTask(int requestCode, Intent intent, LinearLayout parent) {
		getActivity().getLoadingHide();
	}
	
	@Override
	public void onNewElementTask(int requestCode, Intent intent, LinearLayout parent) {
		getActivity().getLoadingHide();
	}
	@Override
	public void onSignatureActivityResult(int requestCode, int resultCode,
			Intent intent) {
		Button btn = (Button) getPersistedDataForResult();
		LinearLayout relativePadre = (LinearLayout)btn.getParent();
		LinearLayout padreItem = (LinearLayout)relativePadre.getParent();
		if(resultCode == Activity.RESULT_OK) {
			ValidatorClass.removeErrorStatic(padreItem);
			NtFormInputResponse r = (NtFormInputResponse) padreItem.getTag();
			ProgressBar progressBar = (ProgressBar) ((LinearLayout)btn.getParent()).findViewWithTag("progressBar");
			final String path = intent.getStringExtra("output");
			r.setValue(path);
			((Button) padreItem.findViewById(R.id.buttonCaptureSignature)).setTag(path);
			ImageView i = (ImageView) padreItem.findViewWithTag("image");
			bitmapLoader.loadBitmapFromFile(path, i, progressBar);
		}
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	public void onImagenInternaActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if(resultCode == Activity.RESULT_OK) {
			final Button buttonElegirAImagenInterna = (Button) getPersistedDataForResult();
			File storage = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			final Uri selectedImage = intent.getData();
			new AsyncTask<Void, Object, String>() {
				private LinearLayout padreItem;

				@Override
				protected void onPreExecute() {
					padreItem = (LinearLayout) buttonElegirAImagenInterna.getParent().getParent();
				}


				@Override
				protected String doInBackground(Void... voids) {
					try {
						// Above Android 10, the copy goes to a temp file in the app's pictures
						// directory. Otherwise it goes to PATH_FILES under a random name, and the
						// pending camera file at PATH_CURRENT_PICTURE is deleted. PNG is lossless,
						// so the quality value 75 has no effect.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
							final Bitmap bitmapImge = BitmapUtils.getBitmapFromContentUri(activity.getContentResolver(), selectedImage);
							File imageFile = File.createTempFile(
									BaseActivity.random(15)+"_interna_",
									".jpg",
									storage
							);
							FileOutputStream out = new FileOutputStream(imageFile);
							bitmapImge.compress(Bitmap.CompressFormat.PNG, 75, out);
							out.flush();
							out.close();
							return imageFile.getPath();
						}else {
							final Bitmap bitmapImge = BitmapUtils.getBitmapFromContentUri(activity.getContentResolver(), selectedImage);
							final String fileNombre = BaseActivity.random(15)+"_interna_"+".jpg";
							FileOutputStream fos = new FileOutputStream(new File(
									PATH_FILES, fileNombre));
							bitmapImge.compress(Bitmap.CompressFormat.PNG, 75, fos);
							fos.flush();
							fos.close();
							File currentImageFile = new File(PATH_CURRENT_PICTURE);
							currentImageFile.delete();
							return PATH_FILES + fileNombre;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Any I/O failure yields null, which only hides the loading indicator.
					return null;
				}

				@Override
				protected void onPostExecute(String fileImagenDibujo) {
					if (fileImagenDibujo != null) {
						LinearLayout padreItem = (LinearLayout) this.padreItem.getParent();
						NtFormInputResponse inputInfo = (NtFormInputResponse) padreItem.getTag();
						inputInfo.setValue(fileImagenDibujo);
						buttonElegirAImagenInterna.setTag(fileImagenDibujo);
						ValidatorClass.removeErrorStatic(padreItem);
						ImageView i = (ImageView) padreItem.findViewWithTag("image");
						ImageView iEdit = (ImageView) padreItem.findViewWithTag("editImage");
						i.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
						// The edit icon sends the image currently shown, read from the view's
						// drawing cache as bytes, along with the file path to the editor. It
						// persists the ImageView, so the editor's result is routed back to this
						// view.
						iEdit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ImageView img = (ImageView) padreItem.findViewWithTag("image");
								Intent intent = new Intent(activity, EditImageActivity.class);
								img.setDrawingCacheEnabled(true);
								img.buildDrawingCache();
								intent.putExtra("imagen", Utiles.bitmapToByteArray(img.getDrawingCache()));
								intent.putExtra("path", fileImagenDibujo);
								activity.startActivityForResult(intent, INTENT_IMAGEN_DIBUJO);
								persistDataForResult(img);

							}
						});
						// This listener replaces the one set just above: a tap opens the saved
						// file in the zoom viewer.
						i.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ImageView img = (ImageView) padreItem.findViewWithTag("image");
								Intent intentImagenDibujo = new Intent(activity, ImageViewActivityWithZoom.class);
								intentImagenDibujo.putExtra("path", fileImagenDibujo);
								activity.startActivityForResult(intentImagenDibujo,INTENT_FULL_IMAGE_VIEW);
							}
						});
						// The activity's loading view is passed to the loader, which updates it
						// once the bitmap is in place.
						bitmapLoader.loadBitmapFromFile(fileImagenDibujo, i, getActivity().getLoading());
					}else {
						getActivity().getLoadingHide();
					}
				}
			}.execute();
		}else {
			getActivity().getLoadingHide();
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	@Override
	public void onCameraActivityResult(int requestCode, int resultCode,
			Intent intent, NtFormDetail formdetail) {
		if(resultCode == Activity.RESULT_OK) {
			final Button buttonCameraActivity = (Button) getPersistedDataForResult();
			File storage = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			new AsyncTask<Void, Object, String>() {
				private LinearLayout padreItem;
				@Override
				protected void onPreExecute(){
					padreItem = (LinearLayout) buttonCameraActivity.getParent().getParent();
				}
				@Override
				protected String doInBackground(Void... voids) {
					try {
						File folder = new File(Utiles.getUrlFoto());
						folder.mkdirs();
						// The item layout's tag is read here on the background thread to get the
						// input's configuration.
						LinearLayout padreItem = (LinearLayout) this.padreItem.getParent();
						NtFormInputResponse inputInfo = (NtFormInputResponse) padreItem
								.getTag();
						float imageResolution = getImageResolutionByConfig("default");
						try {
							// The bound comes from the "ImageQuality:" hashtag value in the
							// config, e.g. "720p" gives 1280. A missing tag, an unknown value or
							// any exception falls back to the default of 1920.
							imageResolution = inputInfo != null && inputInfo.getConfigApp() != null && inputInfo.getConfigApp().contains("#ImageQuality:") ? getImageResolutionByConfig(Utiles.getValueOfHashTagString(inputInfo.getConfigApp(), "ImageQuality:")) : getImageResolutionByConfig("default");
						} catch (Exception e) {
							imageResolution = getImageResolutionByConfig("default");
						}
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							return compressImage(PATH_CURRENT_PICTURE, imageResolution, imageResolution, formdetail, storage, folder);
						}else {
							return compressImage(activity.urlImagen, imageResolution, imageResolution, formdetail, storage, folder);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(String fileImagenDibujo) {
					// compressImage returns "" when writing fails, and the background task returns
					// null on other exceptions; both only hide the loading indicator.
					if(fileImagenDibujo != null && !fileImagenDibujo.isEmpty()) {
						LinearLayout padreItem = (LinearLayout) this.padreItem.getParent();
						NtFormInputResponse inputInfo = (NtFormInputResponse)padreItem.getTag();
						inputInfo.setValue(fileImagenDibujo);
						buttonCameraActivity.setTag(fileImagenDibujo);
						ValidatorClass.removeErrorStatic(padreItem);
						ImageView i = (ImageView)padreItem.findViewWithTag("image");
						ImageView iEdit = (ImageView) padreItem.findViewWithTag("editImage");
						iEdit.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ImageView img = (ImageView) padreItem.findViewWithTag("image");
								Intent intent = new Intent(activity, EditImageActivity.class);
								img.setDrawingCacheEnabled(true);
								img.buildDrawingCache();
								intent.putExtra("imagen", Utiles.bitmapToByteArray(img.getDrawingCache()));
								intent.putExtra("path", fileImagenDibujo);
								activity.startActivityForResult(intent, INTENT_IMAGEN_DIBUJO);
								persistDataForResult(img);							
							}
						});
						i.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ImageView img = (ImageView) padreItem.findViewWithTag("image");
								Intent intentImagenDibujo = new Intent(activity, ImageViewActivityWithZoom.class);
								intentImagenDibujo.putExtra("path", fileImagenDibujo);
								activity.startActivityForResult(intentImagenDibujo,INTENT_FULL_IMAGE_VIEW);
							}
						});
						// Clearing urlImagen after success keeps a later result from reusing an
						// already-deleted source path.
						if(activity != null && activity.urlImagen != null){
							activity.urlImagen = null;
						}
						bitmapLoader.loadBitmapFromFile(fileImagenDibujo,i,getActivity().getLoading());
					}else {
						getActivity().getLoadingHide();
					}
				}
			}.execute();
		}else {
			getActivity().getLoadingHide();
		}
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	public void onCameraObjectDetectionActivityResult(int requestCode, int resultCode,
									   Intent intent, NtFormDetail formdetail) {
		if(resultCode == Activity.RESULT_OK) {
			final Button buttonCameraActivity = (Button) getPersistedDataForResult();
			File storage = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			new AsyncTask<Void, Object, String>() {
				private LinearLayout padreItem;
				@Override
				protected void onPreExecute(){
					padreItem = (LinearLayout) buttonCameraActivity.getParent().getParent();
				}
				@Override
				protected String doInBackground(Void... voids) {
					try {
						File folder = new File(Utiles.getUrlFoto());
						folder.mkdirs();
						LinearLayout padreItem = (LinearLayout) this.padreItem.getParent();
						NtFormInputResponse inputInfo = (NtFormInputResponse) padreItem
								.getTag();
						float imageResolution = getImageResolutionByConfig("default");
						try {
							imageResolution = inputInfo != null && inputInfo.getConfigApp() != null && inputInfo.getConfigApp().contains("#ImageQuality:") ? getImageResolutionByConfig(Utiles.getValueOfHashTagString(inputInfo.getConfigApp(), "ImageQuality:")) : getImageResolutionByConfig("default");
						} catch (Exception e) {
							imageResolution = getImageResolutionByConfig("default");
						}
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							return compressImage(PATH_CURRENT_PICTURE, imageResolution, imageResolution, formdetail, storage, folder);
						}else {
							return compressImage(activity.urlImagen, imageResolution, imageResolution, formdetail, storage, folder);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(String fileImagenDibujo) {
					if(fileImagenDibujo != null && !fileImagenDibujo.isEmpty()) {
						LinearLayout padreItem = (LinearLayout) this.padreItem.getParent();
						NtFormInputResponse inputInfo = (NtFormInputResponse)padreItem.getTag();
						LinearLayout images = (LinearLayout) padreItem.findViewWithTag("images");
						boolean alguna = false;
						ImageView imageView = null;
						// use the first free image slot
						for(int l=0; l < images.getChildCount(); l++){
							View v = images.getChildAt(l);
							if (v instanceof LinearLayout) {
								LinearLayout linearLayout = (LinearLayout) v;
								if(!alguna) {
									for (int ll = 0; ll < linearLayout.getChildCount(); ll++) {
										ImageView imageViewlocal = (ImageView) linearLayout.getChildAt(ll);
										if(imageViewlocal.getTag() == null || imageViewlocal.getTag().equals("image")){
											if(!alguna) {
												alguna = true;
												imageView = imageViewlocal;
												imageView.setTag(fileImagenDibujo);
												break;
											}
										}
									}
								}
							}
							if(alguna)
								break;
						}
						// Once a slot is filled, the input's value and the button's tag are
						// rebuilt from every filled slot as "{'images': <json>}", wrapping the
						// Gson list of keys.
						if(alguna){
							ValidatorClass.removeErrorStatic(padreItem);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ImageView img = (ImageView) v;
									Intent intentImagenDibujo = new Intent(activity, ImageViewActivityWithZoom.class);
									intentImagenDibujo.putExtra("path", fileImagenDibujo);
									activity.startActivityForResult(intentImagenDibujo,INTENT_FULL_IMAGE_VIEW);
								}
							});
							// A long press asks for confirmation and, if accepted, frees this slot
							// and rebuilds the stored list.
							imageView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									deleteImageObjectDetection(v, inputInfo, buttonCameraActivity, images, getActivity());
									return true;
								}
							});

							if(activity != null && activity.urlImagen != null){
								activity.urlImagen = null;
							}
							List<ImageObjectKey> keys = getImageObjectKeyListFromLayout(images);
							Gson gson = new Gson();
							String json = gson.toJson(keys);
							inputInfo.setValue("{'images': "+json+"}");
							buttonCameraActivity.setTag("{'images': "+json+"}");
							// With exactly 10 keys the button is disabled and greyed; any other
							// count re-enables it.
							if(keys!= null && keys.size() == 10){
								buttonCameraActivity.setEnabled(false);
								buttonCameraActivity.setBackgroundColor(buttonCameraActivity.getContext().getResources().getColor(R.color.lightAppBackground));
							}else{
								buttonCameraActivity.setEnabled(true);
								buttonCameraActivity.setBackgroundColor(buttonCameraActivity.getContext().getResources().getColor(R.color.backgroundApp));
							}
							bitmapLoader.loadBitmapFromFile(fileImagenDibujo,imageView,getActivity().getLoading());
						}else {
							// When every slot is already filled, the photo file stays on disk, but
							// an error is added to the item and nothing is stored.
							getActivity().getLoadingHide();
							ValidatorClass.addErrorStatic(padreItem, getActivity().getString(R.string.error_max_take_picture_detection_object), getActivity());
						}
					}else {
						getActivity().getLoadingHide();
					}
				}
			}.execute();
		}else {
			getActivity().getLoadingHide();
		}
	}

	/**
	 * Maps a quality label to a maximum pixel count, used by the callers as both the height and
	 * the width bound: "480p" gives 640, "720p" 1280, "2k" 2560 and "4k" 3840. Any other label,
	 * including "default", gives 1920. A null config throws from the string switch, and the
	 * callers catch that.
	 */
	public float getImageResolutionByConfig(String config){
		switch (config) {
			case "480p":
				return 640;
			case "720p":
				return 1280;
			case "4k":
				return 3840;
			case "2k":
				return 2560;
			default:
				return 1920;
		}
	}
	/**
	 * Decodes imagePath in two passes: the first reads only the size, the second decodes a
	 * subsampled bitmap. The result is redrawn to fit within maxWidth by maxHeight with the aspect
	 * ratio kept, rotated by its EXIF orientation, written as a JPEG at quality 90, and the source
	 * is deleted. It returns the new path, or "" if writing fails. formDetail is not read.
	 */
	public String compressImage(String imagePath, float maxHeight, float maxWidth, NtFormDetail formDetail, File storage, File folder) {
		Bitmap scaledBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

		// These are the original dimensions, e.g. 4000x3000 for a landscape photo.
		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		float imgRatio = (float) actualWidth / (float) actualHeight;
		float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			// With the square bounds the callers pass, maxRatio is 1. A portrait 3000x4000 has
			// ratio 0.75 and fits by height, giving 1440x1920. A landscape 4000x3000 fits by
			// width, giving 1920x1440.
			if (imgRatio < maxRatio) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (int) (imgRatio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > maxRatio) {
				imgRatio = maxWidth / actualWidth;
				actualHeight = (int) (imgRatio * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;

			}
		}

//      setting inSampleSize value allows to load a scaled down version of the original image
		options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
		options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Gives the decoder a 16 KB working buffer.
		options.inTempStorage = new byte[16 * 1024];

		try {
			//load the bitmap from its path
			bmp = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();

		}
		try {
			// RGB_565 uses half the memory of ARGB_8888 and keeps no alpha channel.
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}

		// After the second decode, outWidth and outHeight hold the subsampled size, so for a
		// 2000-pixel-wide decode and a 1920 target ratioX is 0.96.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		// The bitmap is drawn centred and scaled around the centre, so it lands exactly on the
		// canvas: with middleX 960 and a width of 2000, the left edge -40 maps to 960 + (-40 -
		// 960) * 0.96 = 0.
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		if (bmp != null) {
			bmp.recycle();
		}

//      check the rotation of the image and display it properly
		try {
			// EXIF is read from the source file, which still exists at this point. Only 90, 180
			// and 270 degree rotations are applied; any other value keeps the identity matrix.
			int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrix = new Matrix();
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			}else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			}else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}
			// For 90 and 270 degrees, the new bitmap has width and height swapped.
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A random name prefix is used for the output file.
		try {
			String filename = BaseActivity.random(15);
			File photoFile;
			// above Android 10 the app's own pictures directory is used
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				photoFile = File.createTempFile(filename, ".jpg", storage);
			} else {
				photoFile = File.createTempFile(filename, ".jpg", folder);
			}
			FileOutputStream out = new FileOutputStream(photoFile);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG,90, out);
			out.flush();
			out.close();
			// The source is deleted only after the JPEG has been written and closed, so a failed
			// write keeps the original.
			File currentFilePhoto = new File(imagePath);
			currentFilePhoto.delete();
			return photoFile.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

	}
	/**
	 * Starts from the smaller rounded ratio between the original and the requested size. It then
	 * raises the value until the decoded pixel count is at most twice the requested count. For
	 * 4000x3000 to 1920x1440, both ratios round to 2; 12,000,000 / 4 = 3,000,000 is below the cap
	 * of 5,529,600, so 2 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		final float totalPixel = width * height;
		final float totalReqPixelCap = reqWidth * reqHeight * 2;
		while (totalPixel / (inSampleSize * inSampleSize) > totalReqPixelCap) {
			inSampleSize++;
		}
		return inSampleSize;
	}

	/**
	 * Collects the file path tag of every filled slot in layout order, row by row, and skips empty
	 * slots tagged null or "image". Nested children must be ImageViews.
	 */
	public static List<ImageObjectKey> getImageObjectKeyListFromLayout(LinearLayout images) {
		List<ImageObjectKey> keys = new ArrayList<>();
		for(int i=0; i < images.getChildCount(); i++){
			View v = images.getChildAt(i);
			if (v instanceof LinearLayout) {
				LinearLayout linearLayout = (LinearLayout) v;
				for (int ll = 0; ll < linearLayout.getChildCount(); ll++) {
					ImageView imageViewlocal = (ImageView) linearLayout.getChildAt(ll);
					if(imageViewlocal.getTag() != null && !imageViewlocal.getTag().equals("image")){
						ImageObjectKey key = new ImageObjectKey();
						key.setS3Key(String.valueOf(imageViewlocal.getTag()));
						keys.add(key);
					}
				}
			}
		}
		return keys;
	}

	/**
	 * Shows the confirmation dialog and returns true at once, before the user answers. Cancelling
	 * changes nothing. Accepting frees the slot by resetting its tag to "image", rebuilds the
	 * stored JSON and button state, removes the slot's listeners and restores the placeholder
	 * drawable. Exceptions are only logged.
	 */
	public static boolean deleteImageObjectDetection(View v,  NtFormInputResponse ntFormInputResponse, Button imageButton, LinearLayout images, Context context) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.alert));
		builder.setMessage(R.string.txt_confirm_image_detection_object_deletion);
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface d, int which) {

			}

		});
		builder.setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				try {
					v.setTag("image");
					List<ImageObjectKey> keys = getImageObjectKeyListFromLayout(images);
					Gson gson = new Gson();
					String json = gson.toJson(keys);
					ntFormInputResponse.setValue("{'images': "+json+"}");
					if(imageButton != null) {
						imageButton.setTag("{'images': " + json + "}");
					}
					if(keys!= null && keys.size() == 10){
						imageButton.setEnabled(false);
						imageButton.setBackgroundColor(imageButton.getContext().getResources().getColor(R.color.lightAppBackground));
					}else{
						// When no images remain, the value becomes "" instead of an empty JSON
						// list, so the input counts as unanswered.
						if(keys != null && keys.size() == 0){
							ntFormInputResponse.setValue("");
						}
						imageButton.setEnabled(true);
						imageButton.setBackgroundColor(imageButton.getContext().getResources().getColor(R.color.backgroundApp));
					}
					ImageView imageView = (ImageView) v;
					imageView.setOnClickListener(null);
					imageView.setOnLongClickListener(null);
					imageView.setImageDrawable(context.getDrawable(R.drawable.imagen_input_3));
				} catch (Exception e) {
					Log.e("Error al eliminar un borrador", String.valueOf(e.getMessage()));
				}

			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return true;
	}

		/**
		 * Stamps the form's message and the current date and time on a mutable ARGB_8888 copy,
		 * unless the form disables it; otherwise the input bitmap is returned unchanged. The
		 * message "no message" means an empty first line. The date uses the device's default time
		 * zone.
		 */
		public Bitmap addTextOnPhoto(Bitmap bitmap, NtFormDetail formDetail){
		if(formDetail == null || formDetail.getDisableDateTimeOnImages() == null || !formDetail.getDisableDateTimeOnImages()) {
			String generalTextOnPicture = "velvelio.com";
			if(formDetail != null && formDetail.getMessageOnImages() != null){
				generalTextOnPicture = formDetail.getMessageOnImages();
				if(generalTextOnPicture.equals("no message"))
					generalTextOnPicture = "";
			}

			Date date = BaseActivity.getTrueTime(activity);

			String fechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
					.format(date);
			Typeface typeface = Typeface.create("Roboto", Typeface.BOLD);
			Paint textPaint = new Paint();

			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(Color.YELLOW);
			textPaint.setTypeface(typeface);
			textPaint.setTextAlign(Paint.Align.LEFT);
			Rect targetBounds = new Rect();
			textPaint.getTextBounds(generalTextOnPicture, 0, generalTextOnPicture.length(), targetBounds);
			Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(mutableBitmap);
			// Text size scales with the image area: for 1920x1440, sqrt(2,764,800) / 250 is about
			// 6.65, giving a size of about 53 and a left margin of about 60.
			double escala = Math.sqrt(canvas.getWidth()*canvas.getHeight()) / 250;
			textPaint.setTextSize((float) (8*escala));
			if(targetBounds.width() >= canvas.getWidth() - 4)
				textPaint.setTextSize((float) (8*escala));
			// The first baseline is one line height plus 10 pixels from the top, and the date is
			// drawn one line height plus 4 pixels below it.
			int y = (int) (textPaint.descent() - textPaint.ascent() + 10);
			float x = (float) escala * 9;
			canvas.drawText(generalTextOnPicture, x, y , textPaint);
			Rect targetBounds2 = new Rect();
			textPaint.getTextBounds(fechaHora, 0, fechaHora.length(), targetBounds2);
			int y2 = (int) (textPaint.descent() - textPaint.ascent() + 4);
			canvas.drawText(fechaHora, x, y+y2, textPaint);
			return mutableBitmap;
		}
		return bitmap;
	}
	/**
	 * Converts dp to pixels rounded to the nearest integer: 16 dp at a density of 2.625 gives 42 +
	 * 0.5, truncated to 42.
	 */
	public static int convertToPixels(Context context, int nDP) {
		final float conversionScale = context.getResources()
				.getDisplayMetrics().density;
		return (int) (nDP * conversionScale + 0.5f);
	}
	@Override
	public void persistDataForResult(Object objectToPersist) {
		activityResultPersistentData = objectToPersist;		
	}
	public Object activityResultPersistentData;
	@Override
	public Object getPersistedDataForResult() {
		return activityResultPersistentData;
	}
	@Override
	public void onItemSelection(int resultCode, Intent intent, LinearLayout rv) {
		if(resultCode == Activity.RESULT_OK){
			try {
				TextView opcion = (TextView)this.getPersistedDataForResult();
				String item = intent.getStringExtra("velvelio_item");
				Item unItem = Conexion.parseJson(item, Item.class);
				LinearLayout padreItem = (LinearLayout) ((RelativeLayout)opcion.getParent()).getParent();
				boolean eliminarPreguntas = getActivity().tipoDependenciaFormulario();
				if(!eliminarPreguntas) {
					// Runs before the new value is written, so the children of the previous
					// selection are the ones hidden.
					if (padreItem.getTag() instanceof NtFormListResponse)
						getActivity().ocultarHijosListas(((NtFormListResponse) padreItem.getTag()).getValue());
				}
				opcion.setText(unItem.getItem_titulo());
				NtFormListResponse listResponse = (NtFormListResponse)padreItem.getTag();
				// The stored value is the item id as text, e.g. 42 becomes "42".
				listResponse.setValue("" + unItem.getItem_id());
				NtFormListSonsResponse hijoMayor = listResponse.getHijoMayor();
				if(!eliminarPreguntas) {
					List<Dependencia> dependenciaList = getActivity().obtenerListaDependenciasBD(getActivity().tokenForm, unItem.getItem_id(), 1);
					if (!dependenciaList.isEmpty()) {
						getActivity().crearElementosNuevos(dependenciaList, unItem.getItem_id());
					}
				}
				List<Item> items = listResponse.getItem();

				//TODO: Validaciones, si es del mismo tipo ok, sino no
				for(Item ii: items){
					if(ii.getDependencias() != null){
						for(NtDependencia d: ii.getDependencias())
							getActivity().getFormConstructor().hideDependentElement(d);
					}
				}
				
				
				
				if(unItem.getDependencias() != null){
					for(NtDependencia d: unItem.getDependencias())
						getActivity().getFormConstructor().showDependentElement(d);
				}
				
				if(hijoMayor != null){
					int idHijo = hijoMayor.getHijo_list_id();
					if(eliminarPreguntas){
						getActivity().getFormConstructor().clearSonList(idHijo);
					}
					// Only ids greater than 0 load child items; a non-positive id leaves the son
					// list empty or unchanged.
					if(unItem.getItem_id() > 0){
						if(!eliminarPreguntas) {
							getActivity().getFormConstructor().loadItemsByFather2(idHijo, unItem.getItem_id(), false);
						}else{
							getActivity().getFormConstructor().loadItemsByFather(idHijo, unItem.getItem_id());
						}
					}
				}
			}catch (Exception e){
				// In the first mode a failure only hides the loading indicator; in the second it
				// prints the stack trace.
				if(!getActivity().tipoDependenciaFormulario()) {
					getActivity().getLoadingHide();
				}else{
					e.printStackTrace();
				}
			}
		}
		getActivity().getLoadingHide();

	}

	@Override
	public void onImagenDibujo(int requestCode, Intent intent, View v) {
		ImageView img = (ImageView) v;
		String fileDibujoImagen = intent.getStringExtra("url");
		Bitmap bitmap = Utiles.resize(fileDibujoImagen, Utiles.ANCHO, Utiles.ALTO);
		img.setImageBitmap(bitmap);
		getActivity().getLoadingHide();
	}

	
	
}
