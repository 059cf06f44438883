// Stand-in for Minecraft 1.21.1's ServerPlayer: UUID, name, permission level and the chat messages it gets.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import java.util.UUID;
import java.util.function.Consumer;

public class ServerPlayer {
    public final MinecraftServer server;
    /** Set by the stand-in game: gets every message the player receives. */
    public Consumer<Component> messageListener;

    private final String name;
    private final UUID uuid;
    /**
     * Fixed at construction here; Minecraft reads the level from the server's operator list.
     */
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, UUID uuid, int permissionLevel) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        if (messageListener != null) {
            messageListener.accept(message);
        }
    }
}
