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
        stats.enabled = false;
        stats.colorGroup8Cash = 3;
        stats.colorGroup9Taxes = 7;
        stats.turnOtherCount = 2;
        stats.outcomeTotal = 123456789012L;
        stats.persistentTotal = 42;
        stats.storedCount5 = -4;
        stats.storedFlag26 = true;
        stats.save(context);

        // The file is pure ASCII and not the plain text
        FileInputStream in = context.openFileInput("examplegames.datos_dalrenix");
        for (int b = in.read(); b != -1; b = in.read()) {
            assertTrue(b < 0x80 && b != '\n');
        }
        in.close();

        GameState loaded = new GameState();
        loaded.load(context);
        assertFalse(loaded.enabled);
        assertEquals(3, loaded.colorGroup8Cash);
        assertEquals(7, loaded.colorGroup9Taxes);
        assertEquals(2, loaded.turnOtherCount);
        assertEquals(123456789012L, loaded.outcomeTotal);
        assertEquals(42, loaded.persistentTotal);
        assertEquals(-4, loaded.storedCount5);
        assertTrue(loaded.storedFlag26);
        assertFalse(loaded.storedFlag25);
    }

    @Test
    public void resetTurnClearsOnlyPerGameCounters() {
        Context context = RuntimeEnvironment.getApplication();
        GameState stats = new GameState();
        stats.turnJailCount = 5;
        stats.jailCount = 5;
        stats.resetTurn(context);
        GameState loaded = new GameState();
        loaded.load(context);
        assertEquals(0, loaded.turnJailCount);
        assertEquals(5, loaded.jailCount);
    }

    @Test
    public void formatMoneyGroupsThousandsWithTheGivenSeparator() {
        assertEquals("1.234.567\u20ac", GameState.formatMoney(".", 1234567));
        assertEquals("1,000\u20ac", GameState.formatMoney(",", 1000));
        assertEquals("999\u20ac", GameState.formatMoney(".", 999));
        assertEquals("0\u20ac", GameState.formatMoney(".", 0));
        assertEquals("-1.234\u20ac", GameState.formatMoney(".", -1234));
        assertEquals("-123\u20ac", GameState.formatMoney(".", -123));
    }
}
