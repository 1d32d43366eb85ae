/*
 * Base for every check: a subclass overrides the move or packet handler it needs while the other
 * stays a no-op, and reports a failure through verbose.
 */
package cc.ghast.memecheat.api.check;

import cc.ghast.memecheat.api.data.PlayerData;

import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.player.PlayerMoveEvent;

public abstract class Check {

    private static final String ALERT_PERMISSION = "memecheat.alerts";

    private final String name;
    private final String type;
    private final String description;
    private final CheckType checkType;

    public Check(String name, String type, String description, CheckType checkType) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.checkType = checkType;
    }

    public void handle(PlayerData data, PlayerMoveEvent e) {
    }

    public void handle(PlayerData data, PacketEvent e) {
    }

    /**
     * Broadcasts one line to holders of the alerts permission: player name, "failed", name, type,
     * check type in brackets, description, a colon, then the info joined by spaces.
     */
    public void verbose(PlayerData data, String... info) {
        Bukkit.broadcast(data.getPlayer().getName() + " failed " + name + " " + type + " (" + checkType + ") "
                + description + ": " + String.join(" ", info), ALERT_PERMISSION);
    }
}
