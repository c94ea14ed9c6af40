// Stand-in for Forge 47 (net.minecraftforge.common.util.LazyOptional): a capability that may be absent.
package net.minecraftforge.common.util;

import java.util.Optional;

public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final T value;

    private LazyOptional(T value) { this.value = value; }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }
    /**
     * Takes the value itself, whereas Forge's of takes a supplier resolved on first use.
     */
    public static <T> LazyOptional<T> of(T value) { return new LazyOptional<>(value); }
    public boolean isPresent() { return value != null; }
    public Optional<T> resolve() { return Optional.ofNullable(value); }
}
