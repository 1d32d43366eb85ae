/* Stand-in for the Bukkit server API, which is not served: only the members that the plug-in, ProtocolLib and the example call. */
package org.bukkit;

public class Location {

    private final float yaw;
    private final float pitch;

    // Only the facing is kept: nothing here reads the world or the position
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
