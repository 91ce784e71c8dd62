package com.galreria.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import stubhost.Launcher;

/**
 * Starts the mod through the launcher, as its users do, on a fresh world and with no config file left
 * behind by another test class.
 */
public final class TestGame {
    private TestGame() {
    }

    public static Launcher start(String loader) {
        try {
            Path config = Path.of("config");
            if (Files.exists(config)) {
                try (Stream<Path> files = Files.walk(config)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            return Launcher.start(loader, Files.createTempDirectory("world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
