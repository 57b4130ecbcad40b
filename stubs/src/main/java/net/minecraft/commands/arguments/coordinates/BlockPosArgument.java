// Stand-in for Minecraft's BlockPosArgument: three block coordinates, each absolute or ~relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    private static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType("Incomplete (expected 3 coordinates)");
    private static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType("Out of the world");
    /** Spawnable positions stay within 30 million blocks horizontally and the build height vertically. */
    private static final int MAX_HORIZONTAL = 30_000_000;
    private static final int MAX_Y = 320;

    /** One coordinate: a number, or an offset from the source when relative. */
    public record Coordinate(boolean relative, double value) {
        double resolve(double origin) {
            return relative ? origin + value : value;
        }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 origin = source.getPosition();
            return BlockPos.containing(x.resolve(origin.x), y.resolve(origin.y), z.resolve(origin.z));
        }
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, refused when it lies outside the spawnable world. */
    public static BlockPos getSpawnablePos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        // This stub holds the height to the build range, unlike Minecraft, which allows any y
        // within twenty million either way for spawnable positions.
        if (Math.abs(pos.getX()) > MAX_HORIZONTAL || Math.abs(pos.getZ()) > MAX_HORIZONTAL || pos.getY() < Level.MIN_Y || pos.getY() >= MAX_Y) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinate x = readCoordinate(reader);
        expectSpace(reader);
        Coordinate y = readCoordinate(reader);
        expectSpace(reader);
        return new Coordinates(x, y, readCoordinate(reader));
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw ERROR_NOT_COMPLETE.createWithContext(reader);
        reader.skip();
    }

    private static Coordinate readCoordinate(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) throw ERROR_NOT_COMPLETE.createWithContext(reader);
        // This stub does not read local ^ coordinates, unlike Minecraft, which takes them relative
        // to the source's facing. Here a ^ fails when it is read as a number.
        if (reader.peek() == '~') {
            reader.skip();
            boolean hasOffset = reader.canRead() && reader.peek() != ' ';
            return new Coordinate(true, hasOffset ? reader.readDouble() : 0.0);
        }
        return new Coordinate(false, reader.readInt());
    }
}
