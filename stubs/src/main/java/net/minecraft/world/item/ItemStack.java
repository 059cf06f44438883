// Stand-in for Minecraft 1.21.1's ItemStack: one item (count not kept), only the members HOME calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        // Null becomes air here; Minecraft throws NullPointerException.
        this.item = item == null ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    public Component getHoverName() {
        return Component.translatable(item.getDescriptionId());
    }
}
