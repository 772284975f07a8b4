package IxriBex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the Klaviyo stand-in (stubs/KlaviyoStandIn.java) as a subprocess on a free port of
 * 127.0.0.1, points the driver at it through klaviyo.baseUrl, and reaches its test controls.
 * Test classes that extend it get one stand-in for the class, reset before each test.
 */
abstract class StandIn {
    private static Process process;
    static String base;

    @BeforeClass
    public static void startStandIn() throws Exception {
        new KlaviyoDriver();
        start();
    }

    @AfterClass
    public static void stopStandIn() {
        stop();
    }

    @Before
    public void reset() throws Exception {
        control("reset");
    }

    static void start() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/KlaviyoStandIn.java", "0", "stubs/klaviyo-data.json").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        while (line != null && !line.contains("listening on http://127.0.0.1:")) {
            line = out.readLine();
        }
        if (line == null) {
            process.destroy();
            throw new IllegalStateException("The stand-in did not start.");
        }
        base = line.substring(line.indexOf("http://"));
        System.setProperty("klaviyo.baseUrl", base);
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // keep the pipe empty
                }
            } catch (Exception ignored) {
                // the process ended
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    static void stop() {
        System.clearProperty("klaviyo.baseUrl");
        if (process != null) {
            process.destroy();
        }
    }

    /** POST /_standin/<control>, e.g. "fail?count=1", "pagesize?max=2", "reset". */
    static void control(String control) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "_standin/" + control).openConnection();
        c.setRequestMethod("POST");
        c.getInputStream().readAllBytes();
    }

    /** The last API request the stand-in received: method, path, query, headers, body. */
    static JsonNode last() throws Exception {
        try (InputStream in = new URL(base + "_standin/last").openStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
