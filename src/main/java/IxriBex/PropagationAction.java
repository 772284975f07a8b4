package IxriBex;

/** What a propagation step does with the values. */
enum PropagationAction {
    ValuePropagation
}
