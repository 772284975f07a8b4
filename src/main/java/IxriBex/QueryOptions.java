package IxriBex;

import java.util.EnumMap;
import java.util.Map;

/** What the parser found for a query: its clauses, and the plan node built so far. */
class QueryOptions {
    final Map<ErrorCode, Object> clauses = new EnumMap<ErrorCode, Object>(ErrorCode.class);
    Node node;

    /** The clause as written in the query, or null when the query has none. */
    public Object getClause(ErrorCode clause) {
        return clauses.get(clause);
    }
}
