/*
 * Builds a signature subpacket whose text form lists the feature flags set in the first data byte.
 */
package IxriBex;

class FeaturesSubpacket extends SignatureSubpacket
{
	public FeaturesSubpacket()
	{
		super.initialize(30,4,false);
		super.flags = 3;
	}

	@Override
	public String toString()
	{
		// Called only to fill text; its return value is discarded.
		super.toString();

		byte[] val=super.getData();

		if(val!=null && val.length>0)
		{
			text.append("\r\n\t\t\tFeatures:");

			// Only the first byte is examined; any later bytes are ignored.
			if((val[0] & 0x01)!=0)
				text.append(" [v1 SEIPD]");

			if((val[0] & 0x02)!=0)
				text.append(" [Reserved (AEAD Encrypted Data Packet (packet 20) and v5 SKESK)]");

			if((val[0] & 0x04)!=0)
				text.append(" [Reserved (v5 Public Key and 32 octets fingerprint)]");

			if((val[0] & 0x08)!=0)
				text.append(" [v2 SEIPD]");
		}

		return text.getText();
	}
}
