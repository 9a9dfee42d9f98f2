package app.velvelio.helpers;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.velvelio.Formulario;
import app.velvelio.R;
import app.velvelio.entities.database.Dependencia;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtDependencia;
import app.velvelio.entities.responses.NtFormChoiceOptionResponse;
import app.velvelio.entities.responses.NtFormChoiceResponse;
import app.velvelio.entities.responses.NtFormDetail;
import app.velvelio.entities.responses.NtFormImageResponse;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.entities.responses.NtFormListSonsResponse;
import app.velvelio.entities.responses.NtFormObject;
import app.velvelio.entities.responses.NtFormStringResponse;
import app.velvelio.entities.responses.NtFormWorkflowInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// Builds and updates form elements.
public class FormConstructorClass implements FormConstructorInterface,
		AdapterView.OnItemSelectedListener,
		ShowDependentElementsInterface{
	TextView responseLabel;
	/**
	 * Dependencies queued by loadListPadreHijo while estadoCarga is true, instead of being created
	 * at once.
	 */
	List<Dependencia> dependenciaCrear = new LinkedList<>();
	Formulario formPrincipal;

	// ==========================
// Cargar LIST PADRE → HIJO
// ==========================
	private void loadListPadreHijoGPS(
			int padreId,
			String respuesta,
			boolean saltarCaptura,
			int costFirst,
			boolean totalItems
	) {
	
		// Same restoration as loadListPadreHijo without the label, the placeholder check or
		// database dependencies. A null answer or a missing layout does nothing. A match locks the
		// list unless costFirst is 4. Items without dependencias go to crearDependenciaList. The
		// child list is always reloaded, passing false where loadListPadreHijo passes true.
		if (respuesta == null) return;
	
		LinearLayout padreLayout =
				findLayoutForObjectId(padreId, 5);
	
		if (padreLayout == null) return;
	
		NtFormListResponse padreListResponse =
				(NtFormListResponse) padreLayout.getTag();
	
		RelativeLayout relativePadreAux =
				padreLayout.findViewWithTag("relative_aux");
	
		TextView textoListPadre =
				(TextView) relativePadreAux.getChildAt(0);
	
		textoListPadre.getText().toString();
	
		int itemId = 0;
	
		for (Item item : padreListResponse.getItem()) {
	
			// An answer matches either the item id as text or the exact title. The break makes the
			// first match win.
			boolean esRespuesta =
					respuesta.equals(String.valueOf(item.getItem_id()))
							|| item.getItem_titulo().equals(respuesta);
	
			if (esRespuesta) {
	
				if (costFirst != 4) {
	
	
					padreLayout.setClickable(false);
					padreLayout.setEnabled(false);
					
				}
	
				itemId = item.getItem_id();
				textoListPadre.setText(item.getItem_titulo());
	
				if (item.getDependencias() != null) {
	
					for (NtDependencia dependencia : item.getDependencias()) {
						showDependentElement(dependencia);
					}
	
				} else {
					formPrincipal.crearDependenciaList(item);
				}
	
				break;
			}
		}
	
		// With no match, itemId stays 0, so the value is stored as "0" and children are loaded for
		// 0.
		padreListResponse.setValue(String.valueOf(itemId));
	
		NtFormListSonsResponse hijoList =
				padreListResponse.getHijoMayor();
	
		if (hijoList != null) {
			if (formPrincipal.tipoDependenciaFormulario()) {
				loadItemsByFather(
						hijoList.getHijo_list_id(),
						itemId
				);
		} else {
			
				loadItemsByFather2(
						hijoList.getHijo_list_id(),
						itemId,
						false
				);
		}
	}
}
	
	/**
	 * Restores a parent list's answer, matched by item id or title. costFirst 3 and 4 skip the
	 * respondido label, and 4 also leaves the list clickable. With estadoCarga true, dependencies
	 * read from the database are queued in dependenciaCrear instead of being created now.
	 */
	private void loadListPadreHijo(
			int padreId,
			String respuesta,
			boolean saltarCaptura,
			int costFirst,
			boolean cost,
			boolean estadoCarga
	) {
           Log.e("INICIO","INICIO loadListPadreHijo----------------------------------------------------------------------");
		if (respuesta != null) {
	
		LinearLayout padreLayout =
				findLayoutForObjectId(padreId, 5);
	
		if (padreLayout != null) {
	
		NtFormListResponse padreListResponse =
				(NtFormListResponse) padreLayout.getTag();
	
		RelativeLayout relativePadreAux =
				padreLayout.findViewWithTag("relative_aux");
	
		TextView textoListPadre =
				(TextView) relativePadreAux.getChildAt(0);
	
		// Read before the matching item's title is written into this view, so every later
		// comparison with txt_select_option sees the text as it was on entry. Dependents and the
		// child list are therefore built only while the placeholder was still showing.
		String itxt = textoListPadre.getText().toString();
	
		int itemId = 0;
	
		for (Item item : padreListResponse.getItem()) {
	
			boolean esRespuesta =
					respuesta.equals(String.valueOf(item.getItem_id()))
							|| item.getItem_titulo().equals(respuesta);
	
			if (esRespuesta) {
	
				if (costFirst != 4 && costFirst !=3) {
	
					// Label
					responseLabel = padreLayout.findViewById(R.id.label_responded);
					responseLabel.setVisibility(View.VISIBLE);
					responseLabel.setText(R.string.respondido);
	
					// TextView
					textoListPadre.setEnabled(false);
					textoListPadre.setSelected(false);
					textoListPadre.setEnabled(false);
					
				}
	
				if (costFirst != 4) {
					padreLayout.setClickable(false);
					padreLayout.setEnabled(false);
				}
	

				itemId = item.getItem_id();
				textoListPadre.setText(item.getItem_titulo());
	
				// DEPENDENCIAS DEL ITEM
				if (item.getDependencias() != null) {
					for (NtDependencia dependencia : item.getDependencias()) {
						showDependentElement(dependencia);
					}
	
				}
				// SIN DEPENDENCIAS EN EL ITEM
				else {
					if (costFirst == 2) {
						if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
							// With costFirst 2, an item that names any hijo id builds its
							// dependents from the item itself. Only otherwise are they read from
							// the database.
							if (item.getHijoChoiceId() != null
									|| item.getHijoImagenId() != null
									|| item.getHijoChoiceOptionId() != null
									|| item.getHijoListId() != null
									|| item.getHijoStringId() != null
									|| item.getHijoInputId() != null) {
	
								formPrincipal.crearDependenciaList(item);
	
							} else {
								if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
									List<Dependencia> dependencias =
											formPrincipal.obtenerListaDependenciasBD(
													formPrincipal.tokenForm,
													item.getItem_id(),
													1
											);
	
									if (!dependencias.isEmpty()) {
	
										// While estadoCarga is true, creation is deferred by
										// queuing into dependenciaCrear.
										if (estadoCarga) {
	
											dependenciaCrear.addAll(dependencias);
	
										} else {
	
											formPrincipal.crearElementosNuevos(
													dependencias,
													item.getItem_id()
											);
										}
									}
								}
							}
						}
	
					} else {
	
						if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
							List<Dependencia> dependencias =
									formPrincipal.obtenerListaDependenciasBD(
											formPrincipal.tokenForm,
											item.getItem_id(),
											1
									);
	
							if (!dependencias.isEmpty()) {
	
								if (estadoCarga) {
	
									dependenciaCrear.addAll(dependencias);
	
								} else {
	
									formPrincipal.crearElementosNuevos(
											dependencias,
											item.getItem_id()
									);
								}
							}
						}
					}
				}
	
				break;
			}
		}
	
		// When no item matched, itemId stays 0, so the stored value becomes "0" and any child list
		// is loaded for item 0.
		padreListResponse.setValue(String.valueOf(itemId));
	
		NtFormListSonsResponse hijoList =
				padreListResponse.getHijoMayor();
	
		if (hijoList != null) {
			if (itxt.equals(getActivity().getString(R.string.txt_select_option))) {
				if (formPrincipal.tipoDependenciaFormulario()) {
					loadItemsByFather(
							hijoList.getHijo_list_id(),
							itemId
					);
				} else {
					loadItemsByFather2(
							hijoList.getHijo_list_id(),
							itemId,
							true
					);
				}
			}

		}
		}
		}
		Log.e("INICIO","FIN loadListPadreHijo----------------------------------------------------------------------");
	}


	/**
	 * Links draft dependents to a parent. Each form object whose id matches a pending dependency
	 * of the same kind gets the parent id added to its comma-separated padresId. It is created if
	 * no dependent element exists for it yet; otherwise the matching entry in the form's typed
	 * list is updated. dependencias3 gathers choice option ids that are resolved after each
	 * object.
	 */
	public void crearElementoBorrador(List<NtDependencia> dependencias,
									  List<NtDependencia> dependencias2, 
									  int padre, 
									  String origen, 
									  int itemId, 
									  int paso){
		// Any exception ends the walk silently, and mostrarElementos is then not called.
		try {

			String tokenForm = formPrincipal.tokenForm;
			NtFormDetail formulario = formPrincipal.form;
			List<NtDependencia> dependenciasNuevas = new ArrayList<>();
			dependenciasNuevas.addAll(dependencias);
			app.velvelio.entities.database.Formulario formularioBD;
			List<NtDependencia> dependencias3;

			if (tokenForm != null){
				formularioBD = formPrincipal.formDAO.findByToken(tokenForm);
			} else {
				formularioBD =  null;
			}

			boolean existe;

			NtDependencia dependenciAux;

			ArrayList<Object> nt_form_object = formulario.getNt_form_object();

			if (dependencias2 == null){
				dependencias3 = new LinkedList<>();
			} else {
				// When dependencias2 is passed, the caller's list is filled in place. Otherwise a
				// fresh list collects the option ids.
				dependencias3 = dependencias2;
			}

			Iterator<Object> iterator = nt_form_object.iterator();
			Object objectValue;
			NtFormChoiceResponse choiceResponse;
			NtFormImageResponse imageResponse;
			NtFormListResponse listResponse;
			NtFormInputResponse inputResponse;
			NtFormStringResponse stringResponse;

			// Fuera de un choice, el id usado como padre es el recibido en "padre"
			if (!origen.equals("choice")){
				itemId = padre;
			}

			while (iterator.hasNext()) {
				objectValue = iterator.next();

				Iterator<NtDependencia> iDependencia = dependenciasNuevas.iterator();
				while (iDependencia.hasNext()) {
					NtDependencia dependencia = iDependencia.next();

					// Runs for every form object visited while this dependency is still pending,
					// so the same option id can be appended to dependencias3 more than once.
					if (dependencia.getElementoNombre().equals("NtFormChoiceOptionResponse")){
						dependenciAux = new NtDependencia();
						dependenciAux.setElementoId(dependencia.getElementoId());
						dependenciAux.setElementoNombre(dependencia.getElementoNombre());
						dependencias3.add(dependenciAux);
					}

					if (dependencia.getElementoId() == NtFormObject.getId(objectValue)) {

						existe = existeDependentElement(dependencia);

						switch (NtFormObject.getType(objectValue)){
							case 1:
								if (dependencia.getElementoNombre().equals("NtFormInputResponse")){

									inputResponse = (NtFormInputResponse) NtFormObject.getInstanceOf(objectValue,NtFormInputResponse.class);;

									String padresId = inputResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											inputResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										inputResponse.setPadresId(String.valueOf(itemId));
									}

									// The merged padresId built above is kept only when the
									// element already exists. A newly created element gets itemId
									// as its only parent. With padresId "5" and itemId 7, an
									// existing element ends with "5,7" and a new one with "7".
									if (!existe){
										inputResponse.setPadresId(String.valueOf(itemId));
										crearElemento(inputResponse);
									} else {
										ArrayList<NtFormInputResponse> form = formulario.getInputList();
										for (NtFormInputResponse  input: form){
											if (input.getInput_id() == inputResponse.getInput_id()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									continue;
								}
								break;

							case 2:
								choiceResponse = (NtFormChoiceResponse) NtFormObject.getInstanceOf(objectValue,
									NtFormChoiceResponse.class);
								if (dependencia.getElementoNombre().equals("NtFormChoiceResponse")){

									// Only form type 100 is switched to 102, and only when this
									// choice has no options.
									if (formularioBD.getFormType() == 100){
										List<NtFormChoiceOptionResponse> choiceOptionList = choiceResponse.getChoice_option();
										if (choiceOptionList.isEmpty()){
											formularioBD.setFormType(102);
										}

									}
									String padresId = choiceResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											choiceResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										choiceResponse.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										choiceResponse.setPadresId(String.valueOf(itemId));
										crearElemento(choiceResponse);
									} else {
										ArrayList<NtFormChoiceResponse> form = formulario.getChoiceList();
										for (NtFormChoiceResponse  input: form){
											if (input.getChoice_id() == choiceResponse.getChoice_id()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									// A dependency of another kind that carries this choice's id
									// pulls in all of the choice's options, named
									// "NtFormChoiceOption". The option pass after the inner loop
									// can then attach them.
									if(String.valueOf(choiceResponse.getChoice_id()).equals(String.valueOf(dependencia.getElementoId()))){
										List<NtFormChoiceOptionResponse> choiceOptionList = choiceResponse.getChoice_option();
										for (NtFormChoiceOptionResponse option : choiceOptionList){
											dependenciAux = new NtDependencia();
											dependenciAux.setElementoId(option.getChoice_option_id());
											dependenciAux.setElementoNombre("NtFormChoiceOption");
											dependencias3.add(dependenciAux);
										}
									}
								}
								break;

							case 3:
								if (dependencia.getElementoNombre().equals("NtFormStringResponse")){
									stringResponse = (NtFormStringResponse) NtFormObject.getInstanceOf(objectValue,NtFormStringResponse.class);
									String padresId = stringResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											stringResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										stringResponse.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										stringResponse.setPadresId(String.valueOf(itemId));
										crearElemento(stringResponse);
									} else {
										ArrayList<NtFormStringResponse> form = formulario.getStringList();
										for (NtFormStringResponse  input: form){
											if (input.getString_id() == stringResponse.getString_id()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									continue;
								}
								break;

							case 4:
								if (dependencia.getElementoNombre().equals("NtFormImageResponse")){
									imageResponse = (NtFormImageResponse) NtFormObject.getInstanceOf(objectValue,NtFormImageResponse.class);
									String padresId = imageResponse.getPadresId();
					
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											imageResponse.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										imageResponse.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										imageResponse.setPadresId(String.valueOf(itemId));
										crearElemento(imageResponse);
									} else {
										ArrayList<NtFormImageResponse> form = formulario.getImageList();
										for (NtFormImageResponse  input: form){
											if (input.getImageId() == imageResponse.getImageId()){
												String padresId1 = input.getPadresId();
                                                
												if (padresId1 != null && padresId1.length()>0){
													if (!padresId1.contains(String.valueOf(itemId))){
														input.setPadresId(padresId1 + "," + String.valueOf(itemId));
													}
												} else {
													input.setPadresId(String.valueOf(itemId));
												}
											}
										}
									}
								} else {
									continue;
								}
								break;

							case 5:
								if (!dependencia.getElementoNombre().equals("NtFormListResponse")){
									continue;

								}
								listResponse = (NtFormListResponse) NtFormObject.getInstanceOf(objectValue,NtFormListResponse.class);

								String padresId = listResponse.getPadresId();
					
								if (padresId != null && padresId.length()>0){
									if (!padresId.contains(String.valueOf(itemId))){
										listResponse.setPadresId(padresId + "," + String.valueOf(itemId));
									}
								} else {
									listResponse.setPadresId(String.valueOf(itemId));
								}

								if (!existe){
									listResponse.setPadresId(String.valueOf(itemId));
									crearElemento(listResponse);

								} else {
									ArrayList<NtFormListResponse> form = formulario.getListList();
									for (NtFormListResponse  input: form){
										if (input.getList_id() == listResponse.getList_id()){
											String padresId1 = input.getPadresId();
                                                
											if (padresId1 != null && padresId1.length()>0){
												if (!padresId1.contains(String.valueOf(itemId))){
													input.setPadresId(padresId1 + "," + String.valueOf(itemId));
												}
											} else {
												input.setPadresId(String.valueOf(itemId));
											}
										}
									}
								}
								break;

							case 7:

								crearElemento((NtFormWorkflowInfo)NtFormObject.getInstanceOf(objectValue,NtFormWorkflowInfo.class));
								// Inside the switch, continue resumes the inner while loop. This
								// dependency is then not removed and stays pending. The same holds
								// for every other continue branch in this switch.
								continue;

							default:
								continue;
						}
						// Removing through the list rather than the iterator works only because
						// the break right after ends all use of iDependencia. Each matched
						// dependency is consumed here and is not compared with later form objects.
						dependenciasNuevas.remove(dependencia);
						break;
					}
				}
				// Second pass over choice objects. Each option whose id appears in dependencias3
				// gets itemId as a parent. The owning choice is created when no dependent element
				// with its choice id exists yet; otherwise the matching option in the form's
				// choice list is updated.
				if (NtFormObject.getType(objectValue) == 2){

					if (dependencias3 != null && !dependencias3.isEmpty()  ){

						choiceResponse = (NtFormChoiceResponse) NtFormObject.getInstanceOf(objectValue, NtFormChoiceResponse.class);
						List<NtFormChoiceOptionResponse> choiceOptionList = choiceResponse.getChoice_option();

						for (NtFormChoiceOptionResponse opcion : choiceOptionList){
							for (NtDependencia dependencia : dependencias3){
								if (opcion.getChoice_option_id() == dependencia.getElementoId()){
									dependenciAux = new NtDependencia();
									dependenciAux.setElementoId(choiceResponse.getChoice_id());
									dependenciAux.setElementoNombre("NtFormChoiceResponse");
									existe = existeDependentElement(dependenciAux);

									String padresId = opcion.getPadresId();
                
									if (padresId != null && padresId.length()>0){
										if (!padresId.contains(String.valueOf(itemId))){
											opcion.setPadresId(padresId + "," + String.valueOf(itemId));
										}
									} else {
										opcion.setPadresId(String.valueOf(itemId));
									}

									if (!existe){
										opcion.setPadresId(String.valueOf(itemId));
										NtFormObject.getInstanceOf(objectValue, NtFormChoiceResponse.class);
										crearElemento(choiceResponse);
									} else {
										ArrayList<NtFormChoiceResponse> form = formulario.getChoiceList();
										for (NtFormChoiceResponse  res1: form){
											for (NtFormChoiceOptionResponse op: res1.getChoice_option()){
												if (op.getChoice_option_id() == opcion.getChoice_option_id()){
													String padresId1 = op.getPadresId();
                                                
													if (padresId1 != null && padresId1.length()>0){
														if (!padresId1.contains(String.valueOf(itemId))){
															op.setPadresId(padresId1 + "," + String.valueOf(itemId));
														}
													} else {
														op.setPadresId(String.valueOf(itemId));
													}
												}
											}
										}
									}
								}

							}
						}
					}
				}
			}
			// Receives the original dependencias, not the reduced dependenciasNuevas.
			mostrarElementos(dependencias, dependencias3, padre, paso);

		} catch (Exception e) {
		
		}
	}



	// ============================================
	// Obtener opciones seleccionadas de un CHOICE
	// ============================================
	@Override
	public String choiceSeleccionados(int objectId) {

		// Returns the ids of checked options as a comma-separated string in child order; checked
		// options 4 and 9 give "4,9". Returns "" when the layout is not found, when choice_tipo is
		// 3, or when nothing is checked. Only direct CheckBox children are read.
		String choiceOptionSelect = "";
		LinearLayout layout = findChoiceLayoutForChoiceId(objectId);

		if (layout != null) {

			int choiceId =
					((NtFormChoiceResponse) layout.getTag())
							.getChoice_tipo();

			if (choiceId != 3) {

				for (int i = 0; i < layout.getChildCount(); i++) {

					if (layout.getChildAt(i) instanceof CheckBox) {

						CheckBox checkBox =
								(CheckBox) layout.getChildAt(i);

						if (checkBox != null && checkBox.isChecked()) {

							NtFormChoiceOptionResponse option =
									(NtFormChoiceOptionResponse)
											checkBox.getTag();

							if (choiceOptionSelect.equals("")) {

								choiceOptionSelect =
										"" + option.getChoice_option_id();

							} else {

								choiceOptionSelect =
										choiceOptionSelect + ","
												+ option.getChoice_option_id();
							}
						}
					}
				}
			}
		}

		return choiceOptionSelect;
	}
	
	/**
	 * Returns the option tagged on every direct CheckBox child, checked or not. The list is empty
	 * when the layout is not found or choice_tipo is 3.
	 */
	@Override
	public ArrayList<NtFormChoiceOptionResponse> choiceTodos(int objectId) {

		ArrayList<NtFormChoiceOptionResponse> arrayTodos =
				new ArrayList<>();

		LinearLayout layout =
				findChoiceLayoutForChoiceId(objectId);

		if (layout != null) {

			int choiceId =
					((NtFormChoiceResponse) layout.getTag())
							.getChoice_tipo();

			if (choiceId != 3) {

				for (int i = 0; i < layout.getChildCount(); i++) {

					if (layout.getChildAt(i) instanceof CheckBox) {

						CheckBox checkBox =
								(CheckBox) layout.getChildAt(i);

						arrayTodos.add(
								(NtFormChoiceOptionResponse)
										checkBox.getTag()
						);
					}
				}
			}
		}

		return arrayTodos;
	}
	

}
