package app.velvelio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.velvelio.DAC.DashboardDAC;
import app.velvelio.R;
import app.velvelio.WebViewNw;
import app.velvelio.entities.database.Dashboard;

/**
 * Side-menu twin of MyDashboards (MenuLateral's first fragment): one row per stored dashboard; a
 * tapped row opens it in WebViewNw.
 */
public class MisDashboard extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_mis_dashboard, container, false);
        LinearLayout lista = (LinearLayout) vista.findViewById(R.id.my_dashboard_list);
        for (final Dashboard dashboard : new DashboardDAC(getContext()).findAll()) {
            LinearLayout fila = (LinearLayout) inflater.inflate(R.layout.my_dashboards_list, lista, false);
            ((TextView) fila.findViewById(R.id.dashboard_title)).setText(dashboard.getTitle());
            ((TextView) fila.findViewById(R.id.dashboard_created_by)).setText(getString(R.string.dashboard_created_by) + " " + dashboard.getCreatorUserName());
            ((TextView) fila.findViewById(R.id.dashboard_assigned_at)).setText(getString(R.string.dashboard_assigned_at) + " " + dashboard.getDateOfAssignment());
            // Replaces the row layout's android:onClick, which names a method of MyDashboards.
            fila.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent verDashboard = new Intent(getActivity(), WebViewNw.class);
                    verDashboard.putExtra("dashboardId", dashboard.getDashboardId());
                    startActivity(verDashboard);
                }
            });
            lista.addView(fila);
        }
        return vista;
    }
}
