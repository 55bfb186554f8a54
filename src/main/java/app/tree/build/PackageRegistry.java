package app.tree.build;

import java.util.HashMap;

/**
 * Stores package nodes so that they can be re-used
 */
public class PackageRegistry {

    /**
     * The map is static, so all builders share it. It is keyed by full package name.
     */
    public static HashMap<String, PackageName> nodes = new HashMap<String, PackageName>();

    public static void clearCache() {
        // A new map replaces the old one. PackageName objects already handed out keep their cached
        // chains.
        nodes = new HashMap<String, PackageName>();
    }

    /**
     * Gets the direct parent of a QualifiedName object as a PackageName object
     * @return the parent node, or null if the name doesn't have a parent
     */
    public static PackageName parentPackageOf(final QualifiedName name) {
        String cname = name.name;   // class name
        if (cname.contains(".")) {
            // The package is the text before the last dot, e.g. "com.foo.Bar" gives "com.foo".
            String parentName = cname.substring(0, cname.lastIndexOf('.'));
            PackageName parentNode = nodes.get(parentName);   // get the direct parent from the registry
            if (parentNode == null) {
                parentNode = new PackageName(parentName);     // create a new parent node
                nodes.put(parentName, parentNode);            // register the new parent node in the registry
            }
            return parentNode;
        } else {
            // A name without a dot has no package.
            return null;
        }
    }

}
