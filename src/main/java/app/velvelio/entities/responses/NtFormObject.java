/*
 * Base class of the form element beans, with static helpers that identify or convert a form
 * element of unknown class. Each helper serializes its argument to JSON with a fresh Jackson
 * ObjectMapper; the type, id and element helpers reparse that text as an org.json JSONObject and
 * test marker keys in a fixed order, so the first key present decides. Each helper catches its
 * parsing and mapping exceptions, prints the stack trace and returns a fallback instead.
 */
package app.velvelio.entities.responses;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@JacksonXmlRootElement
public class NtFormObject {

    /**
     * Codes returned by getType; 0 is FORM_OBJECT_UNKNOWN, which also serves as the failure
     * result.
     */
    public static final int FORM_OBJECT_INPUT = 1;
    public static final int FORM_OBJECT_CHOICE = 2;
    public static final int FORM_OBJECT_STRING = 3;
    public static final int FORM_OBJECT_IMAGE = 4;
    public static final int FORM_OBJECT_LIST = 5;
    public static final int FORM_OBJECT_CONSULTA = 6;
    public static final int FORM_OBJECT_WORKFLOW_INFO = 7;

    public static final int FORM_OBJECT_UNKNOWN = 0;

    private String value;

    @JsonIgnore
    public void setValue(String value) {
        this.value = value;
    }

    @JsonIgnore
    public String getValue() {
        // Stores an empty string in place of null, so this getter never returns null and the field
        // stays non-null after the first read.
        if(this.value == null) this.value = "";
        return value;
    }

    public static int getType(Object object) {
        ObjectMapper objMapper = new ObjectMapper();
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            String jsonElement = objMapper.writeValueAsString(object);

            JSONObject jsonObject = new JSONObject(jsonElement);

            // Only key presence counts, in this order: an object carrying both input_id and
            // list_id is classified as input, and a key holding null still matches.
            if (jsonObject.has("input_id")) return FORM_OBJECT_INPUT;
            if (jsonObject.has("choice_id")) return FORM_OBJECT_CHOICE;
            if (jsonObject.has("consulta_id")) return FORM_OBJECT_CONSULTA;
            if (jsonObject.has("list_id")) return FORM_OBJECT_LIST;
            if (jsonObject.has("string_id")) return FORM_OBJECT_STRING;
            if (jsonObject.has("imageUrl")) return FORM_OBJECT_IMAGE;
            if (jsonObject.has("workflowName")) return FORM_OBJECT_WORKFLOW_INFO;

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached both when no marker key is present and when serialization or parsing failed, so
        // callers cannot tell the two apart.
        return FORM_OBJECT_UNKNOWN;
    }

    public static int getId(Object object) {
        ObjectMapper objMapper = new ObjectMapper();
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            String jsonElement = objMapper.writeValueAsString(object);

            JSONObject jsonObject = new JSONObject(jsonElement);

            // getInt accepts a number or a numeric string; any other value throws JSONException,
            // which is caught below and gives 0.
            if (jsonObject.has("input_id")) return jsonObject.getInt("input_id");
            if (jsonObject.has("choice_id")) return jsonObject.getInt("choice_id");
            if (jsonObject.has("consulta_id")) return jsonObject.getInt("consulta_id");
            if (jsonObject.has("list_id")) return jsonObject.getInt("list_id");
            if (jsonObject.has("string_id")) return jsonObject.getInt("string_id");
            if (jsonObject.has("imageUrl")) return jsonObject.getInt("imageUrl");

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Converts by value rather than by cast: the object is written to JSON and read back as isType
     * with unknown properties ignored, so a Map or another bean can become the target class.
     * Properties the target lacks are dropped, and failure returns null.
     */
    public static <T> T getInstanceOf(Object object, Class<T> isType) {
        ObjectMapper objMapper = new ObjectMapper();
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            String jsonString = objMapper.writeValueAsString(object);
            return objMapper.readValue(jsonString, isType);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Tests input_id, choice_id, list_id, string_id, imageUrl and workflowName in that order and
     * rebuilds the matching class from the same JSON. An object with none of these keys,
     * consulta_id included, yields a boxed Integer 0, so callers must check the result with
     * instanceof.
     */
    public static Object getElemento(Object object){
        // Progress checkpoints are logged at error level under the AsyncTask2 tag; each number
        // marks the step or branch reached.
        Log.e("AsyncTask2", "INICIO getElemento ---->");
        Log.e("AsyncTask2", "INICIO getElemento ----> 1");
        ObjectMapper objMapper = new ObjectMapper();



        Log.e("AsyncTask2", "INICIO getElemento ----> 2");
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Log.e("AsyncTask2", "INICIO getElemento ----> 3");
        try {
            Log.e("AsyncTask2", "INICIO getElemento ----> 4");
            String jsonElement = objMapper.writeValueAsString(object);
            Log.e("AsyncTask2", "INICIO getElemento ----> 5");


            JSONObject jsonObject = new JSONObject(jsonElement);

            Log.e("AsyncTask2", "INICIO getElemento ----> 6");
            if (jsonObject.has("input_id")){
                NtFormInputResponse elemento=objMapper.readValue(jsonElement, NtFormInputResponse.class);
                Log.e("AsyncTask2", "INICIO getElemento ----> 7");
                return elemento;
            }

            if (jsonObject.has("choice_id")) {
                NtFormChoiceResponse elemento=objMapper.readValue(jsonElement, NtFormChoiceResponse.class);
                Log.e("AsyncTask2", "INICIO getElemento ----> 8");
                return elemento;
            }

            if (jsonObject.has("list_id")) {
                NtFormListResponse elemento=objMapper.readValue(jsonElement, NtFormListResponse.class);
                Log.e("AsyncTask2", "INICIO getElemento ----> 9");
                return elemento;
            }

            if (jsonObject.has("string_id")) {
                NtFormStringResponse elemento=objMapper.readValue(jsonElement, NtFormStringResponse.class);
                Log.e("AsyncTask2", "INICIO getElemento ----> 10");
                return elemento;
            }

            if (jsonObject.has("imageUrl")) {
                NtFormImageResponse elemento=objMapper.readValue(jsonElement, NtFormImageResponse.class);
                Log.e("AsyncTask2", "INICIO getElemento ----> 11");
                return elemento;
            }

            if (jsonObject.has("workflowName")) {
                return objMapper.readValue(jsonElement, NtFormWorkflowInfo.class);
            }

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

}
