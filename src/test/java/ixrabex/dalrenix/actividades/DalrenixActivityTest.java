package ixrabex.dalrenix.actividades;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dalrenix.state.GameState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ixrabex.dalrenix.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DalrenixActivityTest {
    // What the screen may ask the person, in the order it is answered: leave an auction, buy the
    // square (or auction it when it is too dear), reject a trade, close a trade result, then the
    // roll / end-turn / bankruptcy button. Each button with the label it must show, if any.
    private static final int[][] ANSWERS = {{R.id.boton_abandonar_subastar, 0, 0},
            {R.id.fondo_bs_prop, R.id.nombre_bs_prop, R.string.boton_comprar},
            {R.id.fondo_bn_prop, R.id.nombre_bn_prop, R.string.boton_subastar},
            {R.id.fondo_bn_comerciar, 0, 0}, {R.id.boton_comerciar_ok, 0, 0}, {R.id.boton_tirar_dados, 0, 0}};
    private static final int[] MONEY = {R.id.dinero_0, R.id.dinero_1, R.id.dinero_2, R.id.dinero_3};
    private static final int[] NAMES = {R.id.nombre_0, R.id.nombre_1, R.id.nombre_2, R.id.nombre_3};

    @Test
    public void aGameStartedFromTheSetupScreenPlaysTurnsAndIsSavedOnStop() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.boton_jugar).performClick();
        Intent play = shadowOf(config).getNextStartedActivity();
        assertEquals(DalrenixActivity.class.getName(), play.getComponent().getClassName());

        ActivityController<DalrenixActivity> screen = Robolectric.buildActivity(DalrenixActivity.class, play).setup();
        DalrenixActivity activity = screen.get();
        ImageView turnButton = activity.findViewById(R.id.boton_tirar_dados);
        int endedTurns = 0;
        for (int step = 0; step < 400 && endedTurns < 2 && !activity.isFinishing(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                View button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                (button != null && button.getVisibility() == View.VISIBLE ? button : dialog.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
                continue;
            }
            for (int[] ask : ANSWERS) {
                View answer = activity.findViewById(ask[0]);
                if (answer.getVisibility() == View.VISIBLE && answer.hasOnClickListeners()
                        && (ask[1] == 0 || activity.getString(ask[2]).equals(((TextView) activity.findViewById(ask[1])).getText().toString()))) {
                    if (answer == turnButton && shadowOf(turnButton.getDrawable()).getCreatedFromResId() == R.drawable.boton_turno) {
                        endedTurns++;
                    }
                    answer.performClick();
                    break;
                }
            }
        }
        assertEquals(2, endedTurns);

        screen.pause().stop();
        // onStop saves the game as it stood when the next turn began: square and jail turns of each
        // seat, then money, name and state of each seat. Every seat's money on screen is the saved one.
        String[] saved = activity.getSharedPreferences("DalrenixSaveGameFILE", 0).getString("info_partida", "").split("\n");
        int players = config.getSharedPreferences("DalrenixConfigFILE", 0).getInt("num_jugs", 0);
        for (int seat = 0; seat < players; seat++) {
            int money = Integer.parseInt(saved[2 * players + 3 * seat]);
            TextView shown = activity.findViewById(MONEY[seat]);
            assertEquals(GameState.formatMoney(activity.getString(R.string.separador), money), shown.getText().toString());
            assertEquals(config.getSharedPreferences("DalrenixConfigFILE", 0).getString("nombre_" + seat, null),
                    ((TextView) activity.findViewById(NAMES[seat])).getText().toString());
        }
    }
}
