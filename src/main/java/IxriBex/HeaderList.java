package IxriBex;

import java.util.ArrayList;

/**
 * The header lines of a MIME part, in the order read.
 */
class HeaderList extends ArrayList<PartHeader> {

    /** The flag is the list's mode as its creator chose it; this list keeps every header given. */
    HeaderList(boolean mode) {
    }
}
