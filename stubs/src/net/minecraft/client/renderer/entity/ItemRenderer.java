// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer (not served by any registry): draws nothing but stack counts (as text).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;

public class ItemRenderer {
    // blitOffset
    public float f_115093_;

    private static final BakedModel FLAT = () -> false;

    // renderGuiItem
    public void m_115203_(ItemStack stack, int x, int y) {
    }

    // renderGuiItemDecorations: a stack of more than one shows its count at the slot's bottom right
    public void m_115169_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        font.m_92750_(new PoseStack(), count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFF);
    }

    // renderAndDecorateItem
    public void m_115218_(ItemStack stack, int x, int y) {
    }

    // getModel
    public BakedModel m_174264_(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        return FLAT;
    }

    // render
    public void m_115143_(ItemStack stack, ItemTransforms.TransformType transform, boolean leftHand,
            PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay, BakedModel model) {
    }
}
