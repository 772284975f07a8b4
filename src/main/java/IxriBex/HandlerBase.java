package IxriBex;

/** Base of handlers that carry a caller's object. */
public class HandlerBase {
    static final byte[] EMPTY_BYTES = new byte[0];

    protected Object userData;

    public HandlerBase(Object userData) {
        this.userData = userData;
    }
}
