// Stand-in for NeoForge 21.1's net.neoforged.fml.loading.FMLPaths (only what the mod and the stand-in host use).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolutePath;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Resolves every path against the game folder and creates the folders, as the loader does at start. */
    public static void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths p : values()) {
            p.absolutePath = rootPath.resolve(p.relative).toAbsolutePath().normalize();
            try {
                Files.createDirectories(p.absolutePath);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not create " + p.absolutePath, e);
            }
        }
    }

    public Path get() {
        if (absolutePath == null) loadAbsolutePaths(Paths.get(""));
        return absolutePath;
    }
}
