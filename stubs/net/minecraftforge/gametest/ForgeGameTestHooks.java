// Stand-in for Forge 47 (net.minecraftforge.gametest.ForgeGameTestHooks): registers the @GameTestHolder classes' tests at start.
package net.minecraftforge.gametest;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.gametest.framework.GameTestRegistry;

public final class ForgeGameTestHooks {
    private static boolean registered;

    private ForgeGameTestHooks() {}

    /**
     * Game tests are on only in Forge's development runs, whose run configurations set forge.enableGameTest (or
     * forge.gameTestServer); without them the start is a packaged game's.
     */
    public static boolean isGametestEnabled() {
        return Boolean.getBoolean("forge.gameTestServer") || Boolean.getBoolean("forge.enableGameTest");
    }

    /** Once: the game test methods of every scanned @GameTestHolder class whose namespace is in forge.enabledGameTestNamespaces (every namespace when it is unset or empty). */
    public static synchronized void registerGametests(Collection<Class<?>> scanned) {
        if (registered || !isGametestEnabled()) return;
        registered = true;
        Set<String> namespaces = Arrays.stream(System.getProperty("forge.enabledGameTestNamespaces", "").split(","))
            .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toUnmodifiableSet());
        for (Class<?> holder : scanned.stream().sorted(Comparator.comparing(Class::getName)).toList()) {
            if (!holder.isAnnotationPresent(GameTestHolder.class)) continue;
            Method[] methods = holder.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) GameTestRegistry.register(method, namespaces);
        }
    }
}
