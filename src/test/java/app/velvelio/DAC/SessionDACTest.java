/*
 * Checks SessionDAC's storage and lookups against the Robolectric application context. It starts
 * from an empty store, then creates three sessions of which only one is flagged current. It reads
 * back through actualSession, findSessionByPlatform and count, and ends with deleteAll.
 */
package app.velvelio.DAC;

import app.velvelio.ApacheHttpRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.velvelio.entities.database.Session;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(ApacheHttpRunner.class)
public class SessionDACTest {

    /**
     * Builds an unsaved Session; the current-session flag is the string "true" or "false", not a
     * boolean.
     */
    private static Session session(String platform, String current) {
        Session session = new Session();
        session.setPlatform(platform);
        session.setApp("Velvelio");
        session.setCurrentSession(current);
        return session;
    }

    @Test
    public void storesSessionsAndReadsThemBackAsMySessionsDoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionDAC dac = new SessionDAC(context);
        assertNull(dac.actualSession());

        dac.create(session("Android", "false"));
        Session sent = session("Android", "true");
        sent.setPhoneOsVersion("14");
        sent.setEnvioInfo(1);
        // create returns the stored session, whose id is then compared with the one actualSession
        // finds.
        Session current = dac.create(sent);
        dac.create(session("Iphone", "false"));

        assertEquals(current.getSessionId(), dac.actualSession().getSessionId());
        assertEquals(Integer.valueOf(1), dac.actualSession().getEnvioInfo());
        List<Session> android = dac.findSessionByPlatform("Android");
        // Both Android sessions count, whatever their current flag.
        assertEquals(2, android.size());
        assertEquals(1, dac.findSessionByPlatform("Iphone").size());
        assertEquals(3, dac.count());

        dac.deleteAll();
        assertEquals(0, dac.count());
    }
}
