package IxriBex;

/** Where a relationship mapper may read table metadata from. */
public interface MetadataSource {
}
