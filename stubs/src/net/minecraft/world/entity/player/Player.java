// Stand-in for net.minecraft.world.entity.player.Player (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    /** The player's own inventory screen. */
    public final InventoryMenu f_36095_ = new InventoryMenu();
    /** The open container screen (the inventory menu when none is open). */
    public AbstractContainerMenu f_36096_ = f_36095_;

    protected Player(Level level, GameProfile profile) {
        super(null, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() { return profile; }

    public Inventory m_150109_() { return inventory; }

    @Override
    public String m_6302_() { return profile.getName(); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        switch (slot) {
            case MAINHAND: return inventory.getSelected();
            case OFFHAND: return inventory.f_35976_.get(0);
            case FEET: return inventory.f_35975_.get(0);
            case LEGS: return inventory.f_35975_.get(1);
            case CHEST: return inventory.f_35975_.get(2);
            default: return inventory.f_35975_.get(3);
        }
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack);
            case LEGS -> inventory.f_35975_.set(1, stack);
            case CHEST -> inventory.f_35975_.set(2, stack);
            default -> inventory.f_35975_.set(3, stack);
        }
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** Drops a stack in front of the player; returns the item entity, or null when nothing dropped. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        return spawnAtLocation(stack);
    }

    /** Shows a message in chat, or above the hotbar when actionBar. */
    public void m_5661_(Component message, boolean actionBar) {
    }
}
