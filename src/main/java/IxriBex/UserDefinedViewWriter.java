/*
 * Collects view definitions into an object text and writes it to path on close. open takes the
 * lock and resets the buffer, addView appends one quoted view with its query, and close adds the
 * closing brace, replaces the file and releases the lock. Calling addView before the first open
 * fails, because buffer is still null.
 */
package IxriBex;

class UserDefinedViewWriter extends ViewWriterBase {
	StringBuilder buffer;
	
	public UserDefinedViewWriter(String path, ViewStore store) {
		super(path, store);
	}

	public void open() throws ApiException {
		getLock().lock();
		if (buffer == null) {
			buffer = new StringBuilder();
		} else {
			buffer.setLength(0);
		}
	}

	public void close() throws ApiException {
		try {
		if (buffer != null && buffer.length() > 0) {
			buffer.append(StringUtils.NEWLINE)
				.append("}");
			if (StringUtils.fileExists(path)) {
				StringUtils.deleteFile(path);
			}
			try {
				FileHelper.writeText(EncodingConstants.DEFAULT_CHARSET, buffer.toString(), path, 2, false);
			} catch (ApiException e) {
				if (logger != null) {
					logger.log(1, LogCategories.VIEWS, "[UserDefinedViewWriter] Closing the user defined view failed. Error: {0}",
						StringUtils.getMessage(e));
				}
				throw e;
			}
			buffer.setLength(0);
		} else {
			// When no views were added, any existing file is deleted and nothing is written.
			if (StringUtils.fileExists(path)) {
				StringUtils.deleteFile(path);
			}
		}
		} finally {
		try {
			// The lock taken in open is released even when writing fails; an error from unlock is
			// only logged.
			getLock().unlock();
		} catch (ApiException e) {
			if (logger != null) {
				logger.log(3, LogCategories.VIEWS, "[UserDefinedViewWriter] Closing the user defined view failed. Error: {0}", 
					StringUtils.getMessage(e));
			}
		}
		}
	}

	public void addView(String view, String query) {
		// An empty buffer marks the first view, which opens the object; each later view is
		// preceded by a comma.
		if (buffer.length() == 0) {
			buffer.append("{")
				.append(StringUtils.NEWLINE);
		} else {
			buffer.append(",")
				.append(StringUtils.NEWLINE);
		}
		buffer.append("\t")
			.append(StringUtils.quote(view))
			.append(":{")
			.append(StringUtils.NEWLINE);
		buffer.append("\t\t\"query\":")
			.append(StringUtils.quote(query))
			.append(StringUtils.NEWLINE);
		buffer.append("\t}");
	}
}
