// Stand-in for Minecraft 1.21.1's SoundEvents: only the button click HOME plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK =
            new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "ui.button.click"));
}
