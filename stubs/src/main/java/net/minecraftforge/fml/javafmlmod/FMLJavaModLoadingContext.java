// Stand-in for Forge's FMLJavaModLoadingContext (net.minecraftforge.fml.javafmlmod): the mod bus group.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class FMLJavaModLoadingContext {
    /**
     * One shared instance, not one per loading mod.
     */
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final BusGroup modBusGroup = new BusGroup();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }
}
