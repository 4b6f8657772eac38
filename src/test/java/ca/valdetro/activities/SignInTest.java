package ca.valdetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.valdetro.AppTestCase;
import ca.valdetro.SignIn;
import ca.valdetro.StubServer;
import ca.valdetro.app.Session;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestCase {

    @Test
    public void signsInWithTheFirstProvider() throws Exception {
        StubServer.authorize("SE", "CP");
        HomeActivity home = SignIn.signIn();
        assertTrue(Session.getSharedInstance().isLoggedIn());
        assertNull(SignIn.signInButton(home));
        JsonObject session = StubServer.state().getAsJsonObject("session");
        assertEquals("fournisseur_nord", session.get("provider").getAsString());
    }
}
