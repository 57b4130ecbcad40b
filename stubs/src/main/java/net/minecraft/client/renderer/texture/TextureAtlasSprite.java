// Stand-in for Minecraft's TextureAtlasSprite: a named sprite; the art itself is a blank placeholder.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {
}
