/*
 * Implements the java.sql.Driver entry point for URLs that begin "jdbc:cdata:klaviyo:" or
 * "jdbc:klaviyo:", optionally preceded by one of the registry's product prefixes and a colon.
 * acceptsURL gates connect. connect strips the prefix to get a settings string and normalizes
 * every key by removing spaces and underscores and lower-casing it. It merges the caller's
 * Properties with settings parsed from that string, and the provider manager turns the merged
 * tables into a KlaviyoConnection that is then wrapped and initialized. getPropertyInfo reports a
 * fixed list of connection properties, taking each value from the URL settings, the caller's
 * Properties or a built-in default, unless a product prefix is present, in which case the
 * registry's product definition supplies the list. The static runtimeKey and the prefix array
 * taken from ProductRegistry are shared by every driver instance.
 */
package IxriBex;

import cdata.jdbc.klaviyo.KlaviyoConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Declares no instance fields of its own; all per-connection state is built inside connect and
 * handed to the new connection, so one driver object can serve any number of connect calls.
 */
public class KlaviyoDriver extends ProviderBase implements Driver {

    /**
     * Initializes the Driver.
     */
    public KlaviyoDriver() throws SQLException{
        super();
    }

    /**
     * Process-wide fallback runtime key. connect copies it into the "rtk" setting only when the
     * settings gathered so far hold no non-empty rtk, so setting it once affects every later
     * connection made through any instance of this class.
     */
    public static String runtimeKey;

    /**
     * Indicates whether the URL is in this Driver's format.
     *
     * @param url - the URL of the database
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {
      // Read on every call rather than cached, so changing the system property takes effect at the
      // next URL check. When it is "true", the bare "jdbc:klaviyo:" form is rejected; the default
      // "false" accepts both bare forms.
      boolean ignoreNonCDataPrefix = Boolean.parseBoolean(StringUtils.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
      // A null or empty URL yields false instead of an exception, because callers may probe every
      // registered driver with any URL.
      if (url == null || url.isEmpty()){
        return false;
      }
      // Lower-casing makes the prefix match case-insensitive: "JDBC:Klaviyo:..." is accepted the
      // same as its lower-case spelling.
      String testURL = url.toLowerCase();
      if (testURL.startsWith("jdbc:cdata:klaviyo:") || (!ignoreNonCDataPrefix && testURL.startsWith("jdbc:klaviyo:"))) {
            return true;
      }
            // Index 0 of productPrefixes is skipped, so only entries from index 1 onward are
            // tried. For those entries both the "jdbc:cdata:klaviyo:" and the "jdbc:klaviyo:"
            // forms are accepted, and the useCDataPrefixOnly switch has no effect on these
            // prefixed forms.
            for (int i = 1; i < productPrefixes.length; i++) {
                    if (testURL.startsWith(productPrefixes[i] + ":" + "jdbc:cdata:klaviyo:") || testURL.startsWith(productPrefixes[i] + ":" + "jdbc:klaviyo:")) {
                            return true;
                    }
            }
            return false;
    }

    /**
     * Builds a new list on each call holding general setting names, already lower-cased and free
     * of spaces, that connect accepts on top of its own set. connect uses the list twice: first to
     * extend the accepted-name set, then to copy any of these names present in the caller's
     * Properties into the settings table. The names are stored normalized because connect compares
     * them against normalized keys.
     */
    private static ArrayList<String> getKnownPropertyNames() {
      ArrayList<String> names = new ArrayList<String>();
      names.add("allownormalizebitasbool");
      names.add("allowreadonlycolumnsinupdate");
      names.add("appendzerosuffixtodecimal");
      names.add("booleanasbit");
      names.add("booleancolumnsize");
      names.add("cachecommandtimeout");
      names.add("cachedbhaspoolingenabled");
      names.add("cacheoptions");
      names.add("cacheschema");
      names.add("cachestatusconnection");
      names.add("cachestatusprovider");
      names.add("cachetransactionsize");
      names.add("charset");
      names.add("checkpromptmode");
      names.add("class");
      names.add("clientculture");
      names.add("connecttimeout");
      names.add("contentbidiformatstr");
      names.add("convertdatetimetogmt");
      names.add("culture");
      names.add("customizeddefaultcatalogname");
      names.add("customizeddefaultschemaname");
      names.add("customizedlog");
      names.add("database");
      names.add("datestringformat");
      names.add("datetimestringformat");
      names.add("dbtable");
      names.add("decimalroundingmode");
      names.add("defaultbinarysize");
      names.add("defaultcolumnsize");
      names.add("defaultdecimalprecision");
      names.add("defaultdecimalscale");
      names.add("defaultlongvarcharcolumnsize");
      names.add("defaulttimestampscale");
      names.add("disabletelemetry");
      names.add("driver");
      names.add("driverconfigonly");
      names.add("emptydatevalue");
      names.add("enabledscripttypes");
      names.add("enableexecspschemaonlyquery");
      names.add("enableloosecriteriaevaluation");
      names.add("enablemultipesyncs");
      names.add("enablepowerbicriteriamodifier");
      names.add("encalgo");
      names.add("enciv");
      names.add("enckey");
      names.add("enckeylen");
      names.add("excludeembeddedschemas");
      names.add("executestoredprocforschema");
      names.add("fetchsize");
      names.add("hideconnectionstringinlog");
      names.add("hidecustomerdatainexceptions");
      names.add("hideproperties");
      names.add("httpversion");
      names.add("identifierquotestring");
      names.add("ignoretypeerrors");
      names.add("includespresultcolumns");
      names.add("includesynonyms");
      names.add("invariantdecimalstring");
      names.add("jar");
      names.add("javatruststorepassword");
      names.add("javatruststorepath");
      names.add("javatruststoreprovider");
      names.add("javatruststoretype");
      names.add("jdbcdriverclassname");
      names.add("jdbcurl");
      names.add("logprefix");
      names.add("maxbinarysize");
      names.add("maxkeycolumnsize");
      names.add("maxprecision");
      names.add("maxthreads");
      names.add("metadatabidiformatstr");
      names.add("metadatasources");
      names.add("minimumdatetime");
      names.add("oauthencryptkey");
      names.add("oauthgranttype");
      names.add("oauthrefreshcontext");
      names.add("odadriverclass");
      names.add("odajndiname");
      names.add("odapassword");
      names.add("odapropertyconfigid");
      names.add("odaurl");
      names.add("odauser");
      names.add("oemkey");
      names.add("password");
      names.add("platformsslvalidatormode");
      names.add("pli");
      names.add("preferreddateformats");
      names.add("preferredtimeformats");
      names.add("preloaddatalocation");
      names.add("prompt");
      names.add("providerpermissions");
      names.add("pwd");
      names.add("query");
      names.add("querycache");
      names.add("queryenginemode");
      names.add("refreshmetadataonschemadiscovery");
      names.add("remarksreporting");
      names.add("replaceinvaliddateswithnull");
      names.add("replaceinvalidvalueswithnull");
      names.add("replicateignoredeletederrors");
      names.add("replicateinterval");
      names.add("replicatestartdate");
      names.add("reportmetadataexceptions");
      names.add("returncatalog");
      names.add("returnschema");
      names.add("returnviewsastables");
      names.add("schemacacheduration");
      names.add("selectmethod");
      // Unlike the other entries this name contains a dot. connect removes only spaces and
      // underscores, so a caller key "serialization.format" survives normalization unchanged and
      // matches this entry.
      names.add("serialization.format");
      names.add("setbigstringtryclob");
      names.add("sqldbmsname");
      names.add("sslcert");
      names.add("supportaccesslinkedmode");
      names.add("supportenhancedsql");
      names.add("supportnativedatatype");
      names.add("supportscatalogsintabledefinitions");
      names.add("supportsschemasintabledefinitions");
      names.add("testpooledconnection");
      names.add("throwskeynotfound");
      names.add("timestringformat");
      names.add("tokenstorecontext");
      names.add("transactionasbatch");
      names.add("uid");
      names.add("url");
      names.add("usecacheinaccesslinkedmode");
      names.add("usecolumnlabelascolumnname");
      names.add("useinternalsecurityapi");
      names.add("useplatformsslvalidator");
      names.add("user");
      names.add("useragent");
      names.add("userid");
      names.add("username");
      names.add("userviewsschemaname");
      names.add("validatestoredprocedureparameters");
      names.add("webservertimeout");
      return names;
    }

