/*
 * Adapts the base dialect to embedded Derby. Boolean values are sent as 1 or 0 and the BOOLEAN
 * type code as INTEGER. Before the shared SqlBuilder renders a CREATE TABLE, DATETIME and TEXT
 * column types are renamed, and a single integer identity column is rewritten to Derby's GENERATED
 * ALWAYS clause. connect tries to register a shutdown hook before delegating to the base
 * connection code. Merge statements are assembled as one MERGE INTO string from column names and
 * key indexes.
 */
package IxriBex;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

/**
 * Dialect for the embedded Derby database, version 10.11.
 */
public class DerbyDialect extends BaseDialect
{
    /**
     * Static, so every DerbyDialect instance, including those made by createDialect, shares one
     * mapping.
     */
    private static final TypeMapping TYPE_MAPPING = new DerbyTypeMapping();
    /**
     * Starts true and is checked by connect on every call.
     */
    private boolean registerShutdownHook = true;
    
    /**
     * Gets the Derby SQL type mapping.
     * 
     */
    @Override
    public TypeMapping getTypeMapping()
    {
        return TYPE_MAPPING;
    }
    
    /**
     * Converts boolean values to integers.
     *
     * @param   value   The value to convert.
     * @param   sqlType Data type for the value.
     * 
     */
    @Override
    public Object convertValue(Object value, int sqlType) throws SQLException
    {
        // Only a Boolean bound to a BOOLEAN parameter changes: true becomes 1 and false becomes 0.
        // Every other value, null included, passes through unchanged.
        if (sqlType == Types.BOOLEAN && value instanceof Boolean)
        {
            value = (((Boolean)value).booleanValue() ? 1 : 0);
        }
        
        return value;
    }

    /**
     * Maps SQL types.
     * 
     * @param sqlType SQL type.
     * 
     */
    @Override
    public int mapSqlType(int sqlType)
    {
        // Pairs with convertValue: BOOLEAN is reported as INTEGER so the declared type matches the
        // 1 or 0 being sent. Every other type code is returned unchanged.
        switch (sqlType)
        {
            case Types.BOOLEAN:
                return Types.INTEGER;
            default:
                return sqlType;
        }
    }

    /**
     * Data type for timestamps.
     */
    public String getTimestampType()
    {
        // buildCreateTable substitutes this for DATETIME columns.
        return "timestamp";
    }

    /**
     * Retrieves the name of the class for the database driver.
     */
    @Override
    public String getDriverClassName()
    {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }
    
    /**
     * Value indicating whether sequences are supported.
     */
    @Override
    public boolean supportsSequences()
    {
        return false;
    }

    /**
     * Value indicating whether merge statements are supported.
     */
    @Override
    public boolean supportsMergeStatement()
    {
        return false;
    }

    /**
     * Value indicating whether schemas are supported.
     */
    @Override
    public boolean supportsSchemas()
    {
        return false;
    }

    /**
     * Value indicating whether returning keys are supported.
     */
    @Override
    public boolean supportsReturningKeys()
    {
        return true;
    }

    /**
     * Creates a new instance of this dialect.
     * 
     */
    @Override
    public BaseDialect createDialect()
    {
        // A fresh instance starts with its own registerShutdownHook set to true.
        return new DerbyDialect();
    }
    
    /**
     * Builds a SQL string for creating a table.
     * 
     * @param def The table schema.
     * 
     */
    @Override
    public String buildCreateTable(TableDefinition def) throws Exception
    {
        // A null column collection skips all the checks and rewrites and goes straight to the
        // builder.
        if (def.getColumns() != null)
        {
            // count tallies every column flagged identity; identityDef holds the one column that
            // carries a non-empty identity clause.
            int count = 0;
            ColumnDefinition identityDef = null;
            
            for (ColumnDefinition column : def.getColumns().getItems())
            {
                // A column with an identity clause must be flagged identity (error 406), must be
                // the only such column (error 407), and must be SMALLINT, INTEGER or BIGINT in any
                // letter case (error 408).
                if (null != column.identityClause && column.identityClause.length() > 0)
                {
                    if (!column.identity)
                    {
                        throw DialectErrors.create(406);
                    }
                    
                    if (null != identityDef)
                    {
                        throw DialectErrors.create(407);
                    }
                    
                    String s = column.type;
                    
                    if (!s.equalsIgnoreCase("SMALLINT") && !s.equalsIgnoreCase("INTEGER") && !s.equalsIgnoreCase("BIGINT"))
                    {
                        throw DialectErrors.create(408);
                    }
                    
                    identityDef = column;
                }
                else if (column.type.equalsIgnoreCase("DATETIME"))
                {
                    column.type = getTimestampType();
                }
                else if (column.type.equalsIgnoreCase("TEXT"))
                {
                    column.type = "CLOB";
                }
    
                // Columns with an identity clause are counted here too.
                if (column.identity)
                {
                    count++;
                }
            }
            
            // Example: if two columns are flagged identity and one of them has a clause, count is
            // 2 and error 409 is thrown. Otherwise the flag is cleared and the clause is replaced
            // with Derby's generated identity text, which starts at 1 and steps by 1.
            if (identityDef != null)
            {
                if (count > 1)
                {
                    throw DialectErrors.create(409);
                }
                
                identityDef.identity = false;
                identityDef.identityClause = "GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
            }
        }
        
        // A new builder is made on every call with the Derby mapping and the base dialect's schema
        // qualification setting.
        SqlBuilder builder = SqlBuilder.create(getTypeMapping());
        builder.setSchemaQualified(isSchemaQualified());
        
        return builder.build(def);
    }
    
