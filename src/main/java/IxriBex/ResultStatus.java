package IxriBex;

/** How much of a request the server can answer, from none to all of it. */
enum ResultStatus {
    None, Partial, Complete
}
