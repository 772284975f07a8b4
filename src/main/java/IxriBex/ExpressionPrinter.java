package IxriBex;

import java.util.List;

/** Renders expressions as text for traces. */
final class ExpressionPrinter {
    private static final ExpressionPrinter INSTANCE = new ExpressionPrinter();

    static ExpressionPrinter instance() {
        return INSTANCE;
    }

    /** The items' texts separated by ", ". */
    String print(List<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
