package IxriBex;

/** An expression known by a name, with the alias it is read back by when pushed down. */
abstract class NamedExpression extends Expression {
    protected final ParserContext provider;
    protected final String name;
    protected Expression alias;

    protected NamedExpression(ParserContext provider, String name, Expression alias) {
        this.provider = provider;
        this.name = name;
        this.alias = alias;
    }

    @Override
    public String getName() {
        return name;
    }

    protected QueryInfo getQueryInfo(ExecutionContext context) {
        return context.getQueryInfo();
    }
}
