package app.dex.model;

import java.util.ArrayList;

import app.classfile.members.MethodInfo;

public class MethodSource implements TypeReferencing {
    public final AccessFlags modifiers;
    public TypeName returnType;
    public final String name;
    public final ArrayList<TypeName> parameterTypes;
    public String body;

    public MethodSource(int accessFlags, MethodInfo method, String smaliBody) {
        modifiers = new AccessFlags(accessFlags);
        // returnType stays null when the method has none. referencedTypes then skips it.
        if (method.returnType != null) {
            returnType = new TypeName(method.returnType);
        }
        name = method.name;
        parameterTypes = TypeName.wrapAll(method.parameterTypes);
        body = smaliBody;
    }

    @Override
    public ArrayList<TypeName> referencedTypes() {
        ArrayList<TypeName> references = new ArrayList<TypeName>();
        if (returnType != null)
            references.add(returnType);
        references.addAll(parameterTypes);
        return references;
    }

    @Override
    public String toString() {
        // Parameters are named by position. For example, (int, String) renders as "(int arg0,
        // String arg1)". The body is printed empty. Constructors and static initializers have no
        // return type, so none is written.
        String res = modifiers + " " + (returnType != null ? returnType.simpleName + " " : "") + name + "(";
        if (parameterTypes.size() > 0) {
            res += this.parameterTypes.get(0).simpleName + " arg0";
            for (int i = 1; i < parameterTypes.size(); i++) {
                res += ", " + parameterTypes.get(i).simpleName + " arg" + i;
            }
        }
        res += ")\n{\n}";
        return res;
    }
}
