/*
 * ProtocolLib adapter owned by the plug-in: it listens to every client play packet type and passes
 * each received packet to all checks of its sender, creating that player's data on the first
 * packet.
 */
package cc.ghast.memecheat.api.packet;

import cc.ghast.memecheat.MemeCheat;
import cc.ghast.memecheat.api.check.Check;
import cc.ghast.memecheat.api.data.PlayerData;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

public class PacketAdapterListener extends PacketAdapter {

    private final MemeCheat memeCheat;

    public PacketAdapterListener(MemeCheat memeCheat) {
        super(memeCheat, PacketType.Play.Client.getInstance());
        this.memeCheat = memeCheat;
    }

    @Override
    public void onPacketReceiving(PacketEvent e) {
        PlayerData data = memeCheat.getPlayerData(e.getPlayer());
        for (Check check : data.getChecks()) {
            check.handle(data, e);
        }
    }
}
