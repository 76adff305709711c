/*
 * Checks how GameState keeps its counters between runs and how it formats money, under Robolectric
 * so that save, load and resetGame can use a real application Context. Two tests write through one
 * GameState instance and read back through a fresh one, so they only pass if load sees what save
 * or resetGame last wrote for the same context. The last test calls the static formatMoney
 * directly.
 */
package dalrenix.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    @Test
    public void savedStatisticsLoadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GameState stats = new GameState();
        stats.synced = false;
        stats.wins1Opponent = 3;
        stats.abandonedLevel9 = 7;
        stats.otherSquareVisits = 2;
        // This value is above the int maximum of 2147483647, so a long field must come back whole
        // and not truncated.
        stats.totalRentsPaidAmount = 123456789012L;
        stats.eurometer = 42;
        // A negative value checks that the sign survives the round trip.
        stats.lossStreak = -4;
        stats.rejectedTrades10Milestone = true;
        stats.save(context);

        // The file is pure ASCII and not the plain text
        FileInputStream in = context.openFileInput("examplegames.datos_dalrenix");
        for (int b = in.read(); b != -1; b = in.read()) {
            // Each byte must be below 0x80 and must not be a newline; read returns -1 at end of
            // file, which ends the loop.
            assertTrue(b < 0x80 && b != '\n');
        }
        in.close();

        GameState loaded = new GameState();
        loaded.load(context);
        assertFalse(loaded.synced);
        assertEquals(3, loaded.wins1Opponent);
        assertEquals(7, loaded.abandonedLevel9);
        assertEquals(2, loaded.otherSquareVisits);
        assertEquals(123456789012L, loaded.totalRentsPaidAmount);
        assertEquals(42, loaded.eurometer);
        assertEquals(-4, loaded.lossStreak);
        assertTrue(loaded.rejectedTrades10Milestone);
        // This flag is never set above, so a field left at its default must load back as false.
        assertFalse(loaded.monopolyMilestone8);
    }

    @Test
    public void resetGameClearsOnlyPerGameCounters() {
        Context context = RuntimeEnvironment.getApplication();
        GameState stats = new GameState();
        stats.jailVisits = 5;
        stats.jailVisitsTotal = 5;
        // resetGame takes the context because it also writes the file; otherwise the fresh
        // instance below could not see the cleared counter.
        stats.resetGame(context);
        GameState loaded = new GameState();
        loaded.load(context);
        assertEquals(0, loaded.jailVisits);
        assertEquals(5, loaded.jailVisitsTotal);
    }

    @Test
    public void formatMoneyGroupsThousandsWithTheGivenSeparator() {
        // The digits are grouped in threes from the right and joined with the given separator,
        // with the euro sign after them: 1234567 becomes 1, 234, 567.
        assertEquals("1.234.567\u20ac", GameState.formatMoney(".", 1234567));
        assertEquals("1,000\u20ac", GameState.formatMoney(",", 1000));
        assertEquals("999\u20ac", GameState.formatMoney(".", 999));
        assertEquals("0\u20ac", GameState.formatMoney(".", 0));
        // The minus sign stays in front and does not count as a digit, so -123 gets no separator.
        assertEquals("-1.234\u20ac", GameState.formatMoney(".", -1234));
        assertEquals("-123\u20ac", GameState.formatMoney(".", -123));
    }
}
