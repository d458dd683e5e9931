/*
 * Routes chat-style radio messages between players on numbered channels, with a delay, text
 * garbling from jamming, and a range that grows with nearby transmitter and relay blocks.
 * sendMessage checks config and key ownership, garbles the text by the sender's jamming, passes it
 * through the API hook and queues it. serverTick later expires node registrations and delivers
 * each due message, garbling again per receiver. All state sits in static concurrent maps shared
 * by these methods, and nodes count toward range only while they keep re-registering.
 */
package com.evsania.evsania.radio;

import com.evsania.evsania.api.EvsaNiaApi;
import com.evsania.evsania.api.hook.RadioContext;
import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.ew.JammingRuntime;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RadioRuntime {
    /**
     * Players without an entry are on channel 1; entries are only added or overwritten in this
     * class.
     */
    private static final Map<UUID, Integer> ACTIVE_CHANNEL_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Values are the game tick at which a node's registration expires.
     */
    private static final Map<NodeKey, Long> TRANSMITTERS = new ConcurrentHashMap<>();
    private static final Map<NodeKey, Long> RELAYS = new ConcurrentHashMap<>();
    private static final Map<UUID, PendingTransmission> PENDING = new ConcurrentHashMap<>();

    private RadioRuntime() {
    }

    public static int activeChannel(ServerPlayer player) {
        return ACTIVE_CHANNEL_BY_PLAYER.getOrDefault(player.getUUID(), 1);
    }

    public static void setActiveChannel(ServerPlayer player, int channel) {
        // Channels are clamped to 1..999, so 0 becomes 1 and 1500 becomes 999.
        ACTIVE_CHANNEL_BY_PLAYER.put(player.getUUID(), Math.max(1, Math.min(999, channel)));
    }

    public static void registerTransmitter(ServerLevel level, BlockPos pos) {
        // Each call pushes the expiry 40 ticks ahead, so a transmitter drops out of range counting
        // unless it is registered again within that window.
        TRANSMITTERS.put(new NodeKey(level.dimension(), pos.immutable()), level.getGameTime() + 40L);
    }

    public static void registerRelay(ServerLevel level, BlockPos pos) {
        RELAYS.put(new NodeKey(level.dimension(), pos.immutable()), level.getGameTime() + 40L);
    }

    public static boolean sendMessage(ServerPlayer sender, int channel, String message, boolean ptt) {
        if (!BackendServerConfig.radioSystemEnabled()) {
            sender.sendSystemMessage(Component.literal("Radio system is disabled."));
            return false;
        }
        channel = Math.max(1, Math.min(999, channel));
        setActiveChannel(sender, channel);
        // The override skips the encryption check, jamming, garbling and delay for this sender.
        boolean backendOverride = BackendServerConfig.backendOverrideEw() && BackendAccess.hasInfinite(sender);
        boolean encrypted = backendOverride || hasEncryptionKey(sender, channel);
        if (BackendServerConfig.radioEncryptionRequired() && !encrypted) {
            sender.sendSystemMessage(Component.literal("Radio channel requires encryption key."));
            return false;
        }
        float senderJam = backendOverride ? 0.0F : JammingRuntime.interferenceAt(sender.serverLevel(), sender.position());
        // Example: jam 0.5 gives floor(2 + 4) = 6 ticks; no jam gives 2; an override gives 0,
        // which is delivered on the next serverTick.
        int delay = backendOverride ? 0 : (int) Math.floor(2.0F + senderJam * 8.0F);
        // Garbling here uses the sender's jamming, and deliver garbles again using each receiver's
        // jamming.
        String content = backendOverride ? message : applyInterference(message, senderJam, encrypted);
        // The hook's return value replaces the text, and the hook sees content that is already
        // garbled.
        content = EvsaNiaApi.dispatchRadioMessage(new RadioContext(sender, channel, encrypted, ptt), content);
        // A random id per entry lets one sender have several messages queued at once.
        PENDING.put(UUID.randomUUID(), new PendingTransmission(sender.getUUID(), sender.serverLevel().dimension(), channel, content, encrypted, ptt, sender.serverLevel().getGameTime() + delay));
        return true;
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        long now = server.overworld().getGameTime();
        // Expired nodes are removed before deliver counts them for range.
        TRANSMITTERS.entrySet().removeIf(entry -> entry.getValue() <= now);
        RELAYS.entrySet().removeIf(entry -> entry.getValue() <= now);
        Iterator<Map.Entry<UUID, PendingTransmission>> iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTransmission> entry = iterator.next();
            PendingTransmission pending = entry.getValue();
            if (pending.deliverTick() > now) {
                continue;
            }
            deliver(server, pending);
            // The entry is removed even when deliver returned early, so a message whose sender is
            // offline or whose level is gone is dropped, not retried.
            iterator.remove();
        }
    }

    private static void deliver(MinecraftServer server, PendingTransmission pending) {
        ServerLevel level = server.getLevel(pending.dimension());
        if (level == null) {
            return;
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(pending.senderId());
        if (sender == null) {
            return;
        }
        // Range is measured from where the sender stands at delivery time, not where they were
        // when sending.
        double range = effectiveRange(level, sender.position());
        Component prefix = Component.literal("[RADIO CH " + pending.channel() + "] ");
        Component body = Component.literal(pending.message());
        for (ServerPlayer receiver : level.players()) {
            // Only players in the sender's level can receive, and the sender never hears their own
            // message.
            if (receiver.getUUID().equals(sender.getUUID()) || receiver.position().distanceTo(sender.position()) > range) {
                continue;
            }
            boolean backendOverride = BackendServerConfig.backendOverrideEw() && BackendAccess.hasInfinite(receiver);
            float jam = backendOverride ? 0.0F : JammingRuntime.interferenceAt(level, receiver.position());
            String recvMessage = backendOverride ? pending.message() : applyInterference(pending.message(), jam, pending.encrypted());
            receiver.sendSystemMessage(prefix.copy().append(Component.literal(sender.getName().getString() + ": ")).append(Component.literal(recvMessage)));
            // Push-to-talk messages play the snare at a higher pitch.
            receiver.playNotifySound(SoundEvents.NOTE_BLOCK_SNARE.value(), SoundSource.PLAYERS, 0.4F, pending.ptt() ? 1.4F : 1.0F);
        }
    }

    private static double effectiveRange(ServerLevel level, Vec3 source) {
        double base = BackendServerConfig.radioRange();
        int transmitterCount = countNearby(level, source, TRANSMITTERS, 96.0D);
        int relayCount = countNearby(level, source, RELAYS, 256.0D);
        // Example: with a base of 128, one transmitter within 96 blocks and two relays within 256
        // blocks give 128 + 96 + 384 = 608 blocks.
        return base + transmitterCount * 96.0D + relayCount * 192.0D;
    }

    private static int countNearby(ServerLevel level, Vec3 source, Map<NodeKey, Long> nodes, double radius) {
        int count = 0;
        for (NodeKey key : nodes.keySet()) {
            // Nodes in other dimensions never count.
            if (!key.dimension().equals(level.dimension())) {
                continue;
            }
            double dist = source.distanceTo(Vec3.atCenterOf(key.pos()));
            if (dist <= radius) {
                count++;
            }
        }
        return count;
    }

    /**
     * Matches on the stored channel alone, scanning the main inventory list and stopping at the
     * first key item for that channel.
     */
    private static boolean hasEncryptionKey(ServerPlayer player, int channel) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.isEmpty()) {
                continue;
            }
            Integer value = EncryptionKeyData.channel(stack);
            if (value != null && value == channel) {
                return true;
            }
        }
        return false;
    }

    private static String applyInterference(String message, float jam, boolean encrypted) {
        if (jam < 0.2F) {
            return message;
        }
        // Example: jam 0.5 gives floor(0.45 × 0.5 × 100) = 22 percent unencrypted and 10 percent
        // encrypted; below 0.2 jam the message was already returned unchanged.
        int garblePercent = (int) Math.floor((encrypted ? 0.20F : 0.45F) * jam * 100.0F);
        garblePercent = Mth.clamp(garblePercent, 0, 80);
        if (garblePercent <= 0) {
            return message;
        }
        StringBuilder builder = new StringBuilder(message.length());
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (Character.isWhitespace(c)) {
                builder.append(c);
            } else {
                // The selector depends only on position and message length, so the same text at
                // the same jam always garbles the same characters; for "hi" the selectors are 34
                // and 65, so at 40 percent only 'h' becomes '#'. Math.abs keeps the selector
                // non-negative if the sum overflows.
                int selector = Math.abs((i * 31 + message.length() * 17) % 100);
                builder.append(selector < garblePercent ? '#' : c);
            }
        }
        return builder.toString();
    }

    private record NodeKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * deliverTick is the game tick at or after which serverTick hands the message to deliver.
     */
    private record PendingTransmission(
            UUID senderId,
            ResourceKey<Level> dimension,
            int channel,
            String message,
            boolean encrypted,
            boolean ptt,
            long deliverTick
    ) {
    }
}
