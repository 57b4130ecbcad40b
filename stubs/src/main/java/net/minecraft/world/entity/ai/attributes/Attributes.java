// Stand-in for Minecraft's Attributes: the vanilla attributes the sources and the stand-in read.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attribute.name.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute ARMOR = new Attribute("attribute.name.armor", 0.0, 0.0, 30.0);

    private Attributes() {
    }
}
