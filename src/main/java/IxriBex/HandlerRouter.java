/*
 * Implements ValueStore by forwarding each operation to a handler chosen by the value's name,
 * which doubles as the route key. Handlers are built on first use from that route's configuration
 * string through the resolver and kept in a synchronized cache for later calls. Names without
 * configuration get no handler: reads return null and writes or removals do nothing.
 */
package IxriBex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HandlerRouter implements ValueStore
{
    private ConnectionSettings connection;
    private Map<String, ValueStore> handlerCache;
    private OAuthTokenStoreResolver resolver;
    /**
     * Maps each route name to the configuration string passed to the resolver; its key set also
     * decides what hasValue reports.
     */
    private HashMap<String, String> handlerConfig;

    public HandlerRouter(ConnectionSettings conn, HashMap<String, String> config)
    {
        resolver = new OAuthTokenStoreResolver();
        handlerCache = Collections.synchronizedMap(new HashMap<String, ValueStore>());
        connection = conn;
        handlerConfig = config;
    }

    // ensures Handler for given route is initialized
    private ValueStore ensureHandlerInit(String route) throws Exception
    {
        ValueStore res = null;

        // Fast path without the shared lock (the map locks each call itself); the check is repeated
        // under the lock so that a route is resolved at most once.
        if (handlerCache.containsKey(route))
            return handlerCache.get(route);

        synchronized (lockObj)
        {
            if (handlerCache.containsKey(route))
                return handlerCache.get(route);

            // A name missing from the config gets no handler, so getValue returns null and the set
            // and remove operations silently do nothing.
            if(handlerConfig.containsKey(route))
            {
                // create a new handler
                res = resolver.resolve(connection, route, handlerConfig.get(route));
                // Whatever resolve returns is cached, null included, so a route whose resolution
                // yields null is not resolved again on later calls.
                handlerCache.put(route, res);
                return res;
            }
            return null;
        }
    }

    @Override
    public boolean hasValue(String name) throws Exception
    {
        // Answers from the configuration alone, without creating a handler or consulting the
        // cache.
        return (handlerConfig.containsKey (name));
    }

    // Route store value operation
    @Override
    public String getValue(String name) throws Exception
    {
        ValueStore handler = ensureHandlerInit(name);
        if (handler != null)
            return handler.getValue (name);
        else
            return null;
    }

    @Override
    public void setValue(String name, String sValue) throws Exception
    {
        ValueStore handler = ensureHandlerInit(name);
        if (handler != null)
            handler.setValue(name, sValue);
    }

    @Override
    public void setIndexedValue(String name, int iValue) throws Exception
    {
        ValueStore handler = ensureHandlerInit(name);
        if (handler != null)
            handler.setIndexedValue(name, iValue);
    }

    @Override
    public void removeValue(String name) throws Exception
    {
        ValueStore handler = ensureHandlerInit(name);
        if (handler != null)
            handler.removeValue(name);
    }

    /**
     * Because this lock is static, every router instance shares it, so handler creation is
     * serialized across all of them.
     */
    private static final Object lockObj = new Object();
}
