// Stand-in for Fabric API's ServerPlayNetworking, one process: send() encodes the payload with its playS2C codec
// into real bytes, decodes them and hands the copy to the client receiver. Only the members HOME calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.server.registryAccess());
        CustomPacketPayload copy = PayloadTypeRegistry.playS2C().roundTrip(payload, buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException(
                "Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        // The client receiver runs inside this call, before send returns; in Fabric the client
        // handles the packet later.
        ClientPlayNetworking.receive(copy);
    }

    /** Stand-in only: what the client sent arrives here, already decoded, with the game's player. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
            (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, new Context() {
                @Override
                public MinecraftServer server() {
                    return player.server;
                }

                @Override
                public ServerPlayer player() {
                    return player;
                }
            });
        }
    }

    /** Stand-in only: the game drops every receiver when it stops. */
    public static void clear() {
        RECEIVERS.clear();
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}
