// Stand-in for Minecraft's Particle: a client-side effect that moves, ages and is removed at the end of its lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    /**
     * Seeded with 0, so every particle draws the same numbers; the game's particles use an
     * unseeded source.
     */
    protected final RandomSource random = RandomSource.create(0L);
    protected double x;
    protected double y;
    protected double z;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    protected float bbWidth = 0.2F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return lifetime;
    }

    public int getAge() {
        return age;
    }

    public Particle scale(float scale) {
        bbWidth *= scale;
        return this;
    }

    /** Moves the particle; with physics on, it stops against solid blocks. */
    public void move(double dx, double dy, double dz) {
        if (hasPhysics) {
            // Only the target block's collision shape is checked and all motion stops, unlike the
            // game, which collides the bounding box and zeroes just the blocked axes.
            BlockPos to = BlockPos.containing(x + dx, y + dy, z + dz);
            if (!level.getBlockState(to).getCollisionShape(level, to).isEmpty()) {
                xd = 0.0;
                yd = 0.0;
                zd = 0.0;
                return;
            }
        }
        setPos(x + dx, y + dy, z + dz);
    }

    /** Ages, falls by its gravity, moves and slows down; removed once its lifetime is over. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
