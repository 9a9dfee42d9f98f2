/*
 * Builds a "more" menu screen: onCreate turns a table of icon and text resource pairs into rows
 * inside the list layout, skips rows that the settings or the user profile do not allow, and keeps
 * references to the rows that carry count badges. onResume counts responses, tasks, drafts,
 * dashboards and sessions in a background task and writes the counts into those badges, so it
 * relies on onCreate having already created the row references. Tapping a row calls menuSelected,
 * which reads the row's tag (its text resource id) and either opens the matching screen or shows
 * an alert when there is nothing to list.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.CampaignFormGroupDAC;
import app.velvelio.DAC.DashboardDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.DAC.SessionDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.entities.database.CampaignFormGroup;
import app.velvelio.entities.database.Profile;
import app.velvelio.entities.responses.User;
import app.velvelio.routes.Routes;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import java.text.ParseException;
import java.util.List;

/**
 * Menu screen built on the base main menu activity, whose settings, bitmap loading and alert
 * helpers it uses.
 */
public class MenuMas extends BaseMainMenuActivity {

	/**
	 * Data access objects built in onCreate from the base context; the badge task reads them off
	 * the UI thread and menuSelected reads them on the UI thread.
	 */
	TaskDAC taskDAO;
	CampaignDAC campaignDAO;
	CampaignFormGroupDAC campaignFormGroupDAO;
	SessionDAC sessionDAO;
	DashboardDAC dashboardDAO;
	FormularioRespuestaDAC respuestasDAO;

	/**
	 * Rows that show count badges; a field that stays null means its row was not created, and the
	 * badge task then skips both the count and the badge for it.
	 */
	RelativeLayout misBorradores, misBorradoresFormGroup, misRespuestas, misTareas, misDashboards, misSesiones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings decide below whether the tasks row and the dashboards row are shown at all.
		SettingsDAC settings = super.getSettings();

		taskDAO = new TaskDAC(getBaseContext());
		campaignDAO = new CampaignDAC(getBaseContext());
		campaignFormGroupDAO = new CampaignFormGroupDAC(getBaseContext());
		sessionDAO = new SessionDAC(getBaseContext());
		dashboardDAO = new DashboardDAC(getBaseContext());
		respuestasDAO = new FormularioRespuestaDAC(getBaseContext());

		setContentView(R.layout.main_screen);

		TextView textView = (TextView) findViewById(R.id.mainTitle);
		textView.setText(R.string.title_menu_mas);

		LinearLayout barraBusqueda = (LinearLayout) findViewById(R.id.barrabusqueda);
		// The search bar has no use on this screen, so it is removed from the layout.
		barraBusqueda.setVisibility(View.GONE);

		ImageView menuMore = (ImageView) findViewById(R.id.menuMore);
		loadBitmap(R.drawable.menu_more, menuMore);

		View reload = findViewById(R.id.reload);
		// Reload is hidden and made unclickable because refresh does nothing on this screen.
		reload.setVisibility(View.INVISIBLE);
		reload.setClickable(false);

		hideLocationWebViewIcon();

		LinearLayout listaCampanas = (LinearLayout) findViewById(R.id.listaCampanasLayout);

