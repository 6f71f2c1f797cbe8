// Stand-in for the Bukkit server that hosts plug-ins. Started as `java -jar <this jar> [world ...]` in a server
// folder, it creates the worlds, loads plugins/*.jar (or folders of classes) by their plugin.yml, enables them,
// then reads console lines standing in for game clients and the server console:
//   join <name> [address] | op <name> | chat <name> <text or /command> | quit <name> | reload | <command> [args]
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = System.out::println;
    private boolean running = true;

    public Server(File folder, String... worldNames) {
        this.folder = folder;
        for (String name : worldNames.length == 0 ? new String[] {"world"} : worldNames) {
            worlds.put(name, new World(name));
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), args);
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.running && (line = in.readLine()) != null;) {
            try {
                server.console(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadPlugins() throws IOException, ReflectiveOperationException {
        File[] files = new File(folder, "plugins").listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            URL description = loader.findResource("plugin.yml");
            if (description != null) {
                Map<?, ?> yml;
                try (InputStream in = description.openStream()) {
                    yml = new Yaml().load(in);
                }
                // A plugin.yml with no commands section fails here, while Bukkit loads such a
                // plug-in.
                for (Object command : ((Map<?, ?>) yml.get("commands")).keySet()) {
                    commands.put(command.toString().toLowerCase(), new Command(command.toString()));
                }
                JavaPlugin plugin = JavaPlugin.create(loader, yml.get("name").toString(), yml.get("main").toString());
                plugins.add(plugin);
                // Each plug-in is enabled as soon as it loads, unlike Bukkit, which loads every
                // plug-in, calling onLoad, before enabling any.
                plugin.onEnable();
            }
        }
    }

    public void console(String line) throws Exception {
        String[] words = line.trim().split(" +");
        Player player = words.length > 1 ? getPlayer(words[1]) : null;
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
            case "op" -> player.setOp(true);
            case "chat" -> chat(player, line.trim().split(" +", 3)[2]);
            case "quit" -> quit(player);
            case "reload" -> {
                disablePlugins();
                loadPlugins();
            }
            default -> command(console, words);
        }
    }

    private void join(String name, String address) throws IOException {
        InetAddress ip = InetAddress.getByName(address);
        UUID uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, uniqueId);
        pluginManager.callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            System.out.println(name + " was refused: " + login.getKickMessage());
            return;
        }
        Player player = new Player(name, uniqueId, new InetSocketAddress(ip, 25565), worlds.values().iterator().next());
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                command(player, text.substring(1).split(" +"));
            }
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, new LinkedHashSet<>(players));
            pluginManager.callEvent(event);
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage("<" + player.getName() + "> " + text);
            }
        }
    }

    private void command(CommandSender sender, String[] words) {
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    private void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
        commands.clear();
        pluginManager.clearPlugins();
    }

    public void shutdown() {
        disablePlugins();
        running = false;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public File getWorldContainer() {
        return folder;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public Player getPlayer(String name) {
        for (Player player : players) {
            // Only a whole name, ignoring case, matches here; Bukkit's getPlayer also accepts the
            // start of a name.
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public String getVersion() {
        // A fixed text here, whereas Bukkit returns the running build's version, Minecraft version
        // included.
        return "1.0-stand-in";
    }
}
