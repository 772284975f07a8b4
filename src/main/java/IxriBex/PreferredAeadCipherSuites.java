package IxriBex;

class PreferredAeadCipherSuites extends SignatureSubpacket
{
	public PreferredAeadCipherSuites()
	{
		super();
		initialize(39, 4, false);
		flags = 3;
	}

	public String toString()
	{
		// The base toString fills text with the common header text, which this method then
		// extends.
		super.toString();
		byte[] data = getData();
		int len = data.length;
		// Entries are two bytes each, so an odd length cannot be split and is shown as raw hex.
		if (len % 2 != 0)
		{
			text.append("\r\n\t\t\tInvalid data: ");
			TlsFormat.appendHex(data, len, text);
		}
		else
		{
			text.append("\r\n\t\t\tPreferred AEAD cipher suites: ");
			text.append(TlsFormat.formatValues(39, data));
		}
		return text.getText();
	}
}
