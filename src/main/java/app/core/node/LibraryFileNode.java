package app.core.node;

import app.core.apk.ApkSource;
import app.tree.node.GenericFileNode;

/**
 * A file under lib/, a native library. The folder that holds it shows its size.
 */
public class LibraryFileNode extends GenericFileNode {

    public LibraryFileNode(String simpleName, String fullName, ApkSource source) {
        super(simpleName, fullName, source);
    }
}
