/*
 * Checks what the app hands its analytics and crash-reporting libraries: the page-view hit sent
 * when a Home tab is chosen, and the kit Fabric is started with.
 */
package ca.valdetro.activities;

import static ca.valdetro.activities.HomeStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.fabric.sdk.android.Fabric;

import ca.valdetro.AppTestCase;
import ca.valdetro.R;
import ca.valdetro.constants.AppConstants;

/** Tracking: what the app hands the analytics and crash-reporting libraries. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppTestCase {

    @Test
    public void changingTabSendsAPageViewHit() throws Exception {
        HomeActivity home = start(null);
        // The tab bar's first child is the strip of tabs; child 2 is the third tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(2).performClick();
        // Pages beside the chosen tab may send hits later, so the tab's own hit is found by its
        // hierarchy value rather than by its position.
        idleFor(100);
        // The tab's own hit (the pages beside it send theirs once their data came).
        Map<String, String> hit = ADMS_Measurement.sharedInstance(home).getHits().stream()
                .filter(h -> "Séries".equals(h.get("hier1"))).findFirst().orElseThrow(AssertionError::new);
        assertEquals("Séries", hit.get("appState"));
        assertEquals("event2", hit.get("events"));
        assertEquals("Séries", hit.get("prop6"));
        // Signed out, the authentication property has the not-authenticated value.
        assertEquals(AppConstants.ANALYTICS_NOT_AUTHENTICATED, hit.get("prop12"));
        assertEquals("YOUR_PHONE_REPORT_SUITE_ID", hit.get("reportSuiteIDs"));
    }

    @Test
    public void startHandsCrashReportingToFabric() throws Exception {
        start(null);
        // Exactly one kit is registered, and it is Crashlytics.
        assertEquals(1, Fabric.getKits().size());
        assertTrue(Fabric.getKits().get(0) instanceof Crashlytics);
    }
}
