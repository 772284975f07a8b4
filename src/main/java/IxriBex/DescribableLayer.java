package IxriBex;

/** A provider layer that takes a description of what it runs. */
public interface DescribableLayer {
    void setDescription(String description) throws Exception;
}
