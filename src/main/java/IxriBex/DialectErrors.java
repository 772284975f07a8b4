/*
 * Turns a dialect error number into a QueryException carrying that number and a message. Numbers
 * 406 to 409 cover identity-column rules, and any other number gets a generic message naming it.
 */
package IxriBex;

/** Errors of the cache database dialects, by number. */
final class DialectErrors {
    private DialectErrors() {
    }

    static QueryException create(int code) {
        String msg;
        switch (code) {
            case 406: msg = "A column with an identity clause must be an identity column."; break;
            case 407: msg = "Only one column can have an identity clause."; break;
            case 408: msg = "An identity column must be SMALLINT, INTEGER or BIGINT."; break;
            case 409: msg = "A table can have only one identity column."; break;
            default: msg = "Dialect error " + code + ".";
        }
        return new QueryException(code, msg);
    }
}
