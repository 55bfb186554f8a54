package app.tree.build;

import app.util.patterns.SeparatorPatterns;
import app.core.apk.ApkSource;

/**
 * A qualified name is an object that represents a fully qualified name of a class.  By pre-parsing the stuff we
 * need beforehand, we avoid a lot of string matching later.
 */
public class QualifiedName implements Comparable {
    public final String name;
    public final String[] parts;
    public final PackageName parentPackage;
    public final int classIndex;
    public final ApkSource source;

    public QualifiedName(String name, int classIndex, ApkSource source) {
        this.name = name;
        this.parts = SeparatorPatterns.dot.split(name);
        // This must run after name is assigned, because parentPackageOf reads name.name. It gives
        // null when the name has no dot.
        this.parentPackage = PackageRegistry.parentPackageOf(this);
        this.classIndex = classIndex;
        this.source = source;
    }

    @Override
    public int compareTo(Object other) {
        // Ordering uses name only, while equals also compares classIndex, so names that compare
        // as 0 can still be unequal.
        return this.name.compareTo(((QualifiedName) other).name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || QualifiedName.class != obj.getClass()) return false;

        QualifiedName other = (QualifiedName) obj;
        if (this.name == null) {
            if (other.name != null) return false;
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.classIndex != other.classIndex) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses the same fields as equals, name and classIndex; source takes part in
        // neither.
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + this.classIndex;
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
