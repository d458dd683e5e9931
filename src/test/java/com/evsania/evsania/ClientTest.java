/*
 * Client-side checks for the orbital payload terminal screen and for entity and block entity
 * renderers. Screen buttons are pressed by their child index, and the block entity's settings are
 * read back to confirm the changes. Backend infinite mode is shown to unlock the nuclear payload
 * and to force the safety flag. Renderers draw into buffer sources supplied by the test: one
 * counts vertices, and SharedBuffers also fails on writes into a finished builder and on line
 * vertices that lack a normal. Every render must leave its pose stack at the identity matrix.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.blockentity.OrbitalPayloadTerminalBlockEntity;
import com.evsania.evsania.blockentity.SurveillanceMonitorBlockEntity;
import com.evsania.evsania.client.OrbitalPayloadTerminalScreen;
import com.evsania.evsania.menu.OrbitalPayloadTerminalMenu;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ClientTest {
    /** Counts the vertices handed to it. */
    private static class CountingBuffer implements VertexConsumer {
        /**
         * Only addVertex increments this count; color and normal calls are accepted and ignored.
         */
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(float r, float g, float b, float a) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }

    /**
     * Like the game's shared buffer source: asking for another render type finishes the last
     * one's builder, and a line vertex needs its normal before the next vertex starts.
     */
    private static final class SharedBuffers implements MultiBufferSource {
        /**
         * current is the render type asked for most recently, and vertices is a total across every
         * builder handed out.
         */
        RenderType current;
        int vertices;

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            current = renderType;
            // Each request returns a fresh builder that keeps its own render type, so it can
            // compare itself with current later.
            return new CountingBuffer() {
                boolean normalOwed;

                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    // The write fails if another render type was requested after this builder was
                    // handed out.
                    assertEquals(renderType, current, "vertex written into a finished builder");
                    assertFalse(normalOwed, "line vertex without a normal");
                    // Only vertices of the lines render type owe a normal, and setNormal clears
                    // that debt before the next vertex.
                    normalOwed = renderType.equals(RenderType.lines());
                    // Counted on the enclosing source, not on the builder's own inherited field.
                    SharedBuffers.this.vertices++;
                    return this;
                }

                @Override
                public VertexConsumer setNormal(float x, float y, float z) {
                    normalOwed = false;
                    return this;
                }
            };
        }
    }

    private static OrbitalPayloadTerminalScreen openTerminal(TestHost host, BlockPos pos) {
        host.place(pos, ModBlocks.ORBITAL_PAYLOAD_TERMINAL.get());
        // The menu stays valid only within 8 blocks of the terminal.
        host.player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5);
        host.hold(ItemStack.EMPTY);
        // Using the terminal with an empty hand opens its menu and screen, and the screen is
        // returned as the expected type.
        host.useOn(pos);
        assertInstanceOf(OrbitalPayloadTerminalMenu.class, host.player.containerMenu);
        return assertInstanceOf(OrbitalPayloadTerminalScreen.class, Minecraft.getInstance().screen);
    }

    private static void press(Screen screen, int button, int times) {
        for (int i = 0; i < times; i++) {
            // Buttons are pressed directly through onPress, in the screen's child order.
            screen.children().get(button).onPress();
        }
    }

    @Test
    void terminalScreenButtonsConfigureTheTerminal() {
        TestHost host = TestHost.start();
        // Infinite mode is off, so the nuclear payload stays locked, in contrast to the override
        // test.
        host.command("/backend infinite off");
        BlockPos pos = new BlockPos(0, 64, 0);
        OrbitalPayloadTerminalScreen screen = openTerminal(host, pos);
        OrbitalPayloadTerminalBlockEntity terminal = (OrbitalPayloadTerminalBlockEntity) host.level().getBlockEntity(pos);
        List<Button> buttons = screen.children();
        assertEquals("Strike Height: 50", buttons.get(1).getMessage().getString());

        // Two presses take the strike height from 50 to 60, which is 5 per press. Button 2 pressed
        // three times gives a delay of 60, and one press of button 3 confirms safety.
        press(screen, 1, 2);
        press(screen, 2, 3);
        press(screen, 3, 1);
        assertEquals(60, terminal.strikeHeight());
        assertEquals(60, terminal.delayTicks());
        assertTrue(terminal.safetyConfirmed());
        try {
            // Shift is a global screen state, so it is reset in finally and cannot leak into later
            // tests.
            Screen.setShiftDown(true);
            press(screen, 1, 1);
            press(screen, 2, 4);
        } finally {
            Screen.setShiftDown(false);
        }
        // With shift held, one press lowers the height by 5, from 60 to 55, and four presses bring
        // the delay to 0.
        assertEquals(55, terminal.strikeHeight());
        assertEquals(0, terminal.delayTicks());

        // Three presses of the payload button reach EMP_STRIKE. A fourth skips nuclear and wraps
        // round to HE_PAYLOAD.
        press(screen, 0, 3);
        assertEquals(OrbitalPayloadType.EMP_STRIKE, terminal.payloadType());
        press(screen, 0, 1);
        assertEquals(OrbitalPayloadType.HE_PAYLOAD, terminal.payloadType(), "nuclear is off by default");
        // The label only shows the new payload after the screen ticks.
        screen.tick();
        assertEquals("Payload: he_payload", buttons.get(0).getMessage().getString());
    }

    @Test
    void backendOverrideKeepsNuclearAndForcesSafety() {
        TestHost host = TestHost.start();
        BlockPos pos = new BlockPos(100, 64, 0);
        OrbitalPayloadTerminalScreen screen = openTerminal(host, pos);
        OrbitalPayloadTerminalBlockEntity terminal = (OrbitalPayloadTerminalBlockEntity) host.level().getBlockEntity(pos);
        // The mode is switched on after the screen is open and switched off in finally, whether or
        // not the presses succeed.
        host.command("/backend infinite on");
        try {
            press(screen, 0, 4);
        } finally {
            host.command("/backend infinite off");
        }
        // With the override, the fourth press stops on NUCLEAR, and safety is confirmed without
        // its button being pressed.
        assertEquals(OrbitalPayloadType.NUCLEAR, terminal.payloadType());
        assertTrue(terminal.safetyConfirmed());
    }

    private static <T extends Entity> int renderEntity(TestHost host, EntityType<T> type) {
        CountingBuffer buffer = new CountingBuffer();
        // Every render type gets the same counting buffer, so this case checks only that vertices
        // are drawn, not in what order.
        MultiBufferSource buffers = renderType -> buffer;
        PoseStack poseStack = new PoseStack();
        EntityRenderers.createRenderer(type).render(type.create(host.level()), 0.0F, 0.5F, poseStack, buffers, 0xF000F0);
        // An identity matrix here shows that the renderer balanced each push with a pop.
        assertEquals(new Matrix4f(), poseStack.last().pose(), "pose stack left as found");
        return buffer.vertices;
    }

    @Test
    void renderersDrawIntoTheCallersBuffer() {
        TestHost host = TestHost.start();
        assertTrue(renderEntity(host, ModEntities.ORBITAL_PAYLOAD.get()) > 0);
        assertTrue(renderEntity(host, ModEntities.ISR_DRONE.get()) > 0);
        assertTrue(renderEntity(host, ModEntities.AAM_MISSILE.get()) > 0);
        assertTrue(renderEntity(host, ModEntities.COUNTERMEASURE.get()) > 0);

        BlockPos monitor = new BlockPos(0, 64, 0);
        host.place(monitor, ModBlocks.SURVEILLANCE_MONITOR.get());
        SharedBuffers buffers = new SharedBuffers();
        PoseStack poseStack = new PoseStack();
        // The monitor is drawn through SharedBuffers, so any switch between render types must
        // finish writing the earlier builder first.
        BlockEntityRenderers.createRenderer(ModBlockEntities.SURVEILLANCE_MONITOR.get()).render(
                (SurveillanceMonitorBlockEntity) host.level().getBlockEntity(monitor), 0.0F, poseStack, buffers, 0xF000F0, 0);
        assertTrue(buffers.vertices > 0);
        assertEquals(new Matrix4f(), poseStack.last().pose());
    }
}
