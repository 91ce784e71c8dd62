// Stand-in for AzureFrameLib's ConfigHelper (ddraig.net.azureframelib.util): JSON config files through gson.
package ddraig.net.azureframelib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

public final class ConfigHelper {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private ConfigHelper() {
    }

    /** A missing, empty or unreadable file gives the supplier's defaults. */
    public static <T> T loadConfig(File file, Class<T> type, Supplier<T> defaults) {
        if (file == null || !file.isFile()) return defaults.get();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            T value = GSON.fromJson(reader, type);
            return value != null ? value : defaults.get();
        } catch (Exception e) {
            System.err.println("[AzureFrameLib] Could not read config " + file + ": " + e.getMessage());
            return defaults.get();
        }
    }

    public static void saveConfig(File file, Object config) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            System.err.println("[AzureFrameLib] Could not write config " + file + ": " + e.getMessage());
        }
    }
}
