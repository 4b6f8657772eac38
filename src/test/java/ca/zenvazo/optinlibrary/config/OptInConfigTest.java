/*
 * Tests that OptInConfig.Builder accepts a complete configuration and refuses incomplete or
 * out-of-range ones, whether the configuration comes as JSON text from the server or from setter
 * calls alone. The fixture methods build a complete TVE or Free JSON tree, or a complete setter
 * chain. Each takes an omit name that leaves out exactly one setter. Most refusal tests spoil or
 * remove one entry, then expect build(context) to throw InvalidConfigurationException with a
 * message containing a given fragment. The auth token, toolbar logo and default language are
 * absent from the fixture JSON, so fromJson always supplies them through setters. Robolectric
 * supplies the application context that build takes.
 */
package ca.zenvazo.optinlibrary.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.config.OptInConfig.FlowType;
import ca.zenvazo.optinlibrary.config.OptInConfig.LanguageCode;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;

/** The checks of OptInConfig.Builder, on the server's JSON and on the setters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptInConfigTest {

    /**
     * A real framework drawable id, so the toolbar logo resource exists under Robolectric;
     * validTveJsonIsTaken expects this exact id back from getToolbarLogoResourceId.
     */
    private static final int LOGO = android.R.drawable.star_on;
    private static final String TERMS_EN = "<p>Terms of use</p>";
    /**
     * Contains a character outside ASCII, so the UTF-8 plus Base64 round trip in the JSON fixtures
     * is checked on multi-byte text and must give back this exact string.
     */
    private static final String TERMS_FR = "<p>Conditions d'utilisation é</p>";

    /**
     * The one context given to every build call; validFreeJsonIsTakenWithTheDefaultOptOutMessage
     * also reads the expected string resource through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // ---- fixtures --------------------------------------------------------------------------

    private static JsonObject colours(String background, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("backgroundColor", background);
        // A null text leaves textColor out entirely; statusbar and window use this, so a config
        // where those entries have only a background is expected to be accepted.
        if (text != null) o.addProperty("textColor", text);
        return o;
    }

    private static JsonObject button(String background, String text, String en, String fr) {
        JsonObject o = colours(background, text);
        // The label object carries one string per language, keyed "en" and "fr", matching the
        // LanguageCode values the getters are asked with.
        JsonObject label = new JsonObject();
        label.addProperty("en", en);
        label.addProperty("fr", fr);
        o.add("label", label);
        return o;
    }

    private static String base64(String html) {
        // The HTML is encoded as UTF-8 bytes with the standard padded alphabet of
        // java.util.Base64, so the builder is expected to decode it back to the same text.
        return Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
    }

    /** A complete TVE config as the server sends it. */
    private static JsonObject tveJson() {
        JsonObject json = new JsonObject();
        json.addProperty("flowType", "TVE");
        // 5000 ms and 30 days sit above the values the refusal tests probe: 999 ms and 0 days are
        // expected to be refused.
        json.addProperty("connectionTimeoutMs", 5000);
        json.addProperty("decisionStateExpiryDays", 30);
        json.addProperty("decisionStateUrl", "https://optin.example/decision");
        json.addProperty("bispUrl", "http://bisp.example/subid");
        JsonArray bdus = new JsonArray();
        // Stored capitalised, while validTveJsonIsTaken looks up "bell" in lower case, so the BDU
        // lookup is expected to ignore case.
        bdus.add("Bell");
        bdus.add("Videotron");
        json.add("affiliateBDUs", bdus);
        JsonObject ui = new JsonObject();
        ui.add("optInButton", button("#00AA00", "#FFFFFF", "Opt in", "J'accepte"));
        ui.add("optOutButton", button("#AA0000", "#000000", "Opt out", "Je refuse"));
        ui.add("statusbar", colours("#111111", null));
        ui.add("toolbar", colours("#222222", "#EEEEEE"));
        ui.add("window", colours("#333333", null));
        JsonObject terms = new JsonObject();
        terms.addProperty("en", base64(TERMS_EN));
        terms.addProperty("fr", base64(TERMS_FR));
        ui.add("htmlBase64", terms);
        json.add("ui", ui);
        return json;
    }

    /** A complete Free config: same, without BDUs. */
    private static JsonObject freeJson() {
        // Starting from the TVE tree keeps the two fixtures identical apart from flowType and the
        // BDU key. The key must be removed, not emptied: freeWithBdusIsRefused shows that even an
        // empty array is refused for Free.
        JsonObject json = tveJson();
        json.addProperty("flowType", "Free");
        json.remove("affiliateBDUs");
        return json;
    }

    /** The builder as the app makes it from the JSON text, leaving out the setter named by omit. */
    private static OptInConfig.Builder fromJson(JsonObject json, String omit) throws InvalidConfigurationException {
        // The constructor parses the text itself and can throw. Malformed JSON therefore fails
        // here, before any setter runs.
        OptInConfig.Builder builder = new OptInConfig.Builder(json.toString());
        // With omit null all three setters run; naming one leaves only that value unset, which the
        // "what the code must set" tests rely on.
        if (!"authToken".equals(omit)) builder.setAuthToken("token");
        if (!"logo".equals(omit)) builder.setToolbarLogoResourceId(LOGO);
        if (!"language".equals(omit)) builder.setDefaultLanguageCode(LanguageCode.FRENCH);
        return builder;
    }

    /** A Free builder made with setters only, leaving out the setter named by omit. */
    private static OptInConfig.Builder fromSetters(String omit) {
        OptInConfig.Builder builder = new OptInConfig.Builder();
        // The auth token and language are always set here, so the setter-built refusal tests probe
        // only the remaining entries.
        builder.setAuthToken("token").setDefaultLanguageCode(LanguageCode.ENGLISH);
        if (!"flowType".equals(omit)) builder.setFlowType(FlowType.FREE);
        // The MIN_ constants are used directly, so validSetterConfigIsTaken shows that the lowest
        // allowed timeout and expiry pass.
        if (!"timeout".equals(omit)) builder.setConnectionTimeoutMs(OptInConfig.MIN_CONNECTION_TIMEOUT_MS);
        if (!"expiry".equals(omit)) builder.setDecisionStateExpiryDays(OptInConfig.MIN_DECISIONSTATE_EXPIRY_DAYS);
        builder.setDecisionStateUrl("https://optin.example/decision").setBispUrl("http://bisp.example/subid");
        if (!"optIn".equals(omit)) builder.setOptInButton(Color.GREEN, Color.WHITE, "Opt in", "J'accepte");
        if (!"optOut".equals(omit)) builder.setOptOutButton(Color.RED, Color.BLACK, "Opt out", "Je refuse");
        if (!"statusbar".equals(omit)) builder.setStatusbar(Color.BLACK);
        if (!"toolbar".equals(omit)) builder.setToolbar(LOGO, Color.DKGRAY, Color.WHITE);
        if (!"window".equals(omit)) builder.setWindow(Color.GRAY);
        // Unlike the JSON, which carries Base64, the setter takes the HTML as plain text;
        // validSetterConfigIsTaken expects it back unchanged.
        if (!"terms".equals(omit)) builder.setWebview(TERMS_EN, TERMS_FR);
        return builder;
    }

    /** build() refuses the builder, naming what is wrong. */
    private void assertRefused(OptInConfig.Builder builder, String named) {
        // assertThrows returns the thrown exception so its message can be checked; passing the
        // message as the failure text shows the actual wording when the fragment is missing.
        InvalidConfigurationException e =
                assertThrows(InvalidConfigurationException.class, () -> builder.build(context));
        assertTrue(e.getMessage(), e.getMessage().contains(named));
    }

    private void assertJsonRefused(JsonObject json, String named) throws InvalidConfigurationException {
        assertRefused(fromJson(json, null), named);
    }

    // ---- accepted ----------------------------------------------------------------------------

    @Test
    public void validTveJsonIsTaken() throws Exception {
        // Builds with every fixture entry and every setter present; each assertion then reads one
        // value from a different part of the tree or from a setter.
        OptInConfig config = fromJson(tveJson(), null).build(context);

        assertEquals(FlowType.TVE, config.getFlowType());
        // The JSON lists "Bell", so a true result for "bell" requires case-insensitive matching,
        // and a BDU that is not listed gives false.
        assertTrue(config.isAffiliateBDU("bell"));
        assertFalse(config.isAffiliateBDU("Rogers"));
        assertEquals(5000, config.getConnectionTimeoutMs());
        assertEquals(30, config.getDecisionStateExpiryDays());
        assertEquals(Color.parseColor("#00AA00"), config.getOptInBackgroundColor());
        // Hex strings in the JSON are expected to become the same int colour that Color.parseColor
        // gives, here the toolbar's text colour.
        assertEquals(Color.parseColor("#EEEEEE"), config.getToolbarTextColor());
        assertEquals("J'accepte", config.getOptInLabel(LanguageCode.FRENCH));
        assertEquals("Opt out", config.getOptOutLabel(LanguageCode.ENGLISH));
        assertEquals(TERMS_FR, config.getTermsAndConditionsHtml(LanguageCode.FRENCH));
        assertEquals(LOGO, config.getToolbarLogoResourceId());
        // FRENCH comes from the setDefaultLanguageCode call in fromJson, not from the JSON.
        assertEquals(LanguageCode.FRENCH, config.getDefaultLanguageCode());
    }

    @Test
    public void validFreeJsonIsTakenWithTheDefaultOptOutMessage() throws Exception {
        OptInConfig config = fromJson(freeJson(), null).build(context);

        assertEquals(FlowType.FREE, config.getFlowType());
        // For Free, the BDU list is expected to be null, not an empty list.
        assertNull(config.getAffiliateBDUs());
        // The opt-out message for Free is in neither the JSON nor the setters; the builder is
        // expected to fill it from the library's French string resource.
        assertEquals(context.getString(R.string.message_on_optout_for_flowtype_free_fr),
                config.getMessageOnOptOutForFlowTypeFree(LanguageCode.FRENCH));
        assertEquals(TERMS_EN, config.getTermsAndConditionsHtml(LanguageCode.ENGLISH));
    }

    @Test
    public void validSetterConfigIsTaken() throws Exception {
        OptInConfig config = fromSetters(null).build(context);

        assertEquals(FlowType.FREE, config.getFlowType());
        assertEquals(Color.GRAY, config.getWindowBackgroundColor());
        assertEquals("Opt in", config.getOptInLabel(LanguageCode.ENGLISH));
        assertEquals(TERMS_EN, config.getTermsAndConditionsHtml(LanguageCode.ENGLISH));
    }

    // ---- refused: the JSON -------------------------------------------------------------------

    @Test
    public void textThatIsNotJsonIsRefused() {
        // The closing brace is missing, so the constructor is expected to refuse the text; build
        // is never reached.
        assertThrows(InvalidConfigurationException.class, () -> new OptInConfig.Builder("{\"flowType\": \"TVE\""));
    }

    @Test
    public void missingUiEntryIsRefused() throws Exception {
        JsonObject json = tveJson();
        // getAsJsonObject returns the live child object, so removing from it changes json itself.
        json.getAsJsonObject("ui").remove("window");
        assertJsonRefused(json, "Field window");
    }

    @Test
    public void unknownFlowTypeIsRefused() throws Exception {
        JsonObject json = tveJson();
        // "Paid" is not a flow type the builder knows, and the message is expected to name the
        // field.
        json.addProperty("flowType", "Paid");
        assertJsonRefused(json, "Field flowType");
    }

    @Test
    public void connectionTimeoutBelowOneSecondIsRefused() throws Exception {
        JsonObject json = tveJson();
        json.addProperty("connectionTimeoutMs", 999);
        assertJsonRefused(json, "connectionTimeoutMs");
    }

    @Test
    public void decisionStateExpiryBelowOneDayIsRefused() throws Exception {
        JsonObject json = tveJson();
        json.addProperty("decisionStateExpiryDays", 0);
        assertJsonRefused(json, "decisionStateExpiryDays");
    }

    @Test
    public void missingDecisionStateUrlIsRefused() throws Exception {
        JsonObject json = tveJson();
        json.remove("decisionStateUrl");
        assertJsonRefused(json, "decisionStateUrl");
    }

    @Test
    public void emptyDecisionStateUrlIsRefused() throws Exception {
        JsonObject json = tveJson();
        // An empty string is expected to be refused just like a missing key, under the same field
        // name.
        json.addProperty("decisionStateUrl", "");
        assertJsonRefused(json, "decisionStateUrl");
    }

    @Test
    public void missingBispUrlIsRefused() throws Exception {
        JsonObject json = tveJson();
        json.remove("bispUrl");
        assertJsonRefused(json, "bispUrl");
    }

    @Test
    public void emptyBispUrlIsRefused() throws Exception {
        JsonObject json = tveJson();
        json.addProperty("bispUrl", "");
        assertJsonRefused(json, "bispUrl");
    }

    @Test
    public void tveWithoutBdusIsRefused() throws Exception {
        JsonObject json = tveJson();
        // An empty array counts as having no BDUs, so a TVE config needs at least one entry.
        json.add("affiliateBDUs", new JsonArray());
        assertJsonRefused(json, "affiliateBDUs");
    }

    @Test
    public void freeWithBdusIsRefused() throws Exception {
        JsonObject json = freeJson();
        // For Free, the key must be absent altogether; even an empty array is refused.
        json.add("affiliateBDUs", new JsonArray());
        assertJsonRefused(json, "affiliateBDUs");
    }

    @Test
    public void missingUiIsRefused() throws Exception {
        JsonObject json = tveJson();
        json.remove("ui");
        // Removing the whole ui object is expected to be caught, and named, before any of its
        // entries is read.
        assertJsonRefused(json, "Field ui");
    }

    @Test
    public void termsThatAreNotBase64AreRefused() throws Exception {
        // Android's decoder skips stray characters; padding after a full quantum is an error.
        JsonObject json = tveJson();
        json.getAsJsonObject("ui").getAsJsonObject("htmlBase64").addProperty("fr", "QUJD=");
        assertJsonRefused(json, "Base64");
    }

    // ---- refused: what the code must set -----------------------------------------------------

    @Test
    public void missingAuthTokenIsRefused() throws Exception {
        // Each of these three tests leaves out one setter that the JSON cannot supply and expects
        // the message to name that value.
        assertRefused(fromJson(tveJson(), "authToken"), "authToken");
    }

    @Test
    public void missingDefaultLanguageIsRefused() throws Exception {
        assertRefused(fromJson(tveJson(), "language"), "Default language");
    }

    @Test
    public void missingToolbarLogoIsRefused() throws Exception {
        assertRefused(fromJson(tveJson(), "logo"), "Toolbar logo");
    }

    // ---- refused: setter-built configs -------------------------------------------------------

    @Test
    public void missingFlowTypeIsRefused() {
        // A setter-built config without a flow type is refused with the same "Field flowType"
        // wording as the JSON path.
        assertRefused(fromSetters("flowType"), "Field flowType");
    }

    @Test
    public void tveSetWithoutBdusIsRefused() {
        // Every other value is set for Free; switching to TVE afterwards leaves it without BDUs,
        // because no BDU setter is ever called.
        assertRefused(fromSetters(null).setFlowType(FlowType.TVE), "affiliateBDUs");
    }

    @Test
    public void unsetConnectionTimeoutIsRefused() {
        // Leaving the timeout unset gives no default; build is expected to refuse it under the
        // JSON key name.
        assertRefused(fromSetters("timeout"), "connectionTimeoutMs");
    }

    @Test
    public void unsetDecisionStateExpiryIsRefused() {
        assertRefused(fromSetters("expiry"), "decisionStateExpiryDays");
    }

    @Test
    public void missingOptInButtonIsRefused() {
        // Setter-built refusals name the JSON keys too, so the messages are the same whichever way
        // the builder was filled.
        assertRefused(fromSetters("optIn"), "optInButton");
    }

    @Test
    public void missingOptOutButtonIsRefused() {
        assertRefused(fromSetters("optOut"), "optOutButton");
    }

    @Test
    public void missingStatusbarIsRefused() {
        assertRefused(fromSetters("statusbar"), "Field statusbar");
    }

    @Test
    public void missingToolbarIsRefused() {
        assertRefused(fromSetters("toolbar"), "Field toolbar");
    }

    @Test
    public void missingWindowIsRefused() {
        assertRefused(fromSetters("window"), "Field window");
    }

    @Test
    public void missingTermsAreRefused() {
        // A config without terms HTML is refused under the JSON key "htmlBase64", although the
        // setter takes plain HTML.
        assertRefused(fromSetters("terms"), "htmlBase64");
    }
}
