package app.velvelio;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.velvelio.DAC.DependenciasDAC;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.helpers.FormConstructorInterface;
import app.velvelio.helpers.FormularioEventsActions;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Activity that shows a form and reacts to its dependency rules. Elements are addressed by an
 * NtDependencia that pairs a type name string with a numeric id.
 */
public class Formulario extends BaseActivity implements FormularioEventsActions  {
    public NtFormDetail form;
    public int idElementoLista;

    private FormConstructorInterface formConstructor;
    private DependenciasDAC dependenciasDAO;


    /**
     * Turns stored dependency rows into two lists: elements to create, and choice options. Every
     * id field is a comma-separated list. A null or empty field adds nothing. Choices that are
     * already dependent get their options hidden instead of being created again.
     */
    public void crearElementosNuevos(List<Dependencia> dependencias, int cont){
        //DEPENDENCIAS PARA ELEMENTOS COMO choice, lista, string, input y image
        List<NtDependencia> dependenciasElementosCreados = new LinkedList<>();

        //DEPENDENCIAS QUE ESTAN PARA LAS OPCIONES CHOICE_OPTION
        List<NtDependencia> dependenciasOpciones = new LinkedList<>();

            for (Dependencia d : dependencias){
                if(d.getNt_choice() != null && !d.getNt_choice().equals("") ){ //siginifica que hay un campo de choices

                    for (String strChoices : d.getNt_choice().split(",")) {

                        NtDependencia n = new NtDependencia();
                        // Each token must parse as an integer. "3,4," splits to ["3","4"] because
                        // split drops trailing empties. But "3,,4" yields an empty token and " 4"
                        // keeps its space, and both throw NumberFormatException.
                        n.setElementoId(Integer.valueOf(strChoices));
                        n.setElementoNombre("NtFormChoiceResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }
                if(d.getNt_choice_option() != null && !d.getNt_choice_option().equals("")){

                    // Option ids go into a separate list from the elements, so crearElemento gets
                    // them apart from the elements they belong to.
                    for (String strChoicesOpcion : d.getNt_choice_option().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strChoicesOpcion));
                        n.setElementoNombre("NtFormChoiceResponse");
                        dependenciasOpciones.add(n);

                    }

                }

                if(d.getNt_image() != null && !d.getNt_image().equals("")){

                    for (String strImagenes : d.getNt_image().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strImagenes));
                        n.setElementoNombre("NtFormImageResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }

                if(d.getNt_input_text() != null && !d.getNt_input_text().equals("")){

                    for (String strInputs : d.getNt_input_text().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strInputs));
                        n.setElementoNombre("NtFormInputResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }

                if(d.getNt_lista() != null && !d.getNt_lista().equals("")){

                    for (String strInputs : d.getNt_lista().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strInputs));
                        n.setElementoNombre("NtFormListResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }
                if(d.getNt_string() != null && !d.getNt_string().equals("")){

                    for (String strInputs : d.getNt_string().split(",")) {

                        NtDependencia n = new NtDependencia();
                        n.setElementoId(Integer.valueOf(strInputs));
                        n.setElementoNombre("NtFormStringResponse");
                        dependenciasElementosCreados.add(n);

                    }
                }


            }

            // The result is a Set, so a choice that owns several listed options appears only once
            // here.
            Set<String> choices = this.obtenerChoiceDeChoiceOption(dependenciasOpciones);
            List<String> choicesNuevo = new ArrayList<>();

            //verificar si los choices tambien tienen elementos dependientes deben ser ocultos como todo el choice es ocultado
            for (String choice : choices){

                // Null entries in the set are skipped, so only real choice ids reach
                // Integer.valueOf.
                if (choice != null){
                    //hay que crear una opcion nueva pues los dos objetos necesitan elementoNombre y elemento id para funcionar de lo contrario no funcionan los metodos
                    NtDependencia choiceTem = new NtDependencia();
                    choiceTem.setElementoNombre("NtFormChoiceResponse");
                    choiceTem.setElementoId(Integer.valueOf(choice));
                    //validamos si el elemento choice que esta actualmente creado esta dentro de la dependencia donde se oculta entonces no se debe crear
                    if (getFormConstructor().existeDependentElement(choiceTem)){
                        //como contiene este choice dependientes entonces hay que ocultarle todas las options choices que contiene de ser necesario
                        this.OcultarTodosChoiceOption(choice);
                    }else{
                        //se crea si el elemento choice es dependiente
                        choicesNuevo.add(choice);
                    }
                }
            }
        // Only choices that are not already registered as dependent are passed on as new. The
        // row/column arguments are fixed at 0 and the parent type at "lista".
        crearElemento(dependenciasElementosCreados, dependenciasOpciones, idElementoLista, "lista",0,0,choicesNuevo, cont);
    }

    /**
     * Hides every element whose padresId contains elementoId as a whole comma-separated token. It
     * then calls itself for each collected option id, so hiding cascades down the tree. This ends
     * only if the parent links contain no cycle; a cycle would recurse without limit.
     */
    public void ocultarHijosListas(String elementoId){
        List<NtDependencia> hijosOcultarListas = new LinkedList<>();
        List<NtDependencia> hijosOcultarOpcionesListas = new LinkedList<>();

        //choice
        if (form.getChoiceList() != null){
            for (NtFormChoiceResponse obje: form.getChoiceList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            // Comparison is by whole token. With padres "12,5", elementoId "12" or
                            // "5" matches but "1" does not. A token with a surrounding space never
                            // matches.
                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getChoice_id());
                                n.setElementoNombre("NtFormChoiceResponse");
                                hijosOcultarListas.add(n);

                                //obteniendo las opciones de ese choice para sacar elementos como opciones choices por si alguno de ellos es dependiente y si existe
                                Set<String> idChoicesOpciones = this.choiceOptionDeChoice(String.valueOf(obje.getChoice_id()));

                                // A choice's options are hidden under that choice's id before the
                                // choice itself is hidden in the loop further down.
                                for (String idOpcion: idChoicesOpciones){

                                    NtDependencia d = new NtDependencia();
                                    d.setElementoId(Integer.valueOf(idOpcion));
                                    d.setElementoNombre("NtFormChoiceOptionResponse");
                                    hijosOcultarOpcionesListas.add(d);
                                    //ocultando primeramente las opciones choices
                                    getFormConstructor().hideDependentElement(obje.getChoice_id(), d);
                                }

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getChoice_id());
                            n.setElementoNombre("NtFormChoiceResponse");
                            hijosOcultarListas.add(n);
                            Set<String> idChoicesOpciones = this.choiceOptionDeChoice(String.valueOf(obje.getChoice_id()));

                            for (String idOpcion: idChoicesOpciones){

                                NtDependencia d = new NtDependencia();
                                d.setElementoId(Integer.valueOf(idOpcion));
                                d.setElementoNombre("NtFormChoiceResponse");
                                hijosOcultarOpcionesListas.add(d);
                                //ocultando primeramente las opciones choices
                                getFormConstructor().hideDependentElement(obje.getChoice_id(), d);
                            }
                        }

                    }
                }

                //choice_option
                List<NtFormChoiceOptionResponse> listaOption = obje.getChoice_option();
                // Every choice reaches this loop, not only those whose padresId is set. Each
                // choice must therefore carry a non-null option list, or this throws
                // NullPointerException.
                for (NtFormChoiceOptionResponse objeOption: listaOption){
                    String padresOption = objeOption.getPadresId();
                    // The null check is needed here because an option's padresId is not checked
                    // before this branch, unlike the element loops.
                    if (padresOption != null && padresOption.contains(",")){
                        String[] p = padresOption.split(",");

                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(objeOption.getChoice_option_id());
                                n.setElementoNombre("NtFormChoiceResponse");
                                //ocultando las opciones choice dependientes
                                getFormConstructor().hideDependentElement(obje.getChoice_id(), n);
                                hijosOcultarOpcionesListas.add(n);

                            }

                        }
                    }else{
                        if(padresOption != null && padresOption.equals(elementoId)) {

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(objeOption.getChoice_option_id());
                            n.setElementoNombre("NtFormChoiceResponse");
                            //ocultando las opciones choice dependientes
                            getFormConstructor().hideDependentElement(obje.getChoice_id(), n);
                            hijosOcultarOpcionesListas.add(n);

                        }

                    }
                }

            }
        }


        //Lista
        if (form.getListList() != null){
            for (NtFormListResponse obje: form.getListList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getList_id());
                                n.setElementoNombre("NtFormListResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getList_id());
                            n.setElementoNombre("NtFormListResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //Imagen
        if (form.getImageList() != null){
            for (NtFormImageResponse obje: form.getImageList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getImageId());
                                n.setElementoNombre("NtFormImageResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getImageId());
                            n.setElementoNombre("NtFormImageResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //Input
        if (form.getInputList() != null){
            for (NtFormInputResponse obje: form.getInputList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getInput_id());
                                n.setElementoNombre("NtFormInputResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getInput_id());
                            n.setElementoNombre("NtFormInputResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //String
        if (form.getStringList() != null){
            for (NtFormStringResponse obje: form.getStringList()){
                if (obje.getPadresId() != null && !obje.getPadresId().equals("")){
                    String padres = obje.getPadresId();
                    //para coma --> ,
                    if (padres.contains(",")){
                        String[] p = padres.split(",");
                        for (int i = 0; i < p.length; i++){

                            if(p[i].equals(elementoId)){

                                NtDependencia n = new NtDependencia();
                                n.setElementoId(obje.getString_id());
                                n.setElementoNombre("NtFormStringResponse");
                                hijosOcultarListas.add(n);

                            }

                        }
                    }else{
                        if(padres.equals(elementoId)){

                            NtDependencia n = new NtDependencia();
                            n.setElementoId(obje.getString_id());
                            n.setElementoNombre("NtFormStringResponse");
                            hijosOcultarListas.add(n);

                        }

                    }
                }
            }
        }

        //ocultando los elementos dependientes
        for (NtDependencia h : hijosOcultarListas){
            formConstructor.hideDependentElement(h);
        }

        //ocultando primero las opciones y luego viendo que elementos hijos tiene para ocultarlos
        for (NtDependencia u: hijosOcultarOpcionesListas){
            // The option id is turned back into a String because padresId tokens are compared as
            // strings.
            this.ocultarHijosListas(String.valueOf(u.getElementoId()));
        }
    }


    /**
     * Any exception from the DAO becomes null, not an empty list. Callers must tell "lookup
     * failed" (null) apart from "no dependencies" (empty).
     */
    public List<Dependencia> obtenerListaDependenciasBD(String formPadre, int formId, int opcionId){

        try{
            return dependenciasDAO.findByFormPadre(formPadre,formId,opcionId);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Same rule as above: null means the lookup threw.
     */
    public List<Dependencia> obtenerListaDependenciasTokenForm(String tokenForm){
        try{
            return dependenciasDAO.findByTokenForm(tokenForm);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Codes 3, 4 and 5 each show their matching text alert. Any other value draws the map dialog.
     * distance and radio are in meters: distance is labelled "metros", and radio is the radius
     * passed to Polygon.pointsAsCircle.
     */
    public void showMessageResultFormRestrictedValidation(int validatorResult, GeoPoint pointUser, GeoPoint pointRestricted, float distance, float radio){

        String message = null;

        if (validatorResult == 3){
            message = getString(R.string.msg_valid_location_point_georestricted);
        }

        if (validatorResult == 4){
            message = getString(R.string.msg_valid_radio_georestriction);
        }

        if (validatorResult == 5){
            message = getString(R.string.msg_valid_config_georestricted);
        }

        if (message != null)
            createFormPreviousMessageAlert(message,true,this).show();
        else{

            Context ctx = getApplicationContext();
            // osmdroid reads its settings from the shared preferences. This load has to happen
            // before the MapView starts fetching tiles.
            Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
            final Dialog customDialogGeorestriction = new Dialog(this);
            customDialogGeorestriction.setContentView(R.layout.custom_dialog_box_georestricted);
            customDialogGeorestriction.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            customDialogGeorestriction.getWindow().setBackgroundDrawable(getDrawable(R.drawable.custom_dialog_bg));
            // The dialog can only be closed with the OK button, not by back or by tapping outside.
            customDialogGeorestriction.setCancelable(false);

            Button buttonOkGeorestricted = customDialogGeorestriction.findViewById(R.id.buttonOkGeorestricted);

            buttonOkGeorestricted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialogGeorestriction.dismiss();
                }
            });

            // The map is set up after show(). This works because the dialog's content view is
            // already set, so findViewById finds it.
            customDialogGeorestriction.show();

            MapView map = customDialogGeorestriction.findViewById(R.id.map_geo_restricted);

            map.setTileSource(TileSourceFactory.MAPNIK);

            map.setBuiltInZoomControls(true);
            map.setMultiTouchControls(true);


            DisplayMetrics dm = getResources().getDisplayMetrics();
            ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(map);
            mScaleBarOverlay.setCentred(true);
            // With setCentred(true) the offset marks the bar's center. On a 1080 px wide screen
            // this is x = 540, y = 10 px from the top.
            mScaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10);
            map.getOverlays().add(mScaleBarOverlay);

            IMapController mapController = map.getController();
            // This zoom is only a starting value; the posted zoomToBoundingBox below replaces it
            // once the view is laid out.
            mapController.setZoom(9.5);

            //configurando el radio alrededor del punto establecido para la geo restriccion

            ArrayList<GeoPoint> circle = Polygon.pointsAsCircle(pointRestricted, radio);
            Polygon newPolygonOrg =  new Polygon(map);
            newPolygonOrg.setPoints(circle);
            // A null info window means tapping the circle opens no popup; the line and distance
            // label do the same.
            newPolygonOrg.setInfoWindow(null);
            newPolygonOrg.getFillPaint().setColor(getResources().getColor(R.color.georestricted_radio_color));
            newPolygonOrg.setStrokeWidth(3.0f);
            newPolygonOrg.setStrokeColor(getResources().getColor(R.color.georestricted_radio_color_stroke));
            map.getOverlays().add(newPolygonOrg);

            Marker startMarker = new Marker(map);
            startMarker.setPosition(pointRestricted);
            // Anchor 0.5/0.5 centers the icon on the coordinate instead of placing its bottom edge
            // there.
            startMarker.setAnchor(0.5f, 0.5f);
            startMarker.setIcon(getResources().getDrawable(R.drawable.icon_georestricted_target));
            startMarker.setTitle("Ubicación objetivo");

            map.getOverlays().add(startMarker);

            Polyline line = new Polyline();
            List<GeoPoint> gp = new ArrayList<>();
            gp.add(pointRestricted);
            gp.add(pointUser);

            line.setWidth(2.0f);

            line.setPoints(gp);
            line.setInfoWindow(null);
            map.getOverlays().add(line);


            //rotulo con la distancia, usando un marcador de texto
            Marker tagDistance  = new Marker(map);
            // Removing the icon leaves only the text from setTextIcon, so the marker acts as a
            // label.
            tagDistance.setIcon(null);
            // "%.2f" uses the default locale, so 1234.567 shows as "1234.57 metros" or "1234,57
            // metros" depending on the device.
            tagDistance.setTextIcon(String.format("%.2f",distance) + " metros");
            // The label sits at the plain average of the two coordinates. For example, latitudes
            // -33.0 and -33.2 give -33.1, and longitudes -70.6 and -70.8 give -70.7.
            tagDistance.setPosition(new GeoPoint((pointUser.getLatitude() + pointRestricted.getLatitude()) / 2,(pointUser.getLongitude() + pointRestricted.getLongitude()) / 2));
            tagDistance.setInfoWindow(null);
            map.getOverlays().add(tagDistance);

            //dibujando el marcador con la ubicacion del usuario
            Marker startMarker2 = new Marker(map);
            startMarker2.setPosition(pointUser);
            startMarker2.setAnchor(0.5f, 0.5f);
            startMarker2.setIcon(getResources().getDrawable(R.drawable.icon_georestricted_user));
            startMarker2.setTitle("Mi ubicación");

            map.getOverlays().add(startMarker2);

            List<GeoPoint> geoPoints = new ArrayList<>();
            geoPoints.add(pointUser);
            geoPoints.add(pointRestricted);

            // The box spans exactly the user and target points, so both markers fit on screen.
            final BoundingBox box = BoundingBox.fromGeoPoints(geoPoints);

            // Posted to the map's queue so it runs after layout. Before layout the view has no
            // width or height to fit the box into. The 100 px border keeps the markers off the
            // edges.
            map.post(new Runnable() {
                @Override
                public void run() {
                    map.zoomToBoundingBox(box,false,100);
                }
            });
            // Closes any info window a marker may have opened, so the dialog starts with no popup
            // showing.
            InfoWindow.closeAllInfoWindowsOn(map);
        }

    }


}