    /**
     * Obtains a connection from this Driver.
     *
     * @param url the URL of the database
     * @param info a list of arbitrary string tag/value pairs as connection arguments; normally, at least a "user" and "password" property should be included
     */
    @Override
    public java.sql.Connection connect(String url, Properties info) throws SQLException {
      // Returning null for a URL this driver does not handle follows the Driver contract, which
      // lets a caller move on to the next registered driver.
      if (!acceptsURL(url)) {
        return null;
      }

      // Accepted normalized setting names specific to this driver. Together with the general names
      // added below, this set is what allowKey is given for each incoming key while name checking
      // is on.
      HashSet<String> knownProperties = new HashSet<String>();
                knownProperties.add("apikey");
                knownProperties.add("authscheme");
                knownProperties.add("autocache");
                knownProperties.add("batchsize");
                knownProperties.add("browsableschemas");
                knownProperties.add("cacheconnection");
                knownProperties.add("cachedriver");
                knownProperties.add("cachelocation");
                knownProperties.add("cachemetadata");
                knownProperties.add("cachetolerance");
                knownProperties.add("callbackurl");
                knownProperties.add("connectionlifetime");
                knownProperties.add("connectonopen");
                knownProperties.add("firewallpassword");
                knownProperties.add("firewallport");
                knownProperties.add("firewallserver");
                knownProperties.add("firewalltype");
                knownProperties.add("firewalluser");
                knownProperties.add("ignoretypes");
                knownProperties.add("includecustomfields");
                knownProperties.add("initiateoauth");
                knownProperties.add("listdynamicviews");
                knownProperties.add("location");
                knownProperties.add("logfile");
                knownProperties.add("logmodules");
                knownProperties.add("maxlogfilecount");
                knownProperties.add("maxlogfilesize");
                knownProperties.add("maxrows");
                knownProperties.add("oauthaccesstoken");
                knownProperties.add("oauthclientid");
                knownProperties.add("oauthclientsecret");
                knownProperties.add("oauthexpiresin");
                knownProperties.add("oauthrefreshtoken");
                knownProperties.add("oauthsettingslocation");
                knownProperties.add("oauthtokentimestamp");
                knownProperties.add("oauthverifier");
                knownProperties.add("offline");
                knownProperties.add("other");
                knownProperties.add("pkceverifier");
                knownProperties.add("poolidletimeout");
                knownProperties.add("poolmaxsize");
                knownProperties.add("poolminsize");
                knownProperties.add("poolwaittime");
                knownProperties.add("proxyauthscheme");
                knownProperties.add("proxyautodetect");
                knownProperties.add("proxyexceptions");
                knownProperties.add("proxypassword");
                knownProperties.add("proxyport");
                knownProperties.add("proxyserver");
                knownProperties.add("proxyssltype");
                knownProperties.add("proxyuser");
                knownProperties.add("pseudocolumns");
                knownProperties.add("readonly");
                knownProperties.add("rowscandepth");
                knownProperties.add("rtk");
                knownProperties.add("schema");
                knownProperties.add("scope");
                knownProperties.add("sslservercert");
                knownProperties.add("tables");
                knownProperties.add("timeout");
                knownProperties.add("typedetectionscheme");
                knownProperties.add("useconnectionpooling");
                knownProperties.add("userdefinedviews");
                knownProperties.add("verbosity");
                knownProperties.add("views");

      // The same list object is reused by the copying loop at the end of the caller-properties
      // branch, so both steps see identical names.
      ArrayList<String> names = getKnownPropertyNames();
      for (String name : names) {
        knownProperties.add(name);
      }

      // Stays null unless a product-prefixed URL matches below. A non-null value also causes every
      // caller entry to be copied into inputProps through putValue.
      ProductDefinition knownFieldDefinitions = null;
      String plainURL = "";
      boolean configOnly = false;
            // The "config:" form must be tested before the plain "jdbc:cdata:klaviyo:" form, which
            // it also starts with. Otherwise "config:" would stay at the front of the settings
            // string and DriverConfigOnly would never be set. Example:
            // "jdbc:cdata:klaviyo:config:APIKey=k" gives plainURL "APIKey=k" and configOnly true.
            if (url.toLowerCase().startsWith("jdbc:cdata:klaviyo:config:")) {
              plainURL = url.substring("jdbc:cdata:klaviyo:config:".length());
              configOnly = true;
            } else if (url.toLowerCase().startsWith("jdbc:cdata:klaviyo:") && url.length() > "jdbc:cdata:klaviyo:".length()) {
              plainURL = url.substring("jdbc:cdata:klaviyo:".length());
            } else if (url.toLowerCase().startsWith("jdbc:klaviyo:") && url.length() > "jdbc:klaviyo:".length()) {
              plainURL = url.substring("jdbc:klaviyo:".length());
            } else {
                    String testURL = url.toLowerCase();
                    for (int i = 1; i < productPrefixes.length; i++) {
                            // Both forms are tried for each prefix. The first match fixes
                            // plainURL, loads that product's field definitions and ends the
                            // search. With no match, plainURL stays "" and knownFieldDefinitions
                            // stays null.
                            if (testURL.startsWith(productPrefixes[i] + ":" + "jdbc:klaviyo:")) {
                                    plainURL = url.substring((productPrefixes[i] + ":" + "jdbc:klaviyo:").length());
                                    knownFieldDefinitions = ProductRegistry.findProduct(productPrefixes[i]);
                                    break;
                            }
                            if (testURL.startsWith(productPrefixes[i] + ":" + "jdbc:cdata:klaviyo:")) {
                                    plainURL = url.substring((productPrefixes[i] + ":" + "jdbc:cdata:klaviyo:").length());
                                    knownFieldDefinitions = ProductRegistry.findProduct(productPrefixes[i]);
                                    break;
                            }
                    }
            }

      boolean checkPropertyNames = true;

      // A "novalidation:" prefix turns off the check of property names.
      if (plainURL.startsWith("novalidation:")) {
        checkPropertyNames = false;
        // Example: "novalidation:APIKey=k" leaves "APIKey=k" as the settings string. This test is
        // case-sensitive, unlike the URL prefix tests above.
        plainURL = plainURL.substring("novalidation:".length());
      }

      // props holds normalized caller keys with their raw values and is later passed to the
      // wrapper's init. inputProps holds the settings actually given to createSettings.
      // allInputProps records every normalized key seen from either source.
      Properties props = new Properties();
      Hashtable inputProps = new Hashtable();
      Hashtable allInputProps = new Hashtable();

      // When the provider manager's lookup returns non-null for this settings string, the caller's
      // Properties are skipped entirely: props, inputProps and allInputProps start empty and only
      // the URL settings below fill them.
      if (ProviderManager.getInstance().lookup(plainURL) == null) {
        for (Iterator iterator = info.keySet().iterator(); iterator.hasNext();) {
          String propName = (String) iterator.next();
          // Normalization example: "Proxy Server" becomes "proxyserver", and "Proxy_Server" also
          // becomes "proxyserver" at the next step, so both spellings address one setting. When
          // two caller keys collapse to the same name, the later one in key-set order overwrites
          // the earlier.
          String propNameNoSpace = propName.replace(" ", "").toLowerCase();
          // Keys that start with "_persist_" keep their underscores and are never passed to
          // allowKey, so "_persist_a_b" is stored exactly as "_persist_a_b".
          if (!propNameNoSpace.startsWith("_persist_")) {
            propNameNoSpace = propNameNoSpace.replace("_", "");
            if (checkPropertyNames) {
              allowKey(knownProperties, propNameNoSpace.toLowerCase());
            }
          }
          // Values go into props and allInputProps unchanged, so a stream value stays an object at
          // this point.
          props.put(propNameNoSpace, info.get(propName));
          allInputProps.put(propNameNoSpace, info.get(propName));

          // Only for product-prefixed URLs is every caller entry copied into inputProps. Otherwise
          // caller values reach inputProps solely through the putProperty loops below, which copy
          // named settings only.
          if (knownFieldDefinitions != null)
            putValue(inputProps, propNameNoSpace, props.get(propNameNoSpace));
        }

        // Records whether the definitions came from a product prefix. It is cleared when falling
        // back to the "jdbc" definitions, and it decides which fields the loop below copies.
        boolean knownFieldsFound = true;

        if (knownFieldDefinitions == null) {
                // Without a usable product prefix, the generic "jdbc" definitions are used
                // instead.
                knownFieldDefinitions = ProductRegistry.findProduct("jdbc");
                knownFieldsFound = false;
        }

        if (knownFieldDefinitions == null) {
          // Reached only when the fallback lookup for "jdbc" also returned null, whether or not a
          // product prefix matched first.
          throw new SQLException("No property definitions found for product: jdbc");
        }

        while (knownFieldDefinitions.hasNext()) {
          // A field is copied unless it is optional and the definitions are the "jdbc" fallback:
          // with a product prefix every field is copied, without one only the required fields.
          // Each copied field uses field(0), lower-cased, as its key and field(3) as the default
          // passed to putProperty, so an absent field still gets that default when it is non-null.
          if (!(!knownFieldDefinitions.isRequired() & !knownFieldsFound)) {
            putProperty(inputProps, knownFieldDefinitions.field(0), props, knownFieldDefinitions.field(0).toLowerCase(), knownFieldDefinitions.field(3));
          }
        }

              // Copies the general settings only when the caller actually supplied them, because
              // the default passed is null. A caller value copied here replaces any value the
              // definitions loop put under the same key.
              for (String name : names) {
                putProperty(inputProps, name, props, name.toLowerCase(), null);
              }
      }

      // Declared outside the try so the connection can be returned after it. Any exception inside
      // the try is converted, so callers only ever see SQLException.
      KlaviyoConnection dcon = null;
      try {
        // The URL settings are read and parsed after the caller's values are already in place. For
        // the same normalized key, the URL value therefore replaces the caller value in inputProps
        // and allInputProps.
        String source = ConnectionSupport.readSettingsText(plainURL);
        Hashtable t = SchemaLoader.parseProperties(source);
        for (Enumeration<String> keys = (Enumeration<String>)t.keys(); keys.hasMoreElements(); ) {
        String fieldName = keys.nextElement();
        // Values are trimmed, keys are not; the cast requires parseProperties to hold String
        // values. Keys are normalized the same way as in the caller loop above.
        String fieldValue = ((String) t.get(fieldName)).trim();
        String propNameNoSpace = fieldName.replace(" ", "").toLowerCase();
        if (!propNameNoSpace.startsWith("_persist_")) {
                        propNameNoSpace = propNameNoSpace.replace("_", "");
                        if (checkPropertyNames) {
                              allowKey(knownProperties, propNameNoSpace.toLowerCase());
                            }
        }
        // Unlike caller values, every URL setting goes into inputProps, with or without a product
        // prefix.
        inputProps.put(propNameNoSpace, fieldValue);
        allInputProps.put(propNameNoSpace, fieldValue);
        }
        // The static key is only a fallback: a non-empty rtk already in inputProps is kept. An rtk
        // present but empty, for example one trimmed down to "", is replaced by runtimeKey when
        // that is set.
        if (runtimeKey != null && (inputProps.get("rtk") == null || inputProps.get("rtk").toString().isEmpty())) {
          inputProps.put("rtk", runtimeKey);
        }
        // The key is written lower-case to match the normalized form of every other key, so it
        // overwrites any driverconfigonly value that came from the caller or the URL.
        if(configOnly) {
          inputProps.put("DriverConfigOnly".toLowerCase(), "true");
        }
        // createSettings receives the raw settings text, the chosen settings and the full record
        // of keys seen. Its result is cast to ProviderSettings and becomes the new connection's
        // configuration.
        ProviderSettings ps = (ProviderSettings) ProviderManager.getInstance().createSettings("JDBC Driver", source, inputProps, allInputProps);
        dcon = new KlaviyoConnection(ps);
        // The wrapper is initialized with props, which holds only caller values, and is given the
        // original URL including its prefix. The value connect returns is dcon itself.
        ConnectionWrapper connWrapper = ConnectionSupport.wrapConnection(dcon);
        connWrapper.init(this, props);
        connWrapper.setUrl(url);
      } catch (Exception e) {
        // Failures from reading, parsing, building or wrapping all leave through
        // ConnectionSupport.toSQLException, so the method either returns a fully set-up connection
        // or throws.
        throw ConnectionSupport.toSQLException(e);
      }
      return dcon;
    }

