package app.velvelio.helpers;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.Formulario;
import app.velvelio.ImageUrlActivity;
import app.velvelio.R;
import app.velvelio.entities.responses.FormListAllItemsResponse;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormWorkflowInfo;
import java.util.ArrayList;
import java.util.List;

public class FormConstructorClass implements FormConstructorInterface, android.widget.AdapterView.OnItemSelectedListener, ShowDependentElementsInterface {

  final SettingsDAC settings;
  Formulario formPrincipal;
  LinearLayout formItemList;
  private boolean reviewMode;
  private boolean hideLocationRow;
  private boolean hideSendButton;
  LoadBitmapInterface bitmapLoader;

  TextView responseLabel;
  String urlImage;

  List<NtFormListResponse> listaListResponse = new ArrayList<>();
  List<TextView> listaDropDown = new ArrayList<>();

  @Override
  public void addImage(final NtFormImageResponse image, Boolean agregarTarea, Boolean forBloqued, Boolean destacado) {
    LinearLayout imageInflation = null;
    switch (image.getImageType()){
      case 0:
        //Imagen
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_image, null);
        final ImageView ivImage = imageInflation.findViewWithTag("image");
        final ImageView ivZoom = imageInflation.findViewWithTag("lupa");
        // Each listener captures its own image's url. The urlImage field only keeps the URL of the
        // most recently added image.
        final String url = image.getFullImageUrl();

        setImageTitle(imageInflation, image);

        ivImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(), ImageUrlActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);

          }
        });
        ivZoom.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(), ImageUrlActivity.class);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
          }
        });
        imageInflation.setTag(image);

        //Coloco el layout para la posicion
        switch (image.getImagePosicion()){
          case 1:
            //Lado Izquierdo
            ivImage.setScaleType(ImageView.ScaleType.FIT_START);
            break;
          case 2:
            //Lado Derecho
            ivImage.setScaleType(ImageView.ScaleType.FIT_END);
            break;
          case 3:
            ivImage.setScaleType(ImageView.ScaleType.CENTER);
          // Case 3 has no break and falls into the empty default, so only CENTER is applied.
          case 0:
          default:
            break;
        }

        urlImage = image.getFullImageUrl();
        bitmapLoader.loadBitmapFromUrlNoFull(image.getFullImageUrl(), ivImage);
        break;
      case 2:
        //Video de YouTube
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_video, null);
        ImageView imageThumbnail = imageInflation.findViewWithTag("image");
        setImageTitle(imageInflation, image);

        imageInflation.setTag(image);
        // This is YouTube's public thumbnail URL for the video id, e.g. id "abc" gives
        // .../vi/abc/0.jpg.
        String youTubeThumbnail = "https://img.youtube.com/vi/"+image.getVideoId()+"/0.jpg";
        bitmapLoader.loadBitmapFromUrl(youTubeThumbnail,imageThumbnail);
        break;
      case 1:
        //Documento KML
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_kml, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
      case 3:
        //Documento DOC
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_doc, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
      case 4:
        //Documento XLS
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_xls, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
      case 5:
        //Documento PDF
        imageInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_document_pdf, null);
        setImageTitle(imageInflation, image);
        imageInflation.setTag(image);
        break;
    }

    // Elements with a dependency or with parent elements start hidden and are shown by
    // showDependentElement.
    if(image.getDependencia() != null){
      imageInflation.setVisibility(View.GONE);
    }else if(image.getDependenciaNumPadres() > 0){
      imageInflation.setVisibility(View.GONE);
    }

    //Icono para crear tarea
    ImageView ivTodo = imageInflation.findViewWithTag("new_task");
    if (settings.hasPermissionToTaskFuncionality() && agregarTarea) {
      ivTodo.setVisibility(View.VISIBLE);
      // The tag is a pair of element kind and element id as a string.
      ivTodo.setTag(new String[]{"nt_image", image.getImageId() + ""});
    }

    //destacado
    if (destacado) {
      imageInflation.setBackgroundColor(Color.LTGRAY);
    }

    //Imagen no interactiva
    if (forBloqued || (image.getImageUserInteraction() != null && image.getImageUserInteraction() == false)) {
      imageInflation.setClickable(false);
    }

    //Indicador de respuesta
    responseLabel = (TextView) imageInflation.findViewById(R.id.label_responded);

    if (image.getImageIndicator() != null && image.getImageIndicator()) {
      // Image layouts are null-checked here because not every image layout may contain
      // label_responded.
      if (responseLabel != null) {
        responseLabel.setVisibility(View.VISIBLE);
        responseLabel.setText(image.getImageIndicatorText());
        // setPadding takes pixels, so 45 is not density-scaled.
        imageInflation.setPadding(45, 0, 45, 45);
      }
    }
    formItemList.addView(imageInflation);
  }

  private void setImageTitle(LinearLayout parentLayout, final NtFormImageResponse imageData) {
    // Buscamos el TextView del título por su id
    TextView tvTitle = parentLayout.findViewById(R.id.imageTitleView);
    if (tvTitle != null) {
      // Asignamos el título que nos da la API
      tvTitle.setText(imageData.getImageTitle() != null && !imageData.getImageTitle().isEmpty() ? imageData.getImageTitle() : "Sin título");
      // Lo hacemos visible
      tvTitle.setVisibility(View.VISIBLE);
    }else{
      Log.e("DEBUG_UI", "TextView imageTitleView no encontrado en la vista del item.");
    }
  }

  @Override
  public void addList(final NtFormListResponse list, Boolean agregarTarea, Boolean forBloqued, Boolean destacado) {
    LinearLayout listInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_lista, null);
    TextView title  = listInflation.findViewWithTag("label");
    RelativeLayout rlAux = listInflation.findViewWithTag("relative_aux");
    Spinner spinner = rlAux.findViewWithTag("lista");
    if (reviewMode) {
      spinner.setEnabled(false);
      spinner.setClickable(false);
    }

    // Mandatory lists (obligatorio > 0) get the "(*) " prefix; others get a single space.
    title.setText((list.getObligatorio() > 0?"(*) ":" ")+list.getList_titulo());

    ArrayList<Item> items = new ArrayList<>();
    // The placeholder has id 0 and sits at position 0, matching the "0" value used for "no
    // selection" elsewhere.
    Item option0 = new Item();
    option0.setItem_id(0);
    option0.setItem_titulo(getActivity().getString(R.string.txt_select_option));
    items.add(option0);

    if(list.getItem() != null)
      items.addAll(list.getItem());

    ArrayAdapter<Item> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(dataAdapter);
    // Every spinner routes its selections to this class's listener.
    spinner.setOnItemSelectedListener(this);

    listInflation.setTag(list);

    if(list.getDependencia() != null){
      listInflation.setVisibility(View.GONE);
    }else if(list.getDependenciaNumPadres() > 0){
      listInflation.setVisibility(View.GONE);
    }

    //Icono para crear tarea
    ImageView ivTodo = listInflation.findViewWithTag("new_task");
    if (settings.hasPermissionToTaskFuncionality() && agregarTarea) {
      ivTodo.setVisibility(View.VISIBLE);
      ivTodo.setTag(new String[]{"nt_lista", list.getList_id() + ""});
    }

    //destacado
    if (destacado) {
      listInflation.setBackgroundColor(Color.LTGRAY);
    }

    //Lista no interactiva
    if (forBloqued || (list.getListUserInteraction() != null && list.getListUserInteraction() == false)) {
      listInflation.setClickable(false);
    }

    //Indicador de respuesta
    responseLabel = (TextView) listInflation.findViewById(R.id.label_responded);

    if (list.getListIndicator() != null && list.getListIndicator()) {
      responseLabel.setVisibility(View.VISIBLE);
      responseLabel.setText(list.getListIndicatorText());
      listInflation.setPadding(45, 0, 45, 45);
    } else {
      responseLabel.setVisibility(View.GONE);
    }
    formItemList.addView(listInflation);
  }

  @Override
  public void addListNew(final NtFormListResponse list, final Boolean agregarTarea, Boolean forBloqued, Boolean destacado) {

    // The value is reset to "0", meaning "no selection", before any saved value is restored. A
    // list with no saved value therefore starts unselected.
    list.setValue("0");
    LinearLayout listInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_lista_new, null);
    TextView title  = listInflation.findViewWithTag("label");
    RelativeLayout rlAux = listInflation.findViewWithTag("relative_aux");
    TextView tvSelect = rlAux.findViewWithTag("lista");
    if (reviewMode) {
      tvSelect.setClickable(false);
      tvSelect.setEnabled(false);
      tvSelect.setFocusable(false);
    }
    listInflation.setTag(list);

    // The selector's tag holds the item list, while the row layout's tag holds the list object
    // itself.
    tvSelect.setTag(list.getItem());

    title.setText((list.getObligatorio() > 0?"(*) ":" ")+list.getList_titulo());

    //Icono para crear tarea
    ImageView ivTodo = listInflation.findViewWithTag("new_task");
    if (settings.hasPermissionToTaskFuncionality() && agregarTarea) {
      ivTodo.setVisibility(View.VISIBLE);
      ivTodo.setTag(new String[]{"nt_lista", list.getList_id() + ""});
    }

    ImageView geoList = listInflation.findViewWithTag("gps_lista");
    // Only the first geo list in the form shows the GPS icon, because creoListaGeo is set once it
    // has been shown. The icon is never shown in visita2 or auto-selection visits. The radius is
    // stored in the icon's tag only when present.
    if(list.isListGeo() && !formPrincipal.creoListaGeo && !formPrincipal.visita2 && !formPrincipal.visitaAutoseleccion) {
      geoList.setVisibility(View.VISIBLE);
      if(list.getListGeoRadius() != null) {

        geoList.setTag(list.getListGeoRadius());

      }
      formPrincipal.creoListaGeo=true;
    }

    //Lista no interactiva
    if (forBloqued || (list.getListUserInteraction() != null && list.getListUserInteraction() == false)){
      tvSelect.setClickable(false);
    }

    //Tengo que poner un default para el dropdown aparezca, sino solo si hay respuesta guardada, si no no.
    if (formPrincipal.listaHijosOk.contains(list.getList_id())) {

      if (!formPrincipal.vistaBorrador) {

        listaListResponse.add(list);
        listaDropDown.add(tvSelect);

        // A null saved value leaves the "0" set above.
        if (list.getListValue() != null) {
          list.setValue(list.getListValue());
        }

      }

    } else if (list.getDependenciaNumPadres() == 0) {
      if (!formPrincipal.vistaBorrador) {
        listaListResponse.add(list);
        listaDropDown.add(tvSelect);

        if (list.getListValue() != null) {
          list.setValue(list.getListValue());
        }
      }
    } else {
      if (list.getListValue() != null) {
        list.setValue(list.getListValue());
      }
    }

    mostrarDatosLista(list, tvSelect);

    //Indicador de respuesta
    responseLabel = (TextView) listInflation.findViewById(R.id.label_responded);

    if (list.getListIndicator() != null && list.getListIndicator()) {
      responseLabel.setVisibility(View.VISIBLE);
      responseLabel.setText(list.getListIndicatorText());
      listInflation.setPadding(45, 0, 45, 45);
    } else {
      responseLabel.setVisibility(View.GONE);
    }

    //destacado
    if (destacado) {
      listInflation.setBackgroundColor(Color.LTGRAY);
    }

    formItemList.addView(listInflation);

    // The view is added to formItemList before being hidden. Dependent lists therefore stay in the
    // layout, hidden, until a parent selection shows them.
    if(list.getDependencia() != null){
      listInflation.setVisibility(View.GONE);
    }else if(list.getDependenciaNumPadres() > 0){
      listInflation.setVisibility(View.GONE);
    }
  }

  //Muestra el título del item guardado y sus elementos dependientes habilitados
  private void mostrarDatosLista(NtFormListResponse list, TextView tvSelect) {
    // The id compared below comes from getListValue, not getValue. A null or non-numeric saved
    // value makes Integer.parseInt throw NumberFormatException, which is caught at the end, so the
    // list is left showing no selection.
    if (list.getValue() != null) {
      try {
        // The flat item list takes precedence. The grouped getAllItems lists are only searched
        // when getItem is null or empty.
        if (list.getItem() != null && list.getItem().size() > 0) {
          for (Item item : list.getItem()) {
            // There is no break, so if ids repeat, the last match's title wins and the
            // dependencies of every match are shown.
            if (item.getItem_id() == Integer.parseInt(list.getListValue())) {
              tvSelect.setText(item.getItem_titulo());
              if (item.getDependencias() != null) {
                for (NtDependencia dependencia : item.getDependencias()) {
                  // Only dependencies whose element id is in listaHijosOk are made visible.
                  if (formPrincipal.listaHijosOk.contains(dependencia.getElementoId())) {
                    showDependentElement(dependencia);
                  }
                }
              }
            }
          }
        } else if (list.getAllItems() != null && list.getAllItems().size() > 0) {
          for (FormListAllItemsResponse items : list.getAllItems()) {
            for (Item item : items.getItems()) {
              if (item.getItem_id() == Integer.parseInt(list.getListValue())) {
                tvSelect.setText(item.getItem_titulo());
                if (item.getDependencias() != null) {
                  for (NtDependencia dependencia : item.getDependencias()) {
                    if (formPrincipal.listaHijosOk.contains(dependencia.getElementoId())) {
                      showDependentElement(dependencia);
                    }
                  }
                }
              }
            }
          }
        }
      } catch (NumberFormatException e) {
        //Sin valor guardado válido: la lista queda sin selección
      }
    }
  }

  @Override
  public void addWorkflowInfo(NtFormWorkflowInfo workflowInfo) {
    LinearLayout workflowInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.workflow_general_info, null);
    TextView title  = workflowInflation.findViewById(R.id.workflow_title);
    TextView fullname  = workflowInflation.findViewById(R.id.fullname);
    TextView responseDate  = workflowInflation.findViewById(R.id.response_date);
    TextView responseDateTitle  = workflowInflation.findViewById(R.id.response_date_title);

    title.setText(workflowInfo.getWorkflowName());
    fullname.setText(workflowInfo.getWorkflowUser());
    responseDate.setText(workflowInfo.getWorkflowDate());

    // Only when the user shown is literally "Tú" and the limit date is not "" is the date row
    // switched to the limit date and time.
    if(workflowInfo.getWorkflowUser().equals("Tú") && !"".equals(workflowInfo.getWorkflowLimitDate())){
      responseDateTitle.setText("Fecha límite de atención: ");
      responseDate.setText(workflowInfo.getWorkflowLimitDate()+" a las "+workflowInfo.getWorkflowLimitTime());
    }
    formItemList.addView(workflowInflation);
  }

  @Override
  public void addConfirmLocation(int type, int formTag){
    // A location row is only built for type 1, type 2, or type 0 with formTag 100. formTag 2,
    // types 3 and 4, and hideLocationRow always suppress it.
    if(type == 0 && formTag != 100){return;}
    if(formTag == 2){return;}
    if(this.hideLocationRow == true){return;}
    if(type == 3){return;}
    if(type == 4){return;}

    LinearLayout sendLocationInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_confirm_location, null);

    // Type 2 marks the checkbox as mandatory and stores the type in its tag.
    if(type == 2) {
      CheckBox confirmLocationCheckox = (CheckBox) sendLocationInflation.findViewById(R.id.confirmLocationCheckbox);
      confirmLocationCheckox.setTag(type);
      confirmLocationCheckox.setText("(*) ");
    }
    sendLocationInflation.setTag(null);
    formItemList.addView(sendLocationInflation);
  }

  @Override
  public void addSendButton(int formTag) {
    if(this.hideSendButton){return;}

    LinearLayout sendingButtonInflation = (LinearLayout)LinearLayout.inflate(getActivity(), R.layout.f_send_button, null);
    Button buttonSendingForm = (Button)sendingButtonInflation.findViewById(R.id.sendingButton);
    // formTag 101 returns before botonEnviar is set and before mostrarDependenciasPreDefinidas
    // runs. Predefined dependencies are therefore only shown when a send button is actually added.
    switch(formTag){
      case 5:
        buttonSendingForm.setText(R.string.btn_consult);
        break;
      case 101:
        //Sin botón de envío
        return;
    }
    formPrincipal.botonEnviar = buttonSendingForm;
    formItemList.addView(sendingButtonInflation);
    this.mostrarDependenciasPreDefinidas();
  }

  @Override
  public List<Item> createItemsEmptyList(){
    List<Item> items = new ArrayList<>();
    Item option0 = new Item();
    option0.setItem_id(0);
    option0.setItem_titulo(getActivity().getString(R.string.txt_select_option));
    items.add(option0);

    return items;
  }

  @Override
  public void clearSonList(Integer listId) {
    LinearLayout sonLayout = this.findLayoutForObjectId(listId, 5);
    if (sonLayout == null){return;}
    this.setDefaultVisibilityFormMinimize(sonLayout);
    ((TextView)((RelativeLayout)sonLayout.findViewWithTag("relative_aux")).getChildAt(0)).setText(R.string.txt_select_option);
    NtFormListResponse list = (NtFormListResponse) sonLayout.getTag();
    // Dependents of every item are hidden before the items are replaced with an empty list; after
    // the replacement they could no longer be found. getItem is assumed non-null here.
    for (Item item : list.getItem()) {
      if(item.getDependencias() != null){
        for(NtDependencia dependencia: item.getDependencias()){
          hideDependentElement(dependencia);
        }
      }

    }
    list.setItem(new ArrayList<>());
    list.setValue("0");

    // Clearing cascades down the hijoMayor chain. It stops when a list has no hijoMayor or its
    // layout is not found.
    NtFormListSonsResponse hijoMayor = list.getHijoMayor();
    if(hijoMayor != null){
      clearSonList(hijoMayor.getHijo_list_id());
    }
  }

  public void clearSonList2(Integer listId) {
    Log.e("INICIO", "INICIO clearSonList2 ------------------------------------");
    LinearLayout sonLayout = this.findLayoutForObjectId(listId, 5);
    if (sonLayout == null){return;}
    this.setDefaultVisibilityFormMinimize(sonLayout);
    ((TextView)((RelativeLayout)sonLayout.findViewWithTag("relative_aux")).getChildAt(0)).setText(R.string.txt_select_option);
    NtFormListResponse list = (NtFormListResponse) sonLayout.getTag();

    // This variant hides the selected item and walks getAllItems instead of getItem before
    // clearing, then cascades the same way.
    formPrincipal.getFormConstructor().ocultarListItemSelected(list.getList_id());
    for (FormListAllItemsResponse items : list.getAllItems()) {
      for (Item item: items.getItems()){
        if(item.getDependencias() != null){
          for(NtDependencia dependencia: item.getDependencias()){
            hideDependentElement(dependencia);
          }
        }

      }

    }

    list.setItem(new ArrayList<>());
    list.setValue("0");

    NtFormListSonsResponse hijoMayor = list.getHijoMayor();
    if(hijoMayor != null){
      clearSonList2(hijoMayor.getHijo_list_id());
    }
    Log.e("INICIO", "FIN clearSonList2 ------------------------------------");
  }
}
