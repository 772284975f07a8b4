package IxriBex;

/** A rule of the SQL translation: rewrites the expressions it matches. */
interface ExpressionRewriter {
    ParseNode rewrite(Expression node) throws Exception;

    boolean matches(Expression exp);
}
