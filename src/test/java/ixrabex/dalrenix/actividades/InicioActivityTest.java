package ixrabex.dalrenix.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import dalrenix.state.GameState;
import ixrabex.dalrenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

    @Test
    public void statisticsButtonOpensTheStatisticsScreen() {
        Activity start = Robolectric.buildActivity(InicioActivity.class).setup().get();
        start.findViewById(R.id.boton_estad).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(EstadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("ixrabex.dalrenix.sin_anuncios"));
    }

    @Test
    public void discardingTheSavedGameRecordsAnAbandonedGame() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putBoolean("consentimiento", true).commit();
        context.getSharedPreferences("DalrenixSaveGameFILE", Context.MODE_PRIVATE).edit().putBoolean("partida_grabada", true).commit();
        // Default settings: 3 players, one human, computer levels 1 and 2 (difficulty 3)
        Robolectric.buildActivity(InicioActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GameState stats = new GameState();
        stats.load(context);
        assertEquals(1, stats.colorGroup7Debt);
        assertEquals(1, stats.colorGroup6Taxes);
        assertEquals(1, stats.storedCount5);
    }
}
