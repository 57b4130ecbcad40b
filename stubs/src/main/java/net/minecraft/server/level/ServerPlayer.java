// Stand-in for Minecraft's ServerPlayer: a player on the server with its connection, game mode, stats and messages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;

public class ServerPlayer extends net.minecraft.world.entity.player.Player implements net.minecraft.commands.CommandSource {
    private final MinecraftServer server;
    private final Map<Identifier, Integer> stats = new HashMap<>();
    /** Chat and command feedback this player has been sent, oldest first. */
    public final List<Component> receivedMessages = new ArrayList<>();
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void setGameMode(GameType gameType) {
        this.gameType = gameType;
        getAbilities().instabuild = gameType == GameType.CREATIVE;
        // Adventure mode comes out invulnerable here, unlike Minecraft, where only creative and
        // spectator are; the flying abilities are never set.
        getAbilities().invulnerable = gameType != GameType.SURVIVAL;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    public void awardStat(Identifier stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    /** Commands this player types run with this source: its position, rotation and operator level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), level(),
                server.getProfilePermissions(this), getName().getString(), getName(), server, this);
    }
}
