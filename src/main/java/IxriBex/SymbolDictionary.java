package IxriBex;

/** The optimizer's names for the symbols values refer to. */
class SymbolDictionary {
}
