package IxriBex;

class ExtensionsArray extends EncodableArray {

    public ExtensionsArray() {
        // 48 is 0x30, the DER SEQUENCE tag.
        tag = 48;
    }

    public void encode(DerBuffer out) throws PropertyException {

        DerBuffer arrayBuilder = new DerBuffer();

        int z = 0;
        // Every element must be a SubjectAltNameExtension. Any other type aborts with error 222
        // before anything is appended to out.
        while (z < elements.size()) {
            if (!(elements.get(z) instanceof SubjectAltNameExtension)) {
                throw new PropertyException(222, "Type validation error in Extensions.");
            }

            ((SubjectAltNameExtension) elements.get(z)).encode(arrayBuilder);

            z++;
        }
        // Elements are encoded into a separate builder, so the tag and length can wrap them before
        // they join the outer output.
        arrayBuilder.addHeader(tag);
        out.append(arrayBuilder.toByteArray());
    }

    protected Encodable createElement() {
        return new SubjectAltNameExtension();
    }

}
