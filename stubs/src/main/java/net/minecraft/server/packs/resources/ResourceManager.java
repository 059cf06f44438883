// Stand-in for Minecraft 1.21.1's ResourceManager: looks up an asset by its id.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);
}
