/*
 * Builds the import block for a generated class from the types its members reference.
 */
package app.dex.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ImportList {
    public final ArrayList<TypeName> imports;

    public final TypeName ownType;

    public ImportList(ArrayList<TypeName> types, TypeName ownType) {
        this.ownType = ownType;
        // Passing through a HashSet drops duplicates by qualified name, and sorting then orders
        // them by qualified name through TypeName.compareTo.
        imports = new ArrayList<TypeName>(new HashSet<TypeName>(types));
        Collections.sort(imports);
    }

    /**
     * Names without a dot, the class itself and direct java.lang members are skipped;
     * java.lang.reflect.Method still gets an import because its package is java.lang.reflect.
     */
    public boolean needsImport(TypeName type) {
        return type.qualifiedName.contains(".") && !type.equals(ownType)
                && !type.packageName().equals("java.lang");
    }

    /**
     * One "import" line per type that needs one.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (TypeName type : imports) {
            if (needsImport(type)) {
                sb.append("import ").append(type.qualifiedName).append(";\n");
            }
        }
        return sb.toString();
    }
}
