// Stand-in for Cobblemon 1.6's Nature (with the nature list its Natures registry would give).
package com.cobblemon.mod.common.pokemon;

import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Nature {
    /** The natures the stand-in knows; each has a cobblemon.nature.<name> line in the lang file. */
    public static final List<String> NAMES = List.of(
            "hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile", "relaxed", "impish", "lax",
            "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet", "bashful", "rash",
            "calm", "gentle", "sassy", "careful", "quirky");

    private final ResourceLocation name;

    private Nature(ResourceLocation name) {
        this.name = name;
    }

    /** The id, e.g. cobblemon:timid. */
    public ResourceLocation getName() {
        return name;
    }

    /** "timid" or "cobblemon:timid"; null when unknown. */
    public static Nature byName(String name) {
        String path = name.toLowerCase(Locale.ROOT);
        if (path.startsWith("cobblemon:")) {
            path = path.substring("cobblemon:".length());
        }
        return NAMES.contains(path) ? new Nature(ResourceLocation.fromNamespaceAndPath("cobblemon", path)) : null;
    }

    public static Nature random(Random random) {
        return byName(NAMES.get(random.nextInt(NAMES.size())));
    }
}
