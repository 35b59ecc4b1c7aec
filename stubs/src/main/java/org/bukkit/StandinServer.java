// Stand-in for a Paper server, not Paper itself: it loads plug-in jars as Paper would, ticks a main
// thread at 20 ticks a second and takes console lines that play the part of players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import github.scarsz.discordsrv.DiscordSRV;
import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandinServer {
    final Map<String, Player> online = new LinkedHashMap<>();
    final Map<String, Player> seen = new HashMap<>();
    final Map<String, PluginCommand> commands = new HashMap<>();
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender();
    private final File root;
    /** The names of the players seen on this server, one a line, kept across restarts as Paper's user cache is. */
    private final File userCache;
    /** Every line printed, in order, so that tests can wait for a reply. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean running = true;
    private final Thread mainThread = new Thread(this::tickLoop, "Server thread");

    /** Starts the server in root, enabling DiscordSRV for "--discordsrv" and each named plug-in jar or folder. */
    public StandinServer(File root, String... args) {
        this.root = root;
        this.userCache = new File(root, "usercache.txt");
        Bukkit.server = this;
        mainThread.start();
        onMain(() -> {
            if (userCache.exists()) Files.readAllLines(userCache.toPath()).forEach(this::remember);
        });
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        onMain(() -> {
            if (rest.remove("--discordsrv")) enable(new DiscordSRV(), "DiscordSRV");
            for (String path : rest) load(new File(path));
        });
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("."), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.run(line.trim());
        }
        server.stop();
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Runs one console line on the main thread and returns once it has run; "wait" only sleeps. */
    public void run(String line) {
        if (line.startsWith("wait ")) {
            try {
                Thread.sleep((long) (Double.parseDouble(line.substring(5)) * 1000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (!line.isEmpty()) {
            onMain(() -> handle(line));
        }
    }

    /** Disables the plug-ins in reverse order of enabling and stops the main thread. */
    public void stop() {
        onMain(() -> {
            List<JavaPlugin> plugins = new ArrayList<>(pluginManager.getPlugins());
            Collections.reverse(plugins);
            for (JavaPlugin plugin : plugins) plugin.onDisable();
        });
        running = false;
    }

    private interface Job {
        void run() throws Exception;
    }

    private void onMain(Job job) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        scheduler.runTask(null, () -> {
            try {
                job.run();
            } catch (Exception e) {
                print("[server] " + e);
            }
            done.complete(null);
        });
        done.join();
    }

    private void tickLoop() {
        while (running) {
            long next = System.currentTimeMillis() + 50;
            scheduler.tick();
            try {
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            // Only each command's name is registered; the aliases and permission a plugin.yml may
            // declare are not read, though Paper reads both.
            map.keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
        }
        // Each jar is enabled as soon as it loads, in the order named on the command line, with no
        // sort by the depend entries Paper reads from plugin.yml.
        Class<?> main = loader.loadClass((String) description.get("main"));
        enable((JavaPlugin) main.getDeclaredConstructor().newInstance(), (String) description.get("name"));
    }

    private void enable(JavaPlugin plugin, String name) {
        plugin.init(name, new File(root, "plugins/" + name));
        pluginManager.add(name, plugin);
        plugin.getLogger().info("Enabling " + name);
        plugin.onEnable();
    }

    private Player player(String name) {
        Player player = online.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void handle(String line) throws Exception {
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        String[] words = line.split(" ");
        switch (words[0]) {
            case "join" -> join(words[1], InetAddress.getByName(words.length > 2 ? words[2] : "127.0.0.1"));
            case "quit" -> quit(player(words[1]));
            case "op" -> player(words[1]).op = true;
            case "perm" -> player(words[1]).permissions.add(words[2]);
            case "tab" -> {
                String[] args = line.substring(line.indexOf('/') + 1).split(" ", -1);
                PluginCommand command = commands.get(args[0].toLowerCase());
                List<String> completions = command == null ? List.of()
                        : command.tabComplete(player(words[1]), args[0], Arrays.copyOfRange(args, 1, args.length));
                print("[tab] " + completions.stream().sorted().collect(Collectors.joining(" ")));
            }
            case "inv" -> {
                Inventory inventory = player(words[1]).openInventory;
                for (int slot = 0; inventory != null && slot < inventory.getSize(); slot++) {
                    ItemStack item = inventory.getItem(slot);
                    if (item == null) continue;
                    StringBuilder text = new StringBuilder("[inv] " + slot + " " + item.getType());
                    if (item.getItemMeta().displayName() != null) text.append(" ").append(plain(item.getItemMeta().displayName()));
                    for (Component lore : item.getItemMeta().lore()) {
                        if (!plain(lore).isBlank()) text.append(" | ").append(plain(lore));
                    }
                    print(text.toString());
                }
            }
            case "click" -> {
                Player player = player(words[1]);
                int slot = Integer.parseInt(words[2]);
                Inventory inventory = player.openInventory;
                InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
                pluginManager.callEvent(event);
                if (!event.isCancelled() && inventory.getItem(slot) != null) {
                    print("[" + player.getName() + " took] " + inventory.getItem(slot).getType());
                    inventory.setItem(slot, null);
                }
            }
            default -> {
                int colon = line.indexOf(": ");
                if (colon < 0) throw new IllegalArgumentException("Unknown console line: " + line);
                Player player = player(line.substring(0, colon));
                String text = line.substring(colon + 2);
                if (text.startsWith("/")) {
                    dispatch(player, text.substring(1));
                    return;
                }
                AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
                // Chat is fired here on the main thread, where Paper fires it off the main thread.
                pluginManager.callEvent(event);
                // A chat line that is not cancelled is only printed, not sent to each online
                // player as Paper does.
                if (!event.isCancelled()) print("[chat] " + player.getName() + ": " + text);
            }
        }
    }

    private void dispatch(CommandSender sender, String text) {
        String[] words = text.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        // No permission is tested first and a false return prints nothing, where Paper checks the
        // command's permission and then sends its usage message.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Player remember(String name) {
        return seen.computeIfAbsent(name.toLowerCase(), key -> new Player(name, uuid(name)));
    }

    private void join(String name, InetAddress address) throws Exception {
        UUID uuid = uuid(name);
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(address, uuid);
        // Fired on the main thread, where Paper fires it on a login thread; no PlayerLoginEvent or
        // PlayerJoinEvent follows it here as on Paper.
        pluginManager.callEvent(event);
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[" + name + " refused] " + plain(event.getKickMessage()));
            return;
        }
        if (!seen.containsKey(name.toLowerCase())) {
            Files.writeString(userCache.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        Player player = remember(name);
        // The port is fixed at 25565, where Paper reports the port the client connected from.
        player.address = new InetSocketAddress(address, 25565);
        online.put(name.toLowerCase(), player);
        print("[" + name + " joined]");
    }

    /** Takes a player off the server, as leaving or a kick does. */
    public void quit(Player player) {
        if (online.remove(player.getName().toLowerCase()) == null) return;
        player.openInventory = null;
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }
}