    /**
     * Retrieves the driver's major version number.
     *
     * @return this driver's major version number
     */
    @Override
    public int getMajorVersion() {
        // A constant major version reported to JDBC callers; it is not read from any build
        // metadata.
        return 26;
    }

    /**
     * Gets the driver's minor version number.
     *
     * @return this driver's minor version number
     */
    @Override
    public int getMinorVersion() {
        // A constant minor version, reported alongside getMajorVersion.
        return 0;
    }

    /**
     * Gets information about the possible properties for this driver.
     *
     * @param url the URL of the database to which to connect
     * @param properties a proposed list of tag/value pairs that will be sent on connect open
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
      // A null Properties is replaced by an empty one, so every getProperty call below falls back
      // to its default.
      if (properties == null) {
        properties = new Properties();
      }

      // Stays null on the bare-prefix paths; only the product-prefixed branch fills it, and that
      // branch returns at once.
      ProductDefinition knownFieldDefinitions = null;
      String plainURL = "";
      // Prefixes are stripped as in connect, but with no "config:" or "novalidation:" handling, so
      // any such text stays at the front of the settings string passed to readSettingsText.
      if (url.toLowerCase().startsWith("jdbc:cdata:klaviyo:") && url.length() > "jdbc:cdata:klaviyo:".length()) {
                      plainURL = url.substring("jdbc:cdata:klaviyo:".length());
      } else if (url.toLowerCase().startsWith("jdbc:klaviyo:") && url.length() > "jdbc:klaviyo:".length()) {
              plainURL = url.substring("jdbc:klaviyo:".length());
      } else {
              String testURL = url.toLowerCase();
              for (int i = 1; i < productPrefixes.length; i++) {
                      // For a product-prefixed URL the fixed list below is bypassed and the
                      // product's definitions alone describe the properties; the URL settings and
                      // the caller's Properties are not consulted.
                      if (testURL.startsWith(productPrefixes[i] + ":" + "jdbc:klaviyo:") || testURL.startsWith(productPrefixes[i] + ":" + "jdbc:cdata:klaviyo:")) {
                              knownFieldDefinitions = ProductRegistry.findProduct(productPrefixes[i]);
                              return buildPropertyInfo(knownFieldDefinitions);
                      }
              }
      }

      Hashtable t = new Hashtable();
      // Settings are read from the URL only when it starts with one of the two prefixes, in any case.
      // Otherwise t stays empty and no URL value is reported.
      if (url != null && (url.toLowerCase().startsWith("jdbc:klaviyo:") || url.toLowerCase().startsWith("jdbc:cdata:klaviyo:"))) {
        try {
          // Failures while reading or parsing the settings leave as SQLException, as they do in
          // connect.
          String source = ConnectionSupport.readSettingsText(plainURL);
          t = SchemaLoader.parseProperties(source);
        } catch (Exception e) {
          throw ConnectionSupport.toSQLException(e);
        }
      }

      Hashtable inputProps = new Hashtable();
      // Keys here lose their spaces and are lower-cased, as in connect; they keep their underscores.
      for (Enumeration<String> keys = (Enumeration<String>)t.keys(); keys.hasMoreElements(); ) {
      String fieldName = keys.nextElement();
      String fieldValue = ((String) t.get(fieldName)).trim();
      // Each URL setting becomes a placeholder holding its original key, its trimmed value,
      // required false and no description. The fixed list below fills in the remaining fields when
      // a name matches; URL entries whose names are not in that list are never reported.
      inputProps.put(fieldName.replace(" ", "").toLowerCase(), new ConnectionProperty(fieldName, fieldValue, false, null, null));
      }

      // Collects one ConnectionProperty per supported setting; their order here is the order of
      // the returned array.
      List<ConnectionProperty> alProps = new ArrayList<ConnectionProperty>();
      String name;
      String value;
      boolean isRequired;
      String description;
      String[] vals;

            // Every block below follows one pattern. The value comes from the caller's Properties
            // under the all-lower-case key, or from the given default. If the URL settings held a
            // key normalizing to the same name, that URL entry is reused instead: it keeps its URL
            // value but takes this block's name, description, required flag and choices.
            name = "AuthScheme";
            // Properties.getProperty is case-sensitive and only the lower-case key is tried, so a
            // caller key spelled "AuthScheme" is not seen here and the default "APIKey" is
            // reported.
            value = properties.getProperty("authscheme", "APIKey");
            description = "Specifies the authentication method used to connect to Klaviyo.";
            // Splitting "OAuthPKCE,APIKey" gives two entries, so the reported choices are that
            // array; AuthScheme is also one of the entries flagged as required.
            vals = "OAuthPKCE,APIKey".split(",");
            isRequired = true;
            // Declared once and reassigned by each block that follows.
            ConnectionProperty connectionProperty;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              // A split that yields a single element means there is no fixed list, so null is
              // reported rather than a one-item array.
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "APIKey";
            value = properties.getProperty("apikey", "");
            description = "Specifies the API key used for accessing your Klaviyo account.";
            // "".split(",") returns a one-element array holding the empty string, so the length
            // test turns it into null choices; an absent key reports the empty string as its
            // value.
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "InitiateOAuth";
            value = properties.getProperty("initiateoauth", "OFF");
            description = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
            // Three choices are reported, and the default "OFF" is the first of them.
            vals = "OFF,REFRESH,GETANDREFRESH".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthClientId";
            value = properties.getProperty("oauthclientid", "");
            description = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthClientSecret";
            value = properties.getProperty("oauthclientsecret", "");
            description = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Scope";
            value = properties.getProperty("scope", "");
            description = "Specifies the OAuth scopes as a space-separated list. Scopes define the level of access granted to the authenticating user.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthAccessToken";
            value = properties.getProperty("oauthaccesstoken", "");
            description = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
            vals = "".split(",");
            // Reported as required no matter which AuthScheme is in effect; this method never
            // relates the two settings.
            isRequired = true;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthSettingsLocation";
            // The default path is reported verbatim; "%APPDATA%" is not expanded anywhere in this
            // method.
            value = properties.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\Klaviyo Data Provider\\OAuthSettings.txt");
            description = "Specifies the location of the settings file where OAuth values are saved.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "CallbackURL";
            value = properties.getProperty("callbackurl", "");
            description = "Identifies the URL users return to after authenticating to Klaviyo via OAuth (Custom OAuth applications only).";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthVerifier";
            value = properties.getProperty("oauthverifier", "");
            description = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "PKCEVerifier";
            value = properties.getProperty("pkceverifier", "");
            description = "The PKCE code verifier generated from executing the GetOAuthAuthorizationUrl stored procedure for PKCE authentication schemes.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthRefreshToken";
            value = properties.getProperty("oauthrefreshtoken", "");
            description = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthExpiresIn";
            value = properties.getProperty("oauthexpiresin", "");
            description = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "OAuthTokenTimestamp";
            value = properties.getProperty("oauthtokentimestamp", "");
            description = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "SSLServerCert";
            value = properties.getProperty("sslservercert", "");
            description = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "FirewallType";
            value = properties.getProperty("firewalltype", "NONE");
            description = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
            // Four choices, with the default "NONE" listed first.
            vals = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "FirewallServer";
            value = properties.getProperty("firewallserver", "");
            description = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "FirewallPort";
            // Defaults are text even when numeric, as "0" is here, since each value is carried as
            // a String.
            value = properties.getProperty("firewallport", "0");
            description = "Specifies the TCP port to be used for a proxy-based firewall.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "FirewallUser";
            value = properties.getProperty("firewalluser", "");
            description = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "FirewallPassword";
            value = properties.getProperty("firewallpassword", "");
            description = "Specifies the password of the user account authenticating to a proxy-based firewall.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxyAutoDetect";
            // Boolean settings such as this one get no choices, because their vals string is
            // empty; the default is reported as the text "False".
            value = properties.getProperty("proxyautodetect", "False");
            description = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxyServer";
            value = properties.getProperty("proxyserver", "");
            description = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxyPort";
            // The default "80" is only reported, never parsed as a number here.
            value = properties.getProperty("proxyport", "80");
            description = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxyAuthScheme";
            value = properties.getProperty("proxyauthscheme", "BASIC");
            description = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
            // Five choices, reported in this order; the default "BASIC" is first.
            vals = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxyUser";
            value = properties.getProperty("proxyuser", "");
            description = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxyPassword";
            value = properties.getProperty("proxypassword", "");
            description = "Specifies the password of the user specified in the ProxyUser connection property.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxySSLType";
            value = properties.getProperty("proxyssltype", "AUTO");
            description = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
            // Four choices, with the default "AUTO" first.
            vals = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ProxyExceptions";
            value = properties.getProperty("proxyexceptions", "");
            description = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Logfile";
            value = properties.getProperty("logfile", "");
            description = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Verbosity";
            // Only the default "1" is set here; the range given in the description is not checked
            // by this method.
            value = properties.getProperty("verbosity", "1");
            description = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "LogModules";
            value = properties.getProperty("logmodules", "");
            description = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "MaxLogFileSize";
            // The default "100MB" stays text; no size parsing happens here.
            value = properties.getProperty("maxlogfilesize", "100MB");
            description = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "MaxLogFileCount";
            // Reported as the literal text "-1"; this method does not interpret it.
            value = properties.getProperty("maxlogfilecount", "-1");
            description = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Location";
            // Like the other path defaults, this text is reported without any expansion of
            // "%APPDATA%".
            value = properties.getProperty("location", "%APPDATA%\\ExampleVendor\\Klaviyo Data Provider\\Schema");
            description = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "BrowsableSchemas";
            value = properties.getProperty("browsableschemas", "");
            description = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Tables";
            value = properties.getProperty("tables", "");
            description = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Schema";
            // The default is the first of the two choices split below.
            value = properties.getProperty("schema", "Klaviyo20260115");
            description = "Specifies the Klaviyo API Revision the provider uses on a connection.";
            vals = "Klaviyo20260115,Klaviyo20250415".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Views";
            value = properties.getProperty("views", "");
            description = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "AutoCache";
            value = properties.getProperty("autocache", "False");
            description = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "CacheDriver";
            value = properties.getProperty("cachedriver", "");
            description = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "CacheConnection";
            value = properties.getProperty("cacheconnection", "");
            description = "Specifies the connection string for the specified cache database.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "CacheLocation";
            value = properties.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\Klaviyo Data Provider");
            description = "Specifies the path to the cache when caching to a file.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "CacheTolerance";
            // The default "600" is text; the link to AutoCache stated in the description is not
            // enforced here.
            value = properties.getProperty("cachetolerance", "600");
            description = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Offline";
            value = properties.getProperty("offline", "False");
            description = "Gets the data from the specified cache database instead of live Klaviyo data.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "CacheMetadata";
            value = properties.getProperty("cachemetadata", "False");
            description = "Determines whether the provider caches table metadata to a file-based cache database.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "BatchSize";
            // The default "0" is reported as text, without interpretation.
            value = properties.getProperty("batchsize", "0");
            description = "Specifies the maximum number of rows included in each batch submitted during batch operations.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ConnectionLifeTime";
            value = properties.getProperty("connectionlifetime", "0");
            description = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ConnectOnOpen";
            value = properties.getProperty("connectonopen", "False");
            description = "Specifies whether the provider establishes a connection to Klaviyo immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "IgnoreTypes";
            value = properties.getProperty("ignoretypes", "");
            description = "Specifies a comma-separated list of data types to ignore and treat as strings during row scanning.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "IncludeCustomFields";
            // The default is lower-case "false" here, while other boolean defaults use "False";
            // each is reported exactly as written.
            value = properties.getProperty("includecustomfields", "false");
            description = "Specifies whether to include custom field columns in tables that support custom fields.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "ListDynamicViews";
            value = properties.getProperty("listdynamicviews", "false");
            description = "Specifies whether the provider should expose dynamic views for Lists and Segments, such as List_{ListName} and Segment_{SegmentName}.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "MaxRows";
            // The default "-1" is reported as text without interpretation.
            value = properties.getProperty("maxrows", "-1");
            description = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Other";
            value = properties.getProperty("other", "");
            description = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "PoolIdleTimeout";
            value = properties.getProperty("poolidletimeout", "60");
            description = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "PoolMaxSize";
            value = properties.getProperty("poolmaxsize", "100");
            description = "Specifies the maximum number of connections allowed in the connection pool.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "PoolMinSize";
            value = properties.getProperty("poolminsize", "1");
            description = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "PoolWaitTime";
            value = properties.getProperty("poolwaittime", "60");
            description = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "PseudoColumns";
            value = properties.getProperty("pseudocolumns", "");
            description = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Readonly";
            value = properties.getProperty("readonly", "false");
            description = "Toggles read-only access to Klaviyo from the provider.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "RowScanDepth";
            value = properties.getProperty("rowscandepth", "100");
            description = "Specifies the number of rows the provider scans to detect custom fields.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "RTK";
            value = properties.getProperty("rtk", "");
            // The value comes from the caller or the URL only; unlike connect, this method never
            // falls back to the static runtimeKey.
            description = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "Timeout";
            value = properties.getProperty("timeout", "60");
            description = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "TypeDetectionScheme";
            value = properties.getProperty("typedetectionscheme", "RowScan");
            description = "Specifies how the provider determines column data types when retrieving data.";
            // "None,RowScan" gives two choices, and the default "RowScan" is the second.
            vals = "None,RowScan".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "UseConnectionPooling";
            value = properties.getProperty("useconnectionpooling", "False");
            description = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
            name = "UserDefinedViews";
            value = properties.getProperty("userdefinedviews", "");
            description = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
            vals = "".split(",");
            isRequired = false;
            if(inputProps.containsKey(name.toLowerCase())) {
              connectionProperty = (ConnectionProperty)inputProps.get(name.toLowerCase());
              connectionProperty.description = description;
              connectionProperty.name = name;
              connectionProperty.required = isRequired;
              connectionProperty.choices = vals.length == 1 ? null : vals;
            } else {
              connectionProperty = new ConnectionProperty(name, value, isRequired, description, vals.length == 1 ? null : vals);
            }
            alProps.add(connectionProperty);
      // Converts each collected property into a DriverPropertyInfo, keeping list order.
      List<DriverPropertyInfo> alDPI = new ArrayList<DriverPropertyInfo>();
      for (int i = 0; i < alProps.size(); i++) {
        ConnectionProperty propAtI = alProps.get(i);
        String riName = propAtI.name;
        // A property named "user" or "password", in any letter case, is reported with a trailing
        // space appended, so "User" becomes "User ".
        if (riName.equalsIgnoreCase("user")){
          riName += " ";
        }else if (riName.equalsIgnoreCase("password")){
          riName += " ";
        }
        alDPI.add(createPropertyInfo(riName, propAtI.value, propAtI.required, propAtI.description, propAtI.choices));
      }
      // Passing a zero-length array lets toArray allocate a DriverPropertyInfo array of the right
      // size.
      return alDPI.toArray(new DriverPropertyInfo[0]);
    }

    /**
     * Builds the list from a product definition. Each step reads field(0) as the name, field(3) as
     * the value, field(5) as the description, field(6) compared case-insensitively with "true" as
     * the required flag, and field(4) as the choices. The loop runs while hasNext reports true.
     */
    private DriverPropertyInfo[] buildPropertyInfo(ProductDefinition knownFieldDefinitions) {
      List<DriverPropertyInfo> driverProps = new ArrayList<DriverPropertyInfo>();
      while (knownFieldDefinitions.hasNext()) {
        // Choices are split only when the text contains a comma: "A,B" becomes two choices, while
        // "A" or "" gives null, the same one-element rule getPropertyInfo applies.
        String vals = knownFieldDefinitions.field(4);
        driverProps.add(createPropertyInfo(knownFieldDefinitions.field(0), knownFieldDefinitions.field(3), knownFieldDefinitions.field(6).equalsIgnoreCase("true"), knownFieldDefinitions.field(5), vals.indexOf(",") > -1 ? vals.split(",") : null));
      }
      // The array is sized from the list, so toArray fills it directly.
      return driverProps.toArray(new DriverPropertyInfo[driverProps.size()]);
    }

