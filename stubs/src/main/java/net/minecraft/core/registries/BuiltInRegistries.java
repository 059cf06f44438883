// Stand-in for Minecraft 1.21.1's BuiltInRegistries: only the item registry (air for unknown ids).
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    static {
        Items.bootstrap();
    }

    public static class ItemRegistry {
        private final Map<ResourceLocation, Item> byId = new LinkedHashMap<>();
        private final Map<Item, ResourceLocation> byItem = new HashMap<>();

        public Item register(ResourceLocation id, Item item) {
            byId.put(id, item);
            byItem.put(item, id);
            return item;
        }

        /** The item with that id, or air. */
        public Item get(ResourceLocation id) {
            return byId.getOrDefault(id, Items.AIR);
        }

        /** The item's id (minecraft:air for an unregistered item). */
        public ResourceLocation getKey(Item item) {
            return byItem.getOrDefault(item, ResourceLocation.fromNamespaceAndPath("minecraft", "air"));
        }
    }
}
