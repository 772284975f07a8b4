package IxriBex;

/** Where a rule provider's run reports to; nothing is reported through it yet. */
public interface ResponseContext {
}
