/*
 * Exercises the driver's small holder types in isolation; each test builds its own inputs and
 * asserts the values it observes. Connection settings come from settings, a lambda over a map, so
 * no real connection is opened; only the resolver test touches the disk, through a temporary
 * directory.
 */
package IxriBex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.Test;

public class DriverHoldersTest {

    /**
     * Pairs are read two at a time, and names are normalized both when stored and when looked up,
     * so any spelling that normalizeName maps to the same key finds the value.
     */
    private static ConnectionSettings settings(String... kv) {
        HashMap<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(StringUtils.normalizeName(kv[i]), kv[i + 1]);
        }
        return name -> m.get(StringUtils.normalizeName(name));
    }

    @Test
    public void defaultSettingsCloneCopiesTheBits() throws Exception {
        DefaultSettings s = new DefaultSettings();
        s.flags = 1;
        DefaultSettings c = (DefaultSettings) s.clone();
        assertNotSame(s, c);
        assertEquals(1, c.flags);
        // options is never set here, so 104 is the value a fresh instance starts with, and clone
        // carries it over.
        assertEquals(104, c.options);
    }

    @Test
    public void routerSendsEachNameToItsMemoryStore() throws Exception {
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("OAuthAccessToken", "memory://r1");
        // Only names in the config map are routed: for any other name hasValue is false, setValue
        // is dropped and getValue gives null.
        HandlerRouter r = new HandlerRouter(settings("InitiateOAuth", "OFF", "OAuthSettingsLocation", "x"), config);
        assertTrue(r.hasValue("OAuthAccessToken"));
        assertFalse(r.hasValue("X"));
        r.setValue("OAuthAccessToken", "abc");
        assertEquals("abc", r.getValue("OAuthAccessToken"));
        r.setValue("X", "v");
        assertNull(r.getValue("X"));
        r.removeValue("OAuthAccessToken");
        assertNull(r.getValue("OAuthAccessToken"));
    }

    @Test
    public void resolverChoosesMemoryFileOrError() throws Exception {
        OAuthTokenStoreResolver res = new OAuthTokenStoreResolver();
        ConnectionSettings refresh = settings("InitiateOAuth", "REFRESH");
        assertNull(res.resolve(refresh, "t", null));
        assertSame(res.resolve(refresh, "t", "memory://a"), res.resolve(refresh, "t", "memory://a"));
        ConnectionSettings off = settings("InitiateOAuth", "OFF", "OAuthSettingsLocation", "loc");
        // With OFF, a null or an empty location both fall back to OAuthSettingsLocation and share
        // one store; with only ForceStoreOAuthTokens set, the result is still null.
        assertSame(res.resolve(off, "t", null), res.resolve(off, "t", ""));
        assertNull(res.resolve(settings("InitiateOAuth", "OFF", "ForceStoreOAuthTokens", "true"), "t", null));
        QueryException e = assertThrows(QueryException.class, () -> res.resolve(refresh, "t", "externalToken://x"));
        assertEquals(ErrorCategory.OAUTH, e.getCategory());
        assertEquals("externalToken:// indicates external token store, but none was configured", e.getMessage());

        File f = new File(Files.createTempDirectory("oauth").toFile(), "sub/o.txt");
        // The sub directory does not exist yet, and a value written through one resolve is read
        // back through a fresh one.
        res.resolve(refresh, "t", f.getPath()).setValue("OAuthAccessToken", "t1");
        assertEquals("t1", res.resolve(refresh, "t", f.getPath()).getValue("OAuthAccessToken"));
    }

    /**
     * Host object in which StoreProxy finds the public getStore(String); last records the argument
     * the proxy passed.
     */
    public static class Provider {
        public String last;

        public Object getStore(String m) {
            last = m;
            return "S" + m;
        }
    }

    @Test
    public void storeProxyCallsTheHostByReflection() throws Exception {
        Provider p = new Provider();
        StoreInterface s = new StoreProxy(p).getStore("x");
        assertEquals("Sx", ((StoreHandle) s).getTarget());
        assertEquals("x", p.last);
        // An object without getStore is refused when the proxy is built, not when a store is later
        // requested.
        assertThrows(NoSuchMethodException.class, () -> new StoreProxy(new Object()));
    }

    @Test
    public void lengthLimitsCapEachType() {
        LengthLimits l = new LengthLimits(null);
        // Codes are java.sql.Types: INTEGER caps at 11, VARCHAR with -1 takes its default 2000, a
        // given VARCHAR length of 50 is kept, NUMERIC gets 40, TIMESTAMP 29, and the unknown code
        // 999 returns the length passed in.
        assertEquals(11, l.limit(4, 0, 0, null, false));
        assertEquals(2000, l.limit(12, -1, 0, null, false));
        assertEquals(50, l.limit(12, 50, 0, null, true));
        assertEquals(40, l.limit(2, 0, 0, null, false));
        assertEquals(29, l.limit(93, 0, 0, null, false));
        assertEquals(7, l.limit(999, 7, 0, null, false));
        assertEquals(2000, l.defaultFor(12));
        assertEquals(6, l.minimumFor(2));
        assertTrue(TypeLimits.DEFAULT instanceof LengthLimits);
        // MaxBinarySize sets the cap for BINARY (-2), so an unspecified length becomes 1000.
        assertEquals(1000, new LengthLimits(settings("MaxBinarySize", "1000")).limit(-2, -1, 0, null, false));
    }

    @Test
    public void fieldBehaviorParsesOneFlagPerStage() {
        FieldBehavior b = FieldBehavior.parseNull("UPDATETOEMPTY");
        // Only the update stage was named, so the insert stage keeps INSERTASNULL.
        assertEquals("UPDATETOEMPTY", b.updateModeName());
        assertEquals("INSERTASNULL", b.insertModeName());
        // Two flags for the same stage do not pick one of them; the whole text falls back to the
        // shared NULL_DEFAULT.
        assertSame(FieldBehavior.NULL_DEFAULT, FieldBehavior.parseNull("UPDATETONULL,UPDATETOEMPTY"));
        assertSame(FieldBehavior.EMPTY_DEFAULT, FieldBehavior.parseEmpty(null));
        // Tokens match regardless of case and surrounding spaces, and an unknown token is skipped.
        assertEquals("IGNOREININSERT", FieldBehavior.parseNull("ignoreininsert, bogus").insertModeName());
    }

    @Test
    public void validationStatusIsOnlyLowered() {
        ValidationResult none = new ValidationResult(ResultStatus.None);
        // setStatus only moves down the order Complete, Partial, None; any request to raise the
        // status is ignored.
        none.setStatus(ResultStatus.Complete);
        assertEquals(ResultStatus.None, none.getStatus());
        ValidationResult partial = new ValidationResult(ResultStatus.Partial);
        partial.setStatus(ResultStatus.Complete);
        assertEquals(ResultStatus.Partial, partial.getStatus());
        ValidationResult complete = new ValidationResult(ResultStatus.Complete);
        complete.setStatus(ResultStatus.Partial);
        assertEquals(ResultStatus.Partial, complete.getStatus());
        complete.setStatus(ResultStatus.None);
        assertEquals(ResultStatus.None, complete.getStatus());
    }

    @Test
    public void requestValueIsValidOnlyWhenNotTheDefault() {
        RequestContext2 r = new RequestContext2();
        r.defaultValue = "A";
        r.setValue("a");
        // A value that equals the default apart from case is not valid, and getValue then reports
        // the default; any other value is returned as set.
        assertFalse(r.isValid());
        assertEquals("A", r.getValue());
        r.setValue("b");
        assertEquals("b", r.getValue());
        // With useArray off the payload stays the default A even after setValue; with useArray on
        // the payload is the values array.
        assertEquals("A", r.getPayload());
        r.useArray = true;
        r.values = new String[] {"x"};
        assertArrayEquals(new String[] {"x"}, (String[]) r.getPayload());
        RequestContext2 n = new RequestContext2();
        n.setValue(null);
        assertFalse(n.isValid());
        // Each instance gets its own requestId.
        assertNotEquals(r.requestId, n.requestId);
    }
}
