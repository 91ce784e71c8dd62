// Stand-in for the game's older resource location name (net.minecraft.resources.ResourceLocation).
package net.minecraft.resources;

public class ResourceLocation extends Identifier {
    public ResourceLocation(String namespace, String path) {
        super(namespace, path);
    }

    public ResourceLocation(String id) {
        super(split(id)[0], split(id)[1]);
    }
}
