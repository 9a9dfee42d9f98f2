/*
 * Lists the tasks of one form response, split into general tasks (type 0) and element tasks (type
 * 1), filtered to all, completed or pending. onCreate reads tokenForm, ntFormResponseId, draft and
 * the form name from the intent and calls loadTasks. The three filter handlers set
 * allCompletedNoCompleted and call loadTasks again, which clears and rebuilds the whole list each
 * time. Tapping a row opens NewTask for that row's task id.
 */
package app.velvelio;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.DAC.TaskDAC;
import app.velvelio.entities.database.Task;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Listado de todas las tareas perteneciente a un formulario.
 */
public class MyTasks extends BaseMenuMasItems {
    /**
     * Root container for section headers and task rows; emptied at the start of every loadTasks.
     */
    LinearLayout contenedorPrincipal;

    /**
     * Results of the most recent query for each task type, replaced on every reload.
     */
    List<Task> generalTasks;
    List<Task> elementTasks;

    TaskDAC taskDAO;
    LinearLayout general_task,element_task;
    SimpleDateFormat sdf;

    String tokenForm;
    /**
     * Defaults to 0 when the intent lacks the extra, as does draft below.
     */
    int ntFormResponseId;
    int draft;

    /* 0 para mostrar todas las tareas, 1 para mostrar tareas completas, 2 para mostrar tareas pendientes */
    Integer allCompletedNoCompleted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_all_tasks);
        // Must exist before loadTasks runs, since loadTasks queries through it.
        taskDAO = new TaskDAC(this.getBaseContext());

        Intent intent = getIntent();

        tokenForm = intent.getStringExtra("tokenForm");
        ntFormResponseId = intent.getIntExtra("ntFormResponseId",0);
        draft = intent.getIntExtra("draft",0);

        TextView title = (TextView)findViewById(R.id.title_all_tasks);
        // If the formName extra is missing, string concatenation shows "null" after the dash.
        title.setText("Mis Tareas - "+intent.getStringExtra("formName"));

        contenedorPrincipal = (LinearLayout) findViewById(R.id.all_tasks);

        loadTasks();
    }

    protected void loadTasks(){
        // Clearing first keeps a filter change from appending a second copy of the list.
        contenedorPrincipal.removeAllViews();

        /**
         * CAMBIO LA VISTA EN FUNCIÓN DEL FILTRO ELEGIDO POR EL USUARIO
         */
        TextView alltaskId = (TextView) findViewById(R.id.alltaskId);
        TextView completeTasksId = (TextView) findViewById(R.id.completeTasksId);
        TextView pendingTasksId = (TextView) findViewById(R.id.pendingTasksId);

        // Bolds the label of the active filter and sets the other two to normal; a value outside
        // 0–2 leaves all three unchanged.
        if(allCompletedNoCompleted == 0){
            alltaskId.setTypeface(null, Typeface.BOLD);
            completeTasksId.setTypeface(null, Typeface.NORMAL);
            pendingTasksId.setTypeface(null, Typeface.NORMAL);
        }
        else{
            if(allCompletedNoCompleted == 1){
                alltaskId.setTypeface(null, Typeface.NORMAL);
                completeTasksId.setTypeface(null, Typeface.BOLD);
                pendingTasksId.setTypeface(null, Typeface.NORMAL);
            }
            else{
                if(allCompletedNoCompleted == 2){
                    alltaskId.setTypeface(null, Typeface.NORMAL);
                    completeTasksId.setTypeface(null, Typeface.NORMAL);
                    pendingTasksId.setTypeface(null, Typeface.BOLD);
                }
            }
        }


        // The fourth argument picks the task type (0 general, 1 element); the fifth passes the
        // current filter code straight to the query.
        generalTasks  = taskDAO.getTasksByTokenFormAndFormResponseIdAndDraftAndType(tokenForm,ntFormResponseId,draft,0, allCompletedNoCompleted);
        elementTasks  = taskDAO.getTasksByTokenFormAndFormResponseIdAndDraftAndType(tokenForm,ntFormResponseId,draft,1, allCompletedNoCompleted);

        /** Carga general tasks */
        // 0 - General Task type
        if(generalTasks.size() > 0){
            // The section heading is added only when the list has tasks, so a type with no
            // matching tasks gets neither heading nor rows.
            RelativeLayout titleFormLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.section_title, null);
            TextView title = (TextView) titleFormLayout.findViewById(R.id.section_title);
            title.setText(R.string.general_task);
            contenedorPrincipal.addView(titleFormLayout);
        }

        for(Task t: generalTasks){
            RelativeLayout task = (RelativeLayout) RelativeLayout.inflate(this, R.layout.task_row, null);

            TextView txtTask = (TextView) task.findViewById(R.id.task_title_label);
            ImageView state = (ImageView) task.findViewById(R.id.task_state);
            ImageView icon = (ImageView) task.findViewById(R.id.task_icon);

            // Storing the Task as the row's tag lets taskSelected get it back from the clicked
            // view.
            task.setTag(t);

            txtTask.setText(t.getTask());
            // The state icon reflects completion: realizada for completed tasks, pendiente
            // otherwise.
            if(t.isCompleted()) {
                state.setImageResource(R.drawable.realizada);
            }else {
                state.setImageResource(R.drawable.pendiente);
            }

            // General tasks use the book icon; element tasks below use the right-arrow icon.
            icon.setImageResource(R.drawable.libro_negro);

            contenedorPrincipal.addView(task);
        }

        /** Carga element tasks */
        // 1 - Element task type
        if(elementTasks.size() > 0){
            RelativeLayout titleFormLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.section_title, null);
            TextView title = (TextView) titleFormLayout.findViewById(R.id.section_title);
            title.setText(R.string.element_task);
            contenedorPrincipal.addView(titleFormLayout);
        }

        for(Task t: elementTasks){
            RelativeLayout task = (RelativeLayout) RelativeLayout.inflate(this, R.layout.task_row, null);

            TextView txtTask = (TextView) task.findViewById(R.id.task_title_label);
            ImageView state = (ImageView) task.findViewById(R.id.task_state);
            ImageView icon = (ImageView) task.findViewById(R.id.task_icon);

            task.setTag(t);

            txtTask.setText(t.getTask());
            if(t.isCompleted()) {
                state.setImageResource(R.drawable.realizada);
            }else {
                state.setImageResource(R.drawable.pendiente);
            }

            icon.setImageResource(R.drawable.flecha_derecha_negra);

            contenedorPrincipal.addView(task);
        }

    }

    /**
     * Envía las variables requeridas al formulario para su modificación.
     * @param view Vista seleccionada.
     */
    public void taskSelected(View view){
        // Relies on the Task tag set in loadTasks, so the clicked view must be one of those task
        // rows.
        Task t = (Task) view.getTag();

        Intent intent = new Intent(this,NewTask.class);
        // Opens NewTask with the mode value 2 and the id of the selected task.
        intent.putExtra("newEditSave", 2);
        intent.putExtra("taskId",t.getTaskId());
        startActivity(intent);
    }

    /**
     * Filter 1: reload showing only completed tasks.
     */
    public void showCompleteTasks(View view){
        // 1 significa que quiero mostrar las tareas completas
        allCompletedNoCompleted = 1;
        loadTasks();
    }

    /**
     * Filter 0: reload showing every task.
     */
    public void showAllTasks(View view){
        // 0 significa que quiero mostrar todas las tareas
        allCompletedNoCompleted = 0;
        loadTasks();
    }

    /**
     * Filter 2: reload showing only pending tasks.
     */
    public void showPendingTasks(View view){
        // 2 significa que quiero mostrar las tareas pendientes
        allCompletedNoCompleted = 2;
        loadTasks();
    }

    /**
     * Closes the screen.
     */
    public void close(View view){
        finish();
    }
}
