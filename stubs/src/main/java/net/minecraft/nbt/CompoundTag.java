// Stand-in for Minecraft 1.21.1's CompoundTag: named String and long values, with a JSON form for the Pokemon stand-in.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only String and long values, where Minecraft's CompoundTag holds every tag type; toJson
 * and fromJson exist only in this stub.
 */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public long getLong(String key) {
        return values.get(key) instanceof Long l ? l : 0L;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /** Strings as JSON strings, longs as JSON numbers. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> {
            if (value instanceof String s) {
                json.addProperty(key, s);
            } else {
                json.addProperty(key, (Long) value);
            }
        });
        return json;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().getAsJsonPrimitive().isString()) {
                tag.putString(entry.getKey(), entry.getValue().getAsString());
            } else {
                tag.putLong(entry.getKey(), entry.getValue().getAsLong());
            }
        }
        return tag;
    }
}
