package IxriBex;

/** A value the optimizer propagates for a column. */
interface PropagatedValue {
    /** This value merged with other (which may be null); null when they cannot be merged. */
    PropagatedValue merge(PropagatedValue other, PropagationAction action, SymbolDictionary dictionary) throws Exception;

    /** This value combined with other (which may be null); null when they cannot be combined. */
    PropagatedValue combine(PropagatedValue other, PropagationAction action, SymbolDictionary dictionary) throws Exception;

    /** The final value for the action, or null. */
    PropagatedValue resolve(PropagationAction action) throws Exception;

    /** Binds the value to the column at a position of the result. */
    void bind(ColumnInfo column, int position) throws Exception;
}