    /**
     * Connects to a database instance.
     * 
     * @param url A connection string.
     * @param cl The classloader to be used.
     * @param props Property bag.
     * 
     */
    @Override
    public Connection connect(String url, ClassLoader cl, Properties props) throws SQLException
    {
        // Registration is attempted on every connect. Runtime.addShutdownHook throws
        // IllegalArgumentException for a hook that is already registered, and registerHook ignores
        // that exception, so later connects still succeed.
        if (registerShutdownHook)
        {
            registerHook();
        }
        
        return super.connect(url, cl, props);
    }
    
    private void registerHook()
    {
        try
        {
            // The same hook object is passed each time, so it is registered at most once per
            // runtime.
            Runtime.getRuntime().addShutdownHook(ShutdownHooks.DERBY_SHUTDOWN);
        }
        catch (IllegalArgumentException e)
        {
            // Do nothing.
        }
    }    
    
    /**
     * Format the table.
     * 
     * @param name The table name.
     */
    @Override
    public String formatTableName(String name)
    {
        // Names are quoted only when not already quoted, which avoids quoting them twice. The
        // result is then placed into the base dialect's table name format with String.format.
        if (!StringUtils.isQuoted(name))
        {
            name = StringUtils.quote(name);
        }
        
        return String.format(getTableNameFormat(), name);
    }   

    /**
     * Merges a table with another table.
     */
    @Override
    public String buildMergeStatement(String target, String source, List<String> columnNames, int[] keyIdx) throws Exception
    {
        // Every column goes into the insert column and value lists. Key columns go into the ON
        // condition and the others into UPDATE SET, each entry joined by a comma or by AND.
        StringBuilder keyConditions = new StringBuilder();
        StringBuilder updates = new StringBuilder();
        StringBuilder insertColumns = new StringBuilder();
        StringBuilder insertValues = new StringBuilder();
        
        for (int i = 0; i < columnNames.size(); i++)
        {
            String column = columnNames.get(i);
            
            if (insertColumns.length() > 0)
            {
                insertColumns.append(",");
            }
            
            insertColumns.append(quoteIdentifier(column));
            
            boolean isKey = false;
            
            // The column index is checked against every keyIdx entry. Example: columns [id, name]
            // with keyIdx {0} give ON (A.id=B.id) and UPDATE SET A.name=B.name, with identifiers
            // quoted. A repeated index would add its condition twice.
            for (int j = 0; j < keyIdx.length; j++)
            {
                if (keyIdx[j] == i)
                {
                    isKey = true;
                    
                    if (keyConditions.length() > 0)
                    {
                        keyConditions.append(" AND ");
                    }
                    
                    keyConditions.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
                }
            }
            
            if (!isKey)
            {
                if (updates.length() > 0)
                {
                    updates.append(",");
                }
                
                updates.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
            }
            
            if (insertValues.length() > 0)
            {
                insertValues.append(",");
            }
            
            insertValues.append("B.").append(quoteIdentifier(column));
        }
        
        // When every column is a key, updates is empty and the WHEN MATCHED clause is left out. An
        // empty keyIdx leaves the ON parentheses empty.
        return "MERGE INTO " + target + " AS A USING " + source + " AS B ON (" + keyConditions.toString() + ")" +
            (updates.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updates.toString() : "") +
            " WHEN NOT MATCHED THEN INSERT (" + insertColumns.toString() + ") VALUES (" + insertValues.toString() + ")";
    }

    /**
     * @see BaseDialect#getVersion
     */
    @Override
    public String getVersion() throws Exception
    {
        // A fixed string; the connected database is not queried.
        return "10.11";
    }
}
