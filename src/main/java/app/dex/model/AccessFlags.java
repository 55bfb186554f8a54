/*
 * Turns a JVM access-flag bit mask into a space-separated modifier string, computed once in the
 * constructor and kept in text. Each set bit appends its keyword followed by a space, so a
 * non-empty result always ends with a trailing space that callers trim.
 */
package app.dex.model;

import java.lang.reflect.Modifier;

public class AccessFlags {
    public final String text;

    /**
     * Keywords come out in the order of these checks, not the order of the bits: PUBLIC | STATIC |
     * FINAL (0x19) gives "public static final ", and a mask of 0 gives the empty string.
     */
    public AccessFlags(int flags) {
        StringBuilder modifierBuilder = new StringBuilder();
        if ((flags & Modifier.PUBLIC) != 0) {
            modifierBuilder.append("public ");
        }
        if ((flags & Modifier.PROTECTED) != 0) {
            modifierBuilder.append("protected ");
        }
        if ((flags & Modifier.PRIVATE) != 0) {
            modifierBuilder.append("private ");
        }
        if ((flags & Modifier.STATIC) != 0) {
            modifierBuilder.append("static ");
        }
        // Abstract is left out when the interface bit is set, so INTERFACE | ABSTRACT alone yields
        // just "interface ".
        if ((flags & Modifier.ABSTRACT) != 0 && (flags & Modifier.INTERFACE) == 0) {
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
        if ((flags & Modifier.FINAL) != 0) {
            modifierBuilder.append("final ");
        }
        if ((flags & Modifier.INTERFACE) != 0) {
            modifierBuilder.append("interface ");
        }
        if ((flags & Modifier.NATIVE) != 0) {
            modifierBuilder.append("native ");
        }
        if ((flags & Modifier.STRICT) != 0) {
            modifierBuilder.append("strict ");
        }
        if ((flags & Modifier.SYNCHRONIZED) != 0) {
            modifierBuilder.append("synchronized ");
        }
        // transient/varargs and bridge/volatile share the same bit
        if ((flags & Modifier.TRANSIENT) != 0) {
            modifierBuilder.append("transient ");
        }
        if ((flags & 0x80) != 0) {
            modifierBuilder.append("varargs ");
        }
        if ((flags & Modifier.VOLATILE) != 0) {
            modifierBuilder.append("volatile ");
        }
        text = modifierBuilder.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
