/* Stand-in for the Bukkit server API, which is not served: only the members that the plug-in, ProtocolLib and the example call. */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static final PluginManager PLUGIN_MANAGER = new PluginManager();

    private Bukkit() {
    }

    // Read by ProtocolLib to tell the Minecraft version
    public static String getVersion() {
        return "stand-in (MC: 1.21.8)";
    }

    public static PluginManager getPluginManager() {
        return PLUGIN_MANAGER;
    }

    // Staff with the permission get the message; here the console does
    public static void broadcast(String message, String permission) {
        System.out.println(message);
    }
}
