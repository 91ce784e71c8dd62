// Stand-in helper for the game's language table: every assets/*/lang/en_us.json on the classpath, merged.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Translations {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> table;

    private Translations() {
    }

    public static synchronized String get(String key) {
        if (table == null) {
            table = new HashMap<>();
            Set<Path> seen = new HashSet<>();
            for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!e.isEmpty()) scan(Path.of(e), seen);
            }
        }
        return table.get(key);
    }

    /** Forgets the table; the next look-up scans the classpath again. */
    public static synchronized void reload() {
        table = null;
    }

    /** The key's text (else the fallback, else the key) with %s / %1$s filled from the args. */
    public static String format(String key, String fallback, Object[] args) {
        String pattern = get(key);
        if (pattern == null) pattern = fallback != null ? fallback : key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder b = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            b.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                b.append('%');
                continue;
            }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index with no matching argument leaves the placeholder text itself in the output;
            // the game's translatable text instead abandons formatting and shows the whole pattern
            // unfilled.
            Object a = i >= 0 && i < args.length ? args[i] : m.group();
            b.append(a instanceof FormattedText t ? t.getString() : String.valueOf(a));
        }
        return b.append(pattern.substring(last)).toString();
    }

    private static void scan(Path p, Set<Path> seen) {
        p = p.toAbsolutePath().normalize();
        if (!seen.add(p)) return;
        try {
            if (Files.isDirectory(p.resolve("assets"))) {
                try (Stream<Path> ns = Files.list(p.resolve("assets"))) {
                    for (Path lang : (Iterable<Path>) ns.map(n -> n.resolve("lang/en_us.json"))::iterator) {
                        if (Files.isRegularFile(lang)) read(Files.newInputStream(lang));
                    }
                }
            } else if (Files.isRegularFile(p) && p.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(p.toFile())) {
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry je = en.nextElement();
                        if (je.getName().matches("assets/[^/]+/lang/en_us\\.json")) read(jar.getInputStream(je));
                    }
                    // a manifest-only jar (as test runners use) lists the real classpath
                    String cp = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                    for (String ref : cp == null ? new String[0] : cp.trim().split("\\s+")) {
                        URL u = new URL(p.toUri().toURL(), ref);
                        if ("file".equals(u.getProtocol())) scan(Path.of(u.toURI()), seen);
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[lang] cannot read " + p + ": " + e);
        }
    }

    private static void read(InputStream in) {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) table.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            System.err.println("[lang] bad en_us.json: " + e);
        }
    }
}
