/*
 * Declares the request codes and result callbacks shared between a host screen and the widgets
 * that start other activities. The int constants run from 2001 to 2021 with no gaps or repeats, so
 * a requestCode that comes back with a result matches exactly one of them. The callbacks take the
 * result code and returned Intent, plus the layout, view or form detail that the result must
 * update. A pair of methods lets an implementer store one Object before a launch and read it back
 * when the result arrives.
 */
package app.velvelio.helpers;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormUploaderInfo;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;

import java.io.IOException;

public interface ActivityListener {

	/**
	 * Each constant must stay unique in this block, and the next free number is 2022; a duplicate
	 * would make two results indistinguishable by requestCode.
	 */
	public static final int INTENT_CAMERA_CAPTURE = 2001;
	public static final int INTENT_FULL_IMAGE_VIEW = 2002;
	public static final int INTENT_FULL_VIDEO_VIEW = 2003;
	public static final int INTENT_SIGNATURE = 2004;
	public static final int INTENT_SHOW_DOCUMENT = 2005;
	public static final int INTENT_LOCATION_CONFIRMATION = 2006;
	public static final int INTENT_ITEM_SELECTION = 2007;
	public static final int INTENT_NEW_GENERAL_TASK = 2008;
	public static final int INTENT_NEW_ELEMENT_TASK = 2009;
	public static final int INTENT_ITEM_TASK_LIST = 2010;
	public static final int INTENT_IMAGEN_DIBUJO = 2011;
	public static final int INTENT_IMAGEN_INTERNA = 2012;
	public static final int INTENT_GPS_LISTA = 2013;
	public static final int INTENT_LOCATION_FECHA_CONFIRMATION = 2014;
	public static final int INTENT_CAMERA_CAPTURE_INTERNA = 2015;
	public static final int INTENT_LOCATION_TIEMPO_CONFIRMATION = 2016;
	public static final int INTENT_PDF417 = 2017;
	public static final int INTENT_MATRICULA = 2018;
	public static final int INTENT_MATRICULA_LISTA = 2019;
	public static final int INTENT_CAMERA_CAPTURE_OBJECT_DETECTION = 2020;
	public static final int INTENT_PREVIEW_PHOTO_CAMERAX = 2021;

	void onSignatureActivityResult(int requestCode, int resultCode, Intent data);

	void onCameraActivityResult(int requestCode, int resultCode, Intent data, NtFormDetail formDetail);

	void onCameraObjectDetectionActivityResult(int requestCode, int resultCode, Intent data, NtFormDetail formDetail);

	void onConfirmLocation(int resultCode, Intent data, LinearLayout llLayout);

	void onConfirmLocationFecha(int resultCode, Intent data, LinearLayout llLayout);

	void onConfirmLocationTime(int resultCode, Intent data, LinearLayout llLayout);

	void onItemSelection(int resultCode, Intent data, LinearLayout llLayout);

	void onNewGeneralTask(int requestCode, Intent data, LinearLayout llLayout);

	void onNewElementTask(int requestCode, Intent data, LinearLayout llLayout);

	void onImagenDibujo(int requestCode, Intent data, View view);

	void onImagenInternaActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * This is the read side of the pair with persistDataForResult; the return type is Object, so
	 * the caller must know what was stored and cast it.
	 */
	public Object getPersistedDataForResult();

	public void persistDataForResult(Object object);

	public void onReceiveBarcode(int requestCode, int resultCode, Intent data, LinearLayout llLayout);

	/**
	 * This is the only callback that declares checked exceptions, so whoever forwards a PDF417
	 * result must handle connection and authorization failures, an empty response and IOException.
	 */
	void onReceivePDF417(int requestCode, int resultCode, Intent data, LinearLayout llLayout, NtFormUploaderInfo formUploaderhInfo) throws NotAuthorizedAccessException, NotAllowedConnectionTypeException, NoStableConnectionException, EmptyResponse, IOException;

	public void onReceiveMatricula(int requestCode, int resultCode, Intent data, LinearLayout llLayout);

}
