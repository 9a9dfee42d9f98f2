/*
 * Shows a screen that either creates a task with optional date and place reminders or displays a
 * stored task read-only. onCreate reads the intent extras, and the newEditSave extra picks the
 * mode. Mode 0 builds an empty form whose toggles show or hide the reminder sections; mode 2 loads
 * the task by id and fills disabled views, including its linked draft or form response. Reverse
 * geocoding and database writes run on background threads that hand their results back through
 * runOnUiThread. A place chosen on the map picker comes back through onActivityResult and waits in
 * reminderLocation until saveTask validates the form and TaskSaverThread inserts the task, while
 * in mode 2 the same button flips completion through TaskEditThread.
 */
package app.velvelio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.velvelio.DAC.CampaignDAC;
import app.velvelio.DAC.FormularioRespuestaDAC;
import app.velvelio.DAC.TaskDAC;
import app.velvelio.dialogs.DatetimePickerFragment;
import app.velvelio.entities.database.Campaign;
import app.velvelio.entities.database.FormularioRespuesta;
import app.velvelio.entities.database.Task;
import app.velvelio.entities.responses.NtFormInputResponse;
import app.velvelio.entities.responses.NtFormUserResponse;
import app.velvelio.util.Utiles;
import app.velvelio.wsclient.Conexion;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NewTask extends BaseActivity {

    /**
     * Assigned only in mode 2 from TaskDAC.findById; showForm and TaskEditThread dereference it,
     * so they depend on that mode having loaded it.
     */
    private Task task;
    private TextView taskText;
    private ToggleButton switchLugar;
    private ToggleButton switchFecha;
    /**
     * Holds the chosen reminder date text; saveTask rejects an empty value when the date toggle is
     * on, and TaskSaverThread parses it with sdf.
     */
    private NtFormInputResponse reminderDate = null;
    /**
     * Stays null until the map picker returns a result; saveTask refuses to save with the place
     * toggle on while it is still null.
     */
    private String reminderLocation = null;
    private String tokenForm;
    /**
     * Taken from the "type" extra with default 0; the titles treat 0 as a general task and 1 as an
     * element task, and only 1 copies ElementId and ElementType into the saved task.
     */
    private int type;
    /**
     * Screen mode from the "newEditSave" extra, default 0: 0 creates, 1 only changes the title, 2
     * views a stored task and toggles its completion.
     */
    private int newEditSave;
    /**
     * taskId selects the task loaded in mode 2; draftId becomes the form response id of a new task
     * when isDraft is true.
     */
    private Integer taskId,draftId;
    private TextView locationAddress,locationFormResponse;
    private TaskDAC taskDAO;
    private Boolean isDraft;
    /**
     * Pattern dd/MM/yyyy HH:mm in the device time zone, used both to render stored dates and to
     * parse the typed reminder date, so both sides share one format.
     */
    SimpleDateFormat sdf;
    private String ElementType;
    private String ElementId;

    /**
     * Wires the views, copies every intent extra into fields, then sets up the layout for the
     * chosen mode; missing int extras fall back to 0 and missing string extras to null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_add_edit_view);
        taskText = (TextView)findViewById(R.id.task_text);
        locationAddress = (TextView)findViewById(R.id.locationAddress);
        locationFormResponse = (TextView)findViewById(R.id.task_response_location_label);
        switchLugar = (ToggleButton)findViewById(R.id.switchLugar);
        switchFecha = (ToggleButton)findViewById(R.id.switchFecha);

        reminderDate = new NtFormInputResponse();

        Intent in = getIntent();
        type = in.getIntExtra("type",0);
        newEditSave = in.getIntExtra("newEditSave",0);
        taskId = in.getIntExtra("taskId",0);
        tokenForm = in.getStringExtra("tokenForm");
        isDraft = in.getBooleanExtra("isDraft",false);
        draftId = in.getIntExtra("draftId",0);
        ElementType = in.getStringExtra("ElementType");
        ElementId = in.getStringExtra("ElementId");

        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());

        TextView titulo = (TextView)findViewById(R.id.titleTask);

        // The DAC is built for all modes, but only mode 2 reads from it here; TaskEditThread later
        // writes through this same instance.
        taskDAO = new TaskDAC(getBaseContext());
        // A new task has no stored response, creation or completion times, so those rows and both
        // reminder sections start hidden.
        if(newEditSave == 0) {
            if(type == 0) titulo.setText("Nueva Tarea General");
            else if(type == 1)titulo.setText("Nueva Tarea para Elemento");
            findViewById(R.id.task_form).setVisibility(View.GONE);
            findViewById(R.id.task_reponse_created_at).setVisibility(View.GONE);
            findViewById(R.id.task_response_location).setVisibility(View.GONE);
            findViewById(R.id.task_created_at).setVisibility(View.GONE);
            findViewById(R.id.task_completed_at).setVisibility(View.GONE);
            findViewById(R.id.locationSection).setVisibility(View.GONE);
            LinearLayout dateSection = (LinearLayout)findViewById(R.id.dateSection);
            dateSection.setVisibility(View.GONE);
            // The date section carries reminderDate as its tag, which keeps the holder reachable
            // from that view.
            dateSection.setTag(reminderDate);
            // In create mode each toggle only shows or hides its section; the chosen values are
            // checked later in saveTask against the toggle state.
            switchLugar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // El ToggleButton está activado (ON)
                        findViewById(R.id.locationSection).setVisibility(View.VISIBLE);
                    } else {
                        // El ToggleButton está desactivado (OFF)
                        findViewById(R.id.locationSection).setVisibility(View.GONE);
                    }
                }
            });
            switchFecha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // El ToggleButton está activado (ON)
                        findViewById(R.id.dateSection).setVisibility(View.VISIBLE);
                    } else {
                        // El ToggleButton está desactivado (OFF)
                        findViewById(R.id.dateSection).setVisibility(View.GONE);
                    }
                }
            });
        } else if(newEditSave == 1){
            titulo.setText("Editar");
        }
        else if(newEditSave == 2){
            titulo.setText("Ver Tarea");
            // If the stored task cannot be read, the screen closes and returns at once, so none of
            // the view code below runs without a task.
            try {
                task = taskDAO.findById(this.taskId);
            } catch (ParseException e) {
                e.printStackTrace();
                finish();
                return;
            }
            // Both toggles are disabled in view mode; their checked state only mirrors whether the
            // stored task has each reminder.
            switchFecha.setEnabled(false);
            switchLugar.setEnabled(false);
            if(task.getDateReminder()!=null){
                LinearLayout dateSection = (LinearLayout)findViewById(R.id.dateSection);
                dateSection.setVisibility(View.VISIBLE);
                switchFecha.setChecked(true);
                // The date text field is found by the tag string "datetime" inside the section,
                // not by id.
                TextView datetime = (TextView)dateSection.findViewWithTag("datetime");
                datetime.setText(sdf.format(task.getDateReminder()));
                datetime.setEnabled(false);
            }else {
                findViewById(R.id.dateSection).setVisibility(View.GONE);
                switchFecha.setChecked(false);
            }

            if(task.getLocationReminder()!=null){
                switchLugar.setChecked(true);
                findViewById(R.id.locationSection).setVisibility(View.VISIBLE);
                // The raw coordinate text is stored as the section's tag so getLocation can split
                // it again when the row is tapped.
                findViewById(R.id.locationSection).setTag(task.getLocationReminder());
                // The stored reminder is split on the comma into latitude then longitude, e.g.
                // "10.5,-66.9" gives 10.5 and -66.9, and the address is filled in asynchronously.
                String cord[] = task.getLocationReminder().split(",");
                new updateNameLocationThread(Double.valueOf(cord[0]),Double.valueOf(cord[1]),locationAddress).start();
            } else {
                switchLugar.setChecked(false);
                findViewById(R.id.locationSection).setVisibility(View.GONE);
            }

            // A form response id of 0 means no linked response; any other value is looked up in a
            // table that depends on the draft flag.
            if(task.getFormResponseId() != 0){
                //Tiene respuesta
                findViewById(R.id.task_form).setVisibility(View.VISIBLE);
                findViewById(R.id.task_reponse_created_at).setVisibility(View.VISIBLE);
                findViewById(R.id.task_response_location).setVisibility(View.VISIBLE);
                findViewById(R.id.task_created_at).setVisibility(View.VISIBLE);
                // For a draft, the id is looked up through CampaignDAC, and the campaign name
                // labels the form row, or "-" when none is found.
                if(task.isDraft() == 1){//borrador
                    TextView enun = (TextView)findViewById(R.id.task_form_label_enun);
                    enun.setText(R.string.task_label_form_draft);
                    enun = (TextView)findViewById(R.id.task_reponse_created_at_label_enun);
                    enun.setText(R.string.task_label_form_created_at_draft);
                    enun = (TextView)findViewById(R.id.task_form_label);
                    CampaignDAC campaignDAO = new CampaignDAC(getBaseContext());
                    Campaign campaign = campaignDAO.findById(task.getFormResponseId());
                    if(campaign!=null){
                        enun.setText(campaign.getCampaignName());
                    } else {
                        enun.setText("-");
                    }
                    // Drafts never show a response location row, even though it was made visible
                    // just above.
                    findViewById(R.id.task_response_location).setVisibility(View.GONE);
                    enun = (TextView)findViewById(R.id.task_reponse_created_at_label);
                    enun.setText(sdf.format(task.getFormResponseCreatedAt()));
                    enun = (TextView)findViewById(R.id.task_created_at_label);
                    enun.setText(sdf.format(task.getCreatedAt()));
                    Button saveTaskButton = (Button)findViewById(R.id.saveTask);
                    // The action button is labelled with the opposite of the current state, and
                    // the completion date row appears only for completed tasks.
                    if(task.isCompleted()){
                        saveTaskButton.setText(R.string.task_button_pending);
                        enun = (TextView)findViewById(R.id.task_completed_at_label);
                        enun.setText(sdf.format(task.getDateCompleted()));
                        findViewById(R.id.task_completed_at).setVisibility(View.VISIBLE);
                    } else {
                        saveTaskButton.setText(R.string.task_button_complete);
                        findViewById(R.id.task_completed_at).setVisibility(View.GONE);
                    }
                } else {//no es borrador
                    TextView enun = (TextView)findViewById(R.id.task_form_label);
                    FormularioRespuestaDAC formularioRespuestaDAO = new FormularioRespuestaDAC(getBaseContext());
                    // For a sent response, the same id is looked up through FormularioRespuestaDAC
                    // instead.
                    FormularioRespuesta formularioRespuesta = formularioRespuestaDAO.findById(task.getFormResponseId());
                    if(formularioRespuesta!=null){
                        enun.setText(formularioRespuesta.getFormularioName());
                    } else {
                        enun.setText("-");
                    }
                    new Utiles();
                    try {
                        // The text from getXML is parsed by Conexion.parseJson; a missing response
                        // row yields a null form, which hides the location row below.
                        NtFormUserResponse currentForm = formularioRespuesta == null ? null : Conexion.parseJson(formularioRespuesta.getXML(), NtFormUserResponse.class);
                        // Coordinates that are null or exactly the string "0.0" are treated as
                        // having no response location.
                        if (currentForm == null || currentForm.getLatitud()==null || currentForm.getLongitud()==null || currentForm.getLatitud().equals("0.0") || currentForm.getLongitud().equals("0.0")) {
                            findViewById(R.id.task_response_location).setVisibility(View.GONE);
                        } else {
                            // The tag holds "lat,lng" built from the response so showLocation can
                            // split it when tapped.
                            findViewById(R.id.task_response_location).setTag(currentForm.getLatitud()+","+currentForm.getLongitud());
                            new updateNameLocationThread(Double.valueOf(currentForm.getLatitud()),Double.valueOf(currentForm.getLongitud()),locationFormResponse).start();
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        findViewById(R.id.task_response_location).setVisibility(View.GONE);
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                        findViewById(R.id.task_response_location).setVisibility(View.GONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        findViewById(R.id.task_response_location).setVisibility(View.GONE);
                    }

                    enun = (TextView)findViewById(R.id.task_reponse_created_at_label);
                    enun.setText(sdf.format(task.getFormResponseCreatedAt()));
                    enun = (TextView)findViewById(R.id.task_created_at_label);
                    enun.setText(sdf.format(task.getCreatedAt()));
                    // The element section title appears only when the task is linked to an
                    // element.
                    if(task.getElementId() != null){
                        findViewById(R.id.title_section_element_task).setVisibility(View.VISIBLE);
                    }
                    Button saveTaskButton = (Button)findViewById(R.id.saveTask);
                    if(task.isCompleted()){
                        saveTaskButton.setText(R.string.task_button_pending);
                        enun = (TextView)findViewById(R.id.task_completed_at_label);
                        enun.setText(sdf.format(task.getDateCompleted()));
                        findViewById(R.id.task_completed_at).setVisibility(View.VISIBLE);
                    } else {
                        saveTaskButton.setText(R.string.task_button_complete);
                        findViewById(R.id.task_completed_at).setVisibility(View.GONE);
                    }
                }
            } else {
                //No tiene respuesta
                findViewById(R.id.task_form).setVisibility(View.GONE);
                // Without a linked response, the save button and the whole action section are
                // hidden, so a task in this state offers no completion toggle.
                findViewById(R.id.task_reponse_created_at).setVisibility(View.GONE);
                findViewById(R.id.task_response_location).setVisibility(View.GONE);
                findViewById(R.id.task_created_at).setVisibility(View.GONE);
                findViewById(R.id.task_completed_at).setVisibility(View.GONE);
                findViewById(R.id.saveTask).setVisibility(View.GONE);
                findViewById(R.id.task_actions_section).setVisibility(View.GONE);
            }
            // The task text is shown but cannot be edited in view mode.
            EditText taskTextEdit = (EditText)findViewById(R.id.task_text);
            taskTextEdit.setText(task.getTask());
            taskTextEdit.setEnabled(false);
        }

    }

    /**
     * The settings item is consumed without any action; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every close path ends here, so back presses and the close button all get the same slide
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_slide_in_top,R.anim.abc_slide_out_bottom);
    }

    /**
     * Back is routed through close so it takes the same path as the close button.
     */
    @Override
    public void onBackPressed() {
        close(null);
    }

    public void close(View clickedView) {
        finish();
    }

    /**
     * The picker is handed the tapped text view, so the chosen date and time are written to that
     * view.
     */
    public void inputShowDatetimePicker(View clickedView) {
        TextView input = (TextView)clickedView;

        DatetimePickerFragment picker = new DatetimePickerFragment(input);
        picker.show(getSupportFragmentManager(), "datetimePicker");
    }

    /**
     * Modes 0 and 1 open the location search map and expect its answer in onActivityResult under
     * request code 2006; any other mode shows the stored reminder using the tag set in onCreate.
     */
    public void getLocation(View clickedView) {
        if(newEditSave == 0) {
            Intent in = new Intent(this, LocationMapSearchBar.class);
            startActivityForResult(in, 2006);
        } else if(newEditSave == 1){
            Intent in = new Intent(this, LocationMapSearchBar.class);
            startActivityForResult(in, 2006);
        } else {
            Intent in = new Intent(this, Map.class);
            // The tag must hold "lat,lng" text; in mode 2 it is set only when the task has a
            // location reminder, which is also the only case where the section is visible.
            String cord[] = ((String)clickedView.getTag()).split(",");
            in.putExtra( "latitud", cord[0]);
            in.putExtra( "longitud",cord[1]);
            in.putExtra( "windowsTitle","Ubicación del Recordatorio");
            startActivity(in);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        }
    }

    /**
     * Opens the linked form read-only: a draft is passed as borrador_id with the send button and
     * location row hidden, while a sent response is passed as f_response_id.
     */
    public void showForm(View clickedView) {
        if(task.isDraft() == 1){//si es borrador
            Intent mainIntent = new Intent(this, Formulario.class);
            mainIntent.putExtra("borrador_id",task.getFormResponseId());
            mainIntent.putExtra("formtok",task.getTokenForm());
            mainIntent.putExtra("hide_send_button",true);
            mainIntent.putExtra("hide_location_row",true);
            mainIntent.putExtra("show_task_button",false);
            mainIntent.putExtra("show_draft_button",false);
            mainIntent.putExtra("block_user_interaction",true);
            if(task.getElementId()!=null){
                //se vincula a un elemento
                mainIntent.putExtra("element_to_note_type",task.getElementType());
                // Integer.parseInt needs the stored element id to be a decimal integer string,
                // otherwise it throws NumberFormatException.
                mainIntent.putExtra("element_to_note_id",Integer.parseInt(task.getElementId()));
            }
            startActivity(mainIntent);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        }else{
            Intent mainIntent = new Intent(this, Formulario.class);
            mainIntent.putExtra("formtok",task.getTokenForm());
            mainIntent.putExtra("f_response_id",task.getFormResponseId());
            mainIntent.putExtra("show_task_button",false);
            mainIntent.putExtra("show_draft_button",false);
            mainIntent.putExtra("block_user_interaction",true);
            if(task.getElementId()!=null){
                //se vincula o tiene asociado un elemento
                mainIntent.putExtra("element_to_note_type",task.getElementType());
                mainIntent.putExtra("element_to_note_id",Integer.parseInt(task.getElementId()));
            }
            startActivity(mainIntent);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        }

    }

    /**
     * Shows the form response location on the map using the "lat,lng" tag set in onCreate.
     */
    public void showLocation(View clickedView) {
        Intent in = new Intent(this, Map.class);

        String cord[] = ((String)clickedView.getTag()).split(",");
        in.putExtra( "latitud", cord[0]);
        in.putExtra( "longitud",cord[1]);
        in.putExtra( "windowsTitle","Ubicación de la Respuesta");
        startActivity(in);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    /**
     * Only request 2006 with non-null data is handled; the returned location text is saved for the
     * task and the address label is updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 2006 && data != null){
            //Ubicación elegida en el mapa
            reminderLocation = data.getStringExtra("locationTask");
            locationAddress.setText("Ubicación: "+data.getStringExtra("locationAddress"));
        }
    }

    /**
     * In mode 0 the checks run in order and the first failure shows an alert and stops: empty
     * text, date toggle on without a date, place toggle on without a place. In mode 2 the button
     * toggles completion instead.
     */
    public void saveTask(View clickedView) {
        if(newEditSave == 0) {
            // The text is trimmed first, so input made only of spaces counts as empty.
            if(taskText.getText().toString().trim().length()==0){
                createSimpleAlert(
                        "Completa todos los campos requeridos (*). La Tarea debe " +
                                "contener un texto que la defina.",null, false)
                        .create().show();

            } else if(switchFecha.isChecked() && reminderDate.getValue().isEmpty()){
                createSimpleAlert(
                        "Si deseas activar el recordatorio por fecha, debes seleccionar la fecha y hora deseada.",null, false)
                        .create().show();

            } else if(switchLugar.isChecked() && reminderLocation==null){
                createSimpleAlert(
                        "Si deseas activar el recordatorio por lugar, debes seleccionar la ubicación deseada.",null, false)
                        .create().show();

            } else {
                // The dialog cannot be cancelled, so it stays up until the worker thread dismisses
                // it on the UI thread.
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.txt_saving_data));
                progress.setCancelable(false);
                progress.show();
                (new TaskSaverThread(progress)).start();
            }
        } else if(newEditSave == 2){
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.txt_saving_data));
            progress.setCancelable(false);
            progress.show();
            (new TaskEditThread(progress)).start();
        }
    }

    /**
     * Flips the loaded task between completed and pending and writes it back through the
     * activity's TaskDAC.
     */
    private class TaskEditThread extends Thread {
        ProgressDialog progress;
        public TaskEditThread(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            try {
                // The state is captured before the flip so the alert can report which action was
                // taken.
                final Boolean wasCompleted = task.isCompleted();
                if(task.isCompleted()){
                    task.setCompleted((short)0);
                    // Both branches reset the synchronized flag to 0 after changing completion.
                    task.setSynchronizedTask((short)0);
                    task.setDateCompleted(null);
                    taskDAO.updateTask(task);
                } else {
                    task.setCompleted((short)1);
                    task.setSynchronizedTask((short)0);
                    // The completion time comes from BaseActivity.getTrueTime instead of the
                    // device clock.
                    task.setDateCompleted(BaseActivity.getTrueTime(getBaseContext()));
                    taskDAO.updateTask(task);
                }
                // The dialog and alert are views, so they are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        if(wasCompleted){
                            createSimpleAlert(getString(R.string.task_button_action_pending), null, true).show();
                        } else {
                            createSimpleAlert(getString(R.string.task_button_action_complete), null, true).show();
                        }
                    }
                });
            } catch (final Exception e) {
                // Any failure, including from the DAC, dismisses the dialog and shows the
                // exception message.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        createSimpleAlert(e.getMessage(), null, true).show();
                    }
                });
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new Task from the form fields and inserts it, reporting success or the exception
     * message on the UI thread.
     */
    private class TaskSaverThread extends Thread {
        ProgressDialog progress;
        public TaskSaverThread(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            try {
                // A local DAC and a local Task shadow the activity fields of the same names, so
                // the field task is never set in create mode.
                TaskDAC taskDAO         = new TaskDAC(NewTask.this);
                Task task               = new Task();
                task.setTask            (taskText.getText().toString().trim());
                task.setTokenUser       (getSettings().getToken());
                task.setTokenForm       (tokenForm);
                task.setType            ((short)type);
                // Reminder values are stored only when their toggles are on; values chosen earlier
                // and then toggled off are dropped.
                if(switchLugar.isChecked())task.setLocationReminder   (reminderLocation);
                else task.setLocationReminder   (null);
                // The typed date is parsed with sdf; text that does not match dd/MM/yyyy HH:mm
                // throws ParseException, which lands in the catch block and is shown as an alert.
                if(switchFecha.isChecked())task.setDateReminder       (sdf.parse(reminderDate.getValue().toString()));
                else task.setDateReminder       (null);
                // Only element tasks (type 1) carry the element id and type from the intent.
                if(type==1){
                    task.setElementId(ElementId);
                    task.setElementType(ElementType);
                } else {
                    task.setElementId(null);
                    task.setElementType(null);
                }
                // For a draft, draftId is stored as the form response id, and its creation time is
                // read from the campaign with that id; a missing campaign makes the call throw and
                // ends in the catch block.
                if(isDraft) {
                    task.setDraft((short) 1);
                    task.setFormResponseId(draftId);
                    CampaignDAC campaignDAO = new CampaignDAC(getBaseContext());
                    task.setFormResponseCreatedAt(campaignDAO.findById(draftId).getCreatedAt());
                }
                // A new task always starts pending, with no completion date and the creation time
                // taken from getTrueTime.
                task.setCompleted((short)0);
                task.setDateCompleted(null);
                task.setCreatedAt(getTrueTime(getBaseContext()));

                taskDAO.create(task);

                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        createSimpleAlert(getString(R.string.task_alert_save_success), null, true).show();
                    }
                });
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        createSimpleAlert(e.getMessage(), null, true).show();
                    }
                });
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves coordinates into an address text off the UI thread and posts it to the given view.
     */
    private class updateNameLocationThread extends Thread {
        Double latitud;
        Double longitud;
        TextView addressView;

        public updateNameLocationThread(Double latitud, Double longitud, TextView addressView) {
            this.latitud = latitud;
            this.longitud = longitud;
            this.addressView = addressView;
        }

        @Override
        public void run() {
            try{
                // Null coordinates leave the view unchanged.
                if(latitud==null || longitud==null) {
                    return;
                }
                Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
                StringBuilder builder = new StringBuilder();
                try {
                    // Each coordinate is truncated toward zero to six decimals before lookup, e.g.
                    // 10.12345678 becomes 10123456 and then 10.123456; only the first match is
                    // requested.
                    List<Address> address=geoCoder.getFromLocation(((double)((int)(latitud*1000000)))/1000000,((double)((int)(longitud*1000000)))/1000000, 1);
                    if (address.size() > 0) {
                        // Every address line of the first match is appended with ", " after it,
                        // including the last line; with no match the view gets an empty string.
                        for (int index=0; index <= address.get(0).getMaxAddressLineIndex(); index++)
                            builder.append(address.get(0).getAddressLine(index)).append(", ");
                    }
                }catch (IOException ex){
                    // A geocoder IOException shows the fixed "Sin dirección disponible" text
                    // instead of an address.
                    builder.append ("Sin dirección disponible");
                }
                final String direccion = builder.toString();
                // Las vistas solo se pueden modificar desde el hilo principal
                runOnUiThread(new Runnable() {
                    public void run() {
                        addressView.setText(direccion);
                    }
                });
            }catch(Exception ex){
                // Any other failure is only logged, and the view keeps its previous text.
                ex.printStackTrace();
            }
        }
    }
}
