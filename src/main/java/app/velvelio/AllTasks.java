package app.velvelio;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.DAC.FormularioDAC;
import app.velvelio.entities.database.Task;

import java.util.List;

/**
 * Every task of the user ("Más" menu), one section per answer or draft they belong to
 * (TaskDAC.getTasksGroupArray). The screen, its filters and the row tap are MyTasks'.
 */
public class AllTasks extends MyTasks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_all_tasks)).setText(R.string.my_tasks);
    }

    /**
     * MyTasks' load with no form token finds no task: it only clears the list and marks the
     * filter, then the groups are added.
     */
    @Override
    protected void loadTasks() {
        super.loadTasks();
        FormularioDAC formularioDAC = new FormularioDAC(getBaseContext());
        for (List<Task> grupo : taskDAO.getTasksGroupArray(allCompletedNoCompleted)) {
            if (grupo.isEmpty()) {
                continue;
            }
            RelativeLayout titulo = (RelativeLayout) RelativeLayout.inflate(this, R.layout.section_title, null);
            String nombre = grupo.get(0).getTokenForm();
            try {
                nombre = formularioDAC.findByToken(nombre).getFormularioName();
            } catch (Exception e) {
                // The form is no longer stored: its token stands in for the name.
            }
            ((TextView) titulo.findViewById(R.id.section_title)).setText(nombre);
            contenedorPrincipal.addView(titulo);
            for (Task t : grupo) {
                RelativeLayout fila = (RelativeLayout) RelativeLayout.inflate(this, R.layout.task_row, null);
                fila.setTag(t);
                ((TextView) fila.findViewById(R.id.task_title_label)).setText(t.getTask());
                ((ImageView) fila.findViewById(R.id.task_state)).setImageResource(t.isCompleted() ? R.drawable.realizada : R.drawable.pendiente);
                ((ImageView) fila.findViewById(R.id.task_icon)).setImageResource(t.getType() == 0 ? R.drawable.libro_negro : R.drawable.flecha_derecha_negra);
                contenedorPrincipal.addView(fila);
            }
        }
    }
}
