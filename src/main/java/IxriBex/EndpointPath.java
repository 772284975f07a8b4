package IxriBex;

class EndpointPath
{
    /**
     * Initializes a new instance of the EndpointPath class.
     */
    public EndpointPath()
    {
        // Fields start empty, not null, so getFullPath and matches work on a default instance.
        name = "";
        kind = "";
        basePath = "";
        alias = "";
    }

    /**
     * Initializes a new instance of the EndpointPath class.
     *
     * @param sMappedName
     *            Name of the mapped collection
     */
    public EndpointPath(String sMappedName)
    {
        name = sMappedName;
        kind = "";
        basePath = "";
        // The alias defaults to the mapped name.
        alias = sMappedName;
    }

    /**
     * Initializes a new instance of the EndpointPath class.
     *
     * @param sKind
     *            The kind of the path.
     * @param sMappedName
     *            Name of the mapped collection
     * @param sBasePath
     *            Base path
     * @param sAlias
     *            Alias for the full path
     */
    public EndpointPath(String sKind, String sMappedName, String sBasePath, String sAlias)
    {
        name = sMappedName;
        kind = sKind;
        basePath = sBasePath;
        alias = sAlias;
    }

    /**
     * Gets the full path.
     */
    public String getFullPath()
    {
        String fullPath = name;
        // Example: base "api" with name "users" gives "api/users"; base "api/" gives the same; an
        // empty base gives "users".
        if (basePath.length() > 0 && !basePath.endsWith("/"))
        {
            fullPath = "/" + fullPath;
        }

        return basePath + fullPath;
    }

    /**
     * Determines if the given path matches this instance
     */
    public boolean matches(String name)
    {
        // All three comparisons ignore case. The name argument must not be null.
        return alias.equalsIgnoreCase(name) || this.name.equalsIgnoreCase(name) || name.equalsIgnoreCase(getFullPath());
    }
    
    public String name;
    
    public String kind;
    
    public String basePath;
    
    public String alias;
}
