/*
 * A plain block type with no behaviour of its own; it only hands its properties to Block.
 */
package com.evsania.evsania.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class InterceptorUplinkBlock extends Block {
    public InterceptorUplinkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
