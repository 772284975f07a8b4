package IxriBex;

/** A provider layer that can be restarted and cleaned up. */
public interface LayerControl {
    void restart() throws Exception;

    void cleanup() throws Exception;
}
