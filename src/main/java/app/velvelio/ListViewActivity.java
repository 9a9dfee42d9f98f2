/*
 * Shows a searchable list of items parsed from a JSON string and returns the one the user taps to
 * the calling activity. onCreate reads the JSON from the saved state or from the settings, parses
 * it and renders every item through loadItems. Each edit of the search box re-runs loadItems,
 * which rebuilds the rows and keeps only titles that contain the search text. An optional scan
 * button starts a camera activity, and its result is used as the search text. selectItem returns
 * the tapped row's Item as JSON, or a cancel when there is none.
 */
package app.velvelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velvelio.MlKit.java.LivePreviewActivity;
import app.velvelio.entities.responses.Item;
import app.velvelio.entities.responses.NtFormListResponse;
import app.velvelio.helpers.ActivityListener;
import app.velvelio.wsclient.Conexion;

import java.util.Iterator;

public class ListViewActivity extends BaseActivity {


    public final static String EXTRA_LIST_TITLE = "EXTRA_LIST_TITLE";
    public final static String EXTRA_LIST = "EXTRA_LIST";
    public static final String VELVELIO_ITEM = "velvelio_item";
    private NtFormListResponse listResponse;
    /**
     * Raw JSON is kept next to the parsed response so onSaveInstanceState can store it and a
     * recreated activity can parse it again.
     */
    private String listJson;
    private EditText searchInput;
    private ActivityListener activityListener;
    /**
     * Holds the scan button between initCameraCapture and onActivityResult, so that button can be
     * enabled again when the scan returns.
     */
    public Object activityResultPersistentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.list_view);

            TextView listTitle = (TextView) findViewById(R.id.listTitle);
            // A saved bundle wins over the settings value, because the settings copy is emptied
            // below and would be blank after recreation.
            listJson = savedInstanceState != null ? savedInstanceState.getString(EXTRA_LIST) : getSettings().getListAux();
            listResponse = Conexion.parseJson(listJson, NtFormListResponse.class);
            // This runs only after parsing succeeds; if parsing throws, the catch finishes the
            // activity and the settings value is left as it was.
            getSettings().setListAux("");//Vaciamos la lista aux
            listTitle.setText(listResponse.getList_titulo());

            // A null view renders the full list without making the clean button visible.
            loadItems(null);
            searchInput = (EditText) findViewById(R.id.searchInput);
            searchInput.clearFocus();
            searchInput.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable arg0) {
                    // Passing a non-null view here marks the search as user-initiated, so
                    // loadItems shows the clean button.
                    loadItems(searchInput);
                }

                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                }
            });

            //Set visibility for scan btns
            ImageButton scanBtn = (ImageButton) findViewById(R.id.scanFunctionalityBtn);
            if (scanBtn!=null)scanBtn.setVisibility(View.GONE);
            // The button stays hidden unless the response has a scan option.
            if (listResponse.getScanFunctionality() != null && scanBtn != null) {
                scanBtn.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the JSON is saved; the search text is not saved here.
        outState.putString(EXTRA_LIST, listJson);
    }

    public void loadItems(View v) {
        try {
            LinearLayout listaOpcionesLayout = (LinearLayout) findViewById(R.id.listaOpcionesLayout);
            // Rows are rebuilt from scratch on each call, so filtering never adds duplicates.
            listaOpcionesLayout.removeAllViewsInLayout();

            TextView searchInput = (TextView) findViewById(R.id.searchInput);

            boolean itemsFound=false;
            Iterator<Item> iterator = listResponse.getItem().iterator();
            while (iterator.hasNext()) {
                Item nextItem = iterator.next();
                // Case-insensitive substring match, for example the search "abc" keeps the title
                // "XABCY". Empty search text keeps every item.
                if (searchInput.getText().length() > 0 && !nextItem.getItem_titulo().toUpperCase().contains(searchInput.getText().toString().toUpperCase())) continue;

                RelativeLayout childItem = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_list_item, null);
                TextView texto = (TextView) childItem.findViewWithTag("texto");
                texto.setText(nextItem.getItem_titulo());
                // The Item is stored as the row tag so selectItem can send it back.
                childItem.setTag(nextItem);

                listaOpcionesLayout.addView(childItem);
                itemsFound=true;
            }


            // The placeholder row has a null tag, which selectItem treats as a cancel.
            if (!itemsFound){
                RelativeLayout childItem = (RelativeLayout) RelativeLayout.inflate(this, R.layout.f_list_item, null);
                TextView texto = (TextView) childItem.findViewWithTag("texto");
                texto.setText("No se han encontrado resultados");
                childItem.setTag(null);

                listaOpcionesLayout.addView(childItem);
            }
            //Set visibility of clean btn depending if search was initiated by Search interface or not
            if (v!=null) {
                // The passed view only signals the source; the clean button is looked up and shown
                // instead.
                v = findViewById(R.id.cleanResponsesBtn);
                v.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void initCameraCapture(View view){

        String scanOption =  listResponse.getScanFunctionality();
        // Only "MATRICULA" starts a scan; any other value does nothing.
        switch(scanOption){
            case "MATRICULA":
                view.setEnabled(false);
                Intent intent = new Intent(this, LivePreviewActivity.class);
                intent.putExtra("OPTION", scanOption);

                // This request code must match the check in onActivityResult.
                startActivityForResult(intent, ActivityListener.INTENT_MATRICULA);
                // The button was disabled above so repeated taps don't start a second scan until
                // onActivityResult enables it again.
                persistDataForResult(view);


                break;

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityListener.INTENT_MATRICULA) {

            // The button is re-enabled before the null checks, so a cancelled scan still leaves it
            // usable.
            View view = (View) getPersistedDataForResult();
            if (view != null) view.setEnabled(true);



            if (data == null)return;
            String response = data.getStringExtra("PDF417_VALUE");
            if (response==null)return;

            //Set input text to scanned value and search by that term

            EditText searchInput = (EditText) findViewById(R.id.searchInput);
            // setText already triggers the TextWatcher, so the list is filtered twice with the
            // same text.
            searchInput.setText(response);
            loadItems(searchInput);

        }
    }

    public ActivityListener getActivityListener() {
        return activityListener;
    }

    public void persistDataForResult(Object data) {
        this.activityResultPersistentData = data;
    }

    public Object getPersistedDataForResult() {
        return this.activityResultPersistentData;
    }




    public void close(View v) {
        finish();
    }

    public void selectItem(View v) {
        try {


            Intent returnIntent = new Intent();
            // A null tag comes from the "no results" placeholder row.
            if (v.getTag() == null) { //cancelado
                setResult(Activity.RESULT_CANCELED);
            } else {
                // The selected Item is returned as JSON under VELVELIO_ITEM.
                returnIntent.putExtra(VELVELIO_ITEM, Conexion.writeJson(v.getTag()));
                setResult(Activity.RESULT_OK, returnIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish runs even if building the result threw, so the caller may then get no explicit
        // result.
        finish();


    }

    public void clean(View v) {

        EditText inputSearch = (EditText) findViewById(R.id.searchInput);
        // Clearing the text fires the TextWatcher, which calls loadItems with a view and makes
        // this button visible. The setVisibility call below must stay last so the button ends up
        // hidden.
        inputSearch.setText("");
        loadItems(null);
        v.setVisibility(View.GONE);

    }
}
