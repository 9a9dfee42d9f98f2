/*
 * Shows the signed-in user's profile from the last row ProfileDAC stores, parsing its JSON text
 * into a User to fill the text fields and fetching the photo off the main thread. The edit and
 * password icons open other screens with the profile as JSON, and the photo icon lays an overlay
 * with gallery, camera and close buttons over the frame. A picked or captured picture is uploaded
 * to Amazon S3 by one of two AsyncTasks, then updateProfilePhoto records the new key locally and
 * on the server. The waiting dialog is held in persisted, and the camera's output path in
 * PATH_CURRENT_PICTURE or urlImagen, across those steps.
 */
package app.velvelio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.ExtImagesDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.MyProfileEdit;
import app.velvelio.MyProfilePassword;
import app.velvelio.R;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.AmazonS3Uploader;
import app.velvelio.helpers.BitmapWorkerTask;
import app.velvelio.helpers.InputUploaderManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>Clase principal del perfil del usuario</p>
 */
public class MiPerfil extends Fragment {

    /**
     * Request code for the edit screen; onActivityResult has no case for it, and edited data
     * reaches the view through onResume, which rereads the stored profile.
     */
    public static final int INTENT_EDIT = 10000;
    /**
     * Path the camera writes to below API 24 (N); urlImagen plays that role from API 24 on. Both
     * are saved in onSaveInstanceState and restored in onCreate, so the path outlives a recreation
     * of the fragment while the camera app is in front.
     */
    private String PATH_CURRENT_PICTURE;
    /**
     * Request code for the gallery picker; the camera uses the literal 2001, which is how
     * onActivityResult tells the two results apart.
     */
    private static final int INTENT_SELECT_PHOTO = 10001;

    /**
     * Only cleared, in onDetach; onButtonPressed checks it for null before use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Root view inflated in onCreateView; every later findViewById in the fragment and its tasks
     * goes through it, so they rely on onCreateView having run.
     */
    private View myFragmentView;
    /**
     * Reloaded from ProfileDAC.getLast() by onCreateView, updateProfileView and
     * updateProfilePhoto; its JSON text is parsed into a User and is also what the edit and
     * password screens receive.
     */
    private Profile profile;
    /**
     * The methods below declare local variables named user, so this field holds only what setUser
     * stores.
     */
    private User user;

    /**
     * Holds the ProgressDialog shown when the gallery or camera is launched. It is typed as Object
     * and cast back wherever it is dismissed: in onActivityResult on a non-OK result, or in the
     * upload tasks' onPostExecute.
     */
    private Object persisted;

    /**
     * Output path of the camera capture from API 24 on, set when the file is created and read
     * later by SubirImagenCamara.
     */
    private String urlImagen;
    private String PATH_FILES;
    private InputUploaderManager uploader;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Factory that puts both strings in the arguments Bundle; onCreate reads them back, and the
     * framework keeps that Bundle when it recreates the fragment.
     */
    public static MiPerfil newInstance(String param1, String param2) {
        MiPerfil fragment = new MiPerfil();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is already attached when onCreate runs, so getActivity() gives the uploader
        // a live activity here.
        uploader = new InputUploaderManager(this.getActivity());
        // A null state means a first start; otherwise the camera paths come back from
        // onSaveInstanceState so a pending capture result still finds its file.
        if (savedInstanceState != null) {
            urlImagen = savedInstanceState.getString("urlImagen");
            PATH_CURRENT_PICTURE = savedInstanceState.getString("PATH_CURRENT_PICTURE");
        }

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("urlImagen", urlImagen);
        outState.putString("PATH_CURRENT_PICTURE", PATH_CURRENT_PICTURE);
    }

