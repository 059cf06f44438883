// Stand-in for Minecraft 1.21.1's WorldData: only the level name HOME reads.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
