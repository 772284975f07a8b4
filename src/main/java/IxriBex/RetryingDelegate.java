/*
 * Provider layer that forwards data and metadata calls to the next layer, dml. It retries a call
 * after reconnecting when an ApiException is recoverable. Most calls first run beforeCall with a
 * metadata or data call type and then delegate; after a recoverable failure the method calls
 * itself again with the same arguments. With no next layer, the metadata getters return empty
 * arrays, while prepare, describe, execute and the procedure lookups return null.
 */
package IxriBex;

public final class RetryingDelegate extends DelegateBase implements LayerControl, DescribableLayer, ProviderLayer, RecordHandler {
	/**
	 * Next layer in the chain. Every method tolerates null here and then does nothing, returns
	 * true, or returns an empty or null result.
	 */
	private ProviderLayer dml;
	
	public RetryingDelegate(LayerContext ctx, ProviderLayer dml) {
		super(ctx);
		this.dml = dml;
	}
	
	/**
	 * Walks the session's layers from the first one through getNext and returns the first
	 * RetryingDelegate found, or null when the chain holds none.
	 */
	public static RetryingDelegate findInstance(ConnectionSession ctx) throws Exception {
		ProviderLayer curr = ctx.getFirstLayer();
		while (curr != null) {
			if (curr instanceof RetryingDelegate) {
				return (RetryingDelegate)curr;
			}
			curr = curr.getNext();
		}
		return null;
	}
	
	/**
	 * A failure counts as recoverable only when WrappedException.extract finds something in e and
	 * remainingRetries is not 0; a negative count therefore still allows a retry. The reconnect
	 * happens here, before the caller repeats its call. Each retry recurses, so stack depth grows
	 * with every retry taken.
	 */
	private boolean recoverFrom(ApiException e) throws Exception {
		if (WrappedException.extract(e) != null && remainingRetries() != 0) {
			// Reconnect so that the caller can retry the call
			reconnect();
			return true;
		}
		return false;
	}
	
	/**
	 * Reconnects unconditionally and then runs the data-call preparation, with no retry handling
	 * of its own.
	 */
	public void restart() throws Exception {
		reconnect();
		beforeCall(CallType.CALL_TABLE_DATA);
	}

