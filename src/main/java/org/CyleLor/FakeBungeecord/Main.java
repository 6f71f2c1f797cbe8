/*
 * Simulates a network of separate game servers inside one Bukkit server. Each configured server is
 * a Server object with a group of world names, a spawn point and a player list, and all of them
 * are kept in the servers list. onEnable loads the config, registers this class as command
 * executor and listener, builds that list from the "servers" section, then places players who are
 * already online. The send and server commands move a player in three steps: remove them from
 * their current Server, teleport them to the target's spawn, and add them to the target. The join,
 * chat, find and quit paths all use getServerPlayerIs, which resolves a player's Server from their
 * current world first and from the player lists second. Players get config messages with '&'
 * turned into the color character, while the console gets the same messages with '&' stripped,
 * printed to standard output.
 */
package org.CyleLor.FakeBungeecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements CommandExecutor,Listener{
    /**
     * Printed only in the enable and disable log lines.
     */
    private static double version = 1.0;
    /**
     * Replaced as a whole by addServers. Its order follows the config key order, and that order
     * decides which server wins in getServerPlayerIs and what each index means in the random pick
     * on join.
     */
    private List<Server> servers = new ArrayList<Server>();
    /**
     * The steps run in order because addServers must fill the server list before initPlayers
     * resolves each online player against it.
     */
    public void onEnable(){
        System.out.println("This server is using FakeBungeecord v" + version);
        // Writes the bundled config only when no config file exists yet, so an admin's edited file
        // is kept.
        saveDefaultConfig();
        getConfig().options().copyDefaults(false);
        addCommands();
        addListeners();
        addServers();
        initPlayers();
    }
    private void addServers() {
        // getKeys(false) returns only the direct children of "servers". For example, a section
        // with lobby and survival yields ["lobby", "survival"], and each name then becomes the key
        // prefix for that server's worlds and spawn.
        List<String> servers_in_string = new ArrayList<String>(getConfig().getConfigurationSection("servers").getKeys(false));
        List<Server> servers = new ArrayList<Server>();

        for(int i = 0;i < servers_in_string.size();i++){
            // The world list comes from servers.<name>.worlds. These names are what
            // getServerPlayerIs later matches against a player's current world.
            Server newServer = new Server(getConfig().getStringList("servers." + servers_in_string.get(i) + ".worlds"),servers_in_string.get(i));
            // The spawn world is looked up by its configured name, so it is null when that world
            // is not loaded at enable time. The server command checks for this case. Coordinates
            // are read as ints, and a missing key reads as 0.
            newServer.setSpawn(getServer().getWorld(getConfig().getString("servers." + servers_in_string.get(i) + ".spawn.World")), getConfig().getInt("servers." + servers_in_string.get(i) + ".spawn.x"), getConfig().getInt("servers." + servers_in_string.get(i) + ".spawn.y"), getConfig().getInt("servers." + servers_in_string.get(i)+ ".spawn.z"));
            servers.add(newServer);
        }

        // The field is swapped only after the whole list has been built.
        this.servers = servers;

    }
    private void addListeners() {
        Bukkit.getPluginManager().registerEvents(this,this);
    }
    private void initPlayers() {
        if(getServer().getOnlinePlayers().size() == 0) return;
        for(Player p : getServer().getOnlinePlayers()){
            // All player lists are fresh at this point, so each online player is matched to a
            // server only through the world they stand in.
            getServerPlayerIs(p).join(p);
        }


    }
    private void addCommands() {
        // All nine commands are routed to onCommand, which tells them apart by cmd.getName().
        getCommand("alert").setExecutor(this);
        getCommand("bungee").setExecutor(this);
        getCommand("end").setExecutor(this);
        getCommand("find").setExecutor(this);
        getCommand("glist").setExecutor(this);
        getCommand("greload").setExecutor(this);
        getCommand("ip").setExecutor(this);
        getCommand("send").setExecutor(this);
        getCommand("server").setExecutor(this);
    }
    public void onDisable(){
        System.out.println("FakeBungeecord v" + version + " disabled");
    }
    public JavaPlugin getPlugin(){
        return this;
    }
    public List<Server> getServers(){
        return servers;
    }
    /**
     * Evaluated once, when the plugin object is created and before onEnable runs. A later greload
     * therefore does not change the prefix. Every '&' becomes the color character, so "&6[Net]" is
     * shown in color.
     */
    private String prefix = getConfig().getString("prefix").replaceAll("&",ChatColor.COLOR_CHAR+"");

    /**
     * Dispatches on the command name into two branches. Players are checked against the permission
     * node stored under permissions.<command>. Console senders skip every permission check and get
     * plain text on standard output. The method always returns true, so Bukkit never shows the
     * command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(sender instanceof Player){
            Player p = (Player)sender;
            // Expected form is "/send <player|all> <server>", for example "/send Steve lobby".
            // args[0] is the player and args[1] is the server.
            if(cmd.getName().equalsIgnoreCase("send")){
                if(!p.hasPermission(getConfig().getString("permissions.send"))){
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else if(args.length <= 1){
                    p.sendMessage(prefix + getConfig().getString("messages.scmd-no-args").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else{
                    // getServer matches names case-insensitively, so "LOBBY" finds a server
                    // configured as "lobby".
                    Server s = getServer(args[1]);
                    if(s == null){
                        p.sendMessage(prefix + getConfig().getString("messages.server-not-exist").replaceAll("&",""+ChatColor.COLOR_CHAR).replaceAll("%server%",args[1]));
                    }else if(Bukkit.getPlayer(args[0]) == null && !args[0].equalsIgnoreCase("all")){
                        p.sendMessage(prefix + getConfig().getString("messages.player-not-found").replaceAll("&",""+ChatColor.COLOR_CHAR).replaceAll("%player%",args[0]));
                    }else{
                        // Every online player is moved, including the sender, and the sender gets
                        // one confirmation line per moved player.
                        if(args[0].equalsIgnoreCase("all")){
                            for(Player i : getServer().getOnlinePlayers()){
                                // Leaving the old server before joining the new one keeps a player
                                // from sitting in two player lists at once.
                                getServerPlayerIs(i).leave(i);
                                sendToWorld(i,s);
                                s.join(i);
                                p.sendMessage(prefix + getConfig().getString("messages.scmd-player-sent").replaceAll("&",ChatColor.COLOR_CHAR+"").replaceAll("%player%",i.getName()).replaceAll("%server%",args[1]));
                            }

                        }else{
                            Player target = getServer().getPlayer(args[0]);
                            getServerPlayerIs(target).leave(target);
                            sendToWorld(target,s);
                            // The confirmation shows the name as typed in args[0] and the server's
                            // configured name. The player is added to the target's list right
                            // after this message, in the same call.
                            p.sendMessage(prefix + getConfig().getString("messages.scmd-player-sent").replaceAll("&",ChatColor.COLOR_CHAR+"").replaceAll("%player%",args[0]).replaceAll("%server%",s.getName()));
                            s.join(target);
                        }
                   }
                }
            }
            // Expected form is "/find <player>". The reply names the server that getServerPlayerIs
            // resolves for that player.
            if(cmd.getName().equalsIgnoreCase("find")){
                if(!p.hasPermission(getConfig().getString("permissions.find"))){
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else{
                    if(args.length == 0){
                        p.sendMessage(prefix + getConfig().getString("messages.fcmd-no-args").replaceAll("&",ChatColor.COLOR_CHAR+""));
                    }else{
                        if(getServer().getPlayer(args[0]) == null){
                            p.sendMessage(prefix + getConfig().getString("messages.player-not-found").replaceAll("&",ChatColor.COLOR_CHAR+"").replaceAll("%player%",args[0]));
                        }else{
                            // The reported server comes from the target's current world. A server's
                            // player list is used only when no server lists that world.
                            p.sendMessage(prefix + getConfig().getString("messages.fcmd-player-found").replaceAll("&",ChatColor.COLOR_CHAR+"").replaceAll("%player%",args[0]).replaceAll("%server%",getServerPlayerIs(getServer().getPlayer(args[0])).getName()));

                        }
                    }
                }
            }
            // Every argument is joined with a trailing space, so "/alert hello world" gives the
            // message "hello world ".
            if(cmd.getName().equalsIgnoreCase("alert")){
                if(!p.hasPermission(getConfig().getString("permissions.alert"))){
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else{
                    if(args.length == 0){
                        p.sendMessage(getConfig().getString("messages.acmd-no-args").replaceAll("&",ChatColor.COLOR_CHAR+""));
                    }else{
                        String message = "";
                        for(String m : args){
                            message += m + " ";
                        }
                        for(Player i : Bukkit.getOnlinePlayers()){
                            // The template's '&' codes are translated before the message is
                            // inserted, so any '&' typed by the player stays literal. Because
                            // replace is literal, characters such as '$' in the typed text are
                            // inserted unchanged.
                            i.sendMessage(getConfig().getString("messages.acmd-syntax").replaceAll("&",ChatColor.COLOR_CHAR+"").replace("%message%",message));
                        }
                        // The same alert is echoed to the console with color markers removed.
                        System.out.println(getConfig().getString("messages.acmd-syntax").replaceAll("&","").replace("%message%",message));
                    }
                }
            }
            // No permission check applies. Two fixed lines are sent, with only the server's own
            // version filled in through Bukkit.getVersion().
            if(cmd.getName().equalsIgnoreCase("bungee")){
                p.sendMessage(ChatColor.BLUE + "This server is running BungeeCord version");
                p.sendMessage(ChatColor.BLUE + "git:BungeeCord-Bootstrap:git-Spigot-2086bb0-8cc5a7e (MC: "+Bukkit.getVersion()+")-SNAPSOT:968916c:1316 by md_5");
            }
            // With no arguments the server shuts down at once. With arguments, every player is
            // first kicked with the joined text, where '&' does become color.
            if(cmd.getName().equalsIgnoreCase("end")){
                if(!p.hasPermission(getConfig().getString("permissions.end"))){
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else{
                    if(args.length == 0){
                        Bukkit.shutdown();
                    }else{
                        String message = "";
                        for(String s : args){
                            message += s+" ";
                        }
                        for(Player i : Bukkit.getOnlinePlayers()){
                            i.kickPlayer(message.replaceAll("&",""+ChatColor.COLOR_CHAR));
                        }
                        Bukkit.shutdown();
                    }
                }
            }
            // Lists each server from its player list, not from the worlds players currently stand
            // in. Names are joined with a bare comma, so Steve and Alex give "Steve,Alex", and an
            // empty list gives an empty string.
            if(cmd.getName().equalsIgnoreCase("glist")){
                if(!p.hasPermission(getConfig().getString("permissions.glist"))){
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else{
                    for(Server s : getServers()){
                        String players = "";
                        for(int i = 0;i < s.getPlayers().size();i++){
                            if(i == s.getPlayers().size()-1){
                                players += s.getPlayers().get(i).getName();
                            }else{
                                players += s.getPlayers().get(i).getName() + ",";
                            }
                        }
                        p.sendMessage(getConfig().getString("messages.lcmd-syntax").replaceAll("&",ChatColor.COLOR_CHAR+"").replaceAll("%server%",s.getName()).replaceAll("%count%",s.getPlayersCount()+"").replaceAll("%players%",players));
                    }
                }
            }
            // The confirmation is sent before reloadConfig, so its text comes from the old config.
            // The reload does not rebuild the server list or the prefix; only later getConfig
            // reads see the new values.
            if(cmd.getName().equalsIgnoreCase("greload")){
                if(!p.hasPermission(getConfig().getString("permissions.greload"))){
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else{
                    p.sendMessage(getConfig().getString("messages.rcmd-reloaded").replaceAll("&",ChatColor.COLOR_CHAR+""));
                    reloadConfig();
                }
            }
            // Expected form is "/ip <player>". The reply includes the player's address.
            if(cmd.getName().equalsIgnoreCase("ip")){
                if(!p.hasPermission(getConfig().getString("permissions.ip"))){
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&",ChatColor.COLOR_CHAR+""));
                }else{
                    if(args.length == 0){
                        p.sendMessage(getConfig().getString("messages.icmd-no-args").replaceAll("&",ChatColor.COLOR_CHAR+""));
                    }else{
                        if(getServer().getPlayer(args[0]) == null){
                            p.sendMessage(getConfig().getString("messages.player-not-found").replaceAll("&", ChatColor.COLOR_CHAR + "").replaceAll("%player%", args[0]));
                        }else{
                            // An InetAddress prints as "host/address", or "/address" when it has
                            // no host name. replaceAll("/", "") removes every slash in the
                            // finished message, including any slash in the template itself.
                            p.sendMessage(getConfig().getString("messages.icmd-found").replaceAll("&",ChatColor.COLOR_CHAR+"").replaceAll("%player%",getServer().getPlayer(args[0]).getName()).replaceAll("%ip%",getServer().getPlayer(args[0]).getAddress().getAddress()+"").replaceAll("/",""));

                        }
                    }
                }
            }
            // With no argument, this lists every server name separated by ", ". With a name, the
            // player is moved only after both the server and its spawn world are confirmed to
            // exist.
            if(cmd.getName().equalsIgnoreCase("server")){
                if(!p.hasPermission(getConfig().getString("permissions.server"))) {
                    p.sendMessage(getConfig().getString("messages.no-permissions").replaceAll("&", ChatColor.COLOR_CHAR + ""));
                }else {
                    if (args.length == 0) {
                        String servers = "";
                        for (int i = 0; i < this.servers.size(); i++) {
                            if (i == this.servers.size() - 1) {
                                servers += this.servers.get(i).getName();
                            } else {
                                servers += this.servers.get(i).getName() + ", ";
                            }
                        }
                        p.sendMessage(getConfig().getString("messages.secmd-no-args").replaceAll("&", ChatColor.COLOR_CHAR + "").replaceAll("%servers%", servers));
                    } else {
                        if (getServer(args[0]) == null) {
                            p.sendMessage(getConfig().getString("messages.server-not-exist").replaceAll("&", ChatColor.COLOR_CHAR + "").replaceAll("%server%", args[0]));
                        } else if (getServer(args[0]).getSpawnWorld() == null || getServer().getWorld(getServer(args[0]).getSpawnWorld().getName()) == null) {
                            p.sendMessage(getConfig().getString("messages.world-not-exist").replaceAll("&", ChatColor.COLOR_CHAR + "").replaceAll("%world%", getConfig().getString("servers." + getServer(args[0]).getName() + ".spawn.World")));
                        } else {
                            p.sendMessage(getConfig().getString("messages.secmd-sending").replaceAll("&", ChatColor.COLOR_CHAR + "").replaceAll("%server%", getServer(args[0]).getName()));
                            Server s = getServer(args[0]);
                            // The membership change happens before the teleport here, which is the
                            // reverse of the send branch. Both orders end with the player in the
                            // target's list and at its spawn.
                            getServerPlayerIs(p).leave(p);
                            s.join(p);
                            sendToWorld(p,s);
                        }
                    }
                }
            }
        }else{
            // Mirrors the player send branch without a permission check, printing each result to
            // the console.
            if(cmd.getName().equalsIgnoreCase("send")){
                if(args.length <= 1){
                    System.out.println(prefix + getConfig().getString("messages.scmd-no-args").replaceAll("&",""));
                }else{
                    Server s = getServer(args[1]);
                    if(s == null){
                        System.out.println(prefix + getConfig().getString("messages.server-not-exist").replaceAll("&","").replaceAll("%server%",args[1]));
                    }else if(Bukkit.getPlayer(args[0]) == null && !args[0].equalsIgnoreCase("all")){
                        System.out.println(prefix + getConfig().getString("messages.player-not-found").replaceAll("&","").replaceAll("%player%",args[0]));
                    }else{
                        if(args[0].equalsIgnoreCase("all")){
                            for(Player i : Bukkit.getOnlinePlayers()){
                                getServerPlayerIs(i).leave(i);
                                sendToWorld(i,s);
                                s.join(i);
                                System.out.println(prefix + getConfig().getString("messages.scmd-player-sent").replaceAll("&","").replaceAll("%player%",i.getName()).replaceAll("%server%",args[1]));
                            }

                        }else{
                            // The player is looked up by name again for each step. All steps use
                            // the same args[0] value.
                            getServerPlayerIs(Bukkit.getPlayer(args[0])).leave(Bukkit.getPlayer(args[0]));
                            sendToWorld(Bukkit.getPlayer(args[0]),s);
                            s.join(Bukkit.getPlayer(args[0]));
                            System.out.println(prefix + getConfig().getString("messages.scmd-player-sent").replaceAll("&","").replaceAll("%player%", args[0]).replaceAll("%server%",s.getName()));
                        }
                    }
                }
            }
            if(cmd.getName().equalsIgnoreCase("find")){
                if(args.length == 0){
                    System.out.println(prefix + getConfig().getString("messages.fcmd-no-args").replaceAll("&",""));
                }else{
                    if(getServer().getPlayer(args[0]) == null){
                        System.out.println(prefix + getConfig().getString("messages.player-not-found").replaceAll("&","").replaceAll("%player%",args[0]));
                    }else{
                        System.out.println(prefix + getConfig().getString("messages.fcmd-player-found").replaceAll("&","").replaceAll("%player%",args[0]).replaceAll("%server%",getServerPlayerIs(Bukkit.getPlayer(args[0])).getName()));

                    }
                }
            }
            if(cmd.getName().equalsIgnoreCase("alert")){
                if(args.length == 0){
                    System.out.println(getConfig().getString("messages.acmd-no-args").replaceAll("&",""));
                }else{
                    String message = "";
                    for(String m : args){
                        message += m + " ";
                    }
                    for(Player i : Bukkit.getOnlinePlayers()){
                        i.sendMessage(getConfig().getString("messages.acmd-syntax").replaceAll("&",ChatColor.COLOR_CHAR+"").replace("%message%",message));
                    }
                    System.out.println(getConfig().getString("messages.acmd-syntax").replaceAll("&","").replace("%message%",message));
                }
            }
            if(cmd.getName().equalsIgnoreCase("bungee")){
                System.out.println("This server is running BungeeCord version");
                System.out.println("git:BungeeCord-Bootstrap:git-Spigot-2086bb0-8cc5a7e (MC: "+Bukkit.getVersion()+")-SNAPSOT:968916c:1316 by md_5");
            }
            // Same behaviour as the player end branch. When run from the console, the command
            // always reaches shutdown.
            if(cmd.getName().equalsIgnoreCase("end")){
                    if(args.length == 0){
                        Bukkit.shutdown();
                    }else{
                        String message = "";
                        for(String s : args){
                            message += s+ " ";
                        }
                        for(Player i : Bukkit.getOnlinePlayers()){
                            i.kickPlayer(message.replaceAll("&",""+ChatColor.COLOR_CHAR));
                        }
                        Bukkit.shutdown();
                }
            }
            // Same listing as the player glist branch, printed once per server.
            if(cmd.getName().equalsIgnoreCase("glist")){
                    for(Server s : getServers()){
                        String players = "";
                        for(int i = 0;i < s.getPlayers().size();i++){
                            if(i == s.getPlayers().size()-1){
                                players += s.getPlayers().get(i).getName();
                            }else{
                                players += s.getPlayers().get(i).getName() + ",";
                            }
                        }
                        System.out.println(getConfig().getString("messages.lcmd-syntax").replaceAll("&","").replaceAll("%server%",s.getName()).replaceAll("%count%",s.getPlayersCount()+"").replaceAll("%players%",players));
                    }
            }
            // Unlike the player branch, the reload happens first, so the confirmation comes from
            // the new config.
            if(cmd.getName().equalsIgnoreCase("greload")){
                reloadConfig();
                System.out.println(getConfig().getString("messages.rcmd-reloaded").replaceAll("&",""));
            }
            if(cmd.getName().equalsIgnoreCase("ip")){
                if(args.length == 0){
                    System.out.println(getConfig().getString("messages.icmd-no-args").replaceAll("&",""));
                }else{
                    if(Bukkit.getPlayer(args[0]) == null){
                        System.out.println(getConfig().getString("messages.player-not-found").replaceAll("&","").replaceAll("%player%",args[0]));
                    }else{
                        // replaceFirst removes only the first slash, which is the one produced by
                        // the address text or an earlier slash in the template.
                        System.out.println(getConfig().getString("messages.icmd-found").replaceAll("&","").replaceAll("%player%",Bukkit.getPlayer(args[0]).getName()).replaceAll("%ip%",Bukkit.getPlayer(args[0]).getAddress().getAddress()+"").replaceFirst("/",""));

                    }
                }
            }
            // A console has no position or world to move, so the server command is refused.
            if(cmd.getName().equalsIgnoreCase("server")){
                System.out.println("You must be a player!");
            }
        }
        return true;
    }
    /**
     * Runs before login completes and only when listeners.proxy-protocol is true. When ip-forward
     * is true, a login is refused if a player with the same UUID is online. Otherwise the check is
     * an exact, case-sensitive name match. A refused login is kicked with the already-proxy
     * message.
     */
    @EventHandler
    public void onPreJoin(AsyncPlayerPreLoginEvent e){
        if(getConfig().getBoolean("listeners.proxy-protocol")){
            if(getConfig().getBoolean("ip-forward")){
                for(Player p : Bukkit.getOnlinePlayers()){
                    if(p.getUniqueId().equals(e.getUniqueId())){
                        e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
                        e.setKickMessage(prefix + getConfig().getString("messages.already-proxy").replaceAll("&",ChatColor.COLOR_CHAR+""));
                    }
                }
            }else{
                for(Player p : Bukkit.getOnlinePlayers()){
                    if(p.getName().equals(e.getName())){
                        e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
                        e.setKickMessage(prefix + getConfig().getString("messages.already-proxy").replaceAll("&",ChatColor.COLOR_CHAR+""));
                    }
                }
            }
        }
    }
    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        // The list is copied so the removals below do not change the list the config returned.
        List<String> serverNames = new ArrayList<String>(getConfig().getStringList("listeners.priorities"));
        // drop priority entries that name no configured server
        for(int i = 0;i < serverNames.size();i++){
            // The inner loop runs the name check once and then breaks. If no servers are
            // configured, the loop body never runs and no entry is removed. i-- keeps the scan on
            // the entry that shifted into slot i.
            for(int j = 0;j < getServers().size();j++){
                if(getServer(serverNames.get(i)) == null){
                    serverNames.remove(i);
                    i--;
                    break;
                }
            }
        }
        // Picks evenly among the valid priority names. For priorities [lobby, hub], each one is
        // chosen half the time.
        Random r = new Random();
        if(serverNames.size() != 0){
            int rserver = r.nextInt(serverNames.size());
            Server server = getServer(serverNames.get(rserver));
            // The player is added straight to the chosen server's player list instead of through
            // join.
            server.getPlayers().add(e.getPlayer());
            sendToWorld(e.getPlayer(),server);


        }else{
            // Random.nextInt needs a positive bound, so this fallback requires at least one
            // configured server.
            int rserver = r.nextInt(getServers().size());
            Server server = getServers().get(rserver);
            server.join(e.getPlayer());
            sendToWorld(e.getPlayer(),server);
        }
    }
    /**
     * Recipients are removed from the event's recipient set, so the message is still sent but only
     * to players whose resolved server equals the sender's.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e){
        // chat only reaches players on the same server as the sender
        List<Player> players = new ArrayList<Player>(Bukkit.getOnlinePlayers());
        for(int i = 0;i < players.size();i++){
            Player p = players.get(i);
            // For every recipient checked, the sender's server name and the recipient's server
            // name are printed to standard output.
            System.out.println(getServerPlayerIs(e.getPlayer()).getName());
            System.out.println(getServerPlayerIs(p).getName());
            if(!getServerPlayerIs(e.getPlayer()).equals(getServerPlayerIs(p))){
                e.getRecipients().remove(p);
            }
        }


    }
    /**
     * The check compares the full chat line, slash and arguments included, and is case-sensitive.
     * If "/plugins" is disabled, "/plugins" is blocked but "/pl" and "/plugins x" are not.
     */
    @EventHandler
    public void preCommand(PlayerCommandPreprocessEvent e){
        if(getConfig().getStringList("disabled_commands").contains(e.getMessage())){
            // Cancelling the event stops the command from running, and the player sees the
            // configured unknown-command text instead.
            e.setCancelled(true);
            e.getPlayer().sendMessage(getConfig().getString("messages.unknown-command").replaceAll("&",ChatColor.COLOR_CHAR+""));

        }
    }
    /**
     * Teleports to the server's integer spawn coordinates, which land on the block corner, with
     * yaw and pitch 0. Player lists are not touched here, so callers pair this with leave and
     * join.
     */
    public void sendToWorld(Player p,Server s){
        p.teleport(new Location(s.getSpawnWorld(),s.getSpawnX(),s.getSpawnY(),s.getSpawnZ()));
    }
    // the server is found by the world the player currently stands in
    public Server getServerPlayerIs(Player p){
        // The first server whose world list contains the name wins. If a world is listed under two
        // servers, the earlier one in the list is used. When no server lists the world, such as a
        // nether, the server whose player list holds the player is used, else the result is null.
        for(int i = 0;i < getServers().size();i++){
            // Prints the player's world, the server's world list and the server name for every
            // server tested.
            System.out.println(p.getWorld().getName() + " " + getServers().get(i).getWorlds() + " " + getServers().get(i).getName());
            // contains compares with equals, so the world name must match a listed name exactly,
            // including case.
            if(getServers().get(i).getWorlds().contains(p.getWorld().getName())){
                return getServers().get(i);
            }
        }
        for(Server s : getServers()){
            if(s.getPlayers().contains(p)){
                return s;
            }
        }
        return null;
    }
    @EventHandler
    public void onLeave(PlayerQuitEvent e){
        Player p = e.getPlayer();
        // The server is resolved from the world the player is in when they quit, or from the player
        // lists when no server lists that world.
        getServerPlayerIs(p).leave(p);


    }
    /**
     * A linear, case-insensitive search that returns the first server with a matching name, or
     * null when none matches.
     */
    public Server getServer(String name){
        for(Server s : getServers()){
            if(s.getName().equalsIgnoreCase(name)){
                return s;
            }
        }
        return null;
    }
}
