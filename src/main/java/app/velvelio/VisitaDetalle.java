/*
 * Shows one form group of a visit, lists its saved drafts, and starts or resumes filling the group
 * in. onCreate reads the Service from the intent and fills the header. When the group allows
 * drafts, it builds a searchable list of drafts in the automatic and manual draft states that
 * match the group token, and each row opens a bottom sheet that calls openDraft, changeNameDraft
 * or deleteDraft. Starting a visit stores a new FormGroupResponse, plus a linked CampaignFormGroup
 * draft when drafts are allowed, then opens VisitaListaForm with their ids. Leaving by the cancel
 * button or by back goes to one of two menus, chosen from the last stored profile.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.FormGroupResponseDAC;
import app.velvelio.DAC.FormGroupResponseFormResponseDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.entities.ButtonItemRecycleView;
import app.velvelio.entities.GenericItemRecycleView;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.FormGroupResponse;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.NtFormGroups;
import app.velvelio.entities.responses.Service;
import app.velvelio.entities.responses.User;
import app.velvelio.helpers.AdapterRecycleListGeneric;
import app.velvelio.helpers.exceptions.AdapterRecycleListButtons;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class VisitaDetalle extends BaseActivity {

	//Estado de borrador de "formgroup_response"
	public static final String ESTADO_SINCRONIZADO = "10000";
	/**
	 * The state codes are stored with their descriptions as pairs; each create below sets both the
	 * code and the matching _DESC text.
	 */
	public static final String ESTADO_SINCRONIZADO_DESC = "Sincronizado";

	public static final String ESTADO_CREADO_NO_SINCRONIZADO = "10001"; // Grupo de formularios creado y sin enviar.
	public static final String ESTADO_CREADO_NO_SINCRONIZADO_DESC = "Sin sincronizar visita";

	public static final String ESTADO_CREADO_SINCRONIZAR = "10002"; // Lista para ser enviado al servidor.
	public static final String ESTADO_CREADO_SINCRONIZAR_DESC = "Listo para sincronizar";

	//Estado de borrador de "campaignformgroup"
	public static final String ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO = "11000"; // Grupo de formularios en estado autoguardado.
	public static final String ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO_DESC = "BORRADOR GRUPO FORMULARIO AUTOGUARDADO";

	public static final String ESTADO_BORRADOR_GRUPO_FORMULARIO_MANUAL = "11001"; // Grupo de formularios en estado manual.
	public static final String ESTADO_BORRADOR_GRUPO_FORMULARIO_MANUAL_DESC = "BORRADOR GRUPO FORMULARIO MANUAL";
	/**
	 * Read from the "formGroups" extra in onCreate; openDraft and mensajeRestaurarAutomatico
	 * forward it unchanged to VisitaListaForm.
	 */
	Service servicio;
	/**
	 * True only when the group's borrador flag is nonzero; the draft table is built only in that
	 * case.
	 */
	boolean hasBorradoresActive = false;

	/**
	 * Created in onCreate and used by the start button; openDraft, changeNameDraft and deleteDraft
	 * build their own DAOs from the view's context instead.
	 */
	FormGroupResponseDAC formGroupResponseDac;
	FormGroupResponseFormResponseDAC formGroupResponseFormDac;
	CampaignFormGroupDAC campaignFormGroupDAC;
	FormularioRespuestaDAC formularioRespuestaDAC;

	Context contexto;

	/**
	 * Holds the group name once onCreate has read it; it stays null when the Service carries no
	 * form group.
	 */
	String tituloFormGroup = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visita_detalle);
		contexto = this;

		// The DAOs must exist before the draft counts below and before any start button click uses
		// them.
		formGroupResponseDac = new FormGroupResponseDAC(this);
		campaignFormGroupDAC = new CampaignFormGroupDAC(this);
		formularioRespuestaDAC = new FormularioRespuestaDAC(this);
		formGroupResponseFormDac = new FormGroupResponseFormResponseDAC(this);

		TextView visitaTitulo = findViewById(R.id.visita_titulo);
		TextView visitaDescripcion = findViewById(R.id.visita_descripcion);
		TextView visitaCancelar = findViewById(R.id.visita_cancelar);
		TextView visitaIniciar = findViewById(R.id.visita_iniciar);
		LinearLayout layoutTableDrafts = findViewById(R.id.layout_table_drafts);


		// The same drawable is shared as the icon of every draft row.
		Drawable mDrawableListDrafts = contexto.getResources().getDrawable(R.drawable.icon_save_drafts);

		RecyclerView recyclerBorradores = findViewById(R.id.recycler_borradores_grupos_formularios_list);
		SearchView searchDrafts = findViewById(R.id.search_drafts);

		SimpleDateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		formatoFechaHora.setTimeZone(TimeZone.getDefault());

		CheckMockSettings mockSettings = new CheckMockSettings(getBaseContext());
		// When this check returns false, onCreate returns at once, so the header stays empty and
		// neither button gets a listener; onResume repeats the check but ignores its result.
		boolean mockEnabled = mockSettings.checkDeveloperOptionsIsEnableCall(settings, VisitaDetalle.this,getBaseContext() );

		 if (!mockEnabled) {
        	return;
		 }

		// Model
		servicio = (Service) getIntent().getSerializableExtra("formGroups");

		// Without a form group, the header stays empty and hasBorradoresActive keeps its default
		// false, so no draft list is built.
		if (servicio.getNtFormGroups() != null) {
			// View
			NtFormGroups grupo = servicio.getNtFormGroups();
			visitaTitulo.setText(grupo.getName());
			visitaDescripcion.setText(grupo.getDescription());

			//Obtengo los borradores activos
			this.hasBorradoresActive = (grupo.getBorrador() != 0);
			this.tituloFormGroup = grupo.getName();
		}

		if (this.hasBorradoresActive) {

			// The counts take only a state, while the rows below are looked up by state and by
			// this group's token.
			int countDraftsManual = campaignFormGroupDAC.countByStateIn(ESTADO_BORRADOR_GRUPO_FORMULARIO_MANUAL);
			int countDraftsAuto = campaignFormGroupDAC.countByStateIn(ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO);
			if ((countDraftsManual + countDraftsAuto) > 0) {
				layoutTableDrafts.setVisibility(View.VISIBLE);
				List<CampaignFormGroup> manuales = new ArrayList<>();
				List<CampaignFormGroup> automaticos = new ArrayList<>();

				try {
					manuales = campaignFormGroupDAC.findByStateAndToken(ESTADO_BORRADOR_GRUPO_FORMULARIO_MANUAL, servicio.getNtFormGroups().getToken());
					automaticos = campaignFormGroupDAC.findByStateAndToken(ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO, servicio.getNtFormGroups().getToken());
				} catch (ParseException e) {
					// The checked ParseException from the DAO is rethrown unchecked, so it
					// propagates out of onCreate.
					throw new RuntimeException(e);
				}

				// Manual drafts are appended after the automatic ones, and the combined list is
				// iterated below. For example, 2 auto drafts and 1 manual draft give rows in the
				// order auto, auto, manual.
				for (CampaignFormGroup borrador : manuales) {
					automaticos.add(borrador);
				}

				ArrayList<GenericItemRecycleView> item_drafts = new ArrayList<>();

				// The adapter is created before any row is added, so each row's click listener can
				// capture it for the refreshes after a rename or a delete.
				AdapterRecycleListGeneric adapter = new AdapterRecycleListGeneric(item_drafts, true, false, 0, 0, false);

				for (CampaignFormGroup borrador : automaticos) {

					// A null or empty title shows as "Sin título ". A stored "#edited#:Ruta norte"
					// shows as "Ruta norte", because the marker that changeNameDraft adds is
					// stripped for display.
					String titulo = (borrador.getTitulo() == null || borrador.getTitulo().isEmpty()) ? "Sin título " : borrador.getTitulo();

					if (titulo.startsWith("#edited#:")) {
						titulo = titulo.replace("#edited#:", "");
					}

					// The row id is the draft's database id; openDraft, changeNameDraft and
					// deleteDraft look the draft up again by this id.
					GenericItemRecycleView grupoBorrador = new GenericItemRecycleView(titulo, mDrawableListDrafts, formatoFechaHora.format(borrador.getCreated_at()), borrador.getId(), null, null);
					item_drafts.add(grupoBorrador);

					// Each tap builds a fresh bottom sheet with three actions (resume, rename,
					// delete), each bound to this row's item.
					grupoBorrador.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CoordinatorLayout layoutBottomSheet = (CoordinatorLayout) CoordinatorLayout.inflate(v.getContext(), R.layout.generic_bottom_sheet, null);
							BottomSheetDialog dialog = new BottomSheetDialog(v.getContext(), R.style.BottomSheetDialogthemeGeneric);
							TextView title = layoutBottomSheet.findViewById(R.id.textViewTitleBottomMenu);
							ImageView closeButton = layoutBottomSheet.findViewById(R.id.close_button);
							title.setText(R.string.title_options_menu);
							dialog.setContentView(layoutBottomSheet);
							dialog.show();

							closeButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.cancel();
								}
							});
							ArrayList<ButtonItemRecycleView> button_items = new ArrayList<>();

							String txtOpeToBottomMenu = v.getContext().getString(R.string.text_resume);
							button_items.add(new ButtonItemRecycleView(txtOpeToBottomMenu, R.drawable.icon_menu_reanudar_2, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openDraft(v, grupoBorrador);
								}
							}));

							String txtSetNameToBottomMenu = v.getContext().getString(R.string.text_set_title);
							button_items.add(new ButtonItemRecycleView(txtSetNameToBottomMenu, R.drawable.icon_menu_edit_title, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AlertDialog.Builder inputAlertDialog = new AlertDialog.Builder(
											new ContextThemeWrapper(v.getContext(), R.style.ThemeOverlay_AppCompat_Dialog_permission));

									final EditText userInput = new EditText(v.getContext());

									// The edit box is pre-filled with the current label, minus the
									// marker prefix if the label still carries it.
									if (grupoBorrador.getLabel() != null && grupoBorrador.getLabel().startsWith("#edited#:")) {
										userInput.setText(grupoBorrador.getLabel().replace("#edited#:", ""));
									} else {
										userInput.setText(grupoBorrador.getLabel());
									}

									userInput.setFilters(new InputFilter[]{
											new InputFilter.LengthFilter(100) // Limit the length to 100 characters
									});

									userInput.setInputType(InputType.TYPE_CLASS_TEXT);
									userInput.setHint("Nombre");

									inputAlertDialog.setView(userInput);

									inputAlertDialog.setTitle("Renombrar");
									inputAlertDialog.setMessage("\nIngresa un nombre para este borrador.");

									inputAlertDialog.setCancelable(true);

									inputAlertDialog.setPositiveButton("Aplicar", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// The rename runs only when Aplicar is pressed;
											// because the dialog is cancelable, backing out leaves
											// the draft unchanged.
											changeNameDraft(v, grupoBorrador, userInput, adapter);
											dialog.dismiss();
										}
									});
									inputAlertDialog.create().show();
								}
							}));

							String txtToDeleteBottomMenu = v.getContext().getString(R.string.text_delete);

							button_items.add(new ButtonItemRecycleView(txtToDeleteBottomMenu, R.drawable.icon_menu_delete, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The sheet dialog is passed along so deleteDraft can close it
									// after the row is removed.
									deleteDraft(v, grupoBorrador, dialog, adapter);
								}
							}));

							RecyclerView buttonRecycleView = layoutBottomSheet.findViewById(R.id.buttonList);
							buttonRecycleView.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
							buttonRecycleView.addItemDecoration(new DividerItemDecoration(v.getContext(), DividerItemDecoration.VERTICAL));
							AdapterRecycleListButtons adapterButtons = new AdapterRecycleListButtons(button_items);
							buttonRecycleView.setAdapter(adapterButtons);
						}
					});
				}
				// The filtered list is seeded with every row before loading, so all drafts show
				// until the search view narrows them.
				adapter.setFilteredList(item_drafts);
				Utiles.loadRecyclerView(recyclerBorradores, item_drafts, contexto, searchDrafts, adapter);
			}// if hay borradores
		}//hasBorradoresActive

		visitaCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the newest stored profile and parses its XML field as a User. Any
				// exception, including one from a missing profile, is swallowed and leaves
				// usuarioGet null.
				ProfileDAC dao = new ProfileDAC(contexto);
				Intent intent = null;
				Profile profileGet = dao.getLast();
				User usuarioGet = null;
				try {
					usuarioGet = Conexion.parseJson(profileGet.getXML(), User.class);
				} catch (Exception e) {
				}
				Utiles.startTrackingService(getBaseContext(), usuarioGet);
				// User type "5" goes to MenuLateral; any other type, or no parsed user, goes to
				// MenuCampanas. CLEAR_TOP clears the activities above the target menu.
				if (usuarioGet != null && usuarioGet.getUserType().equals("5")) {
					intent = new Intent(contexto, MenuLateral.class);
				} else {
					intent = new Intent(contexto, MenuCampanas.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Turns off the transition animation here; onBackPressed does the same routing
				// without this call.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		//Call the Form Step.
		visitaIniciar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pantallaNueva = null;

				try {
					//Save the data in FormGroup DB Table.
					FormGroupResponse formGroupResponse = new FormGroupResponse();
					formGroupResponse.setTokenFormGroup(servicio.getNtFormGroups().getToken());
					formGroupResponse.setTokenUser(getSettings().getToken());
					formGroupResponse.setState(ESTADO_CREADO_NO_SINCRONIZADO);
					formGroupResponse.setState_description(ESTADO_CREADO_NO_SINCRONIZADO_DESC);

					// Each timestamp comes from its own getTrueTime call; the draft later copies
					// both values from the response.
					formGroupResponse.setCreated_at(getTrueTime(contexto));
					formGroupResponse.setCreated_at_user_time_in(getTrueTime(contexto));

					if (servicio.getNtFormGroups().getName() != null) {
						formGroupResponse.setTitulo(servicio.getNtFormGroups().getName());
					} else {
						formGroupResponse.setTitulo("");
					}
					short activeBorradores = servicio.getNtFormGroups().getBorrador();
					// A fresh random token for this visit is passed as TOKEN_ONLINE. In the draft
					// branch it is also stored on the draft, so a later openDraft sends the same
					// token.
					String token_service = UUID.randomUUID().toString();
					short hasOnline = servicio.getNtFormGroups().getOnline();

					if (activeBorradores != 0) {
						//Save the data in Borrador - CampaignFormGroup
						CampaignFormGroup borrador = new CampaignFormGroup();
						borrador.setTokenFormGroup(servicio.getNtFormGroups().getToken());
						borrador.setTokenUser(getSettings().getToken());
						borrador.setState(ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO);
						borrador.setState_description(ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO_DESC);
						borrador.setCreated_at(formGroupResponse.getCreated_at());
						borrador.setToken_service(token_service);
						borrador.setCreated_at_user_time_in(formGroupResponse.getCreated_at_user_time_in());

						if (servicio.getNtFormGroups().getName() != null) {
							borrador.setTitulo(servicio.getNtFormGroups().getName());
						} else {
							borrador.setTitulo("");
						}
						// The whole Service is serialized as JSON into the draft, which keeps a
						// copy of the group definition with the draft row.
						borrador.setXml(Conexion.writeJson(servicio));

						// The response is saved first, because the draft's id_form_group needs the
						// id generated by that insert.
						int savedFormGroupIdStatus = formGroupResponseDac.create(formGroupResponse).getId();
						borrador.setId_form_group(savedFormGroupIdStatus);
						int savedFormGroupDraftIdStatus = campaignFormGroupDAC.create(borrador).getId();
						pantallaNueva = new Intent(contexto, VisitaListaForm.class);
						pantallaNueva.putExtra(VisitaListaForm.FORM_GROUP_SERVICIO, servicio);
						pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BD, savedFormGroupIdStatus);
						pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BORRADOR_BD, savedFormGroupDraftIdStatus);
						// LOAD_ONLINE is added only when the online flag is exactly 1; otherwise
						// the extra is absent.
						if (hasOnline == 1) {
							pantallaNueva.putExtra(VisitaListaForm.LOAD_ONLINE, 1);
						}
						pantallaNueva.putExtra(VisitaListaForm.TOKEN_ONLINE, borrador.getToken_service());
						// In this branch the activity is not finished, unlike the branch with no
						// drafts below, which calls finish().
						startActivity(pantallaNueva);
					}
					// The two ifs test the same value, so exactly one branch runs for any borrador
					// flag.
					if (activeBorradores == 0) {
						int savedFormGroupIdStatus = formGroupResponseDac.create(formGroupResponse).getId();
						pantallaNueva = new Intent(contexto, VisitaListaForm.class);
						pantallaNueva.putExtra(VisitaListaForm.FORM_GROUP_SERVICIO, servicio);
						pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BD, savedFormGroupIdStatus);
						if (hasOnline == 1) {
							pantallaNueva.putExtra(VisitaListaForm.LOAD_ONLINE, 1);
						}
						pantallaNueva.putExtra(VisitaListaForm.TOKEN_ONLINE, token_service);
						startActivity(pantallaNueva);
						finish();
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Renames a draft: it reloads the draft by the row id, stores the new title with the marker
	 * prefix, updates the row label, saves, and refreshes the adapter. A draft that is no longer
	 * stored leaves everything unchanged.
	 */
	public void changeNameDraft(View v, GenericItemRecycleView item_draft, TextView userInput, AdapterRecycleListGeneric adapter) {

		CampaignFormGroupDAC dao = new CampaignFormGroupDAC(v.getContext());
		CampaignFormGroup draftGet = null;

		try {
			draftGet = dao.findById(item_draft.getId());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}

		if (draftGet != null) {
			String nuevoNombre = userInput.getText().toString();
			boolean nuevoNombreNoEsNulo = (nuevoNombre != null);

			//agrego un campo oculto si tiene algo
			if (!nuevoNombre.isEmpty() & nuevoNombreNoEsNulo) {
				// Only non-empty input changes anything. For example, "Ruta" stores
				// "#edited#:Ruta" and labels the row "Ruta". Empty input keeps the old title and
				// label, although update and notifyDataSetChanged still run.
				draftGet.setTitulo("#edited#:" + nuevoNombre);
				item_draft.setLabel(nuevoNombre);
			}

			try {
				dao.update(draftGet);
				adapter.notifyDataSetChanged();
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Resumes a draft by reopening VisitaListaForm with the draft's stored form group id, its own
	 * id and its token_service. EDIT_DRAFT_FORM_GROUP is set to true here and only here. If the
	 * draft is gone, nothing opens.
	 */
	public void openDraft(View v, GenericItemRecycleView item_draft) {

		CampaignFormGroupDAC dao = new CampaignFormGroupDAC(v.getContext());
		CampaignFormGroup draftGet = null;

		try {
			draftGet = dao.findById(item_draft.getId());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}

		if (draftGet != null) {
			Intent pantallaNueva = new Intent(v.getContext(), VisitaListaForm.class);
			pantallaNueva.putExtra(VisitaListaForm.FORM_GROUP_SERVICIO, servicio);
			pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BD, draftGet.getId_form_group());
			pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BORRADOR_BD, draftGet.getId());
			pantallaNueva.putExtra(VisitaListaForm.EDIT_DRAFT_FORM_GROUP, true);
			if (servicio.getNtFormGroups().getOnline() == 1) {
				pantallaNueva.putExtra(VisitaListaForm.LOAD_ONLINE, 1);
			}
			pantallaNueva.putExtra(VisitaListaForm.TOKEN_ONLINE, draftGet.getToken_service());
			v.getContext().startActivity(pantallaNueva);
		}
	}

	/**
	 * Asks for confirmation, then deletes the draft together with the answers linked to its form
	 * group, and removes its row from the list.
	 */
	public void deleteDraft(View v, GenericItemRecycleView item_draft, BottomSheetDialog sheetDialog, AdapterRecycleListGeneric adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(v.getContext(), R.style.ThemeOverlay_AppCompat_Dialog_permission));
		builder.setMessage(R.string.txt_confirm_draft_deletion);

		// The negative button does nothing beyond the dialog's own dismissal, so the draft and the
		// sheet stay as they were.
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}
		);

		builder.setPositiveButton(R.string.text_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				CampaignFormGroupDAC dao = new CampaignFormGroupDAC(v.getContext());
				CampaignFormGroup draftGet = null;

				try {
					draftGet = dao.findById(item_draft.getId());
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}

				if (draftGet != null) {
					FormularioRespuestaDAC dao_form_answer = new FormularioRespuestaDAC(v.getContext());
					FormGroupResponseDAC resp_form_grp_dao = new FormGroupResponseDAC(v.getContext());
					FormGroupResponseFormResponseDAC resp_frm_fm_grp = new FormGroupResponseFormResponseDAC(v.getContext());
					// Deletes the draft row first, then everything keyed by its id_form_group:
					// form answers, link rows, and finally the form group response itself.
					dao.deleteForm(draftGet);
					dao_form_answer.deleteFormIn(String.valueOf(draftGet.getId_form_group()));
					resp_frm_fm_grp.deleteFormGroupId(draftGet.getId_form_group());
					resp_form_grp_dao.deleteFormId(String.valueOf(draftGet.getId_form_group()));
					// The row is removed from the adapter's own list, which is then re-set as the
					// filtered list so it disappears from view. The sheet closes only when the
					// draft was found.
					ArrayList<GenericItemRecycleView> list_draft = adapter.getGenericList();
					list_draft.remove(item_draft);
					adapter.setFilteredList(list_draft);
					sheetDialog.cancel();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Follows the same profile-based menu choice as the cancel button, without overriding the
	 * transition.
	 */
	@Override
	public void onBackPressed() {
		ProfileDAC dao = new ProfileDAC(contexto);
		Intent intent = null;
		Profile profileGet = dao.getLast();
		User usuarioGet = null;
		try {
			usuarioGet = Conexion.parseJson(profileGet.getXML(), User.class);
		} catch (Exception e) {
		}
		Utiles.startTrackingService(getBaseContext(), usuarioGet);
		if (usuarioGet != null && usuarioGet.getUserType().equals("5")) {
			intent = new Intent(contexto, MenuLateral.class);
		} else {
			intent = new Intent(contexto, MenuCampanas.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Repeats the developer options check on each resume; its result is ignored here.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		CheckMockSettings mockSettings = new CheckMockSettings(getBaseContext());
		mockSettings.checkDeveloperOptionsIsEnableCall(settings, VisitaDetalle.this,getBaseContext() );


	}


	/**
	 * Asks whether to keep an existing draft. Accepting reopens campaignFormGroup with its stored
	 * ids and token. Rejecting first deletes that draft and its linked rows when state is the
	 * automatic draft state, then saves formGroupResponse and borrador as a new linked pair and
	 * opens them.
	 */
	public void mensajeRestaurarAutomatico(
			short hasOnline, //Opt load form online service flag (0 o 1)
			String message, //Mensaje a mostrar en la alerta
			String state,  //estado de borrador del formulario
			int numIdBorrador, //id del borrador
			FormGroupResponse formGroupResponse,  //grupo de formularios que debe crearse
			CampaignFormGroup campaignFormGroup,  //borrador que debe buscarse
			CampaignFormGroup borrador,   //nuevo borrador a crearse
			CampaignFormGroupDAC campaignFormGroupDAC, //conexion a dao campaignFormGroup
			FormGroupResponseFormResponseDAC formGroupResponseFormDac, //conexion a dao formGroupResponseFormDac
			FormularioRespuestaDAC formularioRespuestaDAC, //conexion a dao formularioRespuestaDAC
			FormGroupResponseDAC formGroupResponseDac  //conexion a dao formGroupResponseDac
	){
		final AlertDialog.Builder dialogo = this.createSimpleAlert(message,null,true);
		// Not cancelable, so the user must choose one of the two buttons.
		dialogo.setCancelable(false);

		dialogo.setNegativeButton(getString(R.string.btn_borradores_grupo_rechazar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Removal happens only for automatic drafts; for any other state the old draft is
				// left in place while the new one is still created.
				if(state != null && state.equals(ESTADO_BORRADOR_GRUPO_FORMULARIO_AUTO)){
					//Borro todas las respuestas de la base de datos:
					// Campaña borrador
					campaignFormGroupDAC.deleteForm(campaignFormGroup);
					//Formulario de respuestas
					formularioRespuestaDAC.deleteFormIn(String.valueOf(campaignFormGroup.getId_form_group()));
					formGroupResponseFormDac.deleteFormGroupId(campaignFormGroup.getId_form_group());
					// Grupo de formulario respuesta
					formGroupResponseDac.deleteFormId(String.valueOf(campaignFormGroup.getId_form_group()));
				}

				dialog.dismiss();
				try {

					// As in the start button, the response is inserted before the draft so the
					// draft can point at the response's generated id.
					int savedFormGroupIdStatus = formGroupResponseDac.create(formGroupResponse).getId();
					borrador.setId_form_group(savedFormGroupIdStatus); //AL BORRADOR LE AGREGO EL ID DE GRUPO DE FORMULARIOS
					// Hay que guardar el objeto en la base de datos
					int savedFormGroupDraftIdStatus = campaignFormGroupDAC.create(borrador).getId();
					Intent pantallaNueva = new Intent(contexto, VisitaListaForm.class);
					pantallaNueva.putExtra(VisitaListaForm.FORM_GROUP_SERVICIO, servicio);
					pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BD, savedFormGroupIdStatus);
					pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BORRADOR_BD, savedFormGroupDraftIdStatus);
					if(hasOnline == 1) {
						pantallaNueva.putExtra(VisitaListaForm.LOAD_ONLINE, 1);
					}
					pantallaNueva.putExtra(VisitaListaForm.TOKEN_ONLINE, borrador.getToken_service());
					startActivity(pantallaNueva);

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});

		dialogo.setPositiveButton(getString(R.string.btn_borradores_grupo_aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent pantallaNueva = new Intent(contexto, VisitaListaForm.class);
				pantallaNueva.putExtra(VisitaListaForm.FORM_GROUP_SERVICIO, servicio);
				// Reuses the existing draft's ids and token without creating any new rows.
				pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BD, campaignFormGroup.getId_form_group());
				pantallaNueva.putExtra(VisitaListaForm.ID_FORM_GROUP_BORRADOR_BD, campaignFormGroup.getId());
				if(hasOnline == 1) {
					pantallaNueva.putExtra(VisitaListaForm.LOAD_ONLINE, 1);
				}
				pantallaNueva.putExtra(VisitaListaForm.TOKEN_ONLINE, campaignFormGroup.getToken_service());

				startActivity(pantallaNueva);

			}
		});
		dialogo.create().show();
	}
}
