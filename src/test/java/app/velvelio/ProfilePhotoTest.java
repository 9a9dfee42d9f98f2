/*
 * Checks the profile-photo change. The test writes a small file to a temporary path and registers
 * Gallery under the "media" authority, so that a content URI resolves to that path. It then opens
 * MyProfile from the Más menu and answers the chooser request with such a URI. Finally it waits
 * for the backend user's photo key to be set, compares the stored object's bytes with the file,
 * and checks that the local profile record holds the new key.
 */
package app.velvelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.velvelio.DAC.ProfileDAC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * My profile: a new photo picked in the gallery is uploaded to the S3 stand-in and set on the
 * server. The AWS SDK needs httpclient 4.5, hence ApacheHttpRunner.
 */
@RunWith(ApacheHttpRunner.class)
public class ProfilePhotoTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndSetOnTheServer() throws Exception {
        File picture = File.createTempFile("gallery", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // Gallery reads this static path on each query, so it must be set before the screen
        // resolves the picked URI.
        Gallery.path = picture.getPath();
        // Registers the provider under the "media" authority, which is the authority of the
        // content URI handed back below.
        Robolectric.setupContentProvider(Gallery.class, "media");

        MyProfile profile = MoreMenu.row(host, MoreMenu.open(host), "Mi Perfil", MyProfile.class);
        AppHost.viewWithText(profile, "Cambiar foto").performClick();
        AppHost.viewWithText(profile, "Elegir de la galería").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // The screen may start other requests before the chooser. The loop skips them until it
        // reaches the one whose action is ACTION_CHOOSER.
        while (!Intent.ACTION_CHOOSER.equals(pick.intent.getAction())) {
            pick = shadowOf(profile).getNextStartedActivityForResult();
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/foto.jpg")));

        // The upload runs in the background, so the test polls until the server-side photo field
        // is no longer empty.
        assertTrue(host.waitFor(() -> !host.backend.user("demo").path("profile").path("photo").asText().isEmpty()));
        String photo = host.backend.user("demo").path("profile").path("photo").asText();
        assertTrue(photo, photo.startsWith("user_upload/") && photo.endsWith(".jpg"));
        // The object is stored under the "velvelio/" prefix followed by the key the server
        // recorded. Its bytes must equal the picked file's.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), host.backend.object("velvelio/" + photo));
        assertTrue(new ProfileDAC(profile).getLast().getXML().contains(photo));
    }

    /** The gallery app's side of the pick: the chosen image's file in the DATA column. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query, whatever the URI, projection or selection, with one row that
            // holds only the DATA column set to the chosen path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports JPEG for every URI.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes play no part in a pick, so insert, delete and update change nothing and
            // return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
