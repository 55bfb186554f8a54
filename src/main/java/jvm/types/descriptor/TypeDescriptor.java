package jvm.types.descriptor;

/**
 * A type as a JVM descriptor ("I", "[Ljava/lang/String;") or a Java name ("int",
 * "java.lang.String"); what follows the first blank is ignored.
 */
public class TypeDescriptor {
    private final String descriptor;

    private TypeDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public static TypeDescriptor parse(String s) {
        String type = s.trim();
        int blank = type.indexOf(' ');
        return new TypeDescriptor(blank < 0 ? type : type.substring(0, blank));
    }

    public String toClassName() {
        int dims = 0;
        while (dims < descriptor.length() && descriptor.charAt(dims) == '[') dims++;
        String base = descriptor.substring(dims);
        String name;
        if (base.length() > 1 && base.startsWith("L") && base.endsWith(";")) {
            name = base.substring(1, base.length() - 1).replace('/', '.');
        } else if (base.length() == 1) {
            name = primitive(base.charAt(0));
        } else {
            name = base;
        }
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < dims; i++) sb.append("[]");
        return sb.toString();
    }

    private static String primitive(char c) {
        switch (c) {
            case 'V': return "void";
            case 'Z': return "boolean";
            case 'B': return "byte";
            case 'S': return "short";
            case 'C': return "char";
            case 'I': return "int";
            case 'J': return "long";
            case 'F': return "float";
            case 'D': return "double";
            default: return String.valueOf(c);
        }
    }
}
