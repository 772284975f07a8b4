package IxriBex;

/** A scope a query node is attached to; conditions and resolver sessions are scopes. */
class Scope {
}