    /**
     * Copies one setting from the caller's normalized Properties into the settings table under
     * namedKey; fieldName takes no part. When StringUtils.isSameName matches CustomizedLog, the
     * raw value object is copied only if present and is never defaulted. Otherwise a stream value
     * is stored as the object, any other present value as its toString text, and an absent key
     * gets defaultValue, with nothing stored when that is null.
     */
    private static void putProperty(Hashtable props, String fieldName, Properties info, String namedKey, String defaultValue){
      Object val = info.get(namedKey);
      if (StringUtils.isSameName("CustomizedLog", namedKey)){
        if (info.containsKey(namedKey)) {
          props.put(namedKey, val);
        }
      } else if (val instanceof InputStream){
        props.put(namedKey, val);
      } else if (info.containsKey(namedKey)) {
        props.put(namedKey, val.toString());
      } else if (defaultValue != null){
        props.put(namedKey, defaultValue);
      }
    }

    /**
     * Stores one caller value in inputProps: a stream is kept as the object and everything else
     * becomes its toString text. On its one call path val was just read back from props under the
     * same key, so it is not null there.
     */
    private static void putValue(Hashtable props, String fieldName, Object val) {
      if (val instanceof InputStream) {
        props.put(fieldName, val);
      } else {
        props.put(fieldName, val.toString());
      }
    }

