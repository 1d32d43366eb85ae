/*
 * Turns '&' colour codes into Bukkit's, so "&cAlerts" becomes "§cAlerts".
 */
package cc.ghast.memecheat.api.utils.chat;

import org.bukkit.ChatColor;

public class Chat {

    public static String translate(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
