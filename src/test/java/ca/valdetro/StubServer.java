package ca.valdetro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Starts the stand-in server of stubs/server once per JVM, on the loopback address that the build's
 * hosts file points the app at, and drives it through its control paths (tests only).
 */
public final class StubServer {

    public static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
    private static Process process;

    private StubServer() {
    }

    /** Starts the server if it does not run yet, then restores its initial state. */
    public static synchronized void start() throws IOException {
        // A server of the JVM before may still be letting go of the ports: try again for a while.
        for (int attempt = 0; process == null || !process.isAlive(); attempt++) {
            ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server/server.py",
                    "--truststore", "target/stub-truststore.p12", "--bind", ADDRESS);
            builder.redirectError(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")));
            process = builder.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.equals("READY")) {
                // the server prints READY once both ports listen
            }
            if (line != null) {
                Process started = process;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(started)));
            } else if (attempt == 20) {
                throw new IOException("the stand-in server did not start, see target/stub-server.log");
            } else {
                stop(process);
                sleep(500);
            }
        }
        call("POST", "reset");
    }

    private static void stop(Process started) {
        started.destroy();
        try {
            if (!started.waitFor(5, TimeUnit.SECONDS)) {
                started.destroyForcibly();
            }
        } catch (InterruptedException e) {
            started.destroyForcibly();
        }
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Makes the sign-in provider authorise these resources (SE, CP) for the rest of the test. */
    public static void authorize(String... resources) throws IOException {
        call("POST", "authorize?resources=" + String.join(",", resources));
    }

    /** Makes every SMIL answer with this exception (GeoLocationBlocked, ConcurrencyLimitViolation, ...) for the rest of the test. */
    public static void restrict(String exception) throws IOException {
        call("POST", "restrict?exception=" + exception);
    }

    /** The province (and its rating authority) the user has from the next sign-in. */
    public static void province(String id, String ratingAuthority) throws IOException {
        call("POST", "province?id=" + id + "&authority=" + ratingAuthority);
    }

    /** The server's state: watch list, play positions, settings, profiles, devices, opt-in, logs. */
    public static JsonObject state() throws IOException {
        return JsonParser.parseString(call("GET", "state")).getAsJsonObject();
    }

    private static String call(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ADDRESS + "/__control/" + path).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
