// Stand-in host glue (no counterpart in the game): output, the in-process client/server connection and menus.
package stubhost;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public final class Host {
    private static final List<String> LINES = new CopyOnWriteArrayList<>();
    private static final Map<Identifier, List<Receiver>> C2S = new HashMap<>();
    private static final Map<Identifier, List<Receiver>> S2C = new HashMap<>();
    private static final Map<Identifier, StreamCodec<?, ?>> C2S_CODECS = new HashMap<>();
    private static final Map<Identifier, StreamCodec<?, ?>> S2C_CODECS = new HashMap<>();
    private static ServerPlayer clientPlayer;

    private Host() {
    }

    /** A receiver of one direction: gets its own copy of the payload's bytes and the receiving side's player. */
    public interface Receiver {
        void receive(byte[] bytes, Player player);
    }

    public static void print(String line) {
        System.out.println(line);
        LINES.add(line);
    }

    public static List<String> lines() {
        return new ArrayList<>(LINES);
    }

    static int lineCount() {
        return LINES.size();
    }

    static List<String> linesFrom(int start) {
        return new ArrayList<>(LINES.subList(Math.min(start, LINES.size()), LINES.size()));
    }

    // ---- network tables ----

    public static synchronized void registerReceiver(boolean c2s, Identifier id, Receiver receiver) {
        (c2s ? C2S : S2C).computeIfAbsent(key(id), k -> new CopyOnWriteArrayList<>()).add(receiver);
    }

    public static synchronized void registerCodec(boolean c2s, Identifier id, StreamCodec<?, ?> codec) {
        (c2s ? C2S_CODECS : S2C_CODECS).put(key(id), codec);
    }

    private static Identifier key(Identifier id) {
        return Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath());
    }

    public static FriendlyByteBuf bufOf(byte[] bytes) {
        return new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
    }

    public static RegistryFriendlyByteBuf registryBufOf(byte[] bytes) {
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), RegistryAccess.EMPTY);
    }

    /** Sends id+bytes: c2s from the local client to its ServerPlayer, else to {@code to}'s client (dropped if none). */
    public static void sendBytes(boolean c2s, Identifier id, byte[] bytes, ServerPlayer to) {
        Minecraft mc = Minecraft.getInstance();
        // Unlike the game's connections, only the one attached local client can receive:
        // clientbound sends to any other player, and sends with no client attached, are dropped
        // without a message.
        if (clientPlayer == null || mc.player == null || (!c2s && to != clientPlayer)) {
            return;
        }
        List<Receiver> receivers;
        synchronized (Host.class) {
            receivers = (c2s ? C2S : S2C).get(key(id));
        }
        if (receivers == null || receivers.isEmpty()) {
            print("* packet " + id + " (" + (c2s ? "C2S" : "S2C") + ") has no receiver, dropped");
            return;
        }
        Player player = c2s ? clientPlayer : mc.player;
        for (Receiver receiver : receivers) {
            try {
                // Receivers run at once on the sending thread, each on its own copy of the bytes;
                // an exception is printed and the next receiver still runs.
                receiver.receive(bytes.clone(), player);
            } catch (RuntimeException e) {
                print("* error handling packet " + id + ": " + e);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void sendPayload(boolean c2s, CustomPacketPayload payload, ServerPlayer to) {
        if (!c2s && to != clientPlayer) {
            return;
        }
        Identifier id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec;
        synchronized (Host.class) {
            codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (c2s ? C2S_CODECS : S2C_CODECS).get(key(id));
        }
        if (codec == null) {
            print("* packet " + id + " (" + (c2s ? "C2S" : "S2C") + ") has no codec, dropped");
            return;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        codec.encode(buf, payload);
        sendBytes(c2s, id, buf.array(), to);
    }

    /**
     * Only custom payloads and single-slot updates are carried to the client; every other
     * clientbound packet is ignored.
     */
    public static void clientbound(ServerPlayer to, Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            sendPayload(false, custom.payload(), to);
        } else if (packet instanceof ClientboundContainerSetSlotPacket slot && to == clientPlayer) {
            LocalPlayer lp = Minecraft.getInstance().player;
            AbstractContainerMenu menu = lp == null ? null : lp.containerMenu;
            if (menu != null && menu.containerId == slot.getContainerId()) {
                menu.setItem(slot.getSlot(), slot.getStateId(), slot.getItem().copy());
            }
        }
    }

    /**
     * Only custom payloads reach the server side; other serverbound packets are ignored.
     */
    public static void serverbound(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            sendPayload(true, custom.payload(), null);
        }
    }

    // ---- menus ----

    public static void openMenu(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (player.containerMenu != null) {
            closeServerMenu(player);
        }
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, player.getInventory(), player);
        if (menu == null) {
            return;
        }
        player.setContainerMenu(menu);
        player.initMenu(menu);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        byte[] bytes = buf.array();
        Minecraft mc = Minecraft.getInstance();
        // Only the local client gets a client menu and screen; for any other player just the
        // server menu opens.
        if (player == clientPlayer && mc.player != null) {
            LocalPlayer lp = mc.player;
            AbstractContainerMenu clientMenu = menu.getType().create(id, lp.getInventory(), bufOf(bytes));
            lp.setContainerMenu(clientMenu);
            Screen screen = MenuScreens.create(menu.getType(), clientMenu, lp.getInventory(), provider.getDisplayName());
            if (screen == null) {
                print("* no screen registered for menu type " + BuiltInRegistries.MENU.getKey(menu.getType()));
            }
            mc.setScreen(screen);
        }
        menu.m_38946_();
        syncClient();
    }

    /** Closes a player's server menu (removed, then no menu); the local client's screen closes with it. */
    public static void closeServerMenu(ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null) {
            menu.m_6877_(player);
            player.setContainerMenu(null);
        }
        LocalPlayer lp = Minecraft.getInstance().player;
        if (player == clientPlayer && lp != null && lp.containerMenu != null) {
            lp.clientSideCloseContainer();
        }
    }

    public static void clickSlot(int containerId, int slotIndex, int button, ClickType type) {
        ServerPlayer player = clientPlayer;
        AbstractContainerMenu menu = player == null ? null : player.containerMenu;
        if (menu == null || menu.containerId != containerId) {
            return;
        }
        menu.m_150399_(slotIndex, button, type, player);
        menu.m_38946_();
        syncClient();
    }

    public static void closeContainerFromClient() {
        ServerPlayer player = clientPlayer;
        if (player != null && player.containerMenu != null) {
            player.containerMenu.m_6877_(player);
            player.setContainerMenu(null);
            syncClient();
        }
    }

    // ---- the local client ----

    static void attachClient(ServerPlayer player) {
        clientPlayer = player;
    }

    static void detachClient() {
        clientPlayer = null;
    }

    public static ServerPlayer clientPlayer() {
        return clientPlayer;
    }

    /** Mirrors the local ServerPlayer's inventory and carried stack into the client (copies). */
    public static void syncClient() {
        ServerPlayer sp = clientPlayer;
        LocalPlayer lp = Minecraft.getInstance().player;
        if (sp == null || lp == null) {
            return;
        }
        Inventory from = sp.getInventory();
        Inventory to = lp.getInventory();
        int n = Math.min(from.getContainerSize(), to.getContainerSize());
        for (int i = 0; i < n; i++) {
            to.setItem(i, from.getItem(i).copy());
        }
        if (sp.containerMenu != null && lp.containerMenu != null && sp.containerMenu.containerId == lp.containerMenu.containerId) {
            lp.containerMenu.setCarried(sp.containerMenu.getCarried().copy());
        }
    }
}
