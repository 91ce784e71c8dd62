/*
 * Holds the one PlatformHelper for the process: either installed by set, or found on the first get
 * by loading the first of three loader-specific classes that exists. Both paths lock the class
 * monitor, and the first helper stored is kept.
 */
package com.galreria.storage.platform;

public class Platform {
    private static volatile PlatformHelper helper;

    /**
     * Has no effect once a helper is stored, even one found by get's lookup.
     */
    public static synchronized void set(PlatformHelper platformHelper) {
        if (helper == null) {
            helper = platformHelper;
        }
    }

    public static PlatformHelper get() {
        // Double-checked locking: the volatile field is read into a local, so callers lock only
        // until a helper exists.
        PlatformHelper h = helper;
        if (h == null) {
            synchronized (Platform.class) {
                h = helper;
                if (h == null) {
                    String[] candidates = {
                            "com.galreria.storage.forge.platform.ForgePlatformHelper",
                            "com.galreria.storage.neoforge.platform.NeoForgePlatformHelper",
                            "com.galreria.storage.fabric.platform.FabricPlatformHelper"
                    };

                    for (String clsName : candidates) {
                        try {
                            Class<?> clazz = Class.forName(clsName);
                            h = (PlatformHelper) clazz.getDeclaredConstructor().newInstance();
                            helper = h;
                            break;
                        } catch (ClassNotFoundException ignored) {
                            // Not present on this loader; try the next candidate
                        } catch (Throwable t) {
                            // A class that exists but fails to construct or cast stops the lookup;
                            // later candidates are not tried.
                            throw new IllegalStateException("Failed to initialize PlatformHelper " + clsName, t);
                        }
                    }

                    if (h == null) {
                        throw new IllegalStateException("PlatformHelper has not been initialized!");
                    }
                }
            }
        }
        return h;
    }
}
