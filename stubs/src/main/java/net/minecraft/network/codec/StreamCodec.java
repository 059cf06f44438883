// Stand-in for Minecraft 1.21.1's StreamCodec: an encoder and decoder pair, only the factories HOME calls.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamEncoder<B, V>, StreamDecoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }

            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }
        };
    }

    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return of((buffer, value) -> encoder.encode(value, buffer), decoder);
    }

    /** Writes nothing and always decodes to value. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        // Any value encodes as nothing here, unlike Minecraft, which throws IllegalStateException
        // for a value other than the unit value.
        return of((buffer, ignored) -> { }, buffer -> value);
    }
}
