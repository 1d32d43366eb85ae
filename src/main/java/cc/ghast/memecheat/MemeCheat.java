/*
 * Plug-in entry point: on enable it publishes itself through getInstance, builds the protocol
 * manager and registers that manager's move listener with Bukkit; it also hands out one PlayerData
 * per player, made on first request.
 */
package cc.ghast.memecheat;

import cc.ghast.memecheat.api.data.PlayerData;
import cc.ghast.memecheat.api.manager.ProtocolManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MemeCheat extends JavaPlugin {

    private static MemeCheat instance;
    private final Map<Player, PlayerData> playerData = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Set before anything is built, because Manager reads getInstance() when constructed and
        // would otherwise keep null.
        instance = this;
        ProtocolManager protocolManager = new ProtocolManager();
        Bukkit.getPluginManager().registerEvents(protocolManager.getEventAdapterListener(), this);
    }

    public static MemeCheat getInstance() {
        return instance;
    }

    public PlayerData getPlayerData(Player player) {
        return playerData.computeIfAbsent(player, PlayerData::new);
    }
}
