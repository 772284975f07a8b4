/*
 * Holds one request's connection and parameter fields, with a random requestId per instance.
 * setValue marks the value valid only when it differs, ignoring case, from defaultValue, and
 * getValue then falls back to defaultValue.
 */
package IxriBex;

import java.util.UUID;

public class RequestContext2  {

    public String requestId = UUID.randomUUID().toString();
    public String host;
    public String path;
    public int port;
    public String method;
    public String query;
    public String accept;
    public String contentType;
    public String body;
    public String user;
    public String password;
    public String token;
    public String defaultValue;
    public boolean useArray;
    public String[] values;
    public boolean required;
    public boolean secure;
    public boolean hidden;
    public boolean readOnly;
    public String label;

    public String value;

    public boolean valid;

    public void setValue(String value) {
        this.value = value;

        this.valid = !Utils.equalsIgnoreCase(this.value, this.defaultValue);
    }

    public String getAccept() {
        return this.accept;
    }

    public boolean encoded;

    public boolean isValid() {

        return this.valid;
    }

    public String getValue() {

        // valid is false until setValue is called, so defaultValue is returned; with defaultValue
        // "json", setValue("JSON") also leaves getValue returning "json".
        return this.valid ? this.value: this.defaultValue;
    }

    public Object getPayload() {

        // When useArray is false this returns defaultValue, not value.
        if (this.useArray)
            return this.values;
        return this.defaultValue;
    }
}
