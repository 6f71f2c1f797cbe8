// Stand-in for Bukkit's Player: an online player, whose messages are printed with the name in front.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private World world;
    private boolean op;

    public Player(String name, UUID uniqueId, InetSocketAddress address, World world) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = address;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public World getWorld() {
        return world;
    }

    public boolean teleport(Location location) {
        world = location.getWorld();
        return true;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    /** A permission that no plug-in declares defaults to ops, as on a real server. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void kickPlayer(String reason) {
        sendMessage(reason);
        Bukkit.getServer().quit(this);
    }
}