	public boolean isAutoCommit() throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			// With no next layer, autocommit is reported as on.
			return (dml == null) ? true : dml.isAutoCommit();
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				// The retry re-enters the whole method, so beforeCall runs again after the
				// reconnect.
				return isAutoCommit();
			}
			throw e;
		}
	}

	public void setAutoCommit(boolean value) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				dml.setAutoCommit(value);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				setAutoCommit(value);
			} else {
				throw e;
			}
		}
	}

	public void commit() throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				dml.commit();
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				commit();
			} else {
				throw e;
			}
		}
	}

	public void rollback() throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				dml.rollback();
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				rollback();
			} else {
				throw e;
			}
		}
	}

	public void beginTransaction() throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				dml.beginTransaction();
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				beginTransaction();
			} else {
				throw e;
			}
		}
	}

	public ProviderLayer getNext() throws Exception {
		// Returning the delegate lets chain walks such as findInstance continue past this layer.
		return dml;
	}

	public void setIsolationLevel(int level) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				dml.setIsolationLevel(level);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				setIsolationLevel(level);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Closing a query skips both beforeCall and the retry; exceptions from the next layer pass
	 * straight through.
	 */
	public void closeQuery(PreparedQuery query) throws Exception {
		if (dml != null) {
			dml.closeQuery(query);
		}
	}

	/**
	 * Empty: unlike dispose, cleanup is not forwarded to the next layer.
	 */
	public void cleanup() throws Exception {
	}

	public CatalogInfo[] getCatalogs() throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getCatalogs();
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getCatalogs();
			} else {
				throw e;
			}
		}
		// Reached only when dml is null; when a delegate exists, its result is returned from
		// inside the try, even if that result is null.
		return new CatalogInfo[0];
	}
	
	public SchemaInfo[] getSchemas(String catalog) throws Exception{
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getSchemas(catalog);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getSchemas(catalog);
			} else {
				throw e;
			}
		}
		return new SchemaInfo[0];
	}

	public TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getTables(catalog, schemaPattern, tablePattern, types);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getTables(catalog, schemaPattern, tablePattern, types);
			} else {
				throw e;
			}
		}
		return new TableInfo[0];
	}

	public ColumnDefinition[] getColumns(String catalog, String schemaPattern, String table, String columnPattern) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getColumns(catalog, schemaPattern, table, columnPattern);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getColumns(catalog, schemaPattern, table, columnPattern);
			} else {
				throw e;
			}
		}
		return new ColumnDefinition[0];
	}

	/**
	 * Unlike the other metadata getters, the procedure lookups skip beforeCall and retry, and
	 * return null instead of an empty array when there is no next layer.
	 */
	public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String procedurePattern) throws Exception {
		if (dml != null) {
			return dml.getProcedures(catalog, schemaPattern, procedurePattern);
		} else {
			return null;
		}
	}

	public ProcedureParameter[] getProcedureParameters(String catalog, String schemaPattern, String procedure, int flags) throws Exception {
		if (dml != null) {
			return dml.getProcedureParameters(catalog, schemaPattern, procedure, flags);
		} else {
			return null;
		}
	}
	
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getPrimaryKeys(catalog, schema, table);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getPrimaryKeys(catalog, schema, table);
			} else {
				throw e;
			}
		}
		return new PrimaryKeyInfo[0];
	}

	public ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getImportedKeys(catalog, schema, table);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getImportedKeys(catalog, schema, table);
			} else {
				throw e;
			}
		}
		return new ForeignKeyInfo[0];
	}

	public ForeignKeyColumn[] getImportedKeyColumns(String catalog, String schema, String table) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getImportedKeyColumns(catalog, schema, table);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getImportedKeyColumns(catalog, schema, table);
			} else {
				throw e;
			}
		}
		return new ForeignKeyColumn[0];
	}

	public ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getExportedKeys(catalog, schema, table);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getExportedKeys(catalog, schema, table);
			} else {
				throw e;
			}
		}
		return new ForeignKeyInfo[0];
	}

	public ForeignKeyColumn[] getExportedKeyColumns(String catalog, String schema, String table) throws Exception {
		beforeCall(CallType.CALL_TABLE_META);
		try {
			if (dml != null) {
				return dml.getExportedKeyColumns(catalog, schema, table);
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return getExportedKeyColumns(catalog, schema, table);
			} else {
				throw e;
			}
		}
		return new ForeignKeyColumn[0];
	}

	public PreparedQuery prepare(QueryRequest query) throws Exception {
		if (dml != null) {
			return dml.prepare(query);
		} else {
			return null;
		}
	}

	public QueryMetadata describe(PreparedQuery query) throws Exception {
		if (dml != null) {
			return dml.describe(query);
		} else {
			return null;
		}
	}

	public QueryContext execute(PreparedQuery query, ExecutionOptions options, int flags) throws Exception {
		beforeCall(CallType.CALL_TABLE_DATA);
		try {
			if (dml != null) {
				QueryContext queryContext = dml.execute(query, options, flags);
				if (queryContext != null) {
					// The context is pointed at this layer through setProvider, so it refers to
					// the retrying wrapper rather than to dml.
					queryContext.setProvider(this);
				}
				return queryContext;
			} else {
				return null;
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				return execute(query, options, flags);
			} else {
				throw e;
			}
		}
	}

	public void cancel() throws Exception {
		beforeCall(CallType.CALL_TABLE_DATA);
		try {
			if (dml != null) {
				dml.cancel();
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				cancel();
			} else {
				throw e;
			}
		}
	}

	public void close() throws Exception {
		// Uses ensureOpen instead of beforeCall; a recoverable failure reconnects and then closes
		// again.
		ensureOpen();
		try {
			if (dml != null) {
				dml.close();
			}
		} catch (ApiException e) {
			if (recoverFrom(e)) {
				close();
			} else {
				throw e;
			}
		}
	}

	public void dispose() throws Exception {
		// Forwards disposal with no preparation and no retry.
		if (dml != null) {
			dml.dispose();
		}
	}
		
    @Override
	public void onRecord(Object record) throws Exception {
        // Runs ensureOAuth for each record unless the _nextpage_ensureoauth setting reads as
        // false; true is the default given to toBoolean.
        if (StringUtils.toBoolean(getSetting("_nextpage_ensureoauth"), true)) {
           ensureOAuth();
        }
	}

	@Override
	public void setDescription(String desc) throws Exception {
		beforeCall(CallType.CALL_TABLE_DATA);
		// The description reaches the next layer only when that layer implements DescribableLayer;
		// otherwise it is dropped, and failures are not retried.
		if (dml instanceof DescribableLayer) {
			((DescribableLayer)dml).setDescription(desc);
		}
	}
}
