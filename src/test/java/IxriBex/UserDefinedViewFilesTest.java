/*
 * Tests the writer that saves user-defined views as a JSON file, and the loader that reads view
 * names and queries from any object through reflection. The writer is driven by open, addView and
 * close. Close writes the file, or deletes it when no views were added, and the path's lock must
 * be released even when the write fails. The loader calls listViews and then getView for each
 * name, keeps the result, and reports it through itemsLoaded just once.
 */
package IxriBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The user-defined views file writer and the reflective view list loader. */
public class UserDefinedViewFilesTest {
    /**
     * The writer breaks lines with the platform separator, so the expected text is built with it.
     */
    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writerSavesViewsAsJsonOrDeletesTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "views.json");
        UserDefinedViewWriter w = new UserDefinedViewWriter(file.getPath(), null);
        w.open();
        w.addView("A", "SELECT 1");
        w.addView("B", "SELECT * FROM Lists WHERE Name = \"x\"");
        w.close();
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each view becomes a key holding an object with a query field, indented with tabs, and
        // double quotes inside the query are escaped.
        assertEquals("{" + NL + "\t\"A\":{" + NL + "\t\t\"query\":\"SELECT 1\"" + NL + "\t}," + NL + "\t\"B\":{" + NL
                + "\t\t\"query\":\"SELECT * FROM Lists WHERE Name = \\\"x\\\"\"" + NL + "\t}" + NL + "}", text);
        assertEquals("SELECT * FROM Lists WHERE Name = \"x\"", new ObjectMapper().readTree(text).get("B").get("query").asText());
        // Opening and closing with no views removes the file written above.
        w.open();
        w.close();
        assertFalse(file.exists());
    }

    @Test
    public void aFailedWriteStillReleasesTheLock() throws Exception {
        // The folder does not exist, so close cannot create the file.
        String path = new File(tmp.getRoot(), "missing/views.json").getPath();
        UserDefinedViewWriter w = new UserDefinedViewWriter(path, null);
        w.open();
        w.addView("A", "SELECT 1");
        try {
            w.close();
            fail("wrote into a missing folder");
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to write the file " + path));
        }
        // another thread can take the path's lock
        CompletableFuture.runAsync(() -> {
            try {
                UserDefinedViewWriter other = new UserDefinedViewWriter(path, null);
                other.open();
                other.close();
            } catch (ApiException e) {
                throw new IllegalStateException(e);
            }
        }).get(5, TimeUnit.SECONDS);
    }

    /**
     * The object the loader reflects on; calls counts every listViews and getView call.
     */
    public static class Views {
        public int calls;
        public Object names = Arrays.asList("V1", "V2");

        public Object listViews() {
            calls++;
            return names;
        }

        public String getView(String name) {
            calls++;
            return name.equals("V1") ? "SELECT 1" : null;
        }
    }

    @Test
    public void loaderListsViewsAndQueriesByReflectionOnce() throws Exception {
        Views views = new Views();
        int[] loaded = new int[1];
        ViewListLoader loader = new ViewListLoader(null, views) {
            @Override
            protected void itemsLoaded() {
                loaded[0]++;
            }
        };
        assertTrue(loader.enabled);
        loader.load();
        loader.load();
        assertArrayEquals(new String[] {"V1", "V2"}, loader.items);
        // A null query from getView is stored as an empty string.
        assertArrayEquals(new String[] {"SELECT 1", ""}, loader.codes);
        // That is one listViews call and two getView calls, so the second load fetched nothing,
        // and itemsLoaded ran once.
        assertEquals(3, views.calls);
        assertEquals(1, loaded[0]);
        assertFalse(loader.accepts(0, "V1", null));

        // A result that is not a list gives empty items and codes rather than an error.
        views.names = "not a list";
        ViewListLoader none = new ViewListLoader(null, views);
        none.load();
        assertEquals(List.of(), Arrays.asList(none.items));
        assertEquals(0, none.codes.length);
        // With no target object the loader is disabled.
        assertFalse(new ViewListLoader(null, null).enabled);
    }
}
