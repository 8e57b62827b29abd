package com.bralevo.masuplots.common.protection;

import com.bralevo.masuplots.MasuPlots;
import com.bralevo.masuplots.common.config.MasuPlotsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves the configured block-id and dimension-id rule lists.
 *
 * <p>Every rule is a regular expression; a block matches a rule when the pattern matches the
 * <em>whole</em> registry id, so {@code minecraft:oak_door} matches exactly while
 * {@code minecraft:.*_door} matches every wood's door. Patterns are compiled once per
 * {@linkplain #reload() reload} and an invalid pattern is reported and ignored. Blocks without a
 * registered id resolve to {@code null} and therefore match nothing.
 */
public final class InteractionWhitelist {
    /**
     * Each list is null until the first reload, then replaced whole and never mutated. Readers
     * copy the field into a local once, so a concurrent reload cannot swap it between the null
     * check and the use.
     */
    private static volatile List<Pattern> visitorPatterns;
    private static volatile List<Pattern> publicPatterns;
    private static volatile List<Pattern> deniedPatterns;
    private static volatile List<Pattern> teleportSourceDimensionPatterns;

    private InteractionWhitelist() {}

    // Recompiles every rule list from the current config.
    public static void reload() {
        // The four lists are assigned one after another, not as one step.
        visitorPatterns = compilePatterns("visitor_interactable_blocks", MasuPlotsConfig.VISITOR_INTERACTABLE_BLOCKS.get());
        publicPatterns = compilePatterns("public_interactable_blocks", MasuPlotsConfig.PUBLIC_INTERACTABLE_BLOCKS.get());
        deniedPatterns = compilePatterns("visitor_denied_blocks", MasuPlotsConfig.VISITOR_DENIED_BLOCKS.get());
        teleportSourceDimensionPatterns = compilePatterns("allowed_source_dimensions", MasuPlotsConfig.TELEPORT_FROM_DIMENSIONS.get());
    }

    // Compiles each entry independently, logging and skipping malformed ones.
    private static List<Pattern> compilePatterns(String configKey, List<? extends String> raw) {
        // An empty config list gives an empty pattern list, which matches nothing.
        List<Pattern> compiled = new ArrayList<>(raw.size());
        for (String entry : raw) {
            try {
                // Compiled without flags, so matching is case-sensitive.
                compiled.add(Pattern.compile(entry));
            } catch (PatternSyntaxException invalidPattern) {
                MasuPlots.LOGGER.error("Ignoring invalid regex '{}' in {}: {}",
                        entry, configKey, invalidPattern.getDescription());
            }
        }
        // Read-only because teleportSourceDimensions hands the shared list to callers.
        return Collections.unmodifiableList(compiled);
    }

    /** True when this block matches a visitor rule and no denied rule. */
    public static boolean isBlockWhitelisted(Block block) {
        String blockId = blockId(block);
        // The denied rules are checked first and win over a visitor match. Example: visitor rule
        // minecraft:.*_door plus denied rule minecraft:iron_door means the iron door is not
        // whitelisted.
        return blockId != null
                && !matchesAny(blockId, getDeniedPatterns())
                && matchesAny(blockId, getVisitorPatterns());
    }

    /** True when this block matches a public rule and no denied rule. */
    public static boolean isPublicBlock(Block block) {
        String blockId = blockId(block);
        return blockId != null
                && !matchesAny(blockId, getDeniedPatterns())
                && matchesAny(blockId, getPublicPatterns());
    }

    /** Compiled regexes for additionally allowed teleport source dimensions. */
    public static List<Pattern> teleportSourceDimensions() {
        // A null list at first use triggers a full reload of all four lists, not just this one.
        List<Pattern> patterns = teleportSourceDimensionPatterns;
        if (patterns == null) {
            reload();
            patterns = teleportSourceDimensionPatterns;
        }
        return patterns;
    }

    private static String blockId(Block block) {
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
        return blockId == null ? null : blockId.toString();
    }

    // True if ANY configured rule fully matches the id.
    private static boolean matchesAny(String id, List<Pattern> patterns) {
        for (Pattern pattern : patterns) {
            // matches() needs the whole id, unlike find(). The pattern oak_door does not match
            // minecraft:oak_door.
            if (pattern.matcher(id).matches()) {
                return true;
            }
        }
        return false;
    }

    private static List<Pattern> getVisitorPatterns() {
        List<Pattern> patterns = visitorPatterns;
        if (patterns == null) {
            reload();
            patterns = visitorPatterns;
        }
        return patterns;
    }

    private static List<Pattern> getPublicPatterns() {
        List<Pattern> patterns = publicPatterns;
        if (patterns == null) {
            reload();
            patterns = publicPatterns;
        }
        return patterns;
    }

    private static List<Pattern> getDeniedPatterns() {
        List<Pattern> patterns = deniedPatterns;
        if (patterns == null) {
            reload();
            patterns = deniedPatterns;
        }
        return patterns;
    }
}
