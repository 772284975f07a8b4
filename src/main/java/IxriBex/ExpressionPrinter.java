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
        return StringUtils.join(", ", items);
    }
}
