// Stand-in for Fabric API's ClientPlayNetworking, one process: send() encodes the payload with its playC2S codec
// into real bytes, decodes them and hands the copy to the server receiver with the game's player. Only the
// members HOME calls.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static ServerPlayer player;

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        if (player == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.server.registryAccess());
        CustomPacketPayload copy = PayloadTypeRegistry.playC2S().roundTrip(payload, buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException(
                "Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        // The server receiver runs inside this call, before send returns; in Fabric the packet
        // crosses the connection and is handled later.
        ServerPlayNetworking.receive(player, copy);
    }

    /** Stand-in only: the game says which player this client is (null when it leaves). */
    public static void connect(ServerPlayer joined) {
        player = joined;
    }

    /** Stand-in only: what the server sent arrives here, already decoded. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
            (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, Minecraft::getInstance);
        }
    }

    /** Stand-in only: the game drops every receiver and the player when it stops. */
    public static void clear() {
        RECEIVERS.clear();
        player = null;
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
