/*
 * Builds a text form of a signature subpacket: after the base toString call, each data byte is
 * appended in hex, comma-separated.
 */
package IxriBex;

class ByteArrayDump extends SignatureSubpacket {

	public ByteArrayDump() {
		initialize(22, 4, false);
		flags = 3;
	}

	public String toString() {
		super.toString();
		byte[] bytes = getData();
		for (int index = 0; index < bytes.length; index++) {
			this.text.append(", ");
			this.text.append(HexUtils.toHex(bytes[index]));
		}
		return this.text.getText();
	}
}
