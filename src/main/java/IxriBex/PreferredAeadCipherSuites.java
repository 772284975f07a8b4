package IxriBex;

class PreferredAeadCipherSuites extends TlsExtension
{
	public PreferredAeadCipherSuites()
	{
		super();
		init(39, 4, false);
		headerMode = 3;
	}

	public String toString()
	{
		// The base toString fills builder with the common header text, which this method then
		// extends.
		super.toString();
		byte[] data = getData();
		int len = data.length;
		// Entries are two bytes each, so an odd length cannot be split and is shown as raw hex.
		if (len % 2 != 0)
		{
			builder.append("\r\n\t\t\tInvalid data: ");
			TlsFormat.appendHex(data, len, builder);
		}
		else
		{
			builder.append("\r\n\t\t\tPreferred AEAD cipher suites: ");
			builder.append(TlsFormat.formatValues(39, data));
		}
		return builder.getText();
	}
}
