package app.velvelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import app.velvelio.DAC.DashboardDAC;
import app.velvelio.entities.database.Dashboard;

/**
 * 
 * Actividad que nos muestra los dashboards que más adelante se pueden seleccionar
 *
 */
public class MyDashboards extends BaseActivity {

	/**
	 * One row is inflated per dashboard returned by DashboardDAC.findAll, and each row keeps its
	 * Dashboard as the view tag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_dashboards);
		
		// Ponemos cabecera accesibilidad
		TextView tv = (TextView) findViewById(R.id.mis_dashboards);
		tv.setText(R.string.mis_dashboards);
		
		LinearLayout main = (LinearLayout) findViewById(R.id.my_dashboard_list);
		
		DashboardDAC dao = new DashboardDAC(getBaseContext());
		List<Dashboard> dashboards = dao.findAll();
		
		Iterator<Dashboard> iterator = dashboards.iterator();
		while (iterator.hasNext()) {
			Dashboard dashboard = iterator.next();
			// Inflated with no parent, so the layout_ attributes on the row's root are not
			// applied.
			LinearLayout oneDashboard = (LinearLayout) LinearLayout.inflate(this,
					R.layout.my_dashboards_list, null);
			TextView title = (TextView) oneDashboard.findViewById(R.id.dashboard_title);
			title.setText(dashboard.getTitle());
			TextView creatorUserName = (TextView) oneDashboard.findViewById(R.id.dashboard_created_by);
			creatorUserName.setText(getString(R.string.dashboard_created_by) + " " + dashboard.getCreatorUserName());
			TextView dateOfAssignment = (TextView) oneDashboard.findViewById(R.id.dashboard_assigned_at);
			dateOfAssignment.setText(getString(R.string.dashboard_assigned_at) + " " + dashboard.getDateOfAssignment());
			// Le asociamos un tag que nos permita luego identificarlo
			oneDashboard.setTag(dashboard);
			main.addView(oneDashboard);
		}

		
	}

	/**
	 * Abrir el dashboard seleccionado en una actividad WebViewNW,
	 * pasándole el dashboardId
	 * @param v
	 */
	public void selectDashboard(View v) {
		// v must be a row tagged in onCreate; the tag is the only link back to its Dashboard.
		Dashboard dashboard = (Dashboard) v.getTag();
		Intent viewDashboard = new Intent(this, WebViewNw.class);
		viewDashboard.putExtra("dashboardId", dashboard.getDashboardId());
		startActivity(viewDashboard);
	}

	/**
	 * exit this view
	 * @param v
	 */
	public void close(View v) {
		finish();
	}
}
