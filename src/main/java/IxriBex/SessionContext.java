package IxriBex;

/** The session a row iterator runs in. */
class SessionContext {
}
