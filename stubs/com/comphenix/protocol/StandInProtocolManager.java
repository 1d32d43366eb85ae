/*
 * Stand-in for ProtocolLib's packet injector, which needs a live Minecraft server: it keeps the packet
 * listeners added to it, and refuses all else. install() makes it the manager that ProtocolLibrary hands out.
 */
package com.comphenix.protocol;

import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.NetworkMarker;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.injector.PacketConstructor;
import com.comphenix.protocol.injector.netty.WirePacket;
import com.comphenix.protocol.utility.MinecraftVersion;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Unlike ProtocolLib's manager, which hooks listeners into the server's network traffic, adding a
 * listener here only stores it, so no packet ever reaches it.
 */
public class StandInProtocolManager extends ProtocolLibrary implements ProtocolManager {

    private final Set<PacketListener> listeners = new CopyOnWriteArraySet<>();

    public static synchronized ProtocolManager install() {
        if (getProtocolManager() == null) {
            init(null, null, new StandInProtocolManager(), null, null);
        }
        return getProtocolManager();
    }

    private static UnsupportedOperationException refused() {
        return new UnsupportedOperationException("no Minecraft server behind this stand-in");
    }

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    @Override
    public ImmutableSet<PacketListener> getPacketListeners() {
        return ImmutableSet.copyOf(listeners);
    }

    /**
     * ProtocolLib removes the listener; this stub throws instead, so a listener stays registered
     * for the rest of the run.
     */
    @Override
    public void removePacketListener(PacketListener listener) {
        throw refused();
    }

    @Override
    public void removePacketListeners(Plugin plugin) {
        throw refused();
    }

    @Override
    public int getProtocolVersion(Player player) {
        throw refused();
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        throw refused();
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet, boolean filters) {
        throw refused();
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet, NetworkMarker marker, boolean filters) {
        throw refused();
    }

    @Override
    public void sendWirePacket(Player receiver, int id, byte[] bytes) {
        throw refused();
    }

    @Override
    public void sendWirePacket(Player receiver, WirePacket packet) {
        throw refused();
    }

    @Override
    public void receiveClientPacket(Player sender, PacketContainer packet) {
        throw refused();
    }

    @Override
    public void receiveClientPacket(Player sender, PacketContainer packet, boolean filters) {
        throw refused();
    }

    @Override
    public void receiveClientPacket(Player sender, PacketContainer packet, NetworkMarker marker, boolean filters) {
        throw refused();
    }

    @Override
    public void broadcastServerPacket(PacketContainer packet) {
        throw refused();
    }

    @Override
    public void broadcastServerPacket(PacketContainer packet, Entity entity, boolean includeTracker) {
        throw refused();
    }

    @Override
    public void broadcastServerPacket(PacketContainer packet, Location origin, int maxObserverDistance) {
        throw refused();
    }

    @Override
    public void broadcastServerPacket(PacketContainer packet, Collection<? extends Player> targetPlayers) {
        throw refused();
    }

    @Override
    public PacketContainer createPacket(PacketType type) {
        throw refused();
    }

    @Override
    public PacketContainer createPacket(PacketType type, boolean forceDefaults) {
        throw refused();
    }

    @Override
    public PacketConstructor createPacketConstructor(PacketType type, Object... arguments) {
        throw refused();
    }

    @Override
    public void updateEntity(Entity entity, List<Player> observers) {
        throw refused();
    }

    @Override
    public Entity getEntityFromID(World container, int id) {
        throw refused();
    }

    @Override
    public List<Player> getEntityTrackers(Entity entity) {
        throw refused();
    }

    @Override
    public Set<PacketType> getSendingFilterTypes() {
        throw refused();
    }

    @Override
    public Set<PacketType> getReceivingFilterTypes() {
        throw refused();
    }

    @Override
    public MinecraftVersion getMinecraftVersion() {
        throw refused();
    }

    @Override
    public boolean isClosed() {
        throw refused();
    }

    @Override
    public AsynchronousManager getAsynchronousManager() {
        throw refused();
    }

    @Override
    public void verifyWhitelist(PacketListener listener, ListeningWhitelist whitelist) {
        throw refused();
    }
}
