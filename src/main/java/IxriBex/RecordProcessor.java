package IxriBex;

/** A processor that a request or protocol layer hands records to; callers use its subtypes. */
public interface RecordProcessor {
}
