package ca.valdetro;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The account used from elsewhere, through the server's own API as the app uses it: another device
 * signs in to it and changes its settings (tests only). Signing in needs a resource the test granted
 * with {@link StubServer#authorize(String...)}.
 */
public final class OtherDevice {

    private final String cookie;

    private OtherDevice(String cookie) {
        this.cookie = cookie;
    }

    /** Signs one more device in to the account with the subscriptions its provider grants; it takes a device slot. */
    public static OtherDevice signIn() throws IOException {
        HttpURLConnection connection = post(null, "api/user/authenticate", "ais_idps_id=fournisseur_nord&ais_uid=ais-7f3c2a91"
                + "&used_chooser=1&ais_authz_payloads=" + URLEncoder.encode("[{\"authorization\":true,\"resource\":\"SE\"},{\"authorization\":true,\"resource\":\"CP\"}]", "UTF-8"));
        read(connection);
        return new OtherDevice(connection.getHeaderField("Set-Cookie").split(";")[0]);
    }

    /** Posts this form (k=v&k=v) to an API path, e.g. "api/user/multiple.json", and returns the answer. */
    public JsonObject post(String path, String form) throws IOException {
        return JsonParser.parseString(read(post(cookie, path, form))).getAsJsonObject();
    }

    private static HttpURLConnection post(String cookie, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + StubServer.ADDRESS + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
