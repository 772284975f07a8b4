package IxriBex;

class OAuthTokenStoreResolver
{
	public TokenStore resolve(ConnectionProperties pMetaData, String pTemplate, String pLocation) throws Exception
	{
		// Memory storage applies only when it is the default and ForceStoreOAuthTokens is not set.
		boolean useMemoryStore = OAuthHelper.isMemoryStoreDefault(pMetaData) && !StringUtils.toBoolean(pMetaData.getProperty("ForceStoreOAuthTokens"), false);
		pLocation = StringUtils.coalesce(pLocation, "");
		if(!useMemoryStore && pLocation.equals(""))
		{
			// No token store configured and no in-memory storage in use.
			return null;
		}

		if(pLocation.startsWith("memory://"))
			return MemoryTokenStore.forLocation(pLocation);

		if(useMemoryStore)
			// There is no URI specified, so fall back to the memory store.
			return MemoryTokenStore.forLocation("memory://" + pTemplate + "/" + pMetaData.getProperty("OAuthSettingsLocation").hashCode());

		if(ProviderTokenStore.supports(pLocation))
			return ProviderTokenStore.create(pMetaData, pLocation);

		if(pLocation.startsWith("externalToken://"))
			throw DriverErrors.create(ErrorCategory.OAUTH,
			        "externalToken:// indicates external token store, but none was configured");

		// Any other location is normalized and used as a plain store location.
		return new LocationTokenStore(StringUtils.normalize(pLocation));
	}
}
