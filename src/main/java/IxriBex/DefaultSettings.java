/*
 * Settings preset that assigns fixed flags and options before initialize; clone copies state into
 * a fresh instance.
 */
package IxriBex;

public class DefaultSettings
extends SettingsBase {
    public DefaultSettings() {
        this.flags = 384;
        this.options = 104;
        this.initialize();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DefaultSettings that = new DefaultSettings();
        this.copyTo(that);
        return that;
    }
}
