/*
 * Models one class as modifiers, type, supertype, interfaces and member lists, and renders it as
 * Java source text. Methods arrive through addMethod and fields through the public list; toString
 * then collects the types they reference into an ImportList, writes the class header and indents
 * every member line by four spaces.
 */
package app.dex.model;

import android.text.TextUtils;

import java.util.ArrayList;

import app.classfile.members.MethodInfo;

public class JavaClassSource {
    public final AccessFlags modifiers;
    public final TypeName typeName;
    public final TypeName superType;
    public final ArrayList<TypeName> interfaces;
    public final ArrayList<FieldSource> fields = new ArrayList<FieldSource>();
    public final ArrayList<MethodSource> methods = new ArrayList<MethodSource>();

    public JavaClassSource(int accessFlags, String name, String superTypeName, String[] interfacesNames) {
        modifiers = new AccessFlags(accessFlags);
        typeName = new TypeName(name);
        superType = new TypeName(superTypeName);
        interfaces = TypeName.wrapAll(interfacesNames);
    }

    /**
     * Gathers the types named by fields, methods and the supertype; duplicates are left for
     * ImportList to remove.
     */
    public final ArrayList<TypeName> referencedTypes() {
        ArrayList<TypeName> res = new ArrayList<TypeName>();
        for (TypeReferencing member : fields) {
            res.addAll(member.referencedTypes());
        }
        for (TypeReferencing member : methods) {
            res.addAll(member.referencedTypes());
        }
        if (superType != null) res.add(superType);
        return res;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("package ").append(typeName.packageName()).append(";\n\n");
        sb.append(new ImportList(referencedTypes(), typeName).toString()).append("\n");
        sb.append((modifiers + " " + typeName.simpleName).trim());
        // The extends clause is omitted for java.lang.Object and uses the simple name, while
        // interfaces are joined through TypeName.toString and so appear fully qualified.
        if (!superType.qualifiedName.equals("java.lang.Object")) {
            sb.append(" extends ").append(superType.simpleName);
        }
        if (interfaces.size() > 0) {
            sb.append(" implements ").append(TextUtils.join(", ", interfaces));
        }
        sb.append("\n{\n");
        StringBuilder data = new StringBuilder();
        for (FieldSource field : fields) {
            data.append(field.toString());
            data.append("\n\n");
        }
        for (MethodSource method : methods) {
            data.append(method.toString());
            data.append("\n\n");
        }
        // split drops trailing empty strings, so the blank lines after the last member vanish
        // while blank lines between members become four-space lines; with no members, data is
        // empty and one indented empty line is written.
        String[] lines = data.toString().split("\n");
        for (String line : lines) {
            sb.append("    ");
            sb.append(line);
            sb.append("\n");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Constructors are renamed to the class simple name and static initializers to an empty name,
     * both rebuilt with a null last argument, and any name still containing a dollar sign is left
     * out. The accessFlags argument, not method.access, sets the printed modifiers.
     */
    public void addMethod(int accessFlags, MethodInfo method, String methodSmali) {
        if (method.name.equals("<init>")) {
            method = new MethodInfo(method.access, typeName.simpleName, method.parameterTypes, null);
        } else if (method.name.equals("<clinit>")) {
            method = new MethodInfo(method.access, "", method.parameterTypes, null);
        }
        if (!method.name.contains("$")) {
            methods.add(new MethodSource(accessFlags, method, methodSmali));
        }
    }
}
