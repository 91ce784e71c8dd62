// Stand-in launcher (no counterpart in the game): finds the mod as each loader does and plays it from actions.
package stubhost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Runs the mod in one headless process for the loader named on the command line, with no real game
 * loop or network. start loads the mod's entry classes roughly the way that loader does, starts
 * the server and joins Steve as an operator at level 4, standing at 0.5, 64, 0.5. After that, each
 * action line goes through act to run, and act returns the lines Host printed during that action.
 * A restart saves every online player's name, permission, position, yaw and copied inventory, then
 * rejoins them in the new server. Time moves only when a tick action asks for it.
 */
public final class Launcher {
    public static final String LOCAL_NAME = "Steve";
    private final String loader;
    private final Path world;
    private MinecraftServer server;
    private int mouseX;
    private int mouseY;

    /** What a player keeps over a restart. */
    private record Saved(String name, int permissionLevel, double x, double y, double z, float yRot, List<ItemStack> items) {
    }

    private Launcher(String loader, Path world) {
        this.loader = loader.toLowerCase(Locale.ROOT);
        this.world = world;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: stubhost.Launcher fabric|forge|neoforge [world]");
            System.exit(2);
        }
        Launcher launcher = start(args[0], Paths.get(args.length > 1 ? args[1] : "world"));
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (launcher.server != null && (line = in.readLine()) != null) {
            if (echo && !line.isBlank()) {
                System.out.println("> " + line);
            }
            launcher.act(line);
        }
        launcher.stop();
        System.exit(0);
    }

    // ---- test API ----

    public static Launcher start(String loader, Path world) {
        System.setProperty("java.awt.headless", "true");
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        Launcher launcher = new Launcher(loader, world);
        Minecraft.getInstance();
        try {
            launcher.loadMod();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Could not load the mod for " + loader, e);
        }
        launcher.startServer(List.of(new Saved(LOCAL_NAME, 4, 0.5, 64, 0.5, 0f, List.of())));
        return launcher;
    }

    public List<String> act(String actionLine) {
        int start = Host.lineCount();
        String line = actionLine.strip();
        try {
            if (!line.isEmpty() && !line.startsWith("#")) {
                run(line);
            }
        } catch (RuntimeException e) {
            Host.print("* error in '" + line + "': " + e);
            e.printStackTrace();
        }
        Host.syncClient();
        return Host.linesFrom(start);
    }

    public List<String> lines() {
        return Host.lines();
    }

    public ServerPlayer player() {
        return player(LOCAL_NAME);
    }

    public ServerPlayer player(String name) {
        return server == null ? null : server.getPlayerList().getPlayerByName(name);
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return Minecraft.getInstance();
    }

    public void stop() {
        if (server != null) {
            stopServer();
        }
    }

    // ---- finding and loading the mod ----

    private void loadMod() throws ReflectiveOperationException, IOException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        switch (loader) {
            case "fabric" -> loadFabric(cl);
            case "forge" -> {
                for (Class<?> c : findMods(cl, "META-INF/mods.toml", "Lnet/minecraftforge/fml/common/Mod;")) {
                    c.getDeclaredConstructor().newInstance();
                }
                // Forge posts a RegisterEvent for every registry. Here only blocks, items, block
                // entity types and menus get one, so anything the mod registers into another
                // registry never runs.
                BusGroup bus = FMLJavaModLoadingContext.get().getModBusGroup();
                RegisterEvent.getBus(bus).post(new RegisterEvent(Registries.BLOCK));
                RegisterEvent.getBus(bus).post(new RegisterEvent(Registries.ITEM));
                RegisterEvent.getBus(bus).post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE));
                RegisterEvent.getBus(bus).post(new RegisterEvent(Registries.MENU));
                FMLCommonSetupEvent.getBus(bus).post(new FMLCommonSetupEvent());
                FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
                FMLClientSetupEvent.getBus(bus).post(clientSetup);
                clientSetup.runEnqueuedWork();
            }
            case "neoforge" -> {
                IEventBus modBus = BusBuilder.builder().build();
                modBus.start();
                for (Class<?> c : findMods(cl, "META-INF/neoforge.mods.toml", "Lnet/neoforged/fml/common/Mod;")) {
                    try {
                        // NeoForge can also build a mod through constructors that take a
                        // ModContainer or a Dist, in any order. Here only an (IEventBus)
                        // constructor and then a no-argument one are tried. Any other shape throws
                        // NoSuchMethodException out of loadMod.
                        c.getDeclaredConstructor(IEventBus.class).newInstance(modBus);
                    } catch (NoSuchMethodException e) {
                        c.getDeclaredConstructor().newInstance();
                    }
                }
                // NeoForge also posts registry and setup events on the mod bus. In this launcher,
                // RegisterMenuScreensEvent is the only event posted on it.
                modBus.post(new RegisterMenuScreensEvent());
            }
            default -> throw new IllegalArgumentException("Unknown loader: " + loader + " (fabric, forge or neoforge)");
        }
    }

    private void loadFabric(ClassLoader cl) throws ReflectiveOperationException, IOException {
        List<String> main = new ArrayList<>();
        List<String> client = new ArrayList<>();
        Enumeration<URL> urls = cl.getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                if (entrypoints != null) {
                    entryClasses(entrypoints, "main", main);
                    entryClasses(entrypoints, "client", client);
                }
            }
        }
        if (main.isEmpty() && client.isEmpty()) {
            throw new IllegalStateException("No fabric.mod.json with entrypoints on the classpath");
        }
        // Fabric Loader also runs server entrypoints, honours an entrypoint's language adapter and
        // accepts Class::member references. Here each value is loaded as a class with a
        // no-argument constructor. All main entrypoints run before any client one, and server
        // entrypoints never run.
        for (String name : main) {
            ((ModInitializer) Class.forName(name, true, cl).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (String name : client) {
            ((ClientModInitializer) Class.forName(name, true, cl).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    private static void entryClasses(JsonObject entrypoints, String key, List<String> out) {
        if (entrypoints.has(key)) {
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
    }

    /** The classes in the same classpath root as each mods file, annotated @Mod with one of that file's mod ids. */
    private static List<Class<?>> findMods(ClassLoader cl, String modsFile, String annotation) throws IOException {
        List<Class<?>> found = new ArrayList<>();
        Enumeration<URL> urls = cl.getResources(modsFile);
        // Forge and NeoForge read the mods file as TOML and find @Mod classes from class scan
        // data. Here mod ids come from a regex that only matches modId set to a double-quoted
        // string, so a single-quoted id is missed. Classes are found by a raw byte search for the
        // annotation descriptor.
        Pattern modId = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            List<String> ids = new ArrayList<>();
            try (InputStream in = url.openStream()) {
                Matcher m = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) {
                    ids.add(m.group(1));
                }
            }
            for (String name : classesInRoot(url, modsFile, annotation)) {
                try {
                    Class<?> c = Class.forName(name, false, cl);
                    String value = modValue(c);
                    if (value != null && ids.contains(value)) {
                        found.add(c);
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // a class that cannot be loaded here is not the mod class
                }
            }
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("No @Mod class found for " + modsFile + " on the classpath");
        }
        return found;
    }

    private static String modValue(Class<?> c) {
        net.minecraftforge.fml.common.Mod forge = c.getAnnotation(net.minecraftforge.fml.common.Mod.class);
        if (forge != null) {
            return forge.value();
        }
        net.neoforged.fml.common.Mod neo = c.getAnnotation(net.neoforged.fml.common.Mod.class);
        return neo != null ? neo.value() : null;
    }

    /** Names of the classes next to a resource (directory or jar) whose bytes mention the annotation. */
    private static List<String> classesInRoot(URL url, String resource, String annotation) throws IOException {
        List<String> names = new ArrayList<>();
        byte[] marker = annotation.getBytes(StandardCharsets.UTF_8);
        if ("jar".equals(url.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                for (JarEntry e : java.util.Collections.list(jar.entries())) {
                    if (e.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(e)) {
                            if (contains(in.readAllBytes(), marker)) {
                                names.add(e.getName().replace('/', '.').replaceAll("\\.class$", ""));
                            }
                        }
                    }
                }
            }
        } else {
            Path file;
            try {
                file = Paths.get(url.toURI());
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            Path root = file;
            for (int i = 0; i < resource.split("/").length; i++) {
                root = root.getParent();
            }
            Path base = root;
            try (Stream<Path> files = Files.walk(base)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    if (contains(Files.readAllBytes(p), marker)) {
                        String rel = base.relativize(p).toString().replace(java.io.File.separatorChar, '.');
                        names.add(rel.substring(0, rel.length() - ".class".length()));
                    }
                }
            }
        }
        return names;
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    // ---- server lifecycle ----

    private void startServer(List<Saved> players) {
        server = new MinecraftServer(world);
        var dispatcher = server.getCommands().getDispatcher();
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, RegistryAccess.EMPTY, CommandRegistrationEvent.Selection.INTEGRATED);
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
        ServerStartingEvent.BUS.post(new ServerStartingEvent(server));
        Host.print("* server started (" + loader + ", world " + world + ")");
        for (Saved saved : players) {
            join(saved);
        }
    }

    private List<Saved> stopServer() {
        List<Saved> saved = new ArrayList<>();
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
            saved.add(save(p));
            quit(p);
        }
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
        ServerStoppingEvent.BUS.post(new ServerStoppingEvent(server));
        server.save();
        server = null;
        Host.print("* server stopped");
        return saved;
    }

    private static Saved save(ServerPlayer p) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            items.add(p.getInventory().getItem(i).copy());
        }
        return new Saved(p.getScoreboardName(), p.permissionLevel, p.getX(), p.getY(), p.getZ(), p.getYRot(), items);
    }

    private void join(Saved saved) {
        String name = saved.name();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.permissionLevel = saved.permissionLevel();
        player.setPos(saved.x(), saved.y(), saved.z());
        player.setYRot(saved.yRot());
        for (int i = 0; i < saved.items().size() && i < player.getInventory().getContainerSize(); i++) {
            player.getInventory().setItem(i, saved.items().get(i).copy());
        }
        server.rememberProfile(profile);
        server.getPlayerList().getPlayers().add(player);
        if (name.equals(LOCAL_NAME)) {
            Minecraft mc = Minecraft.getInstance();
            ClientLevel level = new ClientLevel();
            LocalPlayer local = new LocalPlayer(level, profile);
            local.setPos(saved.x(), saved.y(), saved.z());
            local.setYRot(saved.yRot());
            mc.level = level;
            mc.player = local;
            mc.setScreen(null);
            Host.attachClient(player);
            Host.syncClient();
        }
        Host.print("* " + name + " joined");
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent.BUS.post(
                new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void quit(ServerPlayer player) {
        if (player == Host.clientPlayer()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.clientSideCloseContainer();
            }
            mc.setScreen(null);
            mc.player = null;
            mc.level = null;
            Host.detachClient();
        }
        Host.closeServerMenu(player);
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent.BUS.post(
                new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        Host.print("* " + player.getScoreboardName() + " left");
    }

    // ---- actions ----

    private void run(String line) {
        if (server == null) {
            Host.print("* the server is stopped");
            return;
        }
        if (line.startsWith("/")) {
            command(player(), line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "as" -> as(w, rest);
            case "give" -> give(w);
            case "inv" -> inv();
            case "move" -> move(w);
            case "use" -> use(w);
            case "break" -> breakBlock(w);
            case "click" -> click(w);
            case "type" -> type(rest);
            case "key" -> key(w);
            case "shot" -> shot(rest);
            case "join" -> {
                if (player(w[1]) != null) {
                    Host.print("* " + w[1] + " is already online");
                } else {
                    join(new Saved(w[1], w[1].equals(LOCAL_NAME) ? 4 : 0, 0.5, 64, 0.5, 0f, List.of()));
                }
            }
            case "quit" -> {
                ServerPlayer p = player(w[1]);
                if (p == null) {
                    Host.print("* " + w[1] + " is not online");
                } else {
                    quit(p);
                }
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "restart" -> {
                List<Saved> players = stopServer();
                startServer(players);
            }
            case "stop" -> stopServer();
            default -> Host.print("* unknown action: " + line);
        }
    }

    private void as(String[] w, String rest) {
        String name = w.length > 1 ? w[1] : "";
        String command = rest.substring(rest.indexOf(name) + name.length()).strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (name.equalsIgnoreCase("console")) {
            command(server.createCommandSourceStack(), "Server", command);
            return;
        }
        ServerPlayer p = player(name);
        if (p == null) {
            Host.print("* " + name + " is not online");
            return;
        }
        command(p, command);
    }

    private void command(ServerPlayer player, String command) {
        if (player == null) {
            Host.print("* " + LOCAL_NAME + " is not online");
            return;
        }
        command(new CommandSourceStack(player), player.getScoreboardName(), command);
    }

    private void command(CommandSourceStack source, String name, String command) {
        try {
            server.getCommands().getDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            Host.print("[" + name + "] ! " + e.getMessage());
        } catch (RuntimeException e) {
            Host.print("[" + name + "] ! An unexpected error occurred trying to execute that command: " + e);
            e.printStackTrace();
        }
    }

    private void give(String[] w) {
        ServerPlayer p = player();
        Identifier id = Identifier.parse(w[1]);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Host.print("* unknown item " + id);
            return;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        int count = w.length > 2 ? Integer.parseInt(w[2]) : 1;
        Holder<Enchantment> enchantment = null;
        int level = 1;
        if (w.length > 3) {
            String ench = w[3].contains(":") ? w[3].substring(w[3].indexOf(':') + 1) : w[3];
            enchantment = Enchantments.holder(ench);
            if (enchantment == null) {
                Host.print("* unknown enchantment " + w[3]);
                return;
            }
            level = w.length > 4 ? Integer.parseInt(w[4]) : 1;
        }
        int left = count;
        while (left > 0) {
            ItemStack stack = new ItemStack(item, 1);
            int n = Math.min(left, stack.getMaxStackSize());
            stack.setCount(n);
            if (enchantment != null) {
                stack.enchant(enchantment, level);
            }
            if (!p.getInventory().add(stack)) {
                Host.print("* inventory full");
                break;
            }
            left -= n;
        }
        Host.print("* gave " + (count - left) + " " + id + " to " + p.getScoreboardName());
    }

    private void inv() {
        ServerPlayer p = player();
        boolean any = false;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack stack = p.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                any = true;
                Host.print("* slot " + i + ": " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                        + " " + stack.save(new net.minecraft.nbt.CompoundTag()));
            }
        }
        if (!any) {
            Host.print("* inventory empty");
        }
    }

    private void move(String[] w) {
        ServerPlayer p = player();
        double x = Double.parseDouble(w[1]);
        double y = Double.parseDouble(w[2]);
        double z = Double.parseDouble(w[3]);
        float yaw = switch (w.length > 4 ? w[4].toLowerCase(Locale.ROOT) : "south") {
            case "west" -> 90f;
            case "north" -> 180f;
            case "east" -> 270f;
            default -> 0f;
        };
        p.setPos(x, y, z);
        p.setYRot(yaw);
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null) {
            local.setPos(x, y, z);
            local.setYRot(yaw);
        }
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private void use(String[] w) {
        BlockPos pos = pos(w);
        ServerLevel level = server.overworld();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            Host.print("* nothing to use at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            return;
        }
        state.useWithoutItem(level, player(), new BlockHitResult(pos, Direction.UP));
    }

    private void breakBlock(String[] w) {
        BlockPos pos = pos(w);
        ServerLevel level = server.overworld();
        if (level.getBlockState(pos).isAir()) {
            Host.print("* nothing to break at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            return;
        }
        level.destroyBlock(pos, false);
    }

    private Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            Host.print("* no screen open");
        }
        return screen;
    }

    private void click(String[] w) {
        Screen screen = screen();
        if (screen == null) {
            return;
        }
        mouseX = Integer.parseInt(w[1]);
        mouseY = Integer.parseInt(w[2]);
        int button = 0;
        int modifiers = 0;
        for (int i = 3; i < w.length; i++) {
            switch (w[i].toLowerCase(Locale.ROOT)) {
                case "shift" -> modifiers |= 1;
                case "left" -> button = 0;
                case "right" -> button = 1;
                case "middle" -> button = 2;
                default -> button = Integer.parseInt(w[i]);
            }
        }
        screen.mouseMoved(mouseX, mouseY);
        Minecraft.getInstance().renderFrame(mouseX, mouseY);
        screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, button, modifiers), false);
    }

    private void type(String text) {
        Screen screen = screen();
        if (screen != null) {
            text.codePoints().forEach(cp -> {
                Screen current = Minecraft.getInstance().screen;
                if (current != null) {
                    current.charTyped(new CharacterEvent(cp, 0));
                }
            });
        }
    }

    private void key(String[] w) {
        Screen screen = screen();
        if (screen == null) {
            return;
        }
        String name = w[1].toUpperCase(Locale.ROOT);
        int code = switch (name) {
            case "ENTER", "RETURN" -> KeyEvent.ENTER;
            case "ESCAPE", "ESC" -> KeyEvent.ESCAPE;
            case "BACKSPACE" -> KeyEvent.BACKSPACE;
            case "KP_ENTER" -> KeyEvent.KP_ENTER;
            case "TAB" -> 258;
            case "DELETE" -> 261;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "HOME" -> 268;
            case "END" -> 269;
            default -> name.length() == 1 ? name.charAt(0) : name.matches("\\d+") ? Integer.parseInt(name) : -1;
        };
        if (code < 0) {
            Host.print("* unknown key " + w[1]);
            return;
        }
        screen.keyPressed(new KeyEvent(code, 0, 0));
    }

    private void shot(String file) {
        BufferedImage image = Minecraft.getInstance().renderFrame(mouseX, mouseY);
        Path path = Paths.get(file.strip());
        try {
            if (path.toAbsolutePath().getParent() != null) {
                Files.createDirectories(path.toAbsolutePath().getParent());
            }
            ImageIO.write(image, "png", path.toFile());
            Host.print("* saved " + path);
        } catch (IOException e) {
            Host.print("* could not save " + path + ": " + e.getMessage());
        }
    }

    private void tick(int times) {
        for (int t = 0; t < times; t++) {
            // A real server ticks by itself about twenty times a second. Here the world advances
            // only through this loop, where each count is one server tick, one client time step
            // and one screen tick.
            server.tick();
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                mc.level.advanceTime(1);
            }
            if (mc.screen != null) {
                mc.screen.tick();
            }
            Host.syncClient();
        }
    }
}
