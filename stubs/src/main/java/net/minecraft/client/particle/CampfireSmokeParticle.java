// Stand-in for Minecraft's CampfireSmokeParticle: a large slow plume of smoke that rises and fades.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Unlike the game's, this smoke never fades out.
 */
public class CampfireSmokeParticle extends SingleQuadParticle {
    /** Signal smoke from a campfire over hay lasts far longer. */
    protected CampfireSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            boolean signal, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        scale(3.0F);
        this.lifetime = random.nextInt(50) + (signal ? 280 : 80);
        this.gravity = 3.0E-6F;
        this.xd = xd;
        this.yd = yd + random.nextFloat() / 500.0F;
        this.zd = zd;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }
}
