package com.bralevo.masuplots.common.net.packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Take request against a vault slot. Carries the slot index, the take
 * mode, and the item id the client expected in that slot so the server
 * can check the content before fulfilling the take.
 */
public final class C2SVaultTake {

    public enum Mode { ALL, HALF }

    private final int slotIndex;
    private final Mode mode;
    private final ResourceLocation expectedItemId;

    public C2SVaultTake(int slotIndex, Mode mode, ResourceLocation expectedItemId) {
        this.slotIndex       = slotIndex;
        this.mode            = mode == null ? Mode.ALL : mode;
        // A null mode falls back to ALL and a null item id to minecraft:air, so encode never
        // writes a null.
        this.expectedItemId  = expectedItemId == null ? new ResourceLocation("minecraft", "air") : expectedItemId;
    }

    public int getSlotIndex() { return slotIndex; }
    public Mode getMode() { return mode; }
    public ResourceLocation getExpectedItemId() { return expectedItemId; }

    /**
     * Order is slot, mode, item id. Decode reads them into locals in this same order.
     */
    public static void encode(C2SVaultTake packet, final FriendlyByteBuf buf) {
        buf.m_130130_(packet.slotIndex);
        buf.m_130068_(packet.mode);
        buf.m_130085_(packet.expectedItemId);
    }

    public static C2SVaultTake decode(final FriendlyByteBuf buf) {
        int slot = buf.m_130242_();
        Mode mode = buf.m_130066_(Mode.class);
        ResourceLocation id = buf.m_130281_();
        return new C2SVaultTake(slot, mode, id);
    }
}
