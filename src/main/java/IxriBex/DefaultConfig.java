/*
 * Configuration starting from the BaseConfig defaults with a limit of 14.
 */
package IxriBex;

class DefaultConfig extends BaseConfig {
   public DefaultConfig() {
      setLimit(14);
   }
}
