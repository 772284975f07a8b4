package IxriBex;

import cdata.jdbc.klaviyo.KlaviyoConnection;

import java.sql.SQLException;

/** Static steps of connect: the settings text, the wrapper and error conversion. */
class ConnectionSupport {

    /** The settings text of a URL: a registered entry's text, else the URL text itself. */
    static String readSettingsText(String plainURL) throws Exception {
        Object entry = ProviderManager.getInstance().lookup(plainURL);
        return entry != null ? entry.toString() : plainURL;
    }

    static ConnectionWrapper wrapConnection(KlaviyoConnection c) {
        ConnectionWrapper w = new ConnectionWrapper();
        c.setWrapper(w);
        return w;
    }

    static SQLException toSQLException(Exception e) {
        if (e instanceof SQLException) {
            return (SQLException) e;
        }
        if (e instanceof QueryException) {
            return new SQLException(e.getMessage(), null, ((QueryException) e).getCode(), e);
        }
        return new SQLException(e.getMessage(), e);
    }
}
