/*
 * Holds a player and fresh check objects, so any state a check keeps belongs to that player alone;
 * the Arrays.asList list has a fixed size.
 */
package cc.ghast.memecheat.api.data;

import cc.ghast.memecheat.api.check.Check;
import cc.ghast.memecheat.impl.checks.combat.killaura.KillAuraA;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class PlayerData {

    private final Player player;
    private final List<Check> checks;

    public PlayerData(Player player) {
        this.player = player;
        this.checks = Arrays.asList(new KillAuraA());
    }

    public Player getPlayer() {
        return player;
    }

    public List<Check> getChecks() {
        return checks;
    }
}
