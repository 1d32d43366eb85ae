/*
 * Example that does a server's part, since no Minecraft server can be had: it installs ProtocolLib's
 * stand-in manager, enables the plug-in that plugin.yml names, then reads moves "player yaw pitch" from
 * standard input and calls a PlayerMoveEvent for each. Alerts print on the console.
 */
package example;

import com.comphenix.protocol.StandInProtocolManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ExampleServer {

    public static void main(String[] args) throws Exception {
        enable();
        Map<String, Player> players = new HashMap<>();
        Map<String, Location> locations = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            String[] move = line.trim().split("\\s+");
            Player player = players.computeIfAbsent(move[0], name -> () -> name);
            Location from = locations.getOrDefault(move[0], new Location(null, 0, 64, 0, 0, 0));
            Location to = new Location(null, 0, 64, 0, Float.parseFloat(move[1]), Float.parseFloat(move[2]));
            locations.put(move[0], to);
            Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(player, from, to));
        }
    }

    // Loads the class that plugin.yml names as main and enables it, as a server does
    public static JavaPlugin enable() throws Exception {
        StandInProtocolManager.install();
        Properties description = new Properties();
        try (InputStream yml = ExampleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description.load(yml);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getProperty("main").trim())
                .getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }
}
