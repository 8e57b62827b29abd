/*
 * Keeps block snapshots of plots as NBT files in a folder under the world's data directory, one
 * file per random UUID. captureFactorySnapshot records each non-skipped block of a plot's shape
 * into a new file. appendSections and retainWithin load an existing file through readRoot, change
 * its section lists and write it back. read turns the sections into position-keyed entries.
 * readRoot is the only loader, so every reader and modifier rejects the same missing, old-format
 * or section-less files. All writes go through writeAtomically, so a failed write leaves the
 * previous file in place.
 */
package com.bralevo.masuplots.common.persistence;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.plot.Plot;
import com.bralevo.masuplots.common.plot.PlotRegion;
import com.bralevo.masuplots.common.plot.PlotShape;
import com.bralevo.masuplots.common.plot.PlotVolume;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Reads and writes factory snapshots; pure Java/NBT, one file per snapshot:
 *
 * <pre>
 *   Version int = 3
 *   Sections   list of { "Blocks": list of { X,Y,Z int, BlockState tag,
 *                                            optional BlockEntity tag } }
 * </pre>
 *
 * Snapshot files are keyed by UUID. Other formats are unreadable (see {@link #readRoot}).
 *
 * <p>All writes go temp-file-then-atomic-move.
 */
public final class SnapshotStore {
    /**
     * Folder name under the world's "data" directory. Snapshot files and their temp files both
     * live in it.
     */
    private static final String SNAPSHOTS_DIRECTORY_NAME = "masuplots_snapshots";
    /**
     * Written into every new snapshot. readRoot rejects any other value, so files written with a
     * different number cannot be loaded.
     */
    private static final int CURRENT_FORMAT_VERSION = 3;
    /**
     * Each of these names is passed to m_128473_ on a captured block-entity tag before that tag is
     * stored.
     */
    private static final List<String> INVENTORY_TAGS = List.of("Items", "RecordItem", "Book");

    /**
     * Fixed at construction. fileFor and writeAtomically resolve every path against it.
     */
    private final Path snapshotsDirectory;

    public SnapshotStore(MinecraftServer server) {
        // The constructor creates the folder up front and turns a failure into an unchecked
        // exception, so a store never exists without its directory.
        Path dataDirectory = server.m_129843_(LevelResource.f_78182_).resolve("data");
        this.snapshotsDirectory = dataDirectory.resolve(SNAPSHOTS_DIRECTORY_NAME);
        try {
            Files.createDirectories(snapshotsDirectory);
        } catch (IOException creationFailure) {
            throw new IllegalStateException("Could not create snapshot directory " + snapshotsDirectory, creationFailure);
        }
    }

    /** Factory snapshot for {@code plot}, chunked per shape piece. */
    public CaptureResult captureFactorySnapshot(ServerLevel builderLevel, Plot plot) {
        // Each capture gets a fresh id and a new file. No existing snapshot file is read or
        // replaced here.
        UUID snapshotId = UUID.randomUUID();
        ListTag sections = new ListTag();
        int blockCount = 0;
        // One section is stored per region this returns, in the same order.
        for (PlotRegion section : PlotRegion.addedVolumePerPiece(null, plot.getShape())) {
            CompoundTag sectionTag = captureSection(builderLevel, section);
            // The total is the sum of the entries kept per section. Sections holding 40 and 12
            // non-skipped blocks report 52.
            blockCount += sectionTag.m_128437_("Blocks", 10).size();
            sections.add(sectionTag);
        }
        CompoundTag snapshotTag = new CompoundTag();
        snapshotTag.m_128405_("Version", CURRENT_FORMAT_VERSION);
        snapshotTag.m_128365_("Sections", sections);
        try {
            // A write failure is logged and returned as a null id with a count of 0 instead of
            // thrown. Callers must check the id before storing it on the plot.
            writeAtomically(snapshotTag, fileFor(snapshotId));
        } catch (IOException writeFailure) {
            MasuPlots.LOGGER.error("Failed to write factory snapshot {} for plot '{}'", snapshotId, plot.getDisplayName(), writeFailure);
            return new CaptureResult(null, 0);
        }
        MasuPlots.LOGGER.info("Captured factory snapshot {} for plot '{}': {} blocks.", snapshotId, plot.getDisplayName(), blockCount);
        return new CaptureResult(snapshotId, blockCount);
    }

    /** Captures growth into {@code addedSections}; returns the block count added. */
    public int appendSections(ServerLevel builderLevel, Plot plot, List<PlotRegion> addedSections) throws SnapshotUnreadableException {
        // A null id makes readRoot throw, so growth cannot be appended to a plot that never got a
        // factory snapshot.
        UUID snapshotId = plot.getFactorySnapshotId();
        CompoundTag snapshotTag = readRoot(snapshotId);
        ListTag sections = snapshotTag.m_128437_("Sections", 10);

        int blockCount = 0;
        // New sections go after the existing ones, and nothing is deduplicated. If a position
        // appears twice, read keeps the earlier entry through putIfAbsent.
        for (PlotRegion section : addedSections) {
            CompoundTag sectionTag = captureSection(builderLevel, section);
            blockCount += sectionTag.m_128437_("Blocks", 10).size();
            sections.add(sectionTag);
        }
        snapshotTag.m_128365_("Sections", sections);
        // Unlike a capture, a failed write here throws. Because the write is atomic, the file on
        // disk still holds the snapshot as it was before the call.
        writeOrThrow(snapshotTag, snapshotId);
        MasuPlots.LOGGER.info("Added {} blocks in {} sections to factory snapshot {} of plot '{}'.",
                blockCount, addedSections.size(), snapshotId, plot.getDisplayName());
        return blockCount;
    }

    /** Drops entries outside {@code plot}'s shape; returns the count dropped. */
    public int retainWithin(Plot plot) throws SnapshotUnreadableException {
        UUID snapshotId = plot.getFactorySnapshotId();
        CompoundTag snapshotTag = readRoot(snapshotId);
        ListTag sections = snapshotTag.m_128437_("Sections", 10);
        PlotShape shape = plot.getShape();

        int removed = 0;
        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            ListTag blocks = sections.m_128728_(sectionIndex).m_128437_("Blocks", 10);
            // Walks backwards so removing an entry never shifts one that is still to be checked.
            // Removing index 3 of 5 leaves indices 0 to 2 where they were.
            for (int entryIndex = blocks.size() - 1; entryIndex >= 0; entryIndex--) {
                CompoundTag blockTag = blocks.m_128728_(entryIndex);
                if (!shape.contains(blockTag.m_128451_("X"), blockTag.m_128451_("Y"), blockTag.m_128451_("Z"))) {
                    blocks.remove(entryIndex);
                    removed++;
                }
            }
        }
        // The file is rewritten only when something was dropped. A section emptied by the loop
        // stays in the file with an empty Blocks list.
        if (removed > 0) {
            writeOrThrow(snapshotTag, snapshotId);
        }
        return removed;
    }

    /**
     * Builds one section from the builder level. Positions whose state makes m_60795_ true are not
     * recorded, so later readers treat those positions as having no entry.
     */
    private static CompoundTag captureSection(ServerLevel builderLevel, PlotRegion section) {
        ListTag blocks = new ListTag();
        PlotVolume.forEachPosition(section, position -> {
            BlockState blockState = builderLevel.m_8055_(position);
            if (blockState.m_60795_()) {
                return;
            }
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128405_("X", position.m_123341_());
            blockTag.m_128405_("Y", position.m_123342_());
            blockTag.m_128405_("Z", position.m_123343_());
            blockTag.m_128365_("BlockState", NbtUtils.m_129202_(blockState));
            BlockEntity blockEntity = builderLevel.m_7702_(position);
            if (blockEntity != null) {
                CompoundTag blockEntityTag = blockEntity.m_187480_();
                // This runs on the copy just returned for this capture, so the live block entity's
                // own data is not the tag being edited.
                INVENTORY_TAGS.forEach(blockEntityTag::m_128473_);
                blockTag.m_128365_("BlockEntity", blockEntityTag);
            }
            blocks.add(blockTag);
        });
        CompoundTag sectionTag = new CompoundTag();
        sectionTag.m_128365_("Blocks", blocks);
        return sectionTag;
    }

    /** Loads a snapshot for reading; entries naming unknown blocks are skipped with a warning. */
    public FactorySnapshot read(UUID snapshotId) throws SnapshotUnreadableException {
        CompoundTag snapshotTag = readRoot(snapshotId);
        ListTag sections = snapshotTag.m_128437_("Sections", 10);
        // Insertion order follows the file: every entry of section 0, then section 1, and so on.
        Map<BlockPos, FactorySnapshot.Entry> entries = new LinkedHashMap<>();
        int unresolvedCount = 0;
        int totalEntryCount = 0;
        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            ListTag blocks = sections.m_128728_(sectionIndex).m_128437_("Blocks", 10);
            // Counts every stored entry, including the ones skipped later, so the warning can
            // report skipped entries out of the full total.
            totalEntryCount += blocks.size();
            for (int entryIndex = 0; entryIndex < blocks.size(); entryIndex++) {
                CompoundTag blockTag = blocks.m_128728_(entryIndex);
                BlockState blockState;
                try {
                    blockState = NbtUtils.m_129241_(blockTag.m_128469_("BlockState"));
                } catch (RuntimeException malformedEntry) {
                    throw new SnapshotUnreadableException("Snapshot " + snapshotId + " section " + sectionIndex
                            + " entry " + entryIndex + " is malformed", malformedEntry);
                }
                if (blockState.m_60795_()) {
                    unresolvedCount++; // block no longer registered (mod removed?); leave it be
                    continue;
                }
                BlockPos position = new BlockPos(blockTag.m_128451_("X"), blockTag.m_128451_("Y"), blockTag.m_128451_("Z"));
                // The block entity data is optional. It is null when the key is missing or holds a
                // different tag type.
                CompoundTag blockEntityTag = blockTag.m_128425_("BlockEntity", 10) ? blockTag.m_128469_("BlockEntity") : null;
                // When a position occurs in more than one section, the first one stored wins.
                entries.putIfAbsent(position, new FactorySnapshot.Entry(position, blockState, blockEntityTag));
            }
        }
        if (unresolvedCount > 0) {
            MasuPlots.LOGGER.warn("Snapshot {}: {} of {} blocks name a block this game does not have (mod removed?); they are skipped.",
                    snapshotId, unresolvedCount, totalEntryCount);
        }
        // The unresolved count is handed on so callers can see how many stored blocks were left
        // out.
        return new FactorySnapshot(snapshotId, entries, unresolvedCount);
    }

    /** @throws SnapshotUnreadableException unless present and in the current format. */
    private CompoundTag readRoot(UUID snapshotId) throws SnapshotUnreadableException {
        // The checks run from cheapest to most specific: no id, no file, unreadable file, then
        // version and sections. Each one fails with its own message.
        if (snapshotId == null) {
            throw new SnapshotUnreadableException("The plot has no factory snapshot");
        }
        Path file = fileFor(snapshotId);
        if (!Files.exists(file)) {
            throw new SnapshotUnreadableException("Snapshot file " + file + " does not exist");
        }
        CompoundTag snapshotTag;
        try {
            snapshotTag = NbtIo.m_128937_(file.toFile());
        } catch (IOException readFailure) {
            throw new SnapshotUnreadableException("Snapshot file " + file + " could not be read", readFailure);
        }
        // Version must be present with the expected tag type before its value is compared.
        // Otherwise a file with no version gets its own message instead of being reported under
        // the version check.
        if (!snapshotTag.m_128425_("Version", 3)) {
            throw new SnapshotUnreadableException("Snapshot " + snapshotId + " has no format version");
        }
        int version = snapshotTag.m_128451_("Version");
        if (version != CURRENT_FORMAT_VERSION) {
            throw new SnapshotUnreadableException("Snapshot " + snapshotId + " is format v" + version
                    + "; this build reads v" + CURRENT_FORMAT_VERSION);
        }
        if (!snapshotTag.m_128425_("Sections", 9)) {
            // Without this check, NBT list reads return empty, and a subsequent reset would
            // clear every block in the plot as a "player addition".
            throw new SnapshotUnreadableException("Snapshot " + snapshotId
                    + " has no sections; a reset would clear every block as a player addition");
        }
        return snapshotTag;
    }

    /**
     * Shared by appendSections and retainWithin. It reports write failures with the same checked
     * exception their callers already handle for reads.
     */
    private void writeOrThrow(CompoundTag snapshotTag, UUID snapshotId) throws SnapshotUnreadableException {
        try {
            writeAtomically(snapshotTag, fileFor(snapshotId));
        } catch (IOException writeFailure) {
            throw new SnapshotUnreadableException("Snapshot " + snapshotId + " could not be written", writeFailure);
        }
    }

    /** Deletes a snapshot file; returns whether a file was removed. */
    public boolean deleteSnapshot(UUID snapshotId) {
        // Never throws. A null id, a missing file and an I/O error all return false, and only the
        // last two are logged.
        if (snapshotId == null) {
            return false;
        }
        Path file = fileFor(snapshotId);
        try {
            boolean deleted = Files.deleteIfExists(file);
            if (!deleted) {
                MasuPlots.LOGGER.warn("Snapshot {} not found on disk during delete.", snapshotId);
            }
            return deleted;
        } catch (IOException deleteFailure) {
            MasuPlots.LOGGER.error("Failed to delete snapshot {}", file, deleteFailure);
            return false;
        }
    }

    private Path fileFor(UUID snapshotId) {
        // The file name is the UUID's string form plus ".nbt", so every id maps to exactly one
        // path.
        return snapshotsDirectory.resolve(snapshotId + ".nbt");
    }

    private void writeAtomically(CompoundTag snapshotTag, Path destination) throws IOException {
        // The temp file is created in the target folder, which keeps the move inside one file
        // system as the atomic-move option needs. Its name starts with the destination's file
        // name.
        Path tempFile = Files.createTempFile(snapshotsDirectory, destination.getFileName().toString(), ".tmp");
        try {
            NbtIo.m_128944_(snapshotTag, tempFile.toFile());
            // REPLACE_EXISTING lets appendSections and retainWithin overwrite their source file. A
            // reader sees either the whole old file or the whole new one.
            Files.move(tempFile, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // If writing or moving fails, this removes the partial temp file before the exception
            // continues to the caller.
            Files.deleteIfExists(tempFile); // no-op after a successful move
        }
    }

    /** Result of a capture: the new snapshot id and its block count ({@code null} id on failure). */
    public record CaptureResult(UUID snapshotId, int blocksCaptured) {
    }

    /** A snapshot file cannot be trusted. */
    public static final class SnapshotUnreadableException extends Exception {
        private static final long serialVersionUID = 1L;

        public SnapshotUnreadableException(String detail) {
            super(detail);
        }

        public SnapshotUnreadableException(String detail, Throwable cause) {
            super(detail, cause);
        }
    }
}
