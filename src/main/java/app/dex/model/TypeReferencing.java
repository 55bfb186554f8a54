/*
 * Lets a member report the types it mentions, so a class can collect its imports.
 */
package app.dex.model;

import java.util.ArrayList;

public interface TypeReferencing {
    public ArrayList<TypeName> referencedTypes();
}
