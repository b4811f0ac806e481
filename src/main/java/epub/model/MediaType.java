/*
 * Describes a media type by name, display name and aliases. Equality and hash depend only on the
 * name, so two instances with one name match in maps and in List.contains, but reference checks
 * such as those in Manifest still tell them apart.
 */
package epub.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public final class MediaType implements Serializable {
    private String name;
    private String displayName;
    private Collection aliases;

    public MediaType(String name, String displayName) {
        // The display name also serves as the only alias.
        this(name, displayName, new String[]{displayName});
    }

    private MediaType(String name, String displayName, Collection aliases) {
        this.name = name;
        this.displayName = displayName;
        this.aliases = aliases;
    }

    public MediaType(String name, String displayName, String[] aliases) {
        this(name, displayName, Arrays.asList(aliases));
    }

    public final String getName() {
        return name;
    }

    public final Collection getAliases() {
        return aliases;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof MediaType && name.equals(((MediaType) o).name));
    }

    @Override
    public final int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public final String toString() {
        return name;
    }
}
