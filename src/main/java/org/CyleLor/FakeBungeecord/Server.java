/*
 * Records one configured server: its name, the names of its worlds, a spawn point and the players
 * currently on it. join and leave edit the same list that getPlayers hands out, so callers see
 * changes at once.
 */
package org.CyleLor.FakeBungeecord;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * One configured "server": a name, the names of the worlds that belong to it, its spawn, and the
 * players that are on it.
 */
public class Server {
    private List<String> worlds;
    private String name;
    private List<Player> players = new ArrayList<Player>();
    /**
     * Stays null, with all three coordinates at 0, until setSpawn is called.
     */
    private World spawnWorld;
    private int spawnX;
    private int spawnY;
    private int spawnZ;
    public Server(List<String> worlds, String name){
        this.worlds = worlds;
        this.name = name;
    }
    public void setSpawn(World world, int x, int y, int z){
        spawnWorld = world;
        spawnX = x;
        spawnY = y;
        spawnZ = z;
    }
    public String getName(){
        return name;
    }
    public List<String> getWorlds(){
        return worlds;
    }
    public List<Player> getPlayers(){
        return players;
    }
    public int getPlayersCount(){
        return players.size();
    }
    public void join(Player p){
        // There is no duplicate check: joining twice lists the player twice, and one leave removes
        // only one entry.
        players.add(p);
    }
    public void leave(Player p){
        players.remove(p);
    }
    public World getSpawnWorld(){
        return spawnWorld;
    }
    public int getSpawnX(){
        return spawnX;
    }
    public int getSpawnY(){
        return spawnY;
    }
    public int getSpawnZ(){
        return spawnZ;
    }
}
