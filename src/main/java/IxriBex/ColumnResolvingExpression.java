/*
 * Works out the result type of a subquery that selects a single column. If that column is not
 * known in the current context, a schema-only copy of the query is run to get its column
 * definitions, and the type is resolved against a ResolvedContext built from them.
 */
package IxriBex;

public final class ColumnResolvingExpression extends SubqueryExpression {
    public ColumnResolvingExpression(SubqueryNode base) {
        super(base);
    }
    
    @Override
    public TypeInfo getType(ExecutionContext context) throws Exception {
      if (this.resolvedType == null) {
        
        SelectStatement entityDef = ((QueryHolder)this.node.getQuery()).getSelect();
       
        ColumnList selectColums = entityDef.getColumns();
        // With any other column count, resolvedType stays null and null is returned.
        if (selectColums.size() == 1) {
          ColumnReference selectAtom = (ColumnReference)selectColums.get(0);
          if (context.findColumn(selectAtom) == null) { // not available in current context
            DriverConnection connection = context.getConnection();
            ColumnDefinition[] mirrorColumns = executeDefinition(entityDef, connection);
            context = new ResolvedContext(connection, entityDef, mirrorColumns);
          }
          this.resolvedType = (new ColumnExpressionBuilder()).build(selectAtom).getType(context);
        } 
      } 
      return this.resolvedType;
    }
    
    private static ColumnDefinition[] executeDefinition(SelectStatement def, final DriverConnection connection) throws Exception {
        // The copy is cloned so that switching it to SCHEMA_ONLY leaves the caller's statement
        // unchanged.
        SelectStatement copy = (SelectStatement)def.clone();
        copy.setContext(EntityContext.SCHEMA_ONLY);
        QueryContext cursor = null;
        
        try {
          cursor = connection.getExecutor().execute(new QueryCommand(connection, new QueryRequest(new DataSourceDefinition(copy), 1)), null, 2);
          return cursor.getColumns();
        } finally {
          // The finally block closes the cursor even when getColumns throws.
          if (cursor != null) cursor.close(); 
        } 
    }
}