		// Opciones del menú: { icono, texto }
		Integer[] myProfile = { R.drawable.my_profile, R.string.txt_my_profile };
		Integer[] myDrafts = { R.drawable.menu_save, R.string.txt_my_drafts };
		Integer[] support = { R.drawable.support, R.string.txt_velvelio_support };
		Integer[] sync = { R.drawable.synchronize, R.string.txt_syncs };
		Integer[] resSync = { R.drawable.cloud_ok, R.string.txt_my_responses };
		Integer[] myTasks = { R.drawable.nw_agenda, R.string.my_tasks };
		Integer[] myDashboards = { R.drawable.nw_dashboard, R.string.mis_dashboards };
		Integer[] mySessions = { R.drawable.sessions, R.string.my_sessions_title };
		Integer[] delDoc = { R.drawable.engranaje_orange, R.string.txt_delete_documents };
		Integer[] delImg = { R.drawable.engranaje_orange, R.string.txt_delete_images };
		Integer[] delImgForm = { R.drawable.engranaje_orange, R.string.txt_delete_images_form };
		Integer[] changeTimezone = { R.drawable.clock_orange, R.string.txt_change_timezone };
		Integer[] showMap = { R.drawable.map_marker, R.string.txt_show_location };
		Integer[] routes = { R.drawable.camino, R.string.text_route };
		Integer[] faq = { R.drawable.faq, R.string.txt_faq };
		Integer[] privacy = { R.drawable.about, R.string.txt_privacy };
		Integer[] about = { R.drawable.about, R.string.txt_about };

		// Array order is display order; index 0 of each row is the icon and index 1 is the text
		// id, which also becomes the row's tag that menuSelected switches on.
		Integer lista[][] = { myProfile, myDrafts, support, sync, resSync, myTasks, myDashboards, mySessions, delDoc, delImg, delImgForm, changeTimezone, showMap, routes, faq, privacy, about };

		RelativeLayout lista_i;
		ImageView imagen_lista;
		TextView texto_lista;

		for (int i = 0; i < lista.length; i++) {
			Integer[] fila = lista[i];

			// fila[1] is an Integer and the R.string constant is an int, so == unboxes the Integer
			// and compares values rather than references; the drafts row uses the one-badge
			// layout.
			if (fila[1] == R.string.txt_my_drafts) {
				lista_i = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple_one_badge, null);
				imagen_lista = (ImageView) lista_i.findViewById(R.id.imageView1);
				texto_lista = (TextView) lista_i.findViewById(R.id.textView1);

				imagen_lista.setImageResource(fila[0]);
				texto_lista.setText(fila[1]);

				fila[1].intValue();
				lista_i.setTag(fila[1]);

				// Referencia para enlazar el badge
				misBorradores = lista_i;

				// AÃ±adir contenido
				listaCampanas.addView(lista_i);
			}
			else if (fila[1] == R.string.txt_my_responses) {
				// Responses use the two-badge layout: the green badge shows completed responses
				// and the red badge shows drafts.
				lista_i = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple_two_badge, null);
				imagen_lista = (ImageView) lista_i.findViewById(R.id.imageView1);
				texto_lista = (TextView) lista_i.findViewById(R.id.textView1);

				imagen_lista.setImageResource(fila[0]);
				texto_lista.setText(fila[1]);

				fila[1].intValue();
				lista_i.setTag(fila[1]);

				// Referencia para enlazar el badge
				misRespuestas = lista_i;

