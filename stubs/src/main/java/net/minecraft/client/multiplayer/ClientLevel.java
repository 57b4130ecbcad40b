// Stand-in for Minecraft's ClientLevel: the client's view of a level; blocks and entities are the integrated server's.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), 0L);
        this.serverLevel = serverLevel;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public Difficulty getDifficulty() {
        return serverLevel.getDifficulty();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    /** The flat world is loaded everywhere. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        return serverLevel.getEntity(id);
    }

    /** What the client draws: the level's entities. */
    public List<Entity> entitiesForRendering() {
        // Gives the server's entities in this stub; Minecraft's client level keeps its own entity
        // copies, kept in step by packets.
        return serverLevel.getAllEntities();
    }
}
