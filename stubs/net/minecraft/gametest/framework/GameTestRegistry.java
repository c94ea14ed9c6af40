// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTestRegistry): the registered game tests, read from annotated classes.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

public class GameTestRegistry {
    private static final List<TestFunction> TESTS = new ArrayList<>();

    /** getAllTestFunctions */
    public static Collection<TestFunction> m_127658_() { return Collections.unmodifiableList(TESTS); }

    /**
     * register(Class): every @GameTest method becomes a test named "<class>.<method>" in lower case; its
     * template is prefixed with that name unless @PrefixGameTestTemplate(false), and takes the
     * @GameTestHolder namespace.
     */
    public static void m_177501_(Class<?> holder) {
        String className = holder.getSimpleName().toLowerCase(Locale.ROOT);
        GameTestHolder namespace = holder.getAnnotation(GameTestHolder.class);
        PrefixGameTestTemplate prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
        for (Method method : holder.getDeclaredMethods()) {
            GameTest test = method.getAnnotation(GameTest.class);
            if (test == null) continue;
            String name = className + "." + method.getName().toLowerCase(Locale.ROOT);
            String template = test.m_177046_().isEmpty() ? name : test.m_177046_();
            if (prefix == null || prefix.value()) template = className + "." + template;
            if (namespace != null && !template.contains(":")) template = namespace.value() + ":" + template;
            method.setAccessible(true);
            TESTS.add(new TestFunction(test.m_177043_(), name, template, test.m_177042_(), helper -> {
                try {
                    method.invoke(null, helper);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }
}
