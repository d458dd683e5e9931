/*
 * Holds a radio message's sender, channel number, encrypted flag and ptt flag.
 */
package com.evsania.evsania.api.hook;

import net.minecraft.server.level.ServerPlayer;

public record RadioContext(ServerPlayer sender, int channel, boolean encrypted, boolean ptt) {
}
