/*
 * Bukkit listener that passes each player move to every check of that player, in list order,
 * creating the player's data on the first move seen.
 */
package cc.ghast.memecheat.api.packet;

import cc.ghast.memecheat.MemeCheat;
import cc.ghast.memecheat.api.check.Check;
import cc.ghast.memecheat.api.data.PlayerData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class EventAdapterListener implements Listener {

    private final MemeCheat memeCheat;

    public EventAdapterListener(MemeCheat memeCheat) {
        this.memeCheat = memeCheat;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        PlayerData data = memeCheat.getPlayerData(e.getPlayer());
        for (Check check : data.getChecks()) {
            check.handle(data, e);
        }
    }
}
