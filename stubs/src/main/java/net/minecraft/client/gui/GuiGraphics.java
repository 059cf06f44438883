// Stand-in for Minecraft 1.21.1's GuiGraphics: draws nothing, but records each text drawn and where it lands
// on the screen after the pose transform.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Draws nothing: fill, renderOutline, blit and setColor have empty bodies, where Minecraft's
 * GuiGraphics renders them; drawString only records the text and its position.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        String plain = Font.strip(text);
        if (!plain.isEmpty()) {
            Vector3f at = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
            texts.add(new DrawnText(plain, Math.round(at.x), Math.round(at.y)));
        }
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public List<DrawnText> getTexts() {
        return texts;
    }

    public record DrawnText(String text, int x, int y) {
    }
}
