package app.dex.model;

/**
 * Builds a modifier keyword string from access flag bits. Each keyword is followed by a space, and
 * flags 0 gives an empty string.
 */
public class AccessFlags {
    public final String text;

    public AccessFlags(int flags) {
        StringBuilder modifierBuilder = new StringBuilder();
        if ((flags & 0x1) != 0) {
            modifierBuilder.append("public ");
        }
        if ((flags & 0x4) != 0) {
            modifierBuilder.append("protected ");
        }
        if ((flags & 0x2) != 0) {
            modifierBuilder.append("private ");
        }
        if ((flags & 0x8) != 0) {
            modifierBuilder.append("static ");
        }
        // abstract is left out when the interface bit is set, because interface is printed
        // instead.
        if ((flags & 0x400) != 0 && (flags & 0x200) == 0) {
            modifierBuilder.append("abstract ");
        }
        if ((flags & 0x2000) != 0) {
            modifierBuilder.append("annotation ");
        }
        if ((flags & 0x40) != 0) {
            modifierBuilder.append("bridge ");
        }
        if ((flags & 0x4000) != 0) {
            modifierBuilder.append("enum ");
        }
        if ((flags & 0x10) != 0) {
            modifierBuilder.append("final ");
        }
        if ((flags & 0x200) != 0) {
            modifierBuilder.append("interface ");
        }
        if ((flags & 0x100) != 0) {
            modifierBuilder.append("native ");
        }
        if ((flags & 0x800) != 0) {
            modifierBuilder.append("strict ");
        }
        if ((flags & 0x20) != 0) {
            modifierBuilder.append("synchronized ");
        }
        // transient/varargs and bridge/volatile share the same bit
        if ((flags & 0x80) != 0) {
            modifierBuilder.append("transient ");
        }
        if ((flags & 0x80) != 0) {
            modifierBuilder.append("varargs ");
        }
        if ((flags & 0x40) != 0) {
            modifierBuilder.append("volatile ");
        }
        // Example: flags 0x19 gives "public static final ". A set 0x40 or 0x80 bit always emits
        // both of its words.
        text = modifierBuilder.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
