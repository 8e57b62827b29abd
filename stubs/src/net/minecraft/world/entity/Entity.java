// Stand-in for net.minecraft.world.entity.Entity (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** The level this entity is in. */
    public Level f_19853_;
    /** No collision with blocks. */
    public boolean f_19794_;
    /** Ticks lived. */
    public int f_19797_;

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean noGravity, invisible, invulnerable, silent, shiftKeyDown, removed;
    private boolean customNameVisible;
    @Nullable
    private Component customName;
    @Nullable
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;

    protected Entity(@Nullable EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
    }

    @Nullable
    public EntityType<?> getType() { return type; }

    public UUID m_142081_() { return uuid; }

    /** Numeric id, unique in this JVM. */
    public int m_142049_() { return id; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_142538_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(((int) Math.floor(x)) >> 4, ((int) Math.floor(z)) >> 4);
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yaw) { this.yRot = yaw; }

    public void m_146926_(float pitch) { this.xRot = pitch; }

    /** Sets position and rotation. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /** Moves to a position in the same level. */
    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20184_() { return deltaMovement; }

    /** Eye height above the feet. */
    public float getEyeHeight() {
        return type == null ? 1.62F : type.getHeight() * 0.85F;
    }

    public Vec3 m_20299_(float partialTick) {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** Unit vector the entity looks along (yaw 0 faces +Z, pitch 90 faces down). */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public boolean m_6144_() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean value) { this.noGravity = value; }

    public void m_6842_(boolean value) { this.invisible = value; }

    public void m_20331_(boolean value) { this.invulnerable = value; }

    public boolean isInvulnerable() { return invulnerable; }

    public void m_20225_(boolean value) { this.silent = value; }

    public void m_6593_(@Nullable Component name) { this.customName = name; }

    @Nullable
    public Component getCustomName() { return customName; }

    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    public Set<String> m_19880_() { return tags; }

    public boolean m_20049_(String tag) { return tags.add(tag); }

    /** Forge per-entity data that the mod may write into. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Removes the entity from its level. */
    public void m_146870_() {
        if (removed) return;
        removed = true;
        m_20153_();
        m_8127_();
        if (f_19853_ != null) f_19853_.removeEntity(this);
    }

    public boolean isRemoved() { return removed; }

    /** Leaves the vehicle it rides, if any. */
    public void m_20153_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** Throws off every passenger. */
    public void m_8127_() {
        for (Entity passenger : new java.util.ArrayList<>(passengers)) passenger.m_20153_();
    }

    /** The item a player would pick for this entity; none by default. */
    @Nullable
    public ItemStack m_142340_() { return ItemStack.f_41583_; }

    /** Saves the entity's data (without its type id) into nbt and returns it. */
    public CompoundTag m_20240_(CompoundTag nbt) {
        nbt.m_128362_("UUID", uuid);
        nbt.m_128379_("NoGravity", noGravity);
        nbt.m_128379_("Invisible", invisible);
        if (persistentData != null) nbt.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(nbt);
        return nbt;
    }

    /** Subclass data written by m_20240_. */
    protected void m_7380_(CompoundTag nbt) {
    }

    /** Drops one item of the given block at the entity's feet. */
    @Nullable
    public ItemEntity m_19998_(Block block) {
        BlockItem item = BlockItem.byBlock(block);
        if (item == null) return null;
        return spawnAtLocation(new ItemStack(item));
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.m_41619_() || !(f_19853_ instanceof ServerLevel level)) return null;
        ItemEntity drop = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(drop);
        return drop;
    }

    public MinecraftServer m_20194_() {
        return f_19853_ instanceof ServerLevel level ? level.m_142572_() : null;
    }

    /** Op level of this entity when it runs commands. */
    public int getPermissionLevel() {
        return 0;
    }

    /** True when the entity's op level is at least the given level. */
    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    /** Forge capabilities; an entity offers none unless a subclass says so. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
            net.minecraftforge.common.capabilities.Capability<T> cap) {
        return net.minecraftforge.common.util.LazyOptional.empty();
    }

    /** A command source for commands run as this entity. */
    public net.minecraft.commands.CommandSourceStack m_20203_() {
        ServerLevel level = f_19853_ instanceof ServerLevel sl ? sl : null;
        return new net.minecraft.commands.CommandSourceStack(this, level, m_20194_(), getPermissionLevel());
    }

    /** Name used on scoreboards and in logs. */
    public String m_6302_() {
        return uuid.toString();
    }

    /** Sends a chat message to this entity; only players show it. */
    public void m_6352_(Component message, UUID sender) {
    }

    /** A player right-clicks this entity. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Runs once per server tick. */
    public void m_8119_() {
        f_19797_++;
    }

    public boolean m_6783_(double distanceSqr) { return true; }

    public boolean m_6087_() { return false; }

    public boolean m_6094_() { return false; }

    public boolean m_6097_() { return true; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + "[" + x + "," + y + "," + z + "]";
    }
}
