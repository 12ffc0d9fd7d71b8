// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.core;

import java.util.Objects;

import net.minecraft.resources.Identifier;

/** A registry entry together with its id. Two holders are equal when their ids are. */
public final class Holder<T> {
    private final Identifier id;
    private final T value;

    public Holder(Identifier id, T value) {
        this.id = id;
        this.value = value;
    }

    public T value() {
        return value;
    }

    public String getRegisteredName() {
        return id.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Holder<?> h && h.id.equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
