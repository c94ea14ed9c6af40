// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestRegistry): the registered game tests, read from annotated classes.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

public class GameTestRegistry {
    private static final List<TestFunction> TESTS = new ArrayList<>();

    /** getAllTestFunctions */
    public static Collection<TestFunction> m_127658_() { return Collections.unmodifiableList(TESTS); }

    /** register(Class): every @GameTest method of the class, in the order of the method names. */
    public static void m_177501_(Class<?> holder) {
        Arrays.stream(holder.getDeclaredMethods()).sorted(Comparator.comparing(Method::getName)).forEach(GameTestRegistry::register);
    }

    /** Forge's register(Method, namespaces): the method only if its namespace is enabled (all when none are named). */
    public static void register(Method method, Set<String> namespaces) {
        if (namespaces.isEmpty() || namespaces.contains(namespace(method))) register(method);
    }

    /**
     * A @GameTest method becomes a test named "<class>.<method>" in lower case. Its template is that name when
     * none is given, else the given one, prefixed with the class name unless @PrefixGameTestTemplate(false) is on
     * the method or class; Forge puts the @GameTestHolder namespace ("minecraft" without one) in front.
     */
    public static void register(Method method) {
        GameTest test = method.getAnnotation(GameTest.class);
        if (test == null) return;
        String className = method.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT);
        String name = className + "." + method.getName().toLowerCase(Locale.ROOT);
        PrefixGameTestTemplate prefix = method.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) prefix = method.getDeclaringClass().getAnnotation(PrefixGameTestTemplate.class);
        String template = test.m_177046_().isEmpty() ? name : (prefix == null || prefix.value() ? className + "." : "") + test.m_177046_();
        method.setAccessible(true);
        TESTS.add(new TestFunction(test.m_177043_(), name, namespace(method) + ":" + template, test.m_177042_(), test.required(), helper -> {
            try {
                method.invoke(null, helper);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                if (e.getCause() instanceof Error error) throw error;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    private static String namespace(Method method) {
        GameTestHolder holder = method.getDeclaringClass().getAnnotation(GameTestHolder.class);
        return holder == null ? "minecraft" : holder.value();
    }
}
