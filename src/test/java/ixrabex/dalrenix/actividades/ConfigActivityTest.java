/*
 * Drives the setup screen with clicks and checks what it does when Play is pressed. In one case no
 * seat is human, and the screen must show an alert, start nothing, stay open and write nothing to
 * the DalrenixConfigFILE preferences. In the other, seats, characters, name, colour, money, speed
 * and sound are changed, and the screen must start the game with the caller's extra and close
 * itself. Those choices are then read back through BoardSettings and the same preferences file,
 * which the screen and BoardSettings share.
 */
package ixrabex.dalrenix.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import board.BoardSettings;
import ixrabex.dalrenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume; idling afterwards runs tasks the screen posted, so the
     * views are ready before the tests click them.
     */
    private static ConfigActivity open(Intent intent) {
        ConfigActivity setup = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return setup;
    }

    @Test
    public void playWithNoHumanPlayerIsRefused() {
        ConfigActivity setup = open(new Intent(context, ConfigActivity.class));
        setup.findViewById(R.id.boton_tipo_jugador_0).performClick(); // the only human becomes a computer
        setup.findViewById(R.id.boton_jugar).performClick();

        // The refusal is expected to be the newest dialog, and its message must equal the
        // debe_haber_humano string.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.debe_haber_humano), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertFalse(setup.isFinishing());
        // An absent humano_0 key shows that a refused Play saved none of the choices.
        assertFalse(context.getSharedPreferences("DalrenixConfigFILE", Context.MODE_PRIVATE).contains("humano_0"));
    }

    @Test
    public void choicesAreSavedAndTheGameOpensWithThem() {
        // This extra must reach the game's intent unchanged, which is checked after Play.
        ConfigActivity setup = open(new Intent(context, ConfigActivity.class)
                .putExtra("ixrabex.dalrenix.conectar", true));
        ((Spinner) setup.findViewById(R.id.numero_spinner)).setSelection(2); // four players
        // The spinner reports the new selection through a posted callback, so the looper must run
        // before the fourth seat (index 3) can be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.jugador_imagen_3).getVisibility());
        // Player 1 (Gervasio, a level 1 computer) becomes the next free character, Aurelio
        setup.findViewById(R.id.jugador_imagen_1).performClick();
        setup.findViewById(R.id.boton_tipo_jugador_2).performClick(); // player 2 becomes human
        // Making seat 2 human hides this view.
        assertEquals(View.INVISIBLE, setup.findViewById(R.id.asiento_2_0).getVisibility());
        // Selecting seat 1 makes the name field edit that seat; the label below follows the text
        // without any confirmation.
        setup.findViewById(R.id.boton_seleccion_1).performClick();
        ((EditText) setup.findViewById(R.id.nombre_edit)).setText("Pepa");
        assertEquals("Pepa", ((TextView) setup.findViewById(R.id.jugador_nombre_1)).getText().toString());
        setup.findViewById(R.id.boton_player_color_izquierda).performClick();
        // Twenty presses are enough to reach the top of the range, where the amount reads 80.000€
        // and the up button is disabled.
        for (int i = 0; i < 20; i++) {
            setup.findViewById(R.id.boton_dinero_ini_arriba).performClick();
        }
        assertEquals("80.000€", ((TextView) setup.findViewById(R.id.dinero_ini_texto)).getText().toString());
        assertFalse(setup.findViewById(R.id.boton_dinero_ini_arriba).isEnabled());
        ((SeekBar) setup.findViewById(R.id.rapidez_seek_bar)).setProgress(200); // fastest
        ((CheckBox) setup.findViewById(R.id.sonido_check)).setChecked(false);
        setup.findViewById(R.id.boton_jugar).performClick();

        Intent game = shadowOf(setup).getNextStartedActivity();
        assertEquals(DalrenixActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("ixrabex.dalrenix.conectar", false));
        // After starting the game the setup screen finishes itself.
        assertTrue(setup.isFinishing());
        BoardSettings settings = new BoardSettings(context);
        assertEquals(4, settings.getPlayerCount());
        assertEquals("aurelio", settings.getAvatar(1));
        assertEquals("Pepa", settings.getPlayerName(1));
        assertTrue(settings.isHuman(2));
        // One press of the left colour button leads to a token look of 3.
        assertEquals(3, settings.getAspectoFichas());
        assertEquals(80000, settings.getDineroInicial());
        // A slider progress of 200 is saved as an animation delay of 20.
        assertEquals(20, settings.getRetrasoAnimacion());
        SharedPreferences saved = context.getSharedPreferences("DalrenixConfigFILE", Context.MODE_PRIVATE);
        // The default of true here means a false result can only come from a saved value.
        assertFalse(saved.getBoolean("sonido", true));
    }
}
