package IxriBex;

/** The configuration a GenericRowCollection is bound to. */
class ConfigContext {
}
