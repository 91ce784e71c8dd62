// Stand-in for AzureFrameLib's CustomIconHelper (ddraig.net.azureframelib.client): resolves "custom:" icon names.
package ddraig.net.azureframelib.client;

import net.minecraft.resources.Identifier;

public final class CustomIconHelper {
    private CustomIconHelper() {
    }

    /** No custom icon packs exist here: the fallback (possibly null) is the answer. */
    public static Identifier getIcon(String name, Identifier fallback) {
        return fallback;
    }
}
