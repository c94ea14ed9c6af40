// Stand-in for Minecraft 1.20.1 (net.minecraft.resources.ResourceLocation): a namespace:path identifier.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // A null or empty namespace becomes minecraft here; Minecraft's two-argument constructor
        // keeps an empty namespace as it is.
        this.namespace = namespace == null || namespace.isEmpty() ? DEFAULT_NAMESPACE : namespace;
        this.path = path;
        // Bad characters throw IllegalArgumentException here; Minecraft throws
        // ResourceLocationException.
        for (int i = 0; i < this.namespace.length(); i++)
            if (!validNamespaceChar(this.namespace.charAt(i)))
                throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + this.namespace + ":" + path);
        for (int i = 0; i < path.length(); i++)
            if (!validPathChar(path.charAt(i)))
                throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + this.namespace + ":" + path);
    }

    /** Parses "namespace:path"; without a colon the namespace is minecraft. */
    public ResourceLocation(String location) {
        this(location.indexOf(':') >= 0 ? location.substring(0, location.indexOf(':')) : DEFAULT_NAMESPACE,
                location.substring(location.indexOf(':') + 1));
    }

    private static boolean validNamespaceChar(char c) {
        return c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9';
    }

    private static boolean validPathChar(char c) {
        return validNamespaceChar(c) || c == '/';
    }

    public String m_135815_() { return path; }

    public String m_135827_() { return namespace; }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }

    /** Orders by path, then by namespace. */
    @Override public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }
}
