package app.classfile.members;

public class MethodInfo {
    public final String access;
    public final String name;
    public final String[] parameterTypes;
    public final String returnType;

    public MethodInfo(String access, String name, String[] parameterTypes, String returnType) {
        this.access = access;
        this.name = name;
        this.parameterTypes = parameterTypes;
        this.returnType = returnType;
    }
}
