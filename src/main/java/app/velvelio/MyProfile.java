/*
 * Shows the signed-in user's stored profile and lets the user edit it, change the password, or
 * replace the profile photo from the gallery or the camera. On create it loads the last Profile
 * row from ProfileDAC, parses its JSON text into a User, fills the views, and then starts a chain
 * of runtime permission requests (camera, storage, coarse location, fine location), each later
 * request issued from the previous grant result. A photo goes from the picker or camera through
 * onActivityResult into an AsyncTask that prepares and uploads the image with AmazonS3Uploader and
 * then calls updateProfilePhoto. onPostExecute then shows an error alert or refreshes the view.
 * The persisted field carries the wait dialog across the activity result, and urlImagen and
 * PATH_CURRENT_PICTURE carry the capture file path across possible recreation.
 */
package app.velvelio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.velvelio.DAC.ExtImagesDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.cameraX.CameraXPreviewJava;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.AmazonS3Uploader;
import app.velvelio.helpers.BitmapWorkerTask;
import app.velvelio.helpers.exceptions.UnsettedAmazonCredentials;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;
import app.velvelio.wsclient.UserConexion;
import app.velvelio.wsclient.exceptions.BadCredentialsException;
import app.velvelio.wsclient.exceptions.EmptyResponse;
import app.velvelio.wsclient.exceptions.Error500Exception;
import app.velvelio.wsclient.exceptions.NoInternetConnection;
import app.velvelio.wsclient.exceptions.NoStableConnectionException;
import app.velvelio.wsclient.exceptions.NotAllowedConnectionTypeException;
import app.velvelio.wsclient.exceptions.NotAuthorizedAccessException;
import app.velvelio.wsclient.exceptions.NotAuthorizedException;
import app.velvelio.wsclient.exceptions.NullResponseStateException;
import app.velvelio.wsclient.exceptions.OutDateApplicationException;
import app.velvelio.wsclient.exceptions.UserTokenLeftException;

