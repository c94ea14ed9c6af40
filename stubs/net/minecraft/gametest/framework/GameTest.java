// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.GameTest): marks a game test method, with its members under the names the mod writes.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** timeoutTicks */
    int m_177042_() default 100;
    /** batch */
    String m_177043_() default "defaultBatch";
    /** template */
    String m_177046_() default "";
    /** whether a failure counts as a required one */
    boolean required() default true;
}
