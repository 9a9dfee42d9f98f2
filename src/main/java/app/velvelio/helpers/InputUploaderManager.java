/*
 * Uploads the files named by a form answer through the AmazonS3Uploader base class and writes the
 * resulting keys back into the answer object. uploadInputUser tells three answer formats apart and
 * handles each one differently. A "withUploaderInfo" string holding three "-:-" separated fields
 * is sent to uploadFileToS3 as an XML file under a folder built from the year, month, day and
 * hour. JSON text containing 'images': goes to uploadInputObjectDetection, which uploads each
 * local image and stores the new key list on the answer. Anything else is treated as a single
 * local image path. The boolean results report success, while exceptions from uploadFileToS3 and
 * those declared by uploadInputUser are passed on to the caller.
 */
package app.velvelio.helpers;

import android.content.Context;

import app.velvelio.BaseActivity;
import app.velvelio.DAC.BaseSQLiteDAC;
import app.velvelio.DAC.SettingsDAC;
import app.velvelio.entities.responses.ImageObjectKey;
import app.velvelio.entities.responses.NtFormInputUserResponse;
import app.velvelio.helpers.exceptions.UnsettedAmazonCredentials;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InputUploaderManager extends AmazonS3Uploader {

    public InputUploaderManager(Context context) {
        super(context);

    }

    /**
     * True only when the response says it has a file, the answer is non-null and non-empty, and
     * the response is not yet marked uploaded.
     */
    public boolean checkIfHasFileToUpload(NtFormInputUserResponse userResponse) {
        return userResponse.getHasFile() && userResponse.getInput_respuesta()!= null && !userResponse.getInput_respuesta().equals("") && !userResponse.isUploaded();
    }

    public boolean uploadInputUser(NtFormInputUserResponse inputUserResponse) throws AmazonServiceException, FileNotFoundException, AmazonClientException, InterruptedException, UnsettedAmazonCredentials {
        String value = inputUserResponse.getInput_respuesta();
        // One timestamp is taken here and used both for the dated folder and for the single-image
        // key.
        Date now_time = BaseActivity.getTrueTime(getContext());

        // After the prefix is stripped the format is field-:-collection-:-path. For example
        // "withUploaderInfo-/doc/-:-forms/-:-/sdcard/a.xml" gives fileCampo "doc", collectionCampo
        // "forms/" and path "/sdcard/a.xml".
        if(value!= null && !value.isEmpty() && value.startsWith("withUploaderInfo")){
            String fileCampo = "";
            String collectionCampo = "";
            String pathFileToUpload = "";
            Long timeStamp;

            value = value.replace("withUploaderInfo-","");
            String split[] = value.split("-:-");

            // With fewer than three parts all three fields stay empty strings, and the upload
            // below still runs with them.
            if(split!=null && split.length > 2){
                fileCampo = split[0].replace("/","");
                collectionCampo = split[1];
                pathFileToUpload = split[2];
            }

            // The time makes a round trip through BaseSQLiteDAC's UTC format and parse.
            // Calendar.getInstance below reads its fields in the device's default time zone.
            String utcTime = BaseSQLiteDAC.formatDateToUTC(now_time);
            /*Seteo la hora para que vaya de acuerdo a la hora de GTM0*/
            Date utcDate = null;
            try {
                utcDate = BaseSQLiteDAC.parseDateFromUTC(utcTime);

                Calendar cal = Calendar.getInstance();
                cal.setTime(utcDate);
                // Calendar.MONTH counts from zero, so 1 is added to get the month number that goes
                // into the folder.
                int month = cal.get(Calendar.MONTH)+1;
                int year = cal.get(Calendar.YEAR);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);

                timeStamp = utcDate.getTime();
                // Numbers are not zero-padded and nothing is placed between the collection and the
                // year. For example "forms/", month 3, day 5, hour 9 gives "forms/" + year +
                // "/3/5/9".
                String uploadPath = collectionCampo + year + "/" + month + "/" + day + "/" + hour;
                // The file name is 15 characters from BaseActivity.random, an underscore, the
                // millisecond timestamp and ".xml". The value uploadFileToS3 returns replaces the
                // answer.
                value = this.uploadFileToS3(pathFileToUpload, BaseActivity.random(15) + "_" + timeStamp + ".xml", fileCampo, uploadPath, "text/xml");
                inputUserResponse.setInput_respuesta(value);
                return true;

            } catch (ParseException e) {
                // On a parse failure the answer on the response is left as it was and false is
                // returned.
                e.printStackTrace();
                return false;
            }

        }

        // The JSON form is detected only by this substring, and its result is returned directly.
        if(value!= null && !value.isEmpty() && value.contains("'images':")){
            return uploadInputObjectDetection(value,getContext(), now_time, inputUserResponse);
        }

        // Fallback: the whole answer is taken as the path of one local image.
        try{
            /*Una imagen*/
            SettingsDAC settingsDAC = new SettingsDAC(getContext());
            // The extension is the text after the last dot, so "/x/photo.JPG" gives "JPG". A path
            // with no dot uses the whole path as the extension.
            String[] imagePathSplitPoint = value.split("\\.");
            String imageExtension = imagePathSplitPoint [imagePathSplitPoint.length-1];
            String token = settingsDAC.getToken();
            // The key is the millisecond time, then the settings token, then "." and the
            // extension, all lowercased.
            String imagePathKey = now_time.getTime() + token + "." + imageExtension;
            imagePathKey = imagePathKey.toLowerCase(Locale.ITALY);
            value = this.uploadImage(value, imagePathKey);
            inputUserResponse.setInput_respuesta(value);
        }catch(Exception ex){
            // When any step throws, value still holds the original path, so the answer keeps that
            // path and false is returned.
            inputUserResponse.setInput_respuesta(value);
            return false;
        }

        return true;
    }

    /**
     * Returns true only when at least one entry was stored and every parsed image produced an
     * entry. Entries with a null key, an http key or a key already under velvelio/user_upload are
     * skipped and left out of the stored list, so any of them makes the result false.
     */
    public boolean uploadInputObjectDetection(String value, Context context, Date date,NtFormInputUserResponse inputUserResponse) {
        if(value!= null && !value.isEmpty() && value.contains("'images':")){
            List<ImageObjectKey> listImageObjects = new ArrayList<>();


            try {
                /*Transformar value a json*/
                SettingsDAC settingsDAC = new SettingsDAC(context);
                Gson gson = new Gson();
                // The text must parse as a JSON object with an "images" array, otherwise the catch
                // below is reached.
                JsonObject result = gson.fromJson(value, JsonObject.class);
                JsonArray jsonArray = result.getAsJsonArray("images");

                java.lang.reflect.Type type = new TypeToken<List<ImageObjectKey>>(){}.getType();
                List<ImageObjectKey> images = gson.fromJson(jsonArray.toString(), type);
                for(ImageObjectKey im : images) {

                    /*Solo se suben las imágenes locales: se omiten las urls http y las que ya están en velvelio/user_upload*/
                    if (im.getS3Key() != null && !im.getS3Key().startsWith("http") && !im.getS3Key().contains("velvelio/user_upload")) {
                        File cameraFile = new File(im.getS3Key());
                        // A local file that no longer exists is replaced by a placeholder key. It
                        // still counts toward the size comparison.
                        if (!cameraFile.exists()){
                            ImageObjectKey imgRes = new ImageObjectKey();
                            imgRes.setS3Key("velvelio/user_upload/not_found2.png");
                            listImageObjects.add(imgRes);
                        }else{
                            /*Guardar la imagen*/
                            String cameraPath = im.getS3Key();
                            String[] imagePathSplitPoint = cameraPath.split("\\.");
                            String imageExtension = imagePathSplitPoint[imagePathSplitPoint.length - 1];

                            // Each image gets its own current time for its key instead of the date
                            // passed in.
                            Date dateNow = BaseActivity.getTrueTime(getContext());
                            String token = settingsDAC.getToken();
                            String imagePathKey = dateNow.getTime() + token + "." + imageExtension;

                            imagePathKey = imagePathKey.toLowerCase(Locale.ITALY);
                            String imagePath = this.uploadImage(im.getS3Key(), imagePathKey);

                            ImageObjectKey imgRes = new ImageObjectKey();
                            imgRes.setS3Key(imagePath);

                            listImageObjects.add(imgRes);
                        }
                    }
                }

                // An empty array, or one where every entry was skipped, returns false without
                // touching the response's image list.
                if(listImageObjects.size()>0) {
                    inputUserResponse.setListImages(listImageObjects);
                    return images.size() == listImageObjects.size();
                }

            }catch(Exception ex){
                // After a failure the response gets the images uploaded up to that point, and the
                // method returns false.
                inputUserResponse.setListImages(listImageObjects);
            }
        }
        return false;
    }
}
