// Stand-in for Minecraft 1.20.1 (net.minecraft.client.OptionInstance): one client setting's value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    /** get */
    public T m_231551_() { return value; }
    /** set */
    public void m_231514_(T value) { this.value = value; }
}
