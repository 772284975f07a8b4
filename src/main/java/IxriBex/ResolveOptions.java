package IxriBex;

/** Options of the resolution of a query's conditions. */
class ResolveOptions {
}
