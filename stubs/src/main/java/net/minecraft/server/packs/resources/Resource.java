// Stand-in for Minecraft 1.21.1's Resource: a found asset; HOME only asks whether one is there.
package net.minecraft.server.packs.resources;

public class Resource {
}
