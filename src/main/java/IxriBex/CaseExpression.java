/*
 * Evaluates an SQL CASE expression in one of two forms: with a base expression, each WHEN
 * condition is compared with the base value for equality; without one, each WHEN clause decides by
 * itself whether it matched. evaluate either reads a value the data source already computed, or
 * runs evaluateCase and converts the chosen result to the type that getType resolves. getType
 * works out that type once from every WHEN clause and the ELSE branch, and caches it in
 * resolvedType for later calls.
 */
package IxriBex;

import java.util.List;

public final class CaseExpression extends NamedExpression {
  private final Expression baseExpr;
  private final List<WhenClause> whens;
  private final Expression elseExpr;
  private TypeInfo resolvedType;

  public CaseExpression(ParserContext provider, Expression baseExpr, List<WhenClause> whens, Expression elseExpr) {
    super(provider, "CASE", null);
    this.baseExpr = baseExpr;
    this.whens = whens;
    this.elseExpr = elseExpr;
  }

  
  @Override
  public Object evaluate(ExecutionContext context, final QueryContext cursor) throws Exception {
    // When the query was pushed down, the source has already computed the value, so it is read
    // from the cursor at the alias column's index and no branch is evaluated.
    if (getQueryInfo(context).isPushedDown()) {
      ColumnDefinition column = context.findColumn((ColumnReference)alias);
      if (column == null) {
        throw ErrorFactory.createFormatted(ErrorCategory.SQL, "Unable to find the '{0}' column in the ResultSet.", new Object[]{alias.getName()});
  
      }
      return cursor.getValue(column.getIndex());
    } 
    Object result = evaluateCase(context, cursor);
    if (result == null)
        return null;
    
    // A non-null result is converted to the resolved common type, so branches of different types
    // produce values of one type; null is returned as is.
    TypeInfo t = getType(context);
    return context.getConverter().convert(result, t.dataType, t.precision, null);
  }

  @Override
  public TypeInfo getType(ExecutionContext context) throws Exception {
    // Computed only on the first call; later calls return the cached type even when given a
    // different context.
    if (resolvedType == null) {
      for (int i = 0; i < whens.size(); i++) {
        WhenClause e = whens.get(i);
        TypeInfo t = e.getType(context);
        // The first clause sets the type, and a later clause replaces it only when shouldPromote
        // accepts the pair (current, candidate).
        if (resolvedType == null || DataTypes.shouldPromote(resolvedType.dataType, t.dataType)) {
          resolvedType = t;
        }
      }
      // Reached only when whens is empty.
      if (resolvedType == null) {
        throw ErrorFactory.create(ErrorCategory.SQL, "Unable to read the WHEN expression.");
      }
      if (elseExpr != null) {
        TypeInfo t = elseExpr.getType(context);
        if (DataTypes.shouldPromote(resolvedType.dataType, t.dataType)) {
          resolvedType = t;
        }
      } 
    } 
    return resolvedType;
  }

  
  @Override
  public boolean isConstant() throws Exception {
    if (baseExpr != null && !baseExpr.isConstant())
      return false;  
    for (int i = 0; i < whens.size(); i++) {
      WhenClause whenExpr = whens.get(i);
      if (!whenExpr.isConstant())
        return false; 
    } 
    // A CASE without ELSE is never constant here, even when the base and every WHEN clause are
    // constant.
    if (elseExpr != null && elseExpr.isConstant())
      return true; 
    return false;
  }


  
  private Object evaluateCase(ExecutionContext context, QueryContext cursor) throws Exception {
    Object baseValue = null;
    boolean hasBase = false;

    if (this.baseExpr != null) {
      baseValue = this.baseExpr.evaluate(context, cursor);
      hasBase = true;
    } 

    
    if (this.whens != null) {
      for (int i = 0; i < this.whens.size(); i++) {
        WhenClause whenExpr = this.whens.get(i);
        
        // Simple form: a null or false comparison result falls through to the next clause.
        if (hasBase) {
          
          Object whenValue = whenExpr.getCondition().evaluate(context, cursor);
          
          Boolean result = context.getComparator().compare(baseValue, whenValue, ComparisonOperator.EQUAL);
          if (result != null && result) {
            return whenExpr.getResult().evaluate(context, cursor);
          }
          continue;
        } 

        // Searched form: the clause evaluates its own condition and returns the NO_MATCH sentinel,
        // compared by reference, when it is not taken.
        Object res = whenExpr.evaluate(context, cursor);
        if (WhenClause.NO_MATCH != res) {
          return res;
        }
      }
    
    } 

    if (this.elseExpr != null) {
      return this.elseExpr.evaluate(context, cursor);
    }

    // No clause matched and there is no ELSE, so the CASE yields null.
    return null;
  }
}
