package com.evsania.evsania;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

/**
 * Boots the mod through the stand-in host as the game does (the @Mod class with its mod bus, the
 * registries filled, a server started from its own directory) and joins a player "Player" with
 * permission level 2. The mod loads once per JVM; every start makes a fresh server.
 */
public final class TestHost {
    public final MinecraftServer server;
    public final ServerPlayer player;

    private TestHost(MinecraftServer server) {
        this.server = server;
        this.player = Main.joinPlayer(server, "Player", 2);
    }

    public static TestHost start() {
        try {
            return start(Files.createTempDirectory("evsania-server"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static TestHost start(Path serverDirectory) {
        return new TestHost(Main.startServer(Dist.CLIENT, serverDirectory));
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public ServerPlayer join(String name, int permissionLevel) {
        return Main.joinPlayer(server, name, permissionLevel);
    }

    /** Runs a command line as the player, as typed in chat. */
    public int command(String line) {
        return command(player, line);
    }

    public int command(ServerPlayer as, String line) {
        return server.getCommands().performPrefixedCommand(as.createCommandSourceStack(), line);
    }

    public int console(String line) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    public static List<String> texts(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }

    public List<String> messages() {
        return texts(player.messages);
    }

    public String lastMessage() {
        return last(player.messages);
    }

    public static String last(List<Component> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /** How many of the item the player carries in the 36 inventory slots. */
    public static int count(ServerPlayer player, Item item) {
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** The item's tooltip lines as the game would show them. */
    public static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return texts(lines);
    }

    public ItemStack hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Right-click with the held item in the air. */
    public InteractionResult use() {
        return player.gameMode.useItem(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** Right-click on the top face of a block with the held item. */
    public InteractionResult useOn(BlockPos pos) {
        return player.gameMode.useItemOn(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    public void place(BlockPos pos, Block block) {
        level().setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /** Powers the block at pos with a redstone block against its east face, or takes it away. */
    public void power(BlockPos pos, boolean powered) {
        place(pos.relative(Direction.EAST), powered ? Blocks.REDSTONE_BLOCK : Blocks.AIR);
    }

    public int comparator(BlockPos pos) {
        return level().getBlockState(pos).getAnalogOutputSignal(level(), pos);
    }
}
