package IxriBex;

/** Anything a request reads its conditions or options from: parse nodes and request options. */
public interface ReadRequest {
}
