// Stand-in for Bukkit's JavaPlugin: a plug-in's main class, with its commands and its config file
// plugins/<name>/config.yml in the server folder, whose defaults are the plug-in's own config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private static URLClassLoader nextLoader;
    private static String nextName;
    private final URLClassLoader loader = nextLoader;
    private final File configFile = new File(Bukkit.getServer().getWorldContainer(), "plugins/" + nextName + "/config.yml");
    private FileConfiguration config;

    /** Creates a plug-in's main class, which may read its config as soon as it is built, as on the real host. */
    public static JavaPlugin create(URLClassLoader loader, String name, String main) throws ReflectiveOperationException {
        nextLoader = loader;
        nextName = name;
        return (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    /**
     * Unlike Bukkit, which lowercases the name and returns null for a command that another plug-in
     * owns, this stub passes the name unchanged to the server and returns whatever it gives.
     */
    public Command getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * A config file that cannot be read throws here, where Bukkit logs the error and keeps going.
     */
    public void reloadConfig() {
        try {
            config = new FileConfiguration(read(configFile.exists() ? configFile.toURI().toURL() : null), read(loader.findResource("config.yml")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<?, ?> read(URL url) throws IOException {
        if (url == null) {
            return Map.of();
        }
        try (InputStream in = url.openStream()) {
            Map<?, ?> values = new Yaml().load(in);
            return values == null ? Map.of() : values;
        }
    }
}
