/*
 * Drives the enabled plug-in with move events and counts the alert lines it prints, checking when
 * the aim check fires, that counts and averages stay per player, and where MathUtil.gcd stops. The
 * plug-in is enabled once, so player data outlives each test and every test uses players of its
 * own.
 */
package cc.ghast.memecheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.ghast.memecheat.api.packet.PacketAdapterListener;
import cc.ghast.memecheat.api.utils.MathUtil;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketListener;

import example.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MemeCheatTest {

    // Pitch steps in the golden ratio share no mouse step; steps of whole quarters share 0.25
    private static final float[] NO_MOUSE = {1.0f, -0.618034f, 0.381966f};
    private static final float[] MOUSE = {0.5f, -0.25f};

    /**
     * Enabled once for all tests, so each listener is registered a single time and each event
     * reaches the checks once.
     */
    private static JavaPlugin plugin;
    /**
     * Last facing and move number per player; JUnit makes a new test instance, and so new maps,
     * for each test.
     */
    private final Map<Player, Location> locations = new HashMap<>();
    private final Map<Player, Integer> moves = new HashMap<>();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @BeforeAll
    static void enable() throws Exception {
        plugin = ExampleServer.enable();
    }

    /**
     * Alerts arrive on standard output, so each test captures it in its own autoflushing buffer
     * and restores the old stream afterwards.
     */
    @BeforeEach
    void captureConsole() {
        systemOut = System.out;
        System.setOut(new PrintStream(console, true));
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(systemOut);
    }

    // The first move has no earlier pitch step to share a divisor with, so it never counts
    private void turn(Player player, int count, float yawStep, float[] pitchSteps) {
        for (int i = 0; i < count; i++) {
            // Move numbers start at 1, so with three pitch steps the first move takes step 1, the
            // second step 2 and the third step 0.
            int move = moves.merge(player, 1, Integer::sum);
            Location from = locations.getOrDefault(player, new Location(null, 0, 64, 0, 0, 0));
            Location to = new Location(null, 0, 64, 0, from.getYaw() + yawStep,
                    from.getPitch() + pitchSteps[move % pitchSteps.length]);
            locations.put(player, to);
            Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(player, from, to));
        }
    }

    private String[] alerts() {
        String printed = console.toString().trim();
        // Splitting an empty string gives one empty element, so empty output must map to an empty
        // array to count as zero alerts.
        return printed.isEmpty() ? new String[0] : printed.split("\\R");
    }

    @Test
    void enablingHooksThePacketListenerIntoProtocolLib() {
        PacketListener listener = ProtocolLibrary.getProtocolManager().getPacketListeners().iterator().next();
        assertTrue(listener instanceof PacketAdapterListener);
        assertEquals(plugin, listener.getPlugin());
        assertTrue(listener.getReceivingWhitelist().getTypes().contains(PacketType.Play.Client.LOOK));
    }

    @Test
    void aimWithNoMouseStepIsFlaggedAfterMoreThanTwentyMoves() {
        Player cheater = () -> "cheater";
        // Twenty-one moves give twenty counted ones and no alert; the twenty-second makes
        // twenty-one and one alert, which starts with the player's name and ends with the
        // fifteen-degree step.
        turn(cheater, 21, 15f, NO_MOUSE);
        assertEquals(0, alerts().length);
        turn(cheater, 1, 15f, NO_MOUSE);
        assertEquals(1, alerts().length);
        assertTrue(alerts()[0].startsWith("cheater"), alerts()[0]);
        assertTrue(alerts()[0].endsWith("15.0"), alerts()[0]);
    }

    @Test
    void realMouseStepsOrNoTurnAreNotFlagged() {
        turn(() -> "player", 40, 15f, MOUSE);
        turn(() -> "still", 40, 0f, NO_MOUSE);
        assertEquals(0, alerts().length);
    }

    @Test
    void eachPlayerCountsOnHisOwn() {
        Player first = () -> "first";
        Player second = () -> "second";
        // Two still moves shift his steps, so that the two players' steps never repeat one another
        turn(second, 2, 0f, NO_MOUSE);
        for (int i = 0; i < 15; i++) {
            turn(first, 1, 15f, NO_MOUSE);
            turn(second, 1, 15f, NO_MOUSE);
        }
        // Each player stays below twenty-one counted moves; the first counts fourteen of his
        // fifteen.
        assertEquals(0, alerts().length);
    }

    @Test
    void anOrdinaryMoveLowersTheCount() {
        Player cheater = () -> "lowered";
        turn(cheater, 21, 15f, NO_MOUSE);
        // Twenty counted turns, then a still move undoes one, so the next turn makes twenty again
        // and only the one after reaches twenty-one.
        turn(cheater, 1, 0f, NO_MOUSE);
        turn(cheater, 1, 15f, NO_MOUSE);
        assertEquals(0, alerts().length);
        turn(cheater, 1, 15f, NO_MOUSE);
        assertEquals(1, alerts().length);
    }

    @Test
    void aLowAverageYawResetsTheCount() {
        Player cheater = () -> "slow";
        // Twenty-two slow turns would pass the count, yet their low average yaw gives no alert and
        // leaves the count at zero: twenty fast turns stay quiet, the twenty-first alerts.
        turn(cheater, 22, 5f, NO_MOUSE);
        turn(cheater, 20, 15f, NO_MOUSE);
        assertEquals(0, alerts().length);
        turn(cheater, 1, 15f, NO_MOUSE);
        assertEquals(1, alerts().length);
    }

    @Test
    void theAverageForgetsTurnsOfAnEarlierFight() {
        Player cheater = () -> "earlier";
        turn(cheater, 41, 15f, NO_MOUSE);
        turn(cheater, 40, 0f, NO_MOUSE);
        // Drops the first fight's alerts; the still moves have brought the count down, so no alert
        // for the slow turns shows the earlier fast turns no longer lift the average.
        console.reset();
        turn(cheater, 21, 5f, NO_MOUSE);
        assertEquals(0, alerts().length);
    }

    @Test
    void theDivisorStopsAtTheLimit() {
        // 48,18 goes to 18,12, then 12,6, then 6,0, giving 6; limit 10 stops at divisor 6 and
        // returns 12; limit 18 stops at once and returns 48.
        assertEquals(6, MathUtil.gcd(0, 48, 18));
        assertEquals(12, MathUtil.gcd(10, 48, 18));
        assertEquals(48, MathUtil.gcd(18, 48, 18));
    }
}
