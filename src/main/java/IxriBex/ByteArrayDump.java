package IxriBex;

class ByteArrayDump extends DumpObject {

	public ByteArrayDump() {
		init(22, 4, false);
		kind = 3;
	}

	public String toString() {
		// Called for its effect on text; its return value is ignored. Each byte is then appended
		// after ", ".
		super.toString();
		byte[] bytes = getBytes();
		for (int index = 0; index < getLength(); index++) {
			this.text.append(", ");
			this.text.append(HexUtils.toHex(bytes[index]));
		}
		return this.text.getText();
	}
}
