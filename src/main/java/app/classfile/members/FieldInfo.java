package app.classfile.members;

public class FieldInfo {
    public final String type;
    public final String name;
    public final String access;

    public FieldInfo(String type, String name, String access) {
        this.type = type;
        this.name = name;
        this.access = access;
    }
}
