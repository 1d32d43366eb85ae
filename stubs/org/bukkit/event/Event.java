/* Stand-in for the Bukkit server API, which is not served: only the members that the plug-in, ProtocolLib and the example call. */
package org.bukkit.event;

public abstract class Event {
}
