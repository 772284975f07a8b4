/*
 * Reads and writes a block of byte-string keys, each optionally followed by a KeyExtra, preceded
 * by a marker when hasExtras is set. decode parses from a shared position that it moves past the
 * block, and encode writes the same layout: marker length and marker, then the byte length of the
 * key area, then each key as its length and bytes. keys and extras are parallel vectors matched by
 * index.
 */
package IxriBex;

import java.util.Vector;

class PacketBlockCodec
{
	public boolean hasExtras = true;
	public byte[] marker =  HandlerBase.EMPTY_BYTES;
	public Vector keys = new Vector();
	public Vector extras = new Vector();
	
	public PacketBlockCodec( boolean hasExtras)
	{
		this.hasExtras = hasExtras;
	}

	/**
	 * position is a one-element in/out array; keys and extras are appended to the existing
	 * vectors, so decoding twice into one codec accumulates entries.
	 */
	public void decode( byte[] data, int[] position)
	{
		PacketBuffer r = new PacketBuffer( data, position[0], data.length - position[0]);
		if( hasExtras)
		{
			marker = r.readBytes( r.readShort());
		}
		// The keys block is preceded by its total byte length. A zero length means there are no
		// keys: position is moved past that length and decode returns at once.
		int keysLength = r.readInt();
		if( keysLength == 0)
			{ position[0] = r.getPosition(); return; }
		byte[] keysAndExtras =  r.readBytes( keysLength);
		position[0] = r.getPosition();
		r = new PacketBuffer( keysAndExtras);
		while( r.available() > 0)
		{
			int length = r.readInt();
			// An entry with zero or negative length consumes only its length field and adds no
			// key.
			if( length > 0)
			{
				keys.add( r.readBytes( length));
				if( hasExtras)
				{
					// An extra is read only while bytes remain, so extras may end up fewer than
					// keys.
					if( r.available() > 0)
					{
						KeyExtra extra = new KeyExtra();
						extra.read( r);
						extras.add( extra);
					}
				}
			}
 		}
	}
	
	public byte[] encode()
	{
		PacketBuffer w = new PacketBuffer();
		if( hasExtras)
		{
			w.writeShort( marker.length);
			if( marker.length > 0)
				w.write( marker);
		}
		PacketBuffer keysAndExtras = new PacketBuffer();
		for( int i = 0; i < keys.size(); i++)
		{
			byte[] key = (byte[])keys.get( i);
			keysAndExtras.writeInt( key.length);
			keysAndExtras.write( key);
			if( hasExtras)
			{
				KeyExtra extra = null;
				// Missing extras are written as new KeyExtra values, so every key is followed by
				// one when hasExtras is set.
				if( i < extras.size())
					extra = (KeyExtra)extras.get( i);
				else
					extra = new KeyExtra(); 
				byte[] e = extra.toBytes();
				keysAndExtras.write( e);
			}	
		}
		w.writeInt( keysAndExtras.size());
		if( keysAndExtras.size() > 0)
			w.write( keysAndExtras.toByteArray());
		return w.toByteArray();
	}
}
