// Stand-in for Iris (net.irisshaders.iris.Iris): the name of the shader pack in use, or null.
package net.irisshaders.iris;

public final class Iris {
    public static String currentPack;

    public static String getCurrentPackName() { return currentPack; }
}
