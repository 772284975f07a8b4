package IxriBex;

/**
 * A concrete implementation of an {@link ExpressionRewriter} that rewrites the utc clock time function.
 */
final class UtcTimeFormatRewriter implements ExpressionRewriter
{
    /**
     * Both nodes are static and shared by every rewrite result; each call only builds a new
     * argument list around them.
     */
    private static final Literal TIME_FORMAT = new Literal(LiteralType.STRING, "HH:mm:ss");

    private static final FunctionCall SYSUTCDATETIME_FUNCTION = new FunctionCall(
        "SYSUTCDATETIME", new ExpressionList<ParseNode>());

    /**
     * @see ExpressionRewriter#rewrite(Expression)
     */
    @Override
    public ParseNode rewrite(Expression node) throws Exception
    {
        // Any other name is returned unchanged. The cast below assumes a FunctionCall, which
        // matches checks before this runs.
        if (!StringUtils.equalsIgnoreCase("UTC_TIME", node.getName()))
        {
            return node;
        }
        
        FunctionCall time = (FunctionCall)node;
        
        ExpressionList<ParseNode> args = new ExpressionList<ParseNode>();
        args.add(SYSUTCDATETIME_FUNCTION);
        args.add(TIME_FORMAT);
        
        // Example: UTC_TIME() becomes FORMAT(SYSUTCDATETIME(), 'HH:mm:ss'), and any target on the
        // original call is kept.
        if (node.hasTarget())
        {
            return new FunctionCall("FORMAT", time.getTarget(), args);
        }

        return new FunctionCall("FORMAT", args);
    }

    /**
     * @see ExpressionRewriter#matches
     */
    @Override
    public boolean matches(Expression exp)
    {
        if (!(exp instanceof FunctionCall))
        {
            return false;
        }
        
        FunctionCall fcall = (FunctionCall)exp;
        
        // Only the zero-argument form is rewritten.
        return StringUtils.equalsIgnoreCase("UTC_TIME", fcall.getName())
            && 0 == fcall.getArguments().size();
    }
}
