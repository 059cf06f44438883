// Stand-in for Minecraft 1.21.1's Items: a few minecraft items and a few Cobblemon held items, registered into BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("minecraft", "air");
    public static final Item APPLE = register("minecraft", "apple");
    public static final Item STICK = register("minecraft", "stick");
    public static final Item LEFTOVERS = register("cobblemon", "leftovers");
    public static final Item LIFE_ORB = register("cobblemon", "life_orb");
    public static final Item CHOICE_SCARF = register("cobblemon", "choice_scarf");
    public static final Item FOCUS_SASH = register("cobblemon", "focus_sash");

    private static Item register(String namespace, String path) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath(namespace, path), new Item());
    }

    /** Loads this class, so that its items are registered. */
    public static void bootstrap() {
    }
}
