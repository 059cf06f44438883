// Stand-in for Minecraft 1.21.1's RegistryAccess: only passed along; one empty instance.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