    /**
     * Inflates the layout, binds the profile and wires the three icons. onResume, which follows in
     * the lifecycle, calls updateProfileView to do the same binding again; since a view keeps a
     * single click listener, the listeners set there take the place of the ones set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Se captura la vista para poder gestionar el Fragmento posteriormente
        myFragmentView = inflater.inflate(R.layout.fragment_mi_perfil, container, false);

        // getLast gives the most recent stored profile; its getXML text is read as JSON just
        // below.
        ProfileDAC dao = new ProfileDAC(getActivity());
        this.profile = dao.getLast();

        SettingsDAC sdao = new SettingsDAC(getActivity());

        User user = null;

        // Any exception while parsing, including a NullPointerException from a null profile, is
        // swallowed and leaves user null, so the fields keep whatever the layout shows.
        try{
            user = Conexion.parseJson(profile.getXML(), User.class);
        } catch(Exception ex){}

        ImageView photo = myFragmentView.findViewById(R.id.roundedImageView1);
        TextView name = myFragmentView.findViewById(R.id.name);
        TextView lastname = myFragmentView.findViewById(R.id.lastname);
        TextView email = myFragmentView.findViewById(R.id.email);
        TextView phone = myFragmentView.findViewById(R.id.phone);
        TextView username = myFragmentView.findViewById(R.id.username);
        TextView created_at = myFragmentView.findViewById(R.id.created_at);
        TextView timezone = myFragmentView.findViewById(R.id.timezone);

        if(user!=null){

            //Se llenan los datos del perfil
            name.setText(user.getName());
            lastname.setText(user.getLastname());
            email.setText(user.getEmail());
            phone.setText(user.getPhone());
            username.setText(user.getUsername());
            created_at.setText(user.getDateIncorporation());
            // The timezone comes from SettingsDAC, not from the user JSON.
            timezone.setText(sdao.getTimezone());

            // Only the photo is fetched on a background thread; the text fields above are filled
            // at once.
            CargaImagenes carga = new CargaImagenes(photo);
            carga.execute(user.getFullPathPhoto());
        }

        //Cargo el evento de la imagen editar del perfil
        ImageView changeProfile = myFragmentView.findViewById(R.id.imageView1);
        // Passes the profile as JSON under the key user and waits under INTENT_EDIT; any failure,
        // such as in writeJson, is dropped and the tap does nothing.
        changeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(MiPerfil.this.getActivity(), MyProfileEdit.class);

                    i.putExtra("user", Conexion.writeJson(profile));

                    startActivityForResult(i, INTENT_EDIT);
                    // overridePendingTransition follows the start call directly so it applies to
                    // the transition just started.
                    getActivity().overridePendingTransition(R.anim.from_right, R.anim.to_left);

                } catch (Exception ex) {

                }
            }
        });

        //cargo el evento del la imagen cambio de clave
        ImageView changePassword = myFragmentView.findViewById(R.id.imageView3);
        // Same pattern as the edit icon but without a result, and the JSON goes under the key
        // profile; failures are only printed.
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent i = new Intent(getActivity(), MyProfilePassword.class);

                    i.putExtra("profile", Conexion.writeJson(profile));

                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.from_right, R.anim.to_left);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //cargo el evento de la imagen cambio de foto
        ImageView changePicture = myFragmentView.findViewById(R.id.imageView2);
        // Each tap inflates a new overlay from my_profile_change_picture and adds it to the frame
        // with id fragment_mi_perfil; the close button and hideChangePhoto remove the view with id
        // shadow.
        changePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FrameLayout fl = myFragmentView.findViewById(R.id.fragment_mi_perfil);

                final RelativeLayout ll = (RelativeLayout) RelativeLayout.inflate(getActivity(), R.layout.my_profile_change_picture, null);

                Button btnGallery = ll.findViewById(R.id.button1);
                Button btnCamera = ll.findViewById(R.id.button2);
                Button btnClose = ll.findViewById(R.id.button3);

                btnGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressDialog progress = new ProgressDialog(MiPerfil.this.getActivity());
                        progress.setMessage(getString(R.string.please_wait_txt));
                        // The dialog cannot be cancelled, so it stays up through the picker until
                        // onActivityResult or SubirImagen dismisses it.
                        progress.setCancelable(false);
                        progress.show();

                        // Stored before the picker starts so the result handling can find it.
                        persisted = progress;

                        Intent photo = new Intent(Intent.ACTION_PICK);
                        photo.setType("image/*");
                        startActivityForResult(photo, INTENT_SELECT_PHOTO);
                    }
                });

                btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProgressDialog progress = new ProgressDialog(MiPerfil.this.getActivity());
                        progress.setCancelable(false);
                        progress.setMessage(getString(R.string.please_wait_txt));
                        progress.show();
                        Uri fileUri = null;

                        // Below API 24 the camera app gets a plain file Uri. From API 24 a file
                        // Uri passed to another app throws FileUriExposedException, so a content
                        // Uri from the FileProvider with authority "app.velvelio.provider" is used
                        // instead. The branch also decides which field holds the path:
                        // PATH_CURRENT_PICTURE below 24, urlImagen otherwise.
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                            PATH_CURRENT_PICTURE = Environment.getExternalStorageDirectory()+ Utiles.getFotoAux();
                            fileUri = Uri.fromFile(new File(PATH_CURRENT_PICTURE));
                        } else {
                            try {
                                File f;

                                // Above API 29 (Q), that is from API 30, the file goes in the
                                // app's own Pictures directory from getExternalFilesDir; on API 24
                                // to 29 Utiles.createImageFile() picks the location.
                                // SubirImagenCamara splits at the same boundary.
                                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                                    f = Utiles.createImageFile(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                } else {
                                    f = Utiles.createImageFile();
                                }

                                // urlImagen is set before the capture starts because
                                // SubirImagenCamara reads it only after the result comes back.
                                urlImagen = f.getPath();
                                fileUri = FileProvider.getUriForFile(getContext(), "app.velvelio.provider", f);
                            } catch (Exception e) {
                                Log.e("Mi Perfil", "Error");
                            }
                        }

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Set here so the 2001 branch of onActivityResult can dismiss this dialog.
                        persisted = progress;
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        // 2001 is the request code onActivityResult hands to SubirImagenCamara.
                        startActivityForResult(intent, 2001);
                    }
                });

                btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // findViewById returns the first view with id shadow in the fragment's
                        // tree, so one tap removes at most one view.
                        RelativeLayout shadow = myFragmentView.findViewById(R.id.shadow);
                        if(shadow!=null){
                            FrameLayout fl = getActivity().findViewById(R.id.fragment_mi_perfil);
                            fl.removeView(shadow);
                        }
                    }
                });
                // Added last, the overlay is drawn above the frame's other children, as a
                // FrameLayout draws later children on top.
                fl.addView(ll);
            }
        });

        return myFragmentView;
    }

    /**
     * Forwards the Uri only while mListener is non-null; onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back to the foreground, including after the edit,
        // password, picker and camera screens close, so changes saved elsewhere to the local
        // profile show up.
        updateProfileView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the camera (2001) and gallery codes are handled; for both, a non-OK result just
        // dismisses the waiting dialog if there is one, and otherwise the upload task dismisses it
        // when done.
        switch(requestCode){
            case 2001:
                if(resultCode==Activity.RESULT_OK){
                    ProgressDialog persistent = (ProgressDialog) persisted;
                    // The camera task takes no arguments: it reads the capture path from
                    // PATH_CURRENT_PICTURE or urlImagen and the dialog from persisted.
                    SubirImagenCamara camara = new SubirImagenCamara();
                    camara.execute();
                }else{
                    if (persisted != null) ((ProgressDialog)persisted).dismiss();
                }
                break;
            case INTENT_SELECT_PHOTO:
                if(resultCode==Activity.RESULT_OK){
                    // data.getData() is the content Uri of the chosen picture; the task gets the
                    // dialog too, though its onPostExecute dismisses persisted, the same object
                    // here.
                    new SubirImagen((ProgressDialog) persisted, data.getData()).execute();
                } else{
                    if (persisted != null) ((ProgressDialog)persisted).dismiss();
                }
                break;
        }
    }

    /**
     * Rereads the latest profile and binds fields, photo and the three icon listeners, the same
     * steps as onCreateView; it runs on every onResume and after each successful upload, and each
     * call starts a new photo download.
     */
    public void updateProfileView(){
        ProfileDAC dao = new ProfileDAC(getActivity());
        this.profile = dao.getLast();

        SettingsDAC sdao = new SettingsDAC(getActivity());

        User user = null;

        try{
            user = Conexion.parseJson(profile.getXML(), User.class);
        } catch(Exception ex){}

        ImageView photo = myFragmentView.findViewById(R.id.roundedImageView1);
        TextView name = myFragmentView.findViewById(R.id.name);
        TextView lastname = myFragmentView.findViewById(R.id.lastname);
        TextView email = myFragmentView.findViewById(R.id.email);
        TextView phone = myFragmentView.findViewById(R.id.phone);
        TextView username = myFragmentView.findViewById(R.id.username);
        TextView created_at = myFragmentView.findViewById(R.id.created_at);
        TextView timezone = myFragmentView.findViewById(R.id.timezone);

        if(user!=null){

            //Se llenan los datos del perfil
            name.setText(user.getName());
            lastname.setText(user.getLastname());
            email.setText(user.getEmail());
            phone.setText(user.getPhone());
            username.setText(user.getUsername());
            created_at.setText(user.getDateIncorporation());
            timezone.setText(sdao.getTimezone());

            CargaImagenes carga = new CargaImagenes(photo);
            carga.execute(user.getFullPathPhoto());
        }

        //Cargo el evento de la imagen editar del perfil
        ImageView changeProfile = myFragmentView.findViewById(R.id.imageView1);
        changeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(MiPerfil.this.getActivity(), MyProfileEdit.class);

                    i.putExtra("user", Conexion.writeJson(profile));

                    startActivityForResult(i, INTENT_EDIT);
                    getActivity().overridePendingTransition(R.anim.from_right, R.anim.to_left);

                } catch (Exception ex) {

                }
            }
        });

        //cargo el evento del la imagen cambio de clave
        ImageView changePassword = myFragmentView.findViewById(R.id.imageView3);
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent i = new Intent(getActivity(), MyProfilePassword.class);

                    i.putExtra("profile", Conexion.writeJson(profile));

                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.from_right, R.anim.to_left);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //cargo el evento de la imagen cambio de foto
        ImageView changePicture = myFragmentView.findViewById(R.id.imageView2);
        changePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FrameLayout fl = myFragmentView.findViewById(R.id.fragment_mi_perfil);

                final RelativeLayout ll = (RelativeLayout) RelativeLayout.inflate(getActivity(), R.layout.my_profile_change_picture, null);

                Button btnGallery = ll.findViewById(R.id.button1);
                Button btnCamera = ll.findViewById(R.id.button2);
                Button btnClose = ll.findViewById(R.id.button3);

                btnGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressDialog progress = new ProgressDialog(MiPerfil.this.getActivity());
                        progress.setMessage(getString(R.string.please_wait_txt));
                        progress.setCancelable(false);
                        progress.show();

                        persisted = progress;

                        Intent photo = new Intent(Intent.ACTION_PICK);
                        photo.setType("image/*");
                        startActivityForResult(photo, INTENT_SELECT_PHOTO);
                    }
                });

                btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProgressDialog progress = new ProgressDialog(MiPerfil.this.getActivity());
                        progress.setCancelable(false);
                        progress.setMessage(getString(R.string.please_wait_txt));
                        progress.show();
                        Uri fileUri = null;

                        // Below API 24 this handler builds the path from Utiles.getUrlFoto() plus
                        // Utiles.getFotoAux(), where the onCreateView handler starts from the
                        // external storage root.
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                            PATH_CURRENT_PICTURE = Utiles.getUrlFoto() + Utiles.getFotoAux();
                            fileUri = Uri.fromFile(new File(PATH_CURRENT_PICTURE));
                        } else {
                            try {
                                File f;

                                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                                    f = Utiles.createImageFile(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                } else {
                                    f = Utiles.createImageFile();
                                }

                                urlImagen = f.getPath();
                                fileUri = FileProvider.getUriForFile(getContext(), "app.velvelio.provider", f);
                            } catch (Exception e) {
                                Log.e("Mi Perfil", "Error");
                                // If the file or its content Uri cannot be made, the dialog is
                                // closed and the camera is not launched, so no 2001 result arrives
                                // without a path.
                                progress.dismiss();
                                return;
                            }
                        }

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        persisted = progress;
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        startActivityForResult(intent, 2001);
                    }
                });

                btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        RelativeLayout shadow = myFragmentView.findViewById(R.id.shadow);
                        if(shadow!=null){
                            FrameLayout fl = getActivity().findViewById(R.id.fragment_mi_perfil);
                            fl.removeView(shadow);
                        }
                    }
                });
                fl.addView(ll);
            }
        });
    }

    /**
     * Removes the shadow view from the fragment_mi_perfil frame when one exists.
     */
    public void hideChangePhoto(){
        RelativeLayout shadow = myFragmentView.findViewById(R.id.shadow);
        if(shadow!=null){
            // The frame is looked up in the fragment's own view here, where the overlay's close
            // button looks it up in the activity.
            FrameLayout fl = myFragmentView.findViewById(R.id.fragment_mi_perfil);
            fl.removeView(shadow);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener dropped, onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    /**
     * Listener for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns the profile as last loaded; the next updateProfileView or updateProfilePhoto
     * replaces it with a fresh getLast().
     */
    public Profile getProfile(){
        return profile;
    }

    public void setProfile(Profile value){
        // A value set here lasts only until the next reload from ProfileDAC, such as the one
        // onResume triggers.
        profile = value;
    }

    /**
     * <p>Clase encargada de cargar las imagenes de forma asincrona</p>
     */
    private class CargaImagenes extends AsyncTask<String, Void, Bitmap> {
        /**
         * Target view, touched only in onPostExecute on the main thread.
         */
        ImageView imgImagen;

        /**
         * <p>Constructor</p>
         *
         * @param imgImagen Parametro que obtiene la imagen a cargar
         */
        CargaImagenes(ImageView imgImagen) {
            this.imgImagen = imgImagen;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.i("doInBackground", "Entra en doInBackground");
            // params[0] is the user's full photo URL; the download runs here, off the main thread.
            return Utiles.descargarImagen(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result gives setImageBitmap(null), which leaves the view with no image.
            imgImagen.setImageBitmap(result);
        }
    }

    public User getUser(){
        return this.user;
    }

    public void setUser(User user){
        this.user = user;
    }

    /**
     * Runs on an upload task's background thread. It stores result as the new photo in the local
     * profile row, sends the user to the server, and on success removes the old photo's entry from
     * ExtImagesDAC. Example: old photo a.jpg, result b.jpg; the row holds b.jpg during the call,
     * and if updatePicture throws, the row goes back to a.jpg and the exception reaches the task,
     * which turns it into an alert.
     */
    public void updateProfilePhoto(String result) throws NotAllowedConnectionTypeException, UserTokenLeftException, OutDateApplicationException, BadCredentialsException, NoInternetConnection, IOException, NullResponseStateException, Error500Exception, EmptyResponse, NoStableConnectionException, IllegalAccessException, IllegalArgumentException, NotAuthorizedAccessException {
        ProfileDAC dao = new ProfileDAC(getActivity());
        this.profile = dao.getLast();

        new SettingsDAC(getActivity());

        User user = null;

        try{
            user = Conexion.parseJson(profile.getXML(), User.class);
        } catch(Exception ex){}

        // lastImage is kept both to roll back and to delete the old entry once the server accepts
        // the new one.
        String lastImage = user.getPhoto();

        user.setPhoto(result.replace("velvelio/",""));

        profile.setXML(Conexion.writeJson(user));

        // The local row is written before the server call, so it holds the new photo while the
        // call is in flight.
        dao.update(profile);

        UserConexion uconn = new UserConexion(getActivity());

        // Each listed failure logs, restores the old photo on the in-memory user and rethrows so
        // the calling task can choose an alert. Any failure, listed or not, also writes the old
        // photo back to the local row.
        boolean updated = false;
        try {
            uconn.updatePicture(user);
            updated = true;
        } catch (NotAllowedConnectionTypeException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (UserTokenLeftException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (OutDateApplicationException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (BadCredentialsException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (NoInternetConnection e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (NullResponseStateException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (Error500Exception e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (EmptyResponse e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } catch (NoStableConnectionException e) {
            e.printStackTrace();
            user.setPhoto(lastImage);
            throw e;
        } finally {
            if(!updated){
                user.setPhoto(lastImage);
                profile.setXML(Conexion.writeJson(user));
                dao.update(profile);
            }
        }

        // Reached only when updatePicture returned, since every caught exception is rethrown; the
        // old entry is then deleted by its photo value.
        ExtImagesDAC eidac = new ExtImagesDAC(getActivity());
        eidac.delete(lastImage);
    }


    /**
     * Uploads a picture picked from the gallery. doInBackground returns null on success or an
     * alert builder describing the failure, and onPostExecute either shows that alert or refreshes
     * the screen.
     */
    private class SubirImagen extends AsyncTask<Void, Void, AlertDialog.Builder>{
        ProgressDialog progress;
        Uri selectedImage;

        SubirImagen(ProgressDialog progress, Uri uri){

            this.selectedImage = uri;
            this.progress = progress;
        }

        @Override
        protected AlertDialog.Builder doInBackground(Void... params) {
            try{
                AmazonS3Uploader awsUploader = new AmazonS3Uploader(getActivity());

                // The extension is the last dot-separated piece of the file path read below, so a
                // path ending in "a.b.png" gives "png".
                String[] ext = selectedImage.getPath().split("\\.");

                // Credentials are fetched before the upload; an UnsettedAmazonCredentials failure
                // becomes the file upload alert.
                awsUploader.getAmazonCredentials();

                // The MediaStore DATA column gives the file system path of the picked item, which
                // uploadImage takes in place of the content Uri.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath;
                try {
                    // A null cursor or path falls through to the catch-all below and shows
                    // unknown_error.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                ext = picturePath.split("\\.");

                // The remote key is a fresh BaseActivity.random(15) name plus the picked file's
                // extension, so a picked photo.jpeg keeps .jpeg under a new name.
                String result = awsUploader.uploadImage(picturePath, BaseActivity.random(15) + "." + ext[ext.length-1]);

                // Server and database work happen here on the background thread; exceptions
                // rethrown by updateProfilePhoto land in the catches below.
                updateProfilePhoto(result.replace("velvelio/",""));

                return null;
            } catch(AmazonClientException e){
                e.printStackTrace();

                // A message about request time versus current time gets the clock alert; any other
                // Amazon client error gets the generic upload alert.
                if(e.getMessage().contains("The difference between the request time and the current time is too large")){
                    return createSimpleAlert(getString(R.string.error_misconfig_time), null, false);
                } else{
                    return createSimpleAlert(getString(R.string.error_file_upload), null, false);
                }
            } catch (UnsettedAmazonCredentials e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_file_upload), null, false);
            } catch (NoStableConnectionException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_no_internet_connection), null, false);
            } catch (NoInternetConnection e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_no_internet_connection), null, false);
            } catch (BadCredentialsException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_not_authorized), null, false);
            } catch (NotAllowedConnectionTypeException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_not_authorized), null, false);
            } catch (NotAuthorizedException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_not_authorized), null, false);
            } catch (Exception e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.unknown_error), null, false);
            }
        }

        @Override
        protected void onPostExecute(AlertDialog.Builder alert) {
            // Runs on the main thread; persisted is dismissed, which holds the same dialog as the
            // progress field.
            if (persisted != null) ((ProgressDialog)persisted).dismiss();
            // On failure the overlay stays in place and the profile is not reread.
            if(alert!=null){
                alert.create().show();

            } else{
                try{
                    // Success rereads the updated profile, starting a fresh photo download, then
                    // removes the overlay.
                    updateProfileView();

                    hideChangePhoto();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads the camera capture after re-encoding it as JPEG at quality 75 with a requested size
     * of 640 by 640, reading the path the camera handler chose for the same API level.
     */
    private class SubirImagenCamara extends AsyncTask<Void, Void, AlertDialog.Builder>{

        @Override
        protected AlertDialog.Builder doInBackground(Void... voids) {
            try{
                AmazonS3Uploader awsUploader;
                String path;

                // Example: on API 29 (Q) this branch runs on urlImagen, made by
                // Utiles.createImageFile(); on API 23 it reads PATH_CURRENT_PICTURE; on API 30 the
                // else branch handles the file in the app's Pictures directory.
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
                    Bitmap bitmap = Build.VERSION.SDK_INT<Build.VERSION_CODES.N
                            ? BitmapWorkerTask.decodeSampledBitmapFromFile(PATH_CURRENT_PICTURE, 640, 640)
                            : BitmapWorkerTask.decodeSampledBitmapFromFile(urlImagen, 640, 640);

                    // The re-encoded copy goes under Utiles.getUrlFoto() with a random name; the
                    // camera's own file is left as is.
                    String filename = Utiles.getUrlFoto() + BaseActivity.random(15) + ".jpg";
                    FileOutputStream fOut = new FileOutputStream(new File(filename));

                    // The stream is closed in finally, so a failed compress does not leave it
                    // open.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }

                    path = filename;
                    awsUploader = new AmazonS3Uploader(MiPerfil.this.getActivity());
                } else {
                    File f = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                    // Orientation is read from the original capture because a decoded Bitmap
                    // carries no EXIF data.
                    ExifInterface exif = new ExifInterface(urlImagen);
                    // A missing tag yields ORIENTATION_NORMAL, the default passed here, not
                    // ORIENTATION_UNDEFINED, so the rotation below still runs with whatever
                    // degrees Utiles.exifToDegrees returns for it.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

                    int orientationDegrees = Utiles.exifToDegrees(orientation);

                    Matrix matrix = new Matrix();
                    if(orientation!=ExifInterface.ORIENTATION_UNDEFINED){
                        matrix.preRotate(orientationDegrees);
                    }

                    Bitmap bitmap = Utiles.resize(urlImagen, 640, 640);

                    // The rotation is applied to the whole resized bitmap with filtering on; at 90
                    // or 270 degrees the result's width and height swap.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), matrix,true);

                    // The temp file sits in the app's Pictures directory with a random prefix and
                    // a .jpg suffix.
                    File temp = File.createTempFile(BaseActivity.random(15), ".jpg", f);

                    FileOutputStream fOut = new FileOutputStream(temp);

                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
                    fOut.flush();
                    fOut.close();

                    path = temp.getPath();
                    awsUploader = new AmazonS3Uploader(getContext());
                }

                // Credentials are fetched after the local copy is written, so a credential failure
                // still leaves that copy on disk.
                awsUploader.getAmazonCredentials();

                // The remote key gets its own random name, separate from the local file name.
                String result = awsUploader.uploadImage(path, BaseActivity.random(15) + ".jpg");

                // replace removes every "velvelio/" in the returned key, so "velvelio/abc.jpg"
                // becomes "abc.jpg". updateProfilePhoto applies the same replace again, which then
                // changes nothing.
                updateProfilePhoto(result.replace("velvelio/",""));

                return null;
            } catch(AmazonClientException e){
                e.printStackTrace();

                if(e.getMessage().contains("The difference between the request time and the current time is too large")){
                    return createSimpleAlert(getString(R.string.error_misconfig_time), null, false);
                } else{
                    return createSimpleAlert(getString(R.string.error_file_upload), null, false);
                }
            } catch (UnsettedAmazonCredentials e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_file_upload), null, false);
            } catch (NoStableConnectionException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_no_internet_connection), null, false);
            } catch (NoInternetConnection e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_no_internet_connection), null, false);
            } catch (BadCredentialsException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_not_authorized), null, false);
            } catch (NotAllowedConnectionTypeException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_not_authorized), null, false);
            } catch (NotAuthorizedException e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.error_not_authorized), null, false);
            } catch (Exception e) {
                e.printStackTrace();
                return createSimpleAlert(getString(R.string.unknown_error), null, false);
            }
        }

        @Override
        protected void onPostExecute(AlertDialog.Builder alert) {
            // Same ending as SubirImagen: dismiss the dialog, then show the alert or refresh and
            // remove the overlay.
            if (persisted != null) ((ProgressDialog)persisted).dismiss();
            if(alert!=null){
                alert.create().show();

            } else{
                try{
                    updateProfileView();

                    hideChangePhoto();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the message is set on the builder. close chooses whether the accept button gets
     * closeActivityClick; the dialog button dismisses either way.
     */
    public AlertDialog.Builder createSimpleAlert(String Message, String title, boolean close){
        AlertDialog.Builder builder;

        // The activity is wrapped with R.style.alert so the dialog takes that theme.
        builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.alert));

        builder.setMessage(Message);

        // Cancelable, so the back key also closes the dialog.
        builder.setCancelable(true);

        // Establecemos el botón.
        builder.setNegativeButton(R.string.btn_aceptar, close?closeActivityClick():null);

        //Devuelvo el constructor.
        return builder;

    }

    /**
     * Returns a new listener on each call; its onClick body is empty, so choosing it adds nothing
     * to the dismissal the dialog button already does.
     */
    private DialogInterface.OnClickListener closeActivityClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {

            }
        };
    }
}
