// Stand-in for Architectury's Platform (dev.architectury.platform): the host is always a client install.
package dev.architectury.platform;

import dev.architectury.utils.Env;

public final class Platform {
    private Platform() {
    }

    public static Env getEnvironment() {
        return Env.CLIENT;
    }
}
