/*
 * Checks the version-check table round trip against the app's database under Robolectric. Two rows
 * are stored and the count comes back as two. findMayor returns the second row written, and after
 * deleteAll it returns null.
 */
package app.velvelio.DAC;

import app.velvelio.ApacheHttpRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.velvelio.entities.database.VersionApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * VersionAppDAC stores the result of each version check, as services/verificarVersionToken does,
 * and findMayor gives back the latest one, which Splash and MenuCampanas read.
 */
@RunWith(ApacheHttpRunner.class)
public class VersionAppDACTest {

    /**
     * Builds an unsaved row from the four fields a version check records; no id is set here.
     */
    private static VersionApp check(String error, String version, int valido, int tipo) {
        VersionApp versionApp = new VersionApp();
        versionApp.setError(error);
        versionApp.setVersion(version);
        versionApp.setValido(valido);
        versionApp.setTipo(tipo);
        return versionApp;
    }

    @Test
    public void storesChecksAndReadsBackTheLatest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VersionAppDAC dac = new VersionAppDAC(context);

        dac.create(check("Version Actualizada", "1.0", 1, 0));
        // The second row differs from the first in valido, tipo and error, so the asserts on tipo
        // 2 and its message show which row findMayor picked.
        dac.create(check("Actualice la aplicación", "1.0", 0, 2));

        assertEquals(2, dac.findAll().size());
        VersionApp latest = dac.findMayor();
        assertNotNull(latest);
        assertEquals(2, latest.getTipo().intValue());
        assertEquals("1.0", latest.getVersion());
        assertEquals("Actualice la aplicación", latest.getError());

        dac.deleteAll();
        // With the table emptied, findMayor gives null rather than throwing.
        assertNull(dac.findMayor());
    }
}
