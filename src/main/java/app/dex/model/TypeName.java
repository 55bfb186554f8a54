/*
 * Represents a type by its dotted qualified name, parsed from a descriptor, plus the last segment
 * as its simple name. Equality, hashing and ordering all use qualifiedName alone, which lets
 * ImportList deduplicate and sort these objects.
 */
package app.dex.model;

import java.util.ArrayList;

import app.util.patterns.SeparatorPatterns;
import jvm.types.descriptor.TypeDescriptor;

public class TypeName implements Comparable {
    public final String qualifiedName;
    public final String simpleName;

    public TypeName(String name) {
        qualifiedName = TypeDescriptor.parse(name).toClassName();
        // For java.util.Map the parts are java, util and Map, so simpleName is Map; a name with no
        // dot is its own simple name.
        String[] parts = SeparatorPatterns.dot.split(qualifiedName);
        this.simpleName = parts[parts.length - 1];
    }

    public String packageName() {
        // Removes the final dot and everything after it, so java.util.Map gives java.util, while a
        // dotless name such as int comes back unchanged.
        return qualifiedName.replaceFirst("\\.[^\\.]+$", "");
    }

    @Override
    public int compareTo(Object typeName) {
        return qualifiedName.compareTo(((TypeName) typeName).qualifiedName);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (!(other instanceof TypeName)) {
            return false;
        }
        return ((TypeName) other).qualifiedName.equals(qualifiedName);
    }

    @Override
    public int hashCode() {
        return qualifiedName.hashCode();
    }

    @Override
    public String toString() {
        return qualifiedName;
    }

    /**
     * A null array yields an empty list rather than null.
     */
    public static ArrayList<TypeName> wrapAll(String[] names) {
        ArrayList<TypeName> result = new ArrayList<TypeName>();
        if (names != null) {
            for (String name : names) {
                result.add(new TypeName(name));
            }
        }
        return result;
    }
}
