package com.bralevo.masuplots.client.event;

import com.bralevo.masuplots.MasuPlots;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Fallback resource pack injector. Registers a {@link FilePackResources}
 * sourced straight from the mod jar at the "Top" position so the mod's client
 * assets are loaded even if the standard mod resource loading misses them.
 *
 * <p>If the resources were already supplied, this pack is redundant but
 * harmless.</p>
 */
@Mod.EventBusSubscriber(
        modid = "masuplots",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ResourcePackInjector {
    private ResourcePackInjector() {}

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only client resource packs are touched; data packs are left to normal loading.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }

        // Each lookup below can fail outside a normal jar install, for example in a development
        // run from a folder; any failure quietly skips the fallback.
        IModFileInfo modFileInfo = ModList.get().getModFileById("masuplots");
        if (modFileInfo == null) {
            return;
        }
        IModFile modFile = modFileInfo.getFile();
        if (modFile == null) {
            return;
        }
        Path jarPath = modFile.getFilePath();
        // FilePackResources reads a zip archive, so a directory path is rejected here.
        if (jarPath == null || !Files.isRegularFile(jarPath)) {
            return;
        }

        File jarFile = jarPath.toFile();
        // A fixed id keeps the pack from being registered twice under different names.
        final String packId = "mod_resources:masuplots_injected";

        // The pack is built lazily when the repository scans sources, not at event time.
        event.addRepositorySource((packConsumer, packConstructor) -> {
            Pack pack = Pack.m_10430_(
                    packId,
                    /* required= */ true,
                    /* packSupplier= */ () -> new FilePackResources(jarFile),
                    /* infoFactory= */ packConstructor,
                    /* position= */ Pack.Position.TOP,
                    /* packSource= */ PackSource.f_10528_);
            // Pack creation can return null, typically when the pack metadata cannot be read; that
            // case is logged and no pack is added.
            if (pack != null) {
                packConsumer.accept(pack);
            } else {
                MasuPlots.LOGGER.warn("ResourcePackInjector: Pack.create returned null for {}", jarFile);
            }
        });

        MasuPlots.LOGGER.info("ResourcePackInjector: registered FilePackResources fallback for {}", jarFile.getName());
    }
}
