package IxriBex;

import java.util.HashSet;

/** The operators a table supports. */
class OperatorSet extends HashSet<String> {
}
