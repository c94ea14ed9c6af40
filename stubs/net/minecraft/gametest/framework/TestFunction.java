// Stand-in for Minecraft 1.20.1 (net.minecraft.gametest.framework.TestFunction): one registered game test: its names, time limit and method.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

public class TestFunction {
    private final String batch, testName, structureName;
    private final int maxTicks;
    private final boolean required;
    private final Consumer<GameTestHelper> function;

    /**
     * Unlike Minecraft's TestFunction, this stub takes no rotation, setup ticks, required-success
     * count or attempt limit.
     */
    public TestFunction(String batch, String testName, String structureName, int maxTicks, boolean required, Consumer<GameTestHelper> function) {
        this.batch = batch;
        this.testName = testName;
        this.structureName = structureName;
        this.maxTicks = maxTicks;
        this.required = required;
        this.function = function;
    }

    /** getTestName */
    public String m_128075_() { return testName; }
    /** getStructureName */
    public String m_128078_() { return structureName; }
    /** getBatchName */
    public String m_128081_() { return batch; }
    public int maxTicks() { return maxTicks; }
    public boolean required() { return required; }
    public void run(GameTestHelper helper) { function.accept(helper); }
}
