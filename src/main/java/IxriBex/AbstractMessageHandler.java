/*
 * Abstract HandlerBase subclass whose subclasses implement dispatch for a message type, schema,
 * table and keys.
 */
package IxriBex;

abstract class AbstractMessageHandler extends HandlerBase
{
    public AbstractMessageHandler(Object ud)
    {
        super(ud);
    }

    public abstract void dispatch(String type, String schema, String table, String[] messageKeys);
}
