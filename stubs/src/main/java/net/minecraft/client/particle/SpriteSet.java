// Stand-in for Minecraft's SpriteSet: the frames of a particle's animation.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The frame for {@code age} of a particle that lives {@code lifetime} ticks. */
    TextureAtlasSprite get(int age, int lifetime);
}
