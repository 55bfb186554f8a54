package app.tree.build;

import java.util.regex.Pattern;

/**
 * Tiny class that represents a package.
 * <br><br>
 * It also retains the package hierarchy, so we can more easily traverse
 * without parsing.
 */
public class PackageName {

    public static Pattern DOT_PATTERN = Pattern.compile("\\.");

    public final String fullName;
    public final String simpleName;
    public final String[] parts;
    // chain of packages from the outermost one down to this one, filled lazily
    public PackageName[] chain;

    public PackageName(final String fullName) {
        // The chain is filled only once, by resolvePackageNodes.
        chain = null;
        this.fullName = fullName;
        this.parts = DOT_PATTERN.split(fullName);
        // simpleName is the last part, e.g. "com.foo" gives "foo".
        this.simpleName = parts[parts.length - 1];
    }

}