				// AÃ±adir contenido
				listaCampanas.addView(lista_i);
			} else if (fila[1] == R.string.my_tasks) {
				if (!settings.hasPermissionToTaskFuncionality()) // Si no tiene permiso de tareas no se muestra el elemento
					continue;

				// Tasks also get two badges, filled from the two task counts in the badge task.
				lista_i = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple_two_badge, null);
				imagen_lista = (ImageView) lista_i.findViewById(R.id.imageView1);
				texto_lista = (TextView) lista_i.findViewById(R.id.textView1);

				imagen_lista.setImageResource(fila[0]);
				texto_lista.setText(fila[1]);

				fila[1].intValue();
				lista_i.setTag(fila[1]);

				// Referencia para enlazar el badge
				misTareas = lista_i;

				// AÃ±adir contenido
				listaCampanas.addView(lista_i);
			} else if (fila[1] == R.string.mis_dashboards) {
				// Without dashboard permission the row is skipped and misDashboards stays null, so
				// the badge task neither counts dashboards nor touches the badge.
				if (!settings.hasPermissionToDashboardFuncionality())
					continue;

				lista_i = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple_one_badge, null);
				imagen_lista = (ImageView) lista_i.findViewById(R.id.imageView1);
				texto_lista = (TextView) lista_i.findViewById(R.id.textView1);

				imagen_lista.setImageResource(fila[0]);
				texto_lista.setText(fila[1]);

				fila[1].intValue();
				lista_i.setTag(fila[1]);

				// Referencia para enlazar el badge
				misDashboards = lista_i;

				// AÃ±adir contenido
				listaCampanas.addView(lista_i);
			}
			else if(fila[1] == R.string.text_route) {
				// The route row appears only when tracking is configured for the last stored
				// profile's user.
				try {
					ProfileDAC profileDAC = new ProfileDAC(this);
					Profile profile = profileDAC.getLast();

					User usuario = null;
					try {
						// A parse failure is swallowed and leaves usuario null, which is still
						// passed to trackingConfigurado.
						usuario = Conexion.parseJson(profile.getXML(), User.class);
					} catch (Exception e) {}

					boolean configured = false;
					// Any exception from loading the profile or checking tracking lands in the
					// outer catch and silently drops the row; no badge reference is kept for it
					// either way.
					configured = Utiles.trackingConfigurado(usuario);
					if (configured) {
						lista_i = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);
						imagen_lista = (ImageView) lista_i.findViewById(R.id.imageView1);
						texto_lista = (TextView) lista_i.findViewById(R.id.textView1);

						imagen_lista.setImageResource(fila[0]);
						texto_lista.setText(fila[1]);

						fila[1].intValue();
						lista_i.setTag(fila[1]);

						listaCampanas.addView(lista_i);
					}
				} catch (Exception ex) {
				}
			}
			else if (fila[1] == R.string.my_sessions_title)
			{
				// The sessions row is always created, so its orange badge is always filled on
				// resume.
				lista_i = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple_one_badge, null);
				imagen_lista = (ImageView) lista_i.findViewById(R.id.imageView1);
				texto_lista = (TextView) lista_i.findViewById(R.id.textView1);

				imagen_lista.setImageResource(fila[0]);
				texto_lista.setText(fila[1]);

				fila[1].intValue();
				lista_i.setTag(fila[1]);

				// Referencia para enlazar el badge
				misSesiones = lista_i;

				// AÃ±adir contenido
				listaCampanas.addView(lista_i);
			}
			else {
				// Every remaining item uses the plain layout with no badge and keeps no field
				// reference.
				lista_i = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_lista_simple, null);
				imagen_lista = (ImageView) lista_i.findViewById(R.id.imageView1);
				texto_lista = (TextView) lista_i.findViewById(R.id.textView1);

				imagen_lista.setImageResource(fila[0]);
				texto_lista.setText(fila[1]);

				fila[1].intValue();
				lista_i.setTag(fila[1]);

				listaCampanas.addView(lista_i);
			}
		}

		// The list is filled synchronously above, so the progress bar is removed from its parent
		// as soon as onCreate ends.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		LinearLayout parent = (LinearLayout) progressBar.getParent();
		parent.removeView(progressBar);
	}

	/**
	 * Hides the map icon in the shared header and also disables its clicks, since the header
	 * layout is shared with other screens.
	 */
	private void hideLocationWebViewIcon() {
		View icon = findViewById(R.id.showMapAsignaciones);
		icon.setVisibility(View.GONE);
		icon.setClickable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//Check if developer options are enabled
		CheckMockSettings checkMock = new CheckMockSettings(getBaseContext());
		// If the developer-options check fails, the method returns before the badge task starts,
		// so the badges keep whatever state they already had.
		if (!checkMock.checkDeveloperOptionsIsEnableCall(settings, MenuMas.this, getBaseContext()))
			return;

		// AsyncTask que cuenta los elementos de los badges
		new AsyncTask<Void, Void, Integer[]>() {

			TextView badgeGreenMisRespuestas, badgeRedMisRespuestas;
			TextView badgeOrangeMisBorradores;
			TextView badgeOrangeMisBorradoresFormGroup;

			TextView badgeGreenMisTareas, badgeRedMisTareas;

			TextView badgeOrangeMisDashboards;

			TextView badgeOrangeMisSesiones;


			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer[] doInBackground(Void... params) {

				// Eight slots with fixed meanings; each branch below fills its slot with a count,
				// or with 0 when the matching row was not created.
				Integer resultado[] = new Integer[8];
				// 0 = Respuestas realizadas
				resultado[0] = respuestasDAO.countRealizadas();
				// 1 = Respuestas borrador
				resultado[1] = respuestasDAO.countPendientes();
				// 2 = Tareas realizadas
				if (misTareas != null){
					resultado[2] = taskDAO.getNumberOfTasks(Integer.valueOf(1));
					// 3 = Tareas borrador
					resultado[3] = taskDAO.getNumberOfTasks(Integer.valueOf(0));
				}
				else{
					//Se setean a 0 por default
					resultado[2]=0;
					resultado[3]=0;
				}

				// 4 = Campañas borrador
				if (misBorradores != null)
					resultado[4] = campaignDAO.count();
				else
					resultado[4] = 0;

				// Slot 5 holds the dashboard count, filled only when the dashboards row exists.
				if (misDashboards != null)
					resultado[5] = dashboardDAO.count();
				else
					resultado[5] = 0;

				// Slot 6 holds the session count.
				if (misSesiones != null)
					resultado[6] = sessionDAO.count();
				else
					resultado[6] = 0;

				// 7 = Formularios draft form group
				if(misBorradoresFormGroup != null){
					// findByState can throw ParseException; if it does, only the stack trace is
					// printed and slot 7 stays null.
					try {
						List<CampaignFormGroup> lista = campaignFormGroupDAO.findByState("11001");
						if(lista != null)
							resultado[7] = lista.size();
						else
							resultado[7] = 0;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else
					resultado[7] = 0;

				return resultado;
			}

			// Actualizar badge
			@Override
			protected void onPostExecute(Integer[] resultado) {
				// Response badges are always made visible and show "0" when a count is zero or
				// null; for example, 3 completed and 0 drafts gives green "3" and red "0".
				if (resultado != null) {
					// MIS RESPUESTAS
					if (resultado[0] != null && resultado[0] > 0) {
						badgeGreenMisRespuestas = (TextView) misRespuestas.findViewById(R.id.badge_green);
						badgeGreenMisRespuestas.setVisibility(View.VISIBLE);
						badgeGreenMisRespuestas.setText(resultado[0].toString());
					} else {
						badgeGreenMisRespuestas = (TextView) misRespuestas.findViewById(R.id.badge_green);
						badgeGreenMisRespuestas.setVisibility(View.VISIBLE);
						badgeGreenMisRespuestas.setText("0");
					}
					if (resultado[1] != null && resultado[1] > 0) {
						badgeRedMisRespuestas = (TextView) misRespuestas.findViewById(R.id.badge_red);
						badgeRedMisRespuestas.setVisibility(View.VISIBLE);
						badgeRedMisRespuestas.setText(resultado[1].toString());
					} else {
						badgeRedMisRespuestas = (TextView) misRespuestas.findViewById(R.id.badge_red);
						badgeRedMisRespuestas.setVisibility(View.VISIBLE);
						badgeRedMisRespuestas.setText("0");
					}

					// MIS TAREAS
					if (misTareas != null) {
						if (resultado[2] != null && resultado[2] > 0) {
							badgeGreenMisTareas = (TextView) misTareas.findViewById(R.id.badge_green);
							badgeGreenMisTareas.setVisibility(View.VISIBLE);
							badgeGreenMisTareas.setText(resultado[2].toString());
						} else {
							badgeGreenMisTareas = (TextView) misTareas.findViewById(R.id.badge_green);
							badgeGreenMisTareas.setVisibility(View.VISIBLE);
							badgeGreenMisTareas.setText("0");
						}
						if (resultado[3] != null && resultado[3] > 0) {
							badgeRedMisTareas = (TextView) misTareas.findViewById(R.id.badge_red);
							badgeRedMisTareas.setVisibility(View.VISIBLE);
							badgeRedMisTareas.setText(resultado[3].toString());
						} else {
							badgeRedMisTareas = (TextView) misTareas.findViewById(R.id.badge_red);
							badgeRedMisTareas.setVisibility(View.VISIBLE);
							badgeRedMisTareas.setText("0");
						}
					}

					// MIS BORRADORES
					badgeOrangeMisBorradores = (TextView) misBorradores.findViewById(R.id.badge_orange);
					badgeOrangeMisBorradores.setVisibility(View.VISIBLE);
					badgeOrangeMisBorradores.setText(resultado[4].toString());

					// MIS DASHBOARDS
					if (misDashboards != null) {
						badgeOrangeMisDashboards = (TextView) misDashboards.findViewById(R.id.badge_orange);
						badgeOrangeMisDashboards.setVisibility(View.VISIBLE);
						badgeOrangeMisDashboards.setText(resultado[5].toString());
					}

					if (misSesiones != null) {
						badgeOrangeMisSesiones = (TextView) misSesiones.findViewById(R.id.badge_orange);
						badgeOrangeMisSesiones.setVisibility(View.VISIBLE);
						badgeOrangeMisSesiones.setText(resultado[6].toString());
					}

				} else {
					// MIS RESPUESTAS
					badgeGreenMisRespuestas.setVisibility(View.INVISIBLE);
					badgeRedMisRespuestas.setVisibility(View.INVISIBLE);

					// MIS TAREAS
					badgeGreenMisTareas.setVisibility(View.INVISIBLE);
					badgeRedMisTareas.setVisibility(View.INVISIBLE);

					// MIS BORRADORES
					badgeOrangeMisBorradores.setVisibility(View.INVISIBLE);
					badgeOrangeMisBorradoresFormGroup.setVisibility(View.INVISIBLE);

					// MIS DASHBOARDS
					badgeOrangeMisDashboards.setVisibility(View.INVISIBLE);
					badgeOrangeMisSesiones.setVisibility(View.INVISIBLE);
				}
			}

		}.execute();
	}

	@Override
	public void refresh(View v) {
	}

	/**
	 * Click handler for the menu rows; the tag set in onCreate is the row's text id, unboxed by
	 * the switch. Rows that open a list first check the matching count and show an alert when it
	 * is zero, e.g. 0 sessions shows the no-sessions alert instead of opening the sessions screen.
	 */
	public void menuSelected(View v) throws ParseException {

		// Item seleccionado
		Integer itemSeleccionado = (Integer) ((RelativeLayout) v).getTag();

		Intent intent;
		switch (itemSeleccionado) {
		case R.string.txt_my_profile:
			intent = new Intent(this, MyProfile.class);
			startActivity(intent);
			break;
		case R.string.txt_response_sync:
			intent = new Intent(this, SincronizacionRespuestas.class);
			startActivity(intent);
			break;
		case R.string.text_route:
			intent = new Intent(this, Routes.class);
			startActivity(intent);
			break;
		case R.string.txt_data_sync:
		case R.string.txt_syncs:
			intent = new Intent(this, DataSynchronization.class);
			startActivity(intent);
			break;
		case R.string.txt_sync_conf:
			// Abrir configuraciÃ³n del sistema->Cuentas en widget sincronizaciÃ³n (sÃ³lo muestra tipo app.velvelio)
			intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_ACCOUNT_TYPES, new String[] { "app.velvelio" });
			startActivity(intent);
			break;
		case R.string.txt_my_drafts:
			// The count is re-read here rather than taken from the badge, so it reflects drafts
			// saved since onResume.
			if(campaignDAO.count() > 0) {
				intent = new Intent(this, Drafts.class);
				startActivity(intent);
			} else {
				createSimpleAlert(getString(R.string.drafts_alert_no_drafts_more_menu), null, false).show();
			}
			break;
		case R.string.txt_my_drafts_form_group:
			// Uses the same state query as the badge task; a null or empty list shows the
			// no-drafts alert.
			List<CampaignFormGroup> lista = campaignFormGroupDAO.findByState("11001");
			if(lista!=null && lista.size()>0) {
                intent = new Intent(this, DraftsFormGroup.class);
                startActivity(intent);
            } else
                createSimpleAlert(getString(R.string.drafts_alert_no_drafts_more_menu), null, false).show();
			break;
		case R.string.txt_my_responses:
		case R.string.txt_sended_responses:
			// This count leaves out form-group drafts, so the list opens only if at least one
			// other response exists.
			if(respuestasDAO.countAllButDraftsFormGroup() > 0) {
				intent = new Intent(this, SynchronizedResponses.class);
				startActivity(intent);
			} else {
				createSimpleAlert(getString(R.string.responses_alert_no_responses_more_menu), null, false).show();
			}
			break;
		case R.string.txt_delete_documents:
			intent = new Intent(this, BorrarDocumentosActivity.class);
			startActivity(intent);
			break;
		case R.string.txt_delete_images:
			intent = new Intent(this, BorrarImagenesActivity.class);
			startActivity(intent);
			break;
		case R.string.txt_delete_images_form:
			intent = new Intent(this, BorrarImagenesFormularioActivity.class);
			startActivity(intent);
			break;
		case R.string.my_tasks:
			// The unfiltered task count is used here, unlike the two filtered counts shown in the
			// task badges.
			if(taskDAO.getNumberOfTasks() > 0) {
				intent = new Intent(this, AllTasks.class);
				startActivity(intent);
			} else {
				createSimpleAlert(getString(R.string.task_alert_no_tasks_more_menu), null, false).show();
			}
			break;
		case R.string.mis_dashboards:
			if(dashboardDAO.count() > 0) {
				intent = new Intent(this, MyDashboards.class);
				startActivity(intent);
			} else {
                createSimpleAlert(getString(R.string.dash_alert_no_dashboards_more_menu), null, false).show();
            }
			break;
		case R.string.my_sessions_title:
			if (sessionDAO.count() > 0) {
				intent = new Intent(this, MySessions.class);
				startActivity(intent);
			} else {
				createSimpleAlert(getString(R.string.session_alert_no_sessions_more_menu), null, false).show();
			}
			break;
		case R.string.txt_change_timezone:
			Intent timeSetting = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
			// Some devices may have no date settings screen; any failure to start it shows an
			// error dialog with an accept button instead.
			try {
				startActivity(timeSetting);
			} catch (Exception e) {
				AlertDialog.Builder builder = standardAlertBuilder();
				builder.setMessage(R.string.error_not_available_activity);
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.btn_aceptar, null);
				builder.create().show();
			}
			break;
		case R.string.txt_velvelio_support:
			intent = new Intent(this, Support.class);
			startActivity(intent);
			break;
		case R.string.txt_faq:
			intent = new Intent(this, WebViewFaq.class);
			// The FAQ page address is passed to the web view screen under the "web" extra.
			intent.putExtra("web", "https://www.vendor.example/faq-android");
			startActivity(intent);
			break;
		case R.string.txt_privacy:
			intent = new Intent(this, Privacy.class);
			startActivity(intent);
			break;
		case R.string.txt_about:
			intent = new Intent(this, About.class);
			startActivity(intent);
			break;
		case R.string.txt_show_location:
			intent = new Intent(this, LocationMap.class);
			// A fixed label string is passed to the map screen as an extra.
			intent.putExtra("kjsdfju", "Ubicación");
			startActivity(intent);
			break;
		default:
			break;
		}
		// The slide transition runs after every case, even when only an alert was shown or no case
		// matched.
		overridePendingTransition(R.anim.from_right, R.anim.to_left);
	}

}