    /**
     * Fills the public fields of a DriverPropertyInfo. choices may be null when the property has
     * no fixed list of values.
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
      DriverPropertyInfo info = new DriverPropertyInfo(name, null);
      info.value = value;
      info.required = required;
      info.description = description;
      info.choices = choices;
      return info;
    }

    /**
     * Reports whether this Driver is a genuine JDBC Compliant(tm) driver.
     * @return whether this Driver is a genuine JDBC Compliant(tm) driver
     */
    @Override
    public boolean jdbcCompliant() {
        // Reports false to JDBC callers, so tools should not assume full JDBC compliance from this
        // driver.
        return false;
    }

    /**
     * Not supported by this driver.
     */
    @Override
    public Logger getParentLogger()
      throws SQLFeatureNotSupportedException
    {
      // Always throws, so callers cannot obtain a parent logger from this driver.
      throw new SQLFeatureNotSupportedException("Not supported yet.");
    }

    /**
     * Mutable holder for one reported property. getPropertyInfo creates it from URL settings or
     * from its fixed list, and for a reused URL entry overwrites name, description, required and
     * choices. As an inner class, each instance keeps a reference to the enclosing driver.
     */
    class ConnectionProperty {
        public String name;
        public String value;
        public boolean required;
        public String description;
        public String[] choices;
        public ConnectionProperty(String name,
                                String value,
                                boolean required,
                                String description,
                                String[] choices) {
            this.name = name;
            this.value = value;
            this.required = required;
            this.description = description;
            this.choices = choices;
        }
    }

    /**
     * Shared by acceptsURL, connect and getPropertyInfo, each of which walks it from index 1. It
     * is filled from ProductRegistry.prefixes when the class is initialized.
     */
    private static final String[] productPrefixes = ProductRegistry.prefixes;

}
