/*
 * Runs the org.bukkit.Server host in a fresh folder with the compiled plug-in linked into
 * plugins/, catches everything printed on System.out, and drives the host with console lines. run
 * types lines and returns only what they printed, so tests assert on that text, on a player's
 * world or on the online list. edit changes config.yml on disk, and the change counts only after a
 * reload line or /greload. walkIntoNether moves a player without any event, which tests the
 * plug-in's lists apart from the worlds.
 */
package org.CyleLor.FakeBungeecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in host in a new server folder whose plugins/ holds the compiled plug-in, and types
 * its console lines as a server owner would. Players stand in "survival" until the plug-in moves them;
 * no server lists "world_nether".
 */
class MainTest {
    /**
     * A new folder for each test, so every test starts from the config.yml that the plug-in writes
     * when it is enabled.
     */
    @TempDir
    Path folder;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * This is org.bukkit.Server, from the import, which shadows the plug-in's own Server class in
     * this package.
     */
    private Server server;

    @BeforeEach
    void start() throws Exception {
        Files.createDirectories(folder.resolve("plugins"));
        // The host loads any entry of plugins/ that holds a plugin.yml, folders included; the
        // target path is relative to the working directory, so the classes must be built first.
        Files.createSymbolicLink(folder.resolve("plugins/classes"), Paths.get("target/classes").toAbsolutePath());
        // Redirected before the host is built, so the enable message printed by loadPlugins lands
        // in out.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The host places every new player in the first world, so a player found in lobby was
        // moved there by the plug-in; world_nether must exist for walkIntoNether to find it.
        server = new Server(folder.toFile(), "survival", "lobby", "survival_nether", "world_nether");
        server.loadPlugins();
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    /** Types the lines and returns what they printed, without the colour codes. */
    private String run(String... lines) throws Exception {
        // Drops earlier output, so each call returns only what its own lines printed; this is also
        // why the enable message is read from out before any run.
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        // The regex removes each § together with the one character after it, so §9Hi becomes Hi.
        return out.toString(StandardCharsets.UTF_8).replaceAll("\u00A7.", "");
    }

    private void edit(String from, String to) throws Exception {
        Path config = folder.resolve("plugins/FakeBungeecord/config.yml");
        // A plain text swap: if from is not in the file, nothing changes and no error is raised.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    private String world(String player) {
        // Throws NullPointerException for a name that is not online, because the host's getPlayer
        // then returns null.
        return Bukkit.getPlayer(player).getWorld().getName();
    }

    /** As through a portal: the plug-in is not told. */
    private void walkIntoNether(String player) {
        // The host's Location keeps only the world and teleport fires no event, so the plug-in
        // still lists the player where it was.
        Bukkit.getPlayer(player).teleport(new Location(Bukkit.getServer().getWorld("world_nether"), 0, 0, 0));
    }

    @Test
    void enableWritesConfigAndPutsOnlinePlayersOnTheirServers() throws Exception {
        assertTrue(out.toString().contains("This server is using FakeBungeecord v1.0"));
        assertTrue(Files.exists(folder.resolve("plugins/FakeBungeecord/config.yml")));
        // reload disables and re-enables the plug-in with both players online; the test expects
        // each of them back on the server of the world they stand in.
        String log = run("join Alice", "join Bob", "send Bob survival", "reload", "glist");
        assertTrue(log.contains("FakeBungeecord v1.0 disabled") && log.contains("a[lobby] e(1): fAlice") && log.contains("a[survival] e(1): fBob"), log);
    }

    @Test
    void joinPutsPlayerOnPriorityServerAtItsSpawn() throws Exception {
        assertTrue(run("join Alice", "glist").contains("a[lobby] e(1): fAlice"));
        // Players start in survival, so lobby here shows that the plug-in teleported Alice.
        assertEquals("lobby", world("Alice"));
    }

    @Test
    void secondLoginWithOnlineNameIsRefused() throws Exception {
        assertTrue(run("join Alice", "join Alice").contains("Alice was refused: [Network] You are already connected to this network."));
        assertEquals(1, Bukkit.getOnlinePlayers().size());
    }

    @Test
    void chatReachesOnlyPlayersOnSendersServer() throws Exception {
        String log = run("join Alice", "join Bob", "join Carol", "send Carol survival", "chat Alice hello");
        // The host prints each recipient's copy as [name] <sender> text, which shows who received
        // the line.
        assertTrue(log.contains("[Alice] <Alice> hello") && log.contains("[Bob] <Alice> hello"), log);
        assertFalse(log.contains("[Carol] <Alice> hello"), log);
        walkIntoNether("Alice");
        // Alice now stands in world_nether but still reaches Bob and not Carol, so chat follows
        // the plug-in's lists and not the worlds.
        log = run("chat Alice hi", "chat Bob ho");
        assertTrue(log.contains("[Bob] <Alice> hi") && log.contains("[Alice] <Bob> ho") && !log.contains("[Carol]"), log);
    }

    @Test
    void disabledCommandAnswersUnknownCommand() throws Exception {
        assertTrue(run("join Alice", "chat Alice /pl").contains("[Alice] Unknown command. Type \"/help\" for help."));
    }

    @Test
    void quitLeavesServerList() throws Exception {
        // The trailing newline checks that no name follows Bob.
        assertTrue(run("join Alice", "join Bob", "quit Alice", "glist").contains("a[lobby] e(1): fBob\n"));
        walkIntoNether("Bob");
        // Bob quit from a world that no server lists, and lobby still dropped him.
        assertTrue(run("quit Bob", "glist").contains("a[lobby] e(0): f\n"));
    }

    @Test
    void sendMovesPlayerToServerSpawn() throws Exception {
        // op makes the host's hasPermission return true for Alice only.
        String log = run("join Alice", "join Bob", "op Alice", "chat Alice /send Bob survival", "glist");
        assertTrue(log.contains("[Alice] [Network] Sent Bob to survival.") && log.contains("a[survival] e(1): fBob"), log);
        assertEquals("survival", world("Bob"));
        assertTrue(run("send Bob lobby").contains("[Network] aSent Bob to lobby."));
        assertEquals("lobby", world("Bob"));
    }

    @Test
    void serverListsServersAndMovesPlayer() throws Exception {
        String log = run("join Alice", "op Alice", "chat Alice /server", "chat Alice /server survival", "server");
        assertTrue(log.contains("[Alice] Servers: lobby, survival") && log.contains("[Alice] Sending you to survival..."), log);
        assertTrue(log.contains("You must be a player!"), log);
        assertEquals("survival", world("Alice"));
    }

    @Test
    void findNamesPlayersServer() throws Exception {
        String log = run("join Alice", "join Bob", "op Alice", "send Bob survival", "chat Alice /find Bob", "find Alice");
        assertTrue(log.contains("[Alice] [Network] Bob is on survival.") && log.contains("[Network] eAlice is on lobby."), log);
    }

    @Test
    void glistCountsAndNamesPlayersOfEachServer() throws Exception {
        String log = run("join Alice", "join Bob", "op Alice", "chat Alice /glist", "glist");
        assertTrue(log.contains("[Alice] [lobby] (2): Alice,Bob\n[Alice] [survival] (0): \n"), log);
        assertTrue(log.contains("a[lobby] e(2): fAlice,Bob\na[survival] e(0): f\n"), log);
    }

    @Test
    void alertReachesEveryPlayerAndConsole() throws Exception {
        String log = run("join Alice", "join Bob", "send Bob survival", "op Alice", "chat Alice /alert hello all", "alert hi");
        // Bob, on survival, gets the alert too, and the expected text ends with a space before the
        // newline.
        assertTrue(log.contains("[Bob] [Alert] hello all \n") && log.contains("\n8[4Alert8] fhello all \n"), log);
        assertTrue(log.contains("[Alice] [Alert] hi \n[Bob] [Alert] hi \n8[4Alert8] fhi \n"), log);
    }

    @Test
    void ipShowsPlayersAddress() throws Exception {
        String log = run("join Alice", "join Bob 127.0.0.7", "op Alice", "chat Alice /ip Bob", "ip Bob");
        assertTrue(log.contains("[Alice] Bob plays from 127.0.0.7.") && log.contains("\neBob plays from 127.0.0.7."), log);
    }

    @Test
    void greloadReadsConfigFileAgain() throws Exception {
        // The plug-in keeps the text it read at start, so the first /find still shows Usage until
        // /greload.
        edit("Usage: /find", "Try /find");
        String log = run("join Alice", "op Alice", "chat Alice /find", "chat Alice /greload", "chat Alice /find");
        assertTrue(log.contains("[Alice] [Network] Usage: /find <player>\n[Alice] The config was reloaded.\n[Alice] [Network] Try /find <player>"), log);
    }

    @Test
    void bungeeShowsVersionLines() throws Exception {
        String log = run("join Alice", "chat Alice /bungee", "bungee");
        assertTrue(log.contains("[Alice] This server is running BungeeCord version\n[Alice] git:") && log.contains("\nThis server is running BungeeCord version\ngit:"), log);
        assertTrue(log.contains("(MC: " + Bukkit.getVersion() + ")"), log);
    }

    @Test
    void endKicksEveryPlayerThenShutsDown() throws Exception {
        String log = run("join Alice", "join Bob", "op Alice", "chat Alice /end see you");
        // Bob gets the kick text before the plug-in reports that it is disabled, so players are
        // kicked before shutdown.
        assertTrue(log.contains("[Bob] see you \n") && log.indexOf("[Bob] see you") < log.indexOf("FakeBungeecord v1.0 disabled"), log);
        assertTrue(Bukkit.getOnlinePlayers().isEmpty());
    }

    @Test
    void prioritiesNamingNoServerAreDroppedAndFallbackDrawsFromEveryServer() throws Exception {
        edit("priorities: [lobby]", "priorities: [nowhere, survival]");
        // nowhere names no server and is passed over, so the join lands on survival.
        run("reload", "join Alice");
        assertEquals("survival", world("Alice"));
        edit("[nowhere, survival]", "[nowhere]");
        run("reload");
        Set<String> worlds = new HashSet<>();
        // Twenty joins with distinct names, so none of them is refused, give the fallback room to
        // land on both servers.
        for (int i = 0; i < 20; i++) {
            run("join Player" + i);
            worlds.add(world("Player" + i));
        }
        assertEquals(Set.of("lobby", "survival"), worlds);
    }

    @Test
    void loginRefusalMatchesExactNameOrUuidWithIpForward() throws Exception {
        // A name that differs only in case is let in by default.
        assertFalse(run("join Alice", "join alice").contains("refused"));
        edit("ip-forward: false", "ip-forward: true");
        assertTrue(run("reload", "join Alice").contains("Alice was refused"));
        edit("proxy-protocol: true", "proxy-protocol: false");
        // With proxy-protocol off as well, the same name gets in; the host derives the UUID from
        // the exact name bytes, so both Alices share one.
        assertFalse(run("reload", "join Alice").contains("refused"));
    }

    @Test
    void disabledCommandsMatchExactTextOnly() throws Exception {
        edit("[/pl, /plugins]", "[/glist]");
        run("reload", "join Alice", "op Alice");
        // assertEquals on the whole output proves that the disabled command printed nothing else.
        assertEquals("[Alice] Unknown command. Type \"/help\" for help.\n", run("chat Alice /glist"));
        assertTrue(run("chat Alice /glist x").contains("[Alice] [lobby] (1): Alice"));
    }

    @Test
    void missingArgumentUnknownServerAndUnknownPlayerAnswers() throws Exception {
        String log = run("join Alice", "op Alice", "chat Alice /send Alice", "chat Alice /send Alice nowhere", "chat Alice /send Nobody lobby",
                "chat Alice /find", "chat Alice /find Nobody", "chat Alice /alert", "chat Alice /ip", "chat Alice /ip Nobody", "chat Alice /server nowhere");
        // Only the lines sent to Alice are compared; the /alert, /ip and /server answers carry no
        // [Network] prefix.
        assertEquals(String.join("\n", "[Alice] [Network] Usage: /send <player|all> <server>", "[Alice] [Network] There is no server named nowhere.",
                "[Alice] [Network] Nobody is not online.", "[Alice] [Network] Usage: /find <player>", "[Alice] [Network] Nobody is not online.",
                "[Alice] Usage: /alert <message>", "[Alice] Usage: /ip <player>", "[Alice] Nobody is not online.", "[Alice] There is no server named nowhere."),
                log.lines().filter(line -> line.startsWith("[Alice]")).collect(Collectors.joining("\n")));
        log = run("send Alice", "send Alice nowhere", "send Nobody lobby", "find", "find Nobody", "alert", "ip", "ip Nobody");
        assertEquals(String.join("\n", "[Network] cUsage: /send <player|all> <server>", "[Network] cThere is no server named nowhere.", "[Network] cNobody is not online.",
                "[Network] cUsage: /find <player>", "[Network] cNobody is not online.", "cUsage: /alert <message>", "cUsage: /ip <player>", "cNobody is not online.\n"), log);
    }

    @Test
    void playerCommandsWithoutPermissionAnswerNoPermissions() throws Exception {
        run("join Bob");
        for (String command : new String[] {"send Bob lobby", "server", "find Bob", "glist", "alert hi", "ip Bob", "greload", "end"}) {
            // Bob is not an op, so the host denies every permission; the command text labels the
            // assertion if it fails.
            assertEquals("[Bob] You may not use this command.\n", run("chat Bob /" + command), command);
        }
    }

    @Test
    void sendAndServerMovePlayersBetweenServerLists() throws Exception {
        run("join Alice", "join Bob", "op Alice", "chat Alice /send all survival");
        assertTrue(run("chat Alice /glist").contains("[Alice] [lobby] (0): \n[Alice] [survival] (2): Alice,Bob\n"));
        run("send all lobby");
        assertTrue(run("chat Alice /glist").contains("[Alice] [lobby] (2): Alice,Bob\n[Alice] [survival] (0): \n"));
        run("send Bob survival", "chat Alice /server survival");
        // Alice joins survival's list after Bob, so names print in the order players arrived on a
        // server.
        assertTrue(run("chat Alice /glist").contains("[Alice] [lobby] (0): \n[Alice] [survival] (2): Bob,Alice\n"));
    }
}
