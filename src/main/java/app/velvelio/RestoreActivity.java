/*
 * Lets the user pick a txt or json backup and restores the app's data from it. onCreate clears
 * filePath and, on API 23 to 32, asks for external storage write permission, closing the screen if
 * it is refused. browse opens a system picker whose answer reaches onActivityResult, which checks
 * the type, works out a readable path in filePath (copying the content into an app-owned temp file
 * above API 29) and enables button2. begin then hands filePath to DataBackupManager.restore on a
 * worker thread and reports the outcome in a dialog.
 */
package app.velvelio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import app.velvelio.DAC.DataBackupManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RestoreActivity extends BaseActivity {
	/**
	 * Request code that ties the picker started in browse to its answer in onActivityResult.
	 */
	private static final int PICKFILE_RESULT_CODE = 2589;
	/**
	 * Path handed to the restore; null until a file is accepted, and it can stay null when no path
	 * is found for the picked content.
	 */
	private String filePath;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore);
        
        filePath = null;
        checkPermisoSD();
    }
	
	//Se chequean los permisos de almacenamiento externo.
	private void checkPermisoSD(){
		// Runtime permission requests apply from API 23; the check stops at API 32, so newer
		// versions skip the request.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT <=Build.VERSION_CODES.S_V2){
			if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
	   		 requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},602);     
		}
		
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 602 matches the request made in checkPermisoSD. An empty grantResults array, as when the
		// request is interrupted, shows nothing.
		if (602 == requestCode) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder alert = standardAlertBuilder();
				alert.setMessage(R.string.permiso_almacenamiento);
				alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// Not cancelable, so the only way out is the cancel button, which closes the
				// activity.
				alert.setCancelable(false);
				alert.create().show();
			}
		}
	}
	
	public void browse(View view){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		try {
	        startActivityForResult(Intent.createChooser(intent, ""),PICKFILE_RESULT_CODE);
	    } catch (ActivityNotFoundException ex) {
	        createSimpleAlert(getString(R.string.error_not_available_activity), null, false).show();
	    }
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	         // With no returned Intent nothing is read, and any earlier selection stays as it was.
	         if (data == null) 
	             return;
	         
	         if (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK) { 
	             Uri uri = data.getData();
	             String internalExt=getExtensionByFileName(uri);
	             filePath=  getRealPathFromURI(getApplicationContext(), uri);                
	             String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
	             // Accepted when the MIME type maps to txt or json, or when the name's own
	             // extension is json or txt. The comparisons are case-sensitive, so a file named
	             // backup.JSON passes only through its MIME type.
	             if((ext!= null && (ext.equals("txt")||ext.equals("json"))) || (internalExt!= null && (internalExt.equals("json")||internalExt.equals("txt")))){

	             	// Above API 29 the content is copied into a new app file and filePath points
	             	// to that copy. If either stream fails, filePath keeps the value from
	             	// getRealPathFromURI.
	             	if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
	             		// Se copia el documento elegido a un archivo temporal propio de la app
	             		try (InputStream in = getContentResolver().openInputStream(uri)) {
	             			// createTempFile puts a unique part between prefix and suffix, so each
	             			// pick makes a new file, always ending in .json whatever the source
	             			// type.
	             			File file = File.createTempFile("to_restore", ".json", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
	             			try (OutputStream out = new FileOutputStream(file)) {
	             		    	byte[] buf = new byte[4096];
	             		    	int len;
	             		    	while ((len = in.read(buf)) != -1) {
	             		        	out.write(buf, 0, len);
	             		    	}
	             		    	out.flush();
	             		    	filePath=file.getPath();
	             			} catch (IOException e) {
	             				e.printStackTrace();
	             			}
	           		     } catch (IOException e) {
	           		       e.printStackTrace();
	           		     }
	             	}
	             	((TextView)findViewById(R.id.textView3)).setText(filePath);
	             	findViewById(R.id.button2).setEnabled(true);
	             }
	             else{
	             	makeToast(R.string.error_document_type).show();
	             }
	            
	         }
	     }
	
	 /**
	  * Uses the provider's display name for content URIs. Otherwise, or when the query gives
	  * nothing, it falls back to the last segment of the URI path, so /docs/backup.json yields
	  * backup.json.
	  */
	 public String getFileName(Uri uri) {
		    String result = null;
		    if (uri.getScheme().equals("content")) {
		        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		        try {
		            if (cursor != null && cursor.moveToFirst()) {
		                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		            }
		        	} finally {
		        	if (cursor != null) {
		        		cursor.close();
		        	}
		        }
		    }
		    if (result == null) {
		        result = uri.getPath();
		        int cut = result.lastIndexOf('/');
		        if (cut != -1) {
		            result = result.substring(cut + 1);
		        }
		    }
		    return result;
	}
	    
	 String getExtensionByFileName(Uri uri){    	        
        String name = getFileName(uri);
        if (name != null) {
			int dotIndex = name.lastIndexOf('.');
			// The test dotIndex > 0 gives null when the last dot is the first character, as in
			// .json. For backup.json the dot is at 6, so the substring from 7 is json. A name
			// ending in a dot gives an empty string.
			if (dotIndex > 0) {
				dotIndex ++ ;
				return name.substring(dotIndex) ;
			}
		}
		return null ;
	}
	 
	 public void begin(final View view){
	    	// Disabled at once so a second tap can't start another restore; only a failure enables
	    	// it again.
	    	view.setEnabled(false);
	    	// Kept because this, inside the anonymous Runnable, refers to the Runnable and not to
	    	// the activity.
	    	final RestoreActivity thisRef = this;
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					DataBackupManager db = new DataBackupManager(thisRef);
			    	try {
						// Runs off the UI thread; both dialogs are posted back with runOnUiThread
						// because views may only be touched there.
						db.restore(filePath);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								AlertDialog.Builder dlg = createSimpleAlert(getString(R.string.txt_restore_success), null, true);
						    	dlg.show();
							}
						});
						
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Shows the exception's own message and enables the button again
								// so the user can retry.
								AlertDialog.Builder dlg = createSimpleAlert(e.getMessage(), null, false);
						    	dlg.show();
						    	view.setEnabled(true);
							}
						});
						
					}
				}
			}).start();
	    	
	    }
	 
	 public void volverInicial(View view){
	    	startActivity(new Intent(this, SincronizacionInicial.class));
	    	finish();
	    }

		/**
		 * Asks the provider for the MediaStore DATA column. Returns null when the query yields no
		 * cursor, no row or no such column. The finally block closes the cursor on every return
		 * path.
		 */
		public String getRealPathFromURI(Context context, Uri contentUri) {
   			Cursor cursor = null;
			try {
				// A file Uri has no provider to ask: its path is the file's own.
				if ("file".equals(contentUri.getScheme())) return contentUri.getPath();
		        String[] proj = {MediaStore.Images.Media.DATA};
		        cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
		        if (cursor == null || !cursor.moveToFirst()) return null;
		        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		        if (column_index < 0) return null;
 	        return cursor.getString(column_index);
 	    } finally {
 	        if (cursor != null) {
 	            cursor.close();
 	        }
        }
    }

	 
}
