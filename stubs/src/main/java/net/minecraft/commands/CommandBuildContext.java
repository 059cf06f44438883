// Stand-in for Minecraft 1.21.1's CommandBuildContext: only passed along to the command callback.
package net.minecraft.commands;

public interface CommandBuildContext {
}
