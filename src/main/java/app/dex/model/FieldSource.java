/*
 * Holds one field declaration (modifiers, type, name and an optional constant) and renders it as a
 * Java source line, reporting its type for import collection.
 */
package app.dex.model;

import java.util.ArrayList;

import app.classfile.members.FieldInfo;

public class FieldSource implements TypeReferencing {
    public final AccessFlags modifiers;
    public final TypeName type;
    public final String name;
    public final Object constantValue;

    public FieldSource(int accessFlags, FieldInfo field, Object constantValue) {
        modifiers = new AccessFlags(accessFlags);
        type = new TypeName(field.type);
        name = field.name;
        this.constantValue = constantValue;
    }

    @Override
    public ArrayList<TypeName> referencedTypes() {
        ArrayList<TypeName> res = new ArrayList<TypeName>();
        res.add(type);
        return res;
    }

    @Override
    public String toString() {
        String res = modifiers + " " + type.qualifiedName + " " + name;
        if (constantValue != null) {
            res += " = ";
            // Only an exact String constant gets quotes, so "hi" renders as = "hi" while an
            // Integer 5 renders as = 5.
            if (constantValue.getClass() == String.class)
                res += "\"" + constantValue + "\"";
            else
                res += constantValue;
        }
        res += ";";
        // The type is written fully qualified; trim drops the leading space left when no modifier
        // bits are set.
        return res.trim();
    }
}