import com.amazonaws.AmazonClientException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyProfile extends BaseMenuMasItems {
	
	/**
	 * Request code for the edit screen. It is matched in onActivityResult, where the returned
	 * "user" extra is parsed as a Profile.
	 */
	public static final int INTENT_EDIT = 10000;
	
	/**
	 * Request code for the gallery chooser. Camera captures use the literal 2001 instead.
	 */
	private static final int INTENT_SELECT_PHOTO = 10001;
	
	/**
	 * Holds the ProgressDialog shown before the picker or camera is launched. onActivityResult
	 * casts it back and either dismisses it on cancel or hands it to the upload task, whose
	 * onPostExecute dismisses it.
	 */
	private Object persisted;
	
	/**
	 * Capture file path used below Android N, where the camera gets a file Uri. The 2001 result
	 * branch decodes from it on those versions.
	 */
	private String PATH_CURRENT_PICTURE;
    private String PATH_FILES;


	/**
	 * Stored profile row. Its getXML text is the JSON form of the user and is rewritten whenever
	 * the photo changes.
	 */
	private Profile profile;
	/**
	 * Parsed from profile by updateProfileView. updateProfilePhoto changes it in place and
	 * serialises it back into the profile.
	 */
	private User user;
	/**
	 * Capture file path on Android N and later. It is also passed to the CameraX screen and read
	 * again when the capture result arrives.
	 */
	private String urlImagen;
	
	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public User getProfileUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The three catch blocks below all show the same unknown-error alert. Any failure to load
		// or parse the profile also skips checkPermission, so the permission chain never starts.
		try {
            // The field is cleared first so that a fresh start never sees a stale path. The saved
            // copy is restored only when the activity is being recreated, for example while the
            // camera app was in front.
            urlImagen = null;
			if (savedInstanceState != null) {
				urlImagen = savedInstanceState.getString("urlImagen");
				PATH_CURRENT_PICTURE = savedInstanceState.getString("PATH_CURRENT_PICTURE");
			}
			setContentView(R.layout.my_profile);
			
			TextView label = (TextView) findViewById(R.id.mainTitle);
			label.setText(R.string.txt_my_profile);
			
			ProfileDAC dao = new ProfileDAC(this);
			// Fills every field from the most recent profile row. Parse failures surface here as
			// JsonParseException, JsonMappingException or IOException.
			updateProfileView(dao.getLast());
            checkPermission();

		}
		catch (JsonParseException e) {
			e.printStackTrace();
			createSimpleAlert(getString(R.string.unknown_error), null, true);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			createSimpleAlert(getString(R.string.unknown_error), null, true);
		} catch (IOException e) {
			e.printStackTrace();
			createSimpleAlert(getString(R.string.unknown_error), null, true);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both capture paths are saved so that a camera result delivered to a recreated activity
		// can still find the file it must decode.
		outState.putString("urlImagen", urlImagen);
		outState.putString("PATH_CURRENT_PICTURE", PATH_CURRENT_PICTURE);
	}

	/**
	 * Replaces both profile and user, so any in-memory user change that was not written into the
	 * profile JSON is lost. The methods in this class write that JSON before they refresh. The
	 * timezone comes from the app settings, not from the user.
	 */
	private void updateProfileView(Profile profile) throws JsonParseException, JsonMappingException, IOException {
		// realiza la actualizacion de la vista de mi perfil
		
		setProfile(profile);
		// The profile's getXML text is parsed as JSON into a User. A malformed value throws, and
		// the view is then left partly updated.
		setUser(Conexion.parseJson(getProfile().getXML(), User.class));
		
		// obtener los componentes
		ImageView photo = (ImageView) findViewById(R.id.roundedImageView1);
		TextView name = (TextView) findViewById(R.id.name);
		TextView lastname = (TextView) findViewById(R.id.lastname);
		TextView email = (TextView) findViewById(R.id.email);
		TextView phone = (TextView) findViewById(R.id.phone);
		TextView username = (TextView) findViewById(R.id.username);
		TextView created_at = (TextView) findViewById(R.id.created_at);
		TextView timezone = (TextView) findViewById(R.id.timezone);
		
		loadIconFromUrl(getProfileUser().getFullPathPhoto(), photo);
		
		name.setText(getProfileUser().getName());
		lastname.setText(getProfileUser().getLastname());
		email.setText(getProfileUser().getEmail());
		phone.setText(getProfileUser().getPhone());
		username.setText(getProfileUser().getUsername());
		created_at.setText(getProfileUser().getDateIncorporation());
		timezone.setText(getSettings().getTimezone());
		
	}
	
	/**
	 * Runs on the background thread of the upload tasks. The user's previous photo name is kept so
	 * it can be restored in memory if the remote update throws, and deleted from the local image
	 * store once the update succeeds. The local profile row is written before the server call, and
	 * written back with the previous photo if the call fails.
	 */
	public void updateProfilePhoto(String file) throws NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NoInternetConnection, IOException, NullResponseStateException, Error500Exception, EmptyResponse, NoStableConnectionException, IllegalAccessException, IllegalArgumentException, NotAuthorizedAccessException {
		// The previous photo name is used for the in-memory restore in each catch, for the
		// rollback in finally, and for deleting the old local image after success.
		String photo = getProfileUser().getPhoto();
		ProfileDAC dao = new ProfileDAC(this);
		// Every "velvelio/" occurrence is removed, e.g. "velvelio/abc.jpg" becomes "abc.jpg".
		// Callers strip it too; a second replace on an already stripped name changes nothing.
		getProfileUser().setPhoto(file.replace("velvelio/",""));
		getProfile().setXML(Conexion.writeJson(getProfileUser()));
		// The local row already holds the new photo while the server call runs. The finally block
		// writes it back if the call does not complete.
		dao.update(getProfile());
		UserConexion conexion = new UserConexion(this);
		// Set only after updatePicture returns. The finally block relies on it to tell success
		// from any thrown exception, including types that have no catch block here.
		boolean actualizado = false;

		try {
			
			conexion.updatePicture(getProfileUser());
			actualizado = true;
			
		}
		catch (NotAllowedConnectionTypeException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (UserTokenLeftException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (OutDateApplicationException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (BadCredentialsException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (NoInternetConnection e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (NullResponseStateException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (Error500Exception e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (EmptyResponse e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		catch (NoStableConnectionException e) {
			e.printStackTrace();
			getProfileUser().setPhoto(photo);
			throw e;
		}
		finally {
			// Runs on every failure path. It restores the photo and rewrites the JSON and the
			// database row, so the stored profile matches the old photo again.
			if (!actualizado) {
				getProfileUser().setPhoto(photo);
				getProfile().setXML(Conexion.writeJson(getProfileUser()));
				dao.update(getProfile());
			}
			// Posted to the UI thread because this method is called from doInBackground. It runs
			// on success and on failure alike and reloads whichever photo the user now holds.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ImageView photo = (ImageView) findViewById(R.id.roundedImageView1);
					loadIconFromUrl(getProfileUser().getFullPathPhoto(), photo);
				}
			});
		}
		
		// Reached only when no exception escaped. Once the server has the new photo, the previous
		// photo name is removed from the local image store.
		ExtImagesDAC photoDAC = new ExtImagesDAC(this);
		photoDAC.delete(photo);
		
	}
	
	/**
	 * Click handler taking a View, as layout onClick handlers do. It only closes this screen.
	 */
	public void volver(View v) {
		finish();
	}
	
	public void edit(View v) {
		try {
			Intent intent = new Intent(MyProfile.this, MyProfileEdit.class);
			// The whole Profile, not just the User, is sent under the "user" key. The result
			// branch for INTENT_EDIT expects the same key back, holding Profile JSON.
			intent.putExtra("user", Conexion.writeJson(getProfile()));
			startActivityForResult(intent, MyProfile.INTENT_EDIT);
			overridePendingTransition(R.anim.from_right, R.anim.to_left);
		} catch (Exception e) {
			e.printStackTrace();
			createSimpleAlert(getString(R.string.unknown_error), null, false);
		}
	}
	
	/**
	 * Any existing overlay is removed first so that repeated clicks do not stack overlays.
	 * hideChangePhoto later finds the overlay by R.id.shadow.
	 */
	public void changePicture(View v) {
		hideChangePhoto();
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.mainLayout);
		RelativeLayout child = (RelativeLayout) RelativeLayout.inflate(this, R.layout.my_profile_change_picture, null);
		parent.addView(child);
	}
	
	public void changePassword(View v) {
		try {
			Intent intent = new Intent(MyProfile.this, MyProfilePassword.class);
			intent.putExtra("profile", Conexion.writeJson(getProfile()));
			startActivity(intent);
			overridePendingTransition(R.anim.from_right, R.anim.to_left);
		} catch (Exception e) {
			e.printStackTrace();
			createSimpleAlert(getString(R.string.unknown_error), null, false);
		}
	}

	/**
	 * The wait dialog is stored in persisted, and onActivityResult dismisses it. If the chooser
	 * cannot start, the catch shows an alert but leaves the dialog open.
	 */
	public void selectPicture(final View v) {
		// muestra el dialog para esperar
    	final ProgressDialog dialog = new ProgressDialog(this);
    	dialog.setMessage(getString(R.string.please_wait_txt));
    	dialog.setCancelable(false);
    	dialog.show();
    	persisted = dialog;
    	
    	Intent intent = new Intent();
	    intent.setType("image/*");
	    // ACTION_GET_CONTENT with an image type returns a content Uri. The INTENT_SELECT_PHOTO
	    // branch resolves it to a file path.
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    try {
	    	v.setEnabled(true);
	    	startActivityForResult(Intent.createChooser(intent, "Select Picture"), MyProfile.INTENT_SELECT_PHOTO);
	    }
	    catch (Exception e) {
	    	createSimpleAlert(getString(R.string.txt_camera_not_available), null, false);
	    }
	}
	
	/**
	 * The camera check comes first so that no dialog is shown when there is no camera. The button
	 * is disabled while the output file is prepared and enabled again before the camera starts.
	 */
	public void takePicture(final View v) {
		

		// verificar si tiene camara
		if (!settings.isCameraAvailable()) {
			makeToast(R.string.txt_camera_not_available).show();
			return;
		}
		
		// tomar la foto antes de enviarla
		
		// muestra el dialog para esperar
    	final ProgressDialog dialog = new ProgressDialog(this);
    	dialog.setCancelable(false);
    	dialog.setMessage(getString(R.string.please_wait_txt));
    	dialog.show();
		
    	
		v.setEnabled(false);
		
		v.setTag(null);
		
		
		// Uri para la foto
		Uri outputFileUri = null;
		// Below N a plain file Uri is built from Utiles paths. From N on, the file is created by
		// Utiles and shared through FileProvider, because file Uris cannot be passed to other apps
		// on those versions. Above Q the file goes in the app's external Pictures directory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			PATH_CURRENT_PICTURE = Utiles.getUrlFoto() + Utiles.getFotoAux();
							File pictureFile = new File(PATH_CURRENT_PICTURE);
							outputFileUri = Uri.fromFile(pictureFile);	
		} else
		try {
			// create a file to save the image
			File photo = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
				photo = Utiles.createImageFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			else
				photo = Utiles.createImageFile();

			urlImagen = photo.getPath();
			// The authority string must match the FileProvider declared for this app. Otherwise
			// getUriForFile throws and the catch below runs.
			outputFileUri = FileProvider.getUriForFile(this, "app.velvelio.provider", photo);
		} catch (Exception ex) {
			// Error occurred while creating the File
			Log.e("Mi Perfil", "Error");
			dialog.dismiss();
			v.setEnabled(true);
			return;
		}
		
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The dialog is stored only once the launch is certain, so onActivityResult dismisses this
		// dialog and no other.
		persisted = dialog;
		i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		v.setEnabled(true);

		// The same request code is used by takePictureCameraX. Both results go through one branch
		// that reads urlImagen or PATH_CURRENT_PICTURE.
		startActivityForResult(i, 2001);

	}

	/**
	 * Prepares the output file exactly as takePicture does, but opens CameraXPreviewJava. That
	 * screen gets both the output Uri and the raw file path in urlImagen.
	 */
	public void takePictureCameraX(final View v) {


		// verificar si tiene camara
		if (!settings.isCameraAvailable()) {
			makeToast(R.string.txt_camera_not_available).show();
			return;
		}

		// tomar la foto antes de enviarla

		// muestra el dialog para esperar
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.please_wait_txt));
		dialog.show();

		v.setEnabled(false);

		v.setTag(null);


		// Uri para la foto
		Uri outputFileUri = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			PATH_CURRENT_PICTURE = Utiles.getUrlFoto() + Utiles.getFotoAux();
			File pictureFile = new File(PATH_CURRENT_PICTURE);
			outputFileUri = Uri.fromFile(pictureFile);
		} else
			try {
				// create a file to save the image
				File photo = null;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
					photo = Utiles.createImageFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
				else
					photo = Utiles.createImageFile();

				urlImagen = photo.getPath();
				outputFileUri = FileProvider.getUriForFile(this, "app.velvelio.provider", photo);
			} catch (Exception ex) {
				// Error occurred while creating the File
				Log.e("Mi Perfil", "Error");
				dialog.dismiss();
				v.setEnabled(true);
				return;
			}

		Intent i = new Intent(this, CameraXPreviewJava.class);
		i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		i.putExtra("urlImagen", urlImagen);
		persisted = dialog;
		v.setEnabled(true);
		startActivityForResult(i, 2001);

	}
	
	public void cancelChangePhoto(View v) {
		hideChangePhoto();
	}
	
	/**
	 * Does nothing when no overlay is present. This lets changePicture call it unconditionally
	 * before adding a new overlay.
	 */
	public void hideChangePhoto() {
		RelativeLayout child = (RelativeLayout) findViewById(R.id.shadow);
		if (child != null) {
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.mainLayout);
			parent.removeView(child);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MyProfile.INTENT_EDIT) {
			if (resultCode == RESULT_OK) {
				// The returned profile is only shown here. Nothing in this branch writes it to
				// ProfileDAC.
				String data_json = data.getStringExtra("user");
				try {
					Profile profile = Conexion.parseJson(data_json, Profile.class);
					updateProfileView(profile);
				}
				catch (Exception e) {
					e.printStackTrace();
					createSimpleAlert(getString(R.string.unknown_error), null, false);
				}
			}
		}
		else if (requestCode == MyProfile.INTENT_SELECT_PHOTO) {
			// On cancel the dialog is closed and nothing is uploaded. data is not read on this
			// path.
			if (resultCode != RESULT_OK) {
				if (persisted != null) ((ProgressDialog) persisted).dismiss();
				return;
			}
			
			// doInBackground returns null on success, or an AlertDialog.Builder for the failure.
			// onPostExecute, on the UI thread, shows the builder or refreshes the view.
			final ProgressDialog dialog = (ProgressDialog) persisted;
			Uri selectedImage = data.getData();
			@SuppressLint("StaticFieldLeak") final AsyncTask<Void, Void,  AlertDialog.Builder> task = new AsyncTask<Void,  Void,  AlertDialog.Builder>() {
				@Override
				protected AlertDialog.Builder doInBackground(Void... params) {
					try {
						final AmazonS3Uploader uploader = new AmazonS3Uploader(MyProfile.this);
						// The extension is the text after the last '.' in the Uri path, e.g.
						// "/x/pic.png" gives "png". A path with no dot takes it from the content type.
						String[] extract = selectedImage.getPath().split("\\.");
						
						// Credentials are fetched before the upload. A missing set surfaces as
						// UnsettedAmazonCredentials and maps to the file-upload error alert.
						uploader.getAmazonCredentials();
						Uri selectedImage = data.getData();
					    // The MediaStore DATA column is queried for a filesystem path, because
					    // uploadImage takes a path rather than a Uri.
					    String[] filePathColumn = {MediaStore.Images.Media.DATA};
					    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					    String picturePath;
					    try {
					        cursor.moveToFirst();
					        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					        picturePath = cursor.getString(columnIndex);
					    } finally {
					        // The cursor is closed even when reading the path throws.
					        cursor.close();
					    }
						
						// The remote name is BaseActivity.random(15), a dot and the extension. For
						// the Uri path "/x/pic.png" the result is the random string followed by
						// ".png".
						String uploadedUrl = uploader.uploadImage(picturePath, BaseActivity.random(15) + "." + (extract.length > 1 ? extract[extract.length-1] : MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(selectedImage))));
						// The prefix is stripped here before updateProfilePhoto strips it again.
						// The second pass changes nothing.
						updateProfilePhoto(uploadedUrl.replace("velvelio/", ""));
						
						return null;
					}
					catch (AmazonClientException e) {
			    		e.printStackTrace();
			    		if (e.getMessage().contains("The difference between the request time and the current time is too large"))
			    			return createTimeDifferenceTooLarge("", true);
			    		
			    		return createSimpleAlert(getString(R.string.error_file_upload), null, false);
			    	}
					catch (UnsettedAmazonCredentials e) {
						e.printStackTrace();
			    		return createSimpleAlert(getString(R.string.error_file_upload), null, false);
					}
			    	catch (NoStableConnectionException e) {
			    		e.printStackTrace();
			    		return createNotStableConnectionError("", false);
					}
					catch (OutDateApplicationException e) {
						e.printStackTrace();
						return createUpgradeAlert("", false);
					}
					catch (BadCredentialsException e) {
						e.printStackTrace();
						getSettings().disableAccess();
						return createNotAuthorizedAlert("", false);
					}
					catch (NotAllowedConnectionTypeException e) {
						e.printStackTrace();
						getSettings().disableAccess();
						return createNotAllowedConnectionAlert("", true);
					}
					catch (NotAuthorizedException e) {
						e.printStackTrace();
						getSettings().disableAccess();
						return createNotAuthorizedAlert("", true);
					}
					catch (NoInternetConnection e) {
						e.printStackTrace();
						return createNoInternetConnectionError("", false);
					}
					catch (Exception e) {
						e.printStackTrace();
						return createSimpleAlert(getString(R.string.unknown_error), null, false);
					}
					
				}
				@Override
				protected void onPostExecute(final AlertDialog.Builder builder) {
					// The dialog is always dismissed first. A non-null builder means failure, so
					// the alert is shown and the overlay stays open.
					if (dialog != null) dialog.dismiss();
					if (builder != null) {
						builder.create().show();
						return;
					}
					try {
						// Refreshes from the same profile, re-parsing the JSON that
						// updateProfilePhoto just wrote, so the new photo appears. The change
						// overlay is then closed.
						updateProfileView(getProfile());
						hideChangePhoto();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			task.execute();
		} else if (requestCode == 2001) {
			if (resultCode != RESULT_OK) {
				if (persisted != null) ((ProgressDialog) persisted).dismiss();
				return;
			}

			final ProgressDialog dialog = (ProgressDialog) persisted;
			// The external Pictures directory is resolved on the UI thread before the task starts.
			// Above Q it is used as the temporary folder for the re-encoded JPEG.
			final File filesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

			@SuppressLint("StaticFieldLeak") final AsyncTask<Void, Void,  AlertDialog.Builder> task = new AsyncTask<Void,  Void,  AlertDialog.Builder>() {
				// Path of the re-encoded JPEG that is uploaded. It is set by whichever SDK branch
				// runs.
				String newfile;
				@Override
				protected AlertDialog.Builder doInBackground(Void... params) {
					try {
						// decodificar la foto
						Bitmap out;

						// The file is decoded from whichever field took the capture path, with 640
						// by 640 passed as the target size.
						if(Build.VERSION.SDK_INT< Build.VERSION_CODES.N)
							out = BitmapWorkerTask.decodeSampledBitmapFromFile(PATH_CURRENT_PICTURE, 640, 640);
						else
							out = BitmapWorkerTask.decodeSampledBitmapFromFile(urlImagen, 640, 640);

						// Up to Q the decoded bitmap is written unrotated as a JPEG at quality 75,
						// under Utiles.getUrlFoto() with a random 15-character name. The stream is
						// closed in finally.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
							newfile = Utiles.getUrlFoto() + BaseActivity.random(15) + ".jpg";
							FileOutputStream fos = new FileOutputStream(new File(newfile));
							try {
								out.compress(Bitmap.CompressFormat.JPEG, 75, fos);
								// cerrar el stream de escritura
								fos.flush();
							} finally {
								fos.close();
							}
						} else {
							int orientation;
							// Above Q the EXIF orientation of the capture is read and turned into
							// degrees by Utiles.exifToDegrees. The rotation goes into the matrix
							// unless the tag is undefined.
							orientation = new ExifInterface(urlImagen).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							int orientationDegrees = Utiles.exifToDegrees(orientation);

							Matrix matrix = new Matrix();
							if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
								matrix.preRotate(orientationDegrees);
							}
							// The decoded bitmap is replaced by Utiles.resize output. createBitmap
							// with the matrix then yields the rotated copy that gets written.
							out = Utiles.resize(urlImagen, 640, 640);
							Bitmap resized = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), matrix, true);

							File temp = File.createTempFile(random(15), ".jpg", filesDir);
							FileOutputStream fos = new FileOutputStream(temp);
							resized.compress(Bitmap.CompressFormat.JPEG, 75, fos);
							fos.flush();
							fos.close();

							newfile = temp.getPath();

						}

						// subir la foto a amazon
						final AmazonS3Uploader uploader = new AmazonS3Uploader(MyProfile.this);
						uploader.getAmazonCredentials();
						// The remote name always ends in ".jpg", because both branches above write
						// JPEG.
						String uploadedUrl = uploader.uploadImage(newfile, random(15) + ".jpg");
						updateProfilePhoto(uploadedUrl.replace("velvelio/", ""));

						return null;
					}
					catch (AmazonClientException e) {
						e.printStackTrace();
			    		if (e.getMessage().contains("The difference between the request time and the current time is too large"))
			    			return createTimeDifferenceTooLarge("", true);

			    		return createSimpleAlert(getString(R.string.error_file_upload), null, false);
			    	}
			    	catch (UnsettedAmazonCredentials e) {
						e.printStackTrace();
			    		return createSimpleAlert(getString(R.string.error_file_upload), null, false);
					}
			    	catch (NoStableConnectionException e) {
						e.printStackTrace();
			    		return createNotStableConnectionError("", false);
					}
					catch (NoInternetConnection e) {
						e.printStackTrace();
						return createNoInternetConnectionError("", false);
					}
					catch (BadCredentialsException e) {
						e.printStackTrace();
						getSettings().disableAccess();
						return createNotAuthorizedAlert("", false);
					}
					catch (NotAllowedConnectionTypeException e) {
						e.printStackTrace();
						getSettings().disableAccess();
						return createNotAllowedConnectionAlert("", true);
					}
					catch (NotAuthorizedException e) {
						e.printStackTrace();
						getSettings().disableAccess();
						return createNotAuthorizedAlert("", true);
					}
					catch (Exception e) {
						e.printStackTrace();
						return createSimpleAlert(getString(R.string.unknown_error), null, false);
					}

				}
				@Override
				protected void onPostExecute(final AlertDialog.Builder builder) {
					if (dialog != null) dialog.dismiss();
					if (builder != null) {
						builder.create().show();
						return;
					}
					try {
						updateProfileView(getProfile());
						hideChangePhoto();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			task.execute();
		}
	}

	// Permissions
	private void checkPermission() {
		// The permission chain runs only from Android M on, since runtime permissions start there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermisoCamara();
		}
	}

	private void checkPermisoCamara() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// When the camera permission is missing, request 601 is made and the chain continues
			// in onRequestPermissionsResult. Otherwise it goes straight on to storage.
			int checkCamera = checkSelfPermission(Manifest.permission.CAMERA);
			if (checkCamera != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 601);
			} else {
				checkPermisoSD();
			}
		}
	}

	private void checkPermisoSD() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Storage permission is checked only up to S_V2. On later versions the write-storage
			// permission is not requested and the chain goes to coarse location.
			if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)){
				int checkPermisoStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (checkPermisoStorage != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 602);
				}else{
					checkPermisoGPS1();
				}
			} else {
				checkPermisoGPS1();
			}
		}
	}

	private void checkPermisoGPS1() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A missing coarse location permission leads to request 603. A granted one moves on to
			// fine location.
			int permissionCheckLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
				//no tenemos permisos
				requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 603);
			} else {
				checkPermisoGPS2();
			}
		}
	}

	private void checkPermisoGPS2() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Last step of the chain. Request 604 has no branch in onRequestPermissionsResult.
			int permissionCheckLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 604);
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {

		// For each request code, a denial shows a non-cancelable alert whose only button finishes
		// the activity. A grant continues the chain inline instead of calling the check methods.
		if (601 == requestCode) {
			if (results[0] != PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder builder = standardAlertBuilder();
				builder.setMessage(R.string.permiso_camara);
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				});

				builder.setCancelable(false);
				builder.create().show();

			} else {
				// After the camera grant, up to S_V2 this repeats the storage check of
				// checkPermisoSD. On later versions it requests coarse location only if that is
				// not yet granted.
				if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int checkPermisoStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (checkPermisoStorage != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 602);
						} else {
							checkPermisoGPS1();
						}
					}
				}else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int permissionCheckLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
						if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 603);
						}
					}
				}
			}
		}else if (602 == requestCode) {
			if (results[0] != PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder builder = standardAlertBuilder();
				builder.setMessage(R.string.permiso_almacenamiento);
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			} else {
				// After the storage grant, coarse location is requested only if it is missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionCheckLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
					if (permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 603);
					}
				}
			}
		} else if (603 == requestCode) {
			if (results[0] != PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder builder = standardAlertBuilder();
				builder.setMessage(R.string.permiso_location);
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			} else {
				// After the coarse grant, the chain ends with the fine location check.
				checkPermisoGPS2();
			}
		}
	}
	

}
