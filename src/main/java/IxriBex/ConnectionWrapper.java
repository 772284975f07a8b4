package IxriBex;

import java.sql.Driver;
import java.util.Properties;

/** What the driver attaches to a connection: itself, the normalized info and the full URL. */
public class ConnectionWrapper {
    private Driver driver;
    private Properties properties = new Properties();
    private String url;

    void init(Driver driver, Properties props) {
        this.driver = driver;
        this.properties = props;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Driver getDriver() {
        return driver;
    }

    public Properties getProperties() {
        return properties;
    }
}
