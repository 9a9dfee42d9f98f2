/*
 * Hosts the main navigation drawer. The header is filled from the most recently stored profile,
 * and badges show the dashboard and session counts. Picking a drawer item swaps the matching
 * fragment into the content frame and sets the title. The title is saved and restored across
 * recreation, while the fragment itself is restored by the fragment manager. onResume repeats the
 * header and badge refresh so changes made elsewhere show up on return. On creation it starts a
 * runtime-permission chain of camera, then storage (API 32 or lower), then coarse and fine
 * location. Each step moves on when the permission is already granted, and otherwise continues
 * from onRequestPermissionsResult.
 */
package app.velvelio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.velvelio.DAC.DashboardDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SessionDAC;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.User;
import app.velvelio.fragments.AcercaDe;
import app.velvelio.fragments.MiPerfil;
import app.velvelio.fragments.MisDashboard;
import app.velvelio.fragments.MisMensajes;
import app.velvelio.fragments.MisSesiones;
import app.velvelio.fragments.MisSincronizaciones;
import app.velvelio.fragments.Soporte;
import app.velvelio.wsclient.Conexion;

import com.google.android.material.navigation.NavigationView;

public class MenuLateral extends BaseMenuMasItems
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept from onCreate so onResume can refill the header views without looking up the navigation
     * view's header again.
     */
    private View navHeader;

    DashboardDAC dashboardDAO;
    SessionDAC sessionDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ml_activity_menu_lateral);
        Toolbar toolbar = findViewById(R.id.toolbar);


        // set the toolbar as an action bar
        setSupportActionBar(toolbar);

        sessionDAO = new SessionDAC(this.getBaseContext());
        dashboardDAO = new DashboardDAC(this.getBaseContext());
        ProfileDAC profileDAO = new ProfileDAC(this);
        Profile perfilCambiado = profileDAO.getLast();
        User perfilUsuario = null;
        try{
            // The stored profile text is JSON for a User. A parse failure is logged and leaves
            // perfilUsuario null, which the header code below shows as blank name fields.
            perfilUsuario = Conexion.parseJson(perfilCambiado.getXML(),User.class);
        }catch (Exception e){
            Log.e("MenuLateral", e.getMessage());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // get the nav view
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // get the navigation header view from the nav view
        navHeader = navigationView.getHeaderView(0);

        TextView nameText = (TextView) navHeader.findViewById(R.id.ml_nombre);
        TextView usernameText = (TextView) navHeader.findViewById(R.id.ml_username);
        ImageView profileImage = (ImageView) navHeader.findViewById(R.id.ml_imagen);
        if(perfilUsuario == null){
            nameText.setText("");
            usernameText.setText("");
        }else {
            nameText.setText(perfilUsuario.getName() + " " + perfilUsuario.getLastname());
            usernameText.setText(perfilUsuario.getUsername());
            loadIconFromUrl(perfilUsuario.getFullPathPhoto(),profileImage);
        }


        this.setTitle(R.string.mis_dashboards);

        // Obtenemos el menu lateral para agregarle el numero de dashboards y de sesiones.
        for (int i = 0; i<navigationView.getMenu().size(); i++) {
            if (navigationView.getMenu().getItem(i) != null) {
                if (navigationView.getMenu().getItem(i).getTitle().equals("Mis Dashboards")) {
                    LinearLayout qtySyncView = (LinearLayout) navigationView.getMenu().getItem(i).getActionView();
                    TextView qtySyncText = (TextView) qtySyncView.findViewById(R.id.ml_badge_green);
                    qtySyncText.setText(String.valueOf(dashboardDAO.count()));
                } else if (navigationView.getMenu().getItem(i).getTitle().equals("Mis Sesiones")){
                    LinearLayout qtySyncView = (LinearLayout) navigationView.getMenu().getItem(i).getActionView();
                    TextView qtySyncText = (TextView) qtySyncView.findViewById(R.id.ml_badge_green);
                    qtySyncText.setText(String.valueOf(sessionDAO.count()));
                }
            }
        }

        // A null bundle means a first launch, so the dashboards item is checked and its fragment
        // shown. On recreation the fragment manager brings back the previous fragment, so only the
        // title saved under "titulo" needs restoring.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.ml_mis_dashboards);
            displaySelectedFragment(new MisDashboard());
        } else {
            this.setTitle(savedInstanceState.getCharSequence("titulo", getTitle()));
        }

        //CHEQUEAR PERMISOS APP
        checkPermission();
    }

    /**
     * This repeats the work done in onCreate, so a profile edited in MiPerfil or new counts after
     * a sync appear when the user returns here. On first launch it also runs right after onCreate,
     * so the header and badges are filled twice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sessionDAO = new SessionDAC(this.getBaseContext());
        dashboardDAO = new DashboardDAC(this.getBaseContext());
        ProfileDAC profileDAO = new ProfileDAC(this);
        Profile perfilCambiado = profileDAO.getLast();
        User perfilUsuario = null;
        try{
            perfilUsuario = Conexion.parseJson(perfilCambiado.getXML(),User.class);
        }catch (Exception e){
            Log.e("MenuLateral", e.getMessage());
        }
        TextView nameText = (TextView) navHeader.findViewById(R.id.ml_nombre);
        TextView usernameText = (TextView) navHeader.findViewById(R.id.ml_username);
        ImageView profileImage = (ImageView) navHeader.findViewById(R.id.ml_imagen);
        if(perfilUsuario == null){
            nameText.setText("");
            usernameText.setText("");
        }else {
            nameText.setText(perfilUsuario.getName() + " " + perfilUsuario.getLastname());
            usernameText.setText(perfilUsuario.getUsername());
            loadIconFromUrl(perfilUsuario.getFullPathPhoto(),profileImage);
        }

        // get the nav view
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Obtenemos el menu lateral para agregarle el numero de dashboards y de sesiones.
        for (int i = 0; i<navigationView.getMenu().size(); i++){
            if(navigationView.getMenu().getItem(i) != null) {
                if (navigationView.getMenu().getItem(i).getTitle().equals("Mis Dashboards")) {
                    LinearLayout qtySyncView = (LinearLayout) navigationView.getMenu().getItem(i).getActionView();
                    TextView qtySyncText = (TextView) qtySyncView.findViewById(R.id.ml_badge_green);
                    qtySyncText.setText(String.valueOf(dashboardDAO.count()));
                } else if (navigationView.getMenu().getItem(i).getTitle().equals("Mis Sesiones")){
                    LinearLayout qtySyncView = (LinearLayout) navigationView.getMenu().getItem(i).getActionView();
                    TextView qtySyncText = (TextView) qtySyncView.findViewById(R.id.ml_badge_green);
                    qtySyncText.setText(String.valueOf(sessionDAO.count()));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key, which keeps the title in step with the
        // fragment restored after a rotation.
        outState.putCharSequence("titulo", getTitle());
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ml_menu_lateral, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed here without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch sets the title before swapping fragments, which keeps the title matched to
        // the fragment that onSaveInstanceState will save. An unrecognised id swaps nothing but
        // still closes the drawer.
        if (id == R.id.ml_mi_perfil) {
            this.setTitle(R.string.txt_my_profile);
            displaySelectedFragment(new MiPerfil());
        } else if (id == R.id.ml_mis_dashboards) {
            this.setTitle(R.string.mis_dashboards);
            displaySelectedFragment(new MisDashboard());
        } else if (id == R.id.ml_mis_mensajes) {
            this.setTitle(R.string.ml_messages);
            displaySelectedFragment(new MisMensajes());
        } else if (id == R.id.ml_mis_sesiones) {
            this.setTitle(R.string.my_sessions_title);
            displaySelectedFragment(new MisSesiones());
        } else if (id == R.id.ml_cerca_de) {
            this.setTitle(R.string.txt_about);
            displaySelectedFragment(new AcercaDe());
        } else if (id == R.id.ml_soporte) {
            this.setTitle(R.string.txt_velvelio_support);
            displaySelectedFragment(new Soporte());
        } else if (id == R.id.ml_sincronizar) {
            this.setTitle(R.string.btn_sync);
            displaySelectedFragment(new MisSincronizaciones());
        } else if (id == R.id.ml_privacy) {
            this.setTitle(R.string.txt_privacy);
            displaySelectedFragment(new app.velvelio.fragments.Privacy());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * The replace is not added to the back stack, so Back never steps through earlier fragments.
     * It closes the drawer or leaves the activity instead.
     */
    private void displaySelectedFragment(Fragment fragment) {

        // fragment transaction
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    //CHEQUEAR PERMISOS DE LA APP
    private void checkPermission(){
        checkPermisoCamara();
    }

    /**
     * Each step of the chain requests its own permission if it is missing and stops there. It
     * calls the next step only when the permission is already granted. Below API 23 permissions
     * are granted at install, so none of the steps does anything.
     */
    private void checkPermisoCamara(){
        int MY_PERMISSIONS_REQUEST_CAMERA = 601;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }else {
                checkPermisoSD();
            }
        }
    }

    private void checkPermisoSD(){
        int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 602;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Write access to external storage is only checked up to API 32. Above that the chain
            // skips straight to coarse location.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    checkPermisoGPS1();
                }
            }else{
                checkPermisoGPS1();
            }
        }
    }

    private void checkPermisoGPS1(){
        int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 603;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }else {
                checkPermisoGPS2();
            }
        }
    }

    /**
     * This is the last step of the chain. onRequestPermissionsResult has no branch for 604, so a
     * fine-location answer ends the chain whether it is granted or denied.
     */
    private void checkPermisoGPS2(){
        int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 604;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * The request codes here must match the ones used in the check methods. Denying any of 601 to
     * 603 shows a non-cancelable dialog whose only button finishes the activity. A grant continues
     * the chain inline: camera leads to storage (API 32 or lower) or coarse location (above API
     * 32), storage leads to coarse location, and a coarse grant leads to fine location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These local copies must equal the codes declared in checkPermisoCamara, checkPermisoSD
        // and checkPermisoGPS1. Otherwise results would fall through every branch.
        int MY_PERMISSIONS_REQUEST_CAMERA = 601;
        int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 602;
        int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 603;
        // The request was interrupted, no result to handle
        if (grantResults.length == 0) {
            return;
        }
        if (MY_PERMISSIONS_REQUEST_CAMERA == requestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alert = standardAlertBuilder();
                alert.setMessage(R.string.permiso_camara);
                alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.setCancelable(false);
                alert.create().show();
            } else {
                // The camera-granted path inlines the storage step instead of calling
                // checkPermisoSD. In the branch above API 32, coarse location is requested only
                // when missing, and if it is already granted this path ends without checking fine
                // location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        } else {
                            checkPermisoGPS1();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                            }
                        }
                    }
                }
            }
        }
        else if (MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE == requestCode){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alert = standardAlertBuilder();
                alert.setMessage(R.string.permiso_almacenamiento);
                alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.setCancelable(false);
                alert.create().show();
            } else {
                // After a storage grant, coarse location is requested only when missing. If it is
                // already held, nothing further is checked from this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                    }
                }
            }
        }
        else if (MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION == requestCode){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alert = standardAlertBuilder();
                alert.setMessage(R.string.permiso_location);
                alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.setCancelable(false);
                alert.create().show();
            } else {
                // A coarse grant continues to fine location. checkPermisoGPS2 requests it only
                // when it is not yet held.
                checkPermisoGPS2();
            }
        }
    }
}
