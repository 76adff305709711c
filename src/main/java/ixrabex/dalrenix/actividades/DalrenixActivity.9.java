package ixrabex.dalrenix.actividades;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import d5.BoardManager;
import d5.BoardSquare;
import d5.Railroad;
import d5.Street;
import d5.Tax;
import d5.Utility;
import ixrabex.dalrenix.R;
import e5.GameEvent;
import e5.JailEvent;
import e5.MoneyEvent;
import e5.MoveEvent;

import f5.ActionController;
import f5.GameSettings;
import f5.OwnershipManager;

import g5.SoundManager;

import i5.GameState;
import java.util.Date;
import java.util.List;

public class DalrenixActivity extends Activity {

    private TextView etiquetaComerciar;
    private View negociationTackground00;
    private int[] lastSquares;
    private Date adRewardTime;
    private View accept;
    private TextView[] direcciones;
    private FirebaseAnalytics analytics;
    private TextView pujaCasilla;
    private Button actionButton;
    private ImageView[] posicionJugador;
    private TextView textoPropuesta;
    private ImageView[] carcelJugador;
    private int[] coloresJugador;
    private int[] borde;
    private List<ImageView> overlays;
    private List<Integer>[] casillasComerciables;
    private ImageView[] casillaMarcada;
    private View fondoAuction;
    private View comprarAuction;
    private TextView etiquetaAuction;
    private View fondoCompra;
    private int numHumans;
    private boolean enBancarrota;
    private String separador;
    private TextView[] etiquetaDinero;
    private int[] labelTops;
    private ActionController actionController;
    private int turnosCarcel;
    private GameEvent currentEvent;
    private Handler gameTimer;
    private SoundManager soundManager;
    private int animDelay;
    private int currentPlayer;
    private String pendingText;
    private boolean soundEnabled;
    private View buy;
    private TextView etiquetaCompra;
    private RelativeLayout fondoPrincipal;
    private View cardBorder;
    private boolean[] jugadoresMarcados;
    private ImageView tablero;
    private View cardBackground;
    private ImageButton accionJugador;
    private ImageView cardImage;
    private View.OnTouchListener touchListener;
    private TextView cardText;
    private GameState gameStats;
    private View panelComercio;
    private int[] posicionesCaminoCasillaX;
    private View panel;
    private int[] posicionesCaminoCasillaY;
    private ImageView acceptIcon;
    private ImageView[] iconosJugador;
    private View[] fondoJugador;
    private RewardedAd rewardedAd;
    private ImageView[] iconoGrupoMini;
    private View[][] casillas;
    private int anchoCasilla;
    private boolean rewardEarned;
    private View[][] bordesCasilla;
    private int altoCasilla;
    private Date adShownTime;
    private TextView[][] textosCasilla;
    private boolean adInProgress;
    private ImageView[][] imagenesCasilla;
    private ImageView[] coins;
    private boolean[] bankruptFlags;
    private Date lastActionTime;
    private TextView[] etiquetaActualizacionDinero;
    private int[] jugadorYdinero;
    private SeekBar seekBar;
    private ImageView[] imagenEstadoJugador;
    private List<Integer> listaCasillas;
    private View negociationTackground01;
    private AnimationDrawable[] animations;
    private View enchere;
    private boolean dialogShowing = false;
    private boolean adsDisabled = false;
    private boolean bannerVisible = false;
    private boolean gameEnded = false;
    private long adIntervalMs = 210000L;
    private long adStartedMs = 0L;

    /**
     * Opens a trade from player j0 towards player j1. Both indices are fixed when the listener is
     * built.
     */
    private class CellClickListener implements View.OnClickListener {

        private final int j0;
        private final int j1;

        CellClickListener(int j0, int j1) {
            this.j0 = j0;
            this.j1 = j1;
        }

        @Override
        public void onClick(View v) {
            // Both tradable lists are emptied before opening with propuestaPosible false, so no
            // stale markers or selections carry over from an earlier trade.
            casillasComerciables[0].clear();
            casillasComerciables[1].clear();
            openTradeScreen(j0, j1, false);
        }
    }

    /**
     * Opens the trade screen between players i and j, both indices into the per-player arrays.
     * With propuestaPosible true, it draws a marker on every square in casillasComerciables and
     * leaves the slider where it was. With false, no markers are drawn and the slider is reset to
     * player i's rounded balance.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void openTradeScreen(int i, int j, boolean propuestaPosible) {

        // Deshabilitar selección de casilla en tablero.
        tablero.setOnTouchListener(null);

        // Deshabilitar selección de casilla jugador propio.
        for (ImageView ePerfilJugador : posicionJugador) {
            ePerfilJugador.setOnClickListener(null);
        }

        // Ocultar botón de accion.
        accionJugador.setVisibility(View.INVISIBLE);

        // Ocultar panel de información de casilla.
        showPropertyInfo(-2, false);

        for (int k = 0; k < 40; k++) {
            // Oscurecer casillas que no pertenecen a ninguno de los dos jugadores o que tienen construcciones.
            int owner = OwnershipManager.instance().owner(k);
            // Because && binds tighter than ||, a square is darkened when it has no owner, when it
            // belongs to neither trading player, or when it has any houses.
            if (owner == -1 || i != owner && j != owner || OwnershipManager.instance().houseCount(k) > 0) {
                int height = altoCasilla;
                // Indices 0, 12, 20 and 32 are treated as corners and get a square overlay of
                // altoCasilla by altoCasilla.
                int width = (k == 0 || k == 12 || k == 20 || k == 32) ? altoCasilla : anchoCasilla;
                // Girar en posiciones laterales.
                if ((k > 12 && k < 20) || k > 32) {
                    height = anchoCasilla;
                    width = altoCasilla;
                }

                ImageView overlay = new ImageView(this);
                overlay.setBackgroundColor(getResources().getColor(R.color.black_overlay));
                overlay.setX(posicionesCaminoCasillaX[k]);
                overlay.setY(posicionesCaminoCasillaY[k]);
                fondoPrincipal.addView(overlay);
                overlay.getLayoutParams().height = height;
                overlay.getLayoutParams().width = width;

                // Every overlay is kept in the list so that showPropertySelection can remove it
                // again.
                overlays.add(overlay);
            }
        }

        if (propuestaPosible) {

            // Mostrar casillas comerciables.
            for (int n = 0; n < 2; n++) {
                for (Integer casilla : casillasComerciables[n]) {
                    int indice = casilla;
                    int x = posicionesCaminoCasillaX[indice];
                    int y = posicionesCaminoCasillaY[indice];
                    // Girar en posiciones laterales.
                    if ((indice > 12 && indice < 20) || (indice > 32 && indice < 40)) {
                        x += altoCasilla / 2 - anchoCasilla / 4;
                        y += anchoCasilla / 4;
                    } else {
                        x += anchoCasilla / 4;
                        y += altoCasilla / 3;
                    }
                    ImageView marca = new ImageView(this);
                    marca.setImageResource(R.drawable.comerciar);
                    marca.setX(x);
                    marca.setY(y);
                    fondoPrincipal.addView(marca);
                    marca.getLayoutParams().height = anchoCasilla / 2;
                    marca.getLayoutParams().width = anchoCasilla / 2;
                    // The marker is stored by square index so that showPropertySelection can find
                    // and remove it.
                    casillaMarcada[indice] = marca;
                }
            }
        }

        // Asegurar que las etiquetas se muestran encima del tablero.
        for (TextView direccione : direcciones) {
            direccione.bringToFront();
        }

        panelComercio.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);

        // Mostrar imagen de Icono de aceptar.
        acceptIcon.setVisibility(View.VISIBLE);

        // Ajustar tamaño de panel de comercio según si hay publicidad.
        int altoBargainDp = getResources().getInteger(R.integer.alto_comerciar_dp);
        if (bannerVisible) {
            findViewById(R.id.container_banner).setVisibility(View.VISIBLE);
            altoBargainDp += getResources().getInteger(R.integer.alto_banner_dp);
        }
        RelativeLayout.LayoutParams lPBargain = (RelativeLayout.LayoutParams) panelComercio.getLayoutParams();
        // Converts the dp height to pixels for the current density. For example, 120 dp at density
        // 2.0 gives 240 px.
        lPBargain.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                altoBargainDp, getResources().getDisplayMetrics());

        // Panel de comercio.
        panelComercio.setLayoutParams(lPBargain);

        // Mostrar flecha de intercambio.
        findViewById(R.id.flecha_comerciar).setVisibility(View.VISIBLE);
        // Mostrar bordes de casillas a intercambiar.
        findViewById(R.id.borde0_comerciar).setBackgroundResource(borde[i]);
        findViewById(R.id.borde0_comerciar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde1_comerciar).setBackgroundResource(borde[j]);
        findViewById(R.id.borde1_comerciar).setVisibility(View.VISIBLE);

        // Mostrar imágenes de jugadores que participan en el intercambio.
        int icono;
        icono = getResources().getIdentifier(GameSettings.instance().tokenName(i), "drawable", getPackageName());
        iconoGrupoMini[0].setImageResource(icono);
        iconoGrupoMini[0].setBackgroundColor(coloresJugador[i]);
        icono = getResources().getIdentifier(GameSettings.instance().tokenName(j), "drawable", getPackageName());
        iconoGrupoMini[1].setImageResource(icono);
        iconoGrupoMini[1].setBackgroundColor(coloresJugador[j]);
        for (int n = 0; n < 2; n++) {
            fondoJugador[n].setVisibility(View.VISIBLE);
            iconoGrupoMini[n].setVisibility(View.VISIBLE);
        }

        // Mostrar barra de dinero a intercambiar.
        seekBar.setVisibility(View.VISIBLE);
        // Mostrar iconos de subir/bajar dinero a intercambiar.
        final View buttonMinus01 = findViewById(R.id.boton_comerciar_menos);
        buttonMinus01.setVisibility(View.VISIBLE);
        final View buttonMore01 = findViewById(R.id.boton_comerciar_mas);
        buttonMore01.setVisibility(View.VISIBLE);

        negociationTackground01.setVisibility(View.VISIBLE);
        // Mostrar botón de comerciar.
        enchere.setVisibility(View.VISIBLE);
        // Mostrar etiqueta de comerciar.
        etiquetaComerciar.setVisibility(View.VISIBLE);
        etiquetaComerciar.setText(getResources().getString(R.string.boton_comerciar));
        negociationTackground00.setVisibility(View.VISIBLE);
        // Mostrar botón de cancelar.
        accept.setVisibility(View.VISIBLE);
        // Mostrar etiqueta de cancelar
        pujaCasilla.setVisibility(View.VISIBLE);
        pujaCasilla.setText(getResources().getString(R.string.boton_cancelar));

        // This view carries the cancel label, and tapping it goes to onRollClick.
        accept.setOnClickListener(this::onRollClick);
        // Activar botón de comerciar.
        enchere.setOnClickListener(view -> onTradeClick(i, j, view));

        buttonMinus01.setOnClickListener(this::decreaseMoneySlider);

        buttonMore01.setOnClickListener(this::increaseMoneySlider);

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Player i's balance is rounded down to a multiple of 100, and a negative
                        // balance counts as 0. This matches dineroOrigen below.
                        int dineroInicial = 0;
                        if (jugadorYdinero[i] > 0) {
                            dineroInicial = (jugadorYdinero[i] / 100) * 100;
                        }

                        // Progress is rounded down the same way, so moves within the same hundred
                        // show no change. For example, a balance of 1,250 gives 1,200, and
                        // progress 1,470 gives 1,400, so label 1 shows 200.
                        int stepped = (progress / 100) * 100;
                        if (stepped == dineroInicial) {
                            for (int k = 0; k < 2; k++) {
                                coins[k].setVisibility(View.INVISIBLE);
                                etiquetaActualizacionDinero[k].setVisibility(View.INVISIBLE);
                            }
                        } else if (stepped > dineroInicial) {
                            coins[0].setVisibility(View.INVISIBLE);
                            etiquetaActualizacionDinero[0].setVisibility(View.INVISIBLE);
                            int diferencia = stepped - dineroInicial;
                            etiquetaActualizacionDinero[1].setText(GameState.format(separador, diferencia));
                            coins[1].setVisibility(View.VISIBLE);
                            etiquetaActualizacionDinero[1].setVisibility(View.VISIBLE);
                        } else {
                            coins[1].setVisibility(View.INVISIBLE);
                            etiquetaActualizacionDinero[1].setVisibility(View.INVISIBLE);
                            int diferencia = dineroInicial - stepped;
                            etiquetaActualizacionDinero[0].setText(GameState.format(separador, diferencia));
                            coins[0].setVisibility(View.VISIBLE);
                            etiquetaActualizacionDinero[0].setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        // Calcular dinero inicial.
        int dineroOrigen = 0;
        if (jugadorYdinero[i] > 0) {
            dineroOrigen = (jugadorYdinero[i] / 100) * 100;
        }
        int dineroDestino = 0;
        if (jugadorYdinero[j] > 0) {
            dineroDestino = (jugadorYdinero[j] / 100) * 100;
        }
        // The bar spans both players' rounded balances. For example, balances of 1,250 and 830
        // give a maximum of 2,000.
        seekBar.setMax(dineroDestino + dineroOrigen);
        // When a proposal is possible, the earlier progress is kept, so the amount chosen before
        // selecting squares is not lost.
        if (!propuestaPosible) {
            seekBar.setProgress(dineroOrigen);
        }

        // This replaces the default touchListener with one bound to this pair of players.
        // showPropertySelection restores the default.
        tablero.setOnTouchListener((v, event) -> onTouchSelectTile(i, j, v, event));
    }

    /**
     * Counts the nextSquare steps from origen to destino. It always counts at least one step. When
     * origen equals destino, it keeps walking until it comes back to that square, and it returns
     * only once destino is reached.
     */
    private int countRollsUntil(int origen, int destino, boolean carcel) {
        int rolls = 0;
        int sq = origen;
        do {
            sq = nextSquare(sq, true, carcel);
            rolls++;
        } while (sq != destino);
        return rolls;
    }

    private void animatePlayerMove(final MoveEvent motion) {
        final boolean jail = motion.inJail();
        // Stays 3 only for the backward case. Every other path overwrites it with the counted
        // steps.
        int squares = 3;
        // Posición.
        if (jail) {
            int id = getResources().getIdentifier("carcel3", "drawable", getPackageName());
            carcelJugador[motion.player()].setImageResource(id);
            // The jail counter is set to 3 on entering jail and cleared to 0 on any other move.
            turnosCarcel = 3;
            if (motion.isThreeDoubles()) {
                // Mostrar bocadillo de ir a la carcel.
                showBubble(motion.player(), getResources()
                        .getString(R.string.bocadillo_tres_dobles), true);
            }
            // Any running animation is stopped and its background cleared before the new animation
            // is loaded. The cast to AnimationDrawable requires that drawable to be an animation.
            if (animations[motion.player()] != null) {
                animations[motion.player()].stop();
                imagenEstadoJugador[motion.player()].setBackgroundResource(0);
            }
            id = getResources().getIdentifier(GameSettings.instance().tokenName(motion.player()) + "_comido", "drawable", getPackageName());
            imagenEstadoJugador[motion.player()].setBackgroundResource(id);
            animations[motion.player()] = (AnimationDrawable) imagenEstadoJugador[motion.player()].getBackground();
            animations[motion.player()].start();
        } else {
            carcelJugador[motion.player()].setImageResource(0);
            turnosCarcel = 0;
        }

        int iteracionesMovimiento = countRollsUntil(lastSquares[motion.player()], motion.targetSquare(), motion.inJail());
        // Un recorrido de 37 casillas fuera de la cárcel se anima como un retroceso de 3.
        boolean haciaDelante;
        if (!motion.inJail() && iteracionesMovimiento == 37) {
            haciaDelante = false;
        } else {
            squares = iteracionesMovimiento;
            haciaDelante = true;
        }

        // animDelay is a field, so halving it also affects every later delay in this method and
        // later moves.
        if (squares > 12) {
            animDelay /= 2;
        }
        // The start square is captured now, before the posted steps run.
        final int startSquare = lastSquares[motion.player()];
        // Steps run every 3 animDelay. The group move runs just after the second-to-last step. For
        // example, with animDelay 100 and 4 squares, the steps run at 300, 600, 900 and 1200, and
        // the group move at 933.
        gameTimer.postDelayed(() -> moveTokenGroup(startSquare, motion), animDelay / 3 + (long) animDelay * (squares - 1) * 3L);
        for (int k = 0; k < squares; k += 1) {
            gameTimer.postDelayed(
                    () -> moveTokenByDice(motion, haciaDelante), (long) (k + 1) * animDelay * 3L);
        }
        if (soundEnabled && motion.inJail()) {
            // Fires together with the last step, at squares × 3 × animDelay.
            gameTimer.postDelayed(
                    () -> playTurnSound(), animDelay * (squares * 3L));
        }
        // Stats are counted only when there is exactly one human player and that player is the one
        // moving.
        if (GameSettings.instance().humanCount() == 1 && GameSettings.instance().isHuman(motion.player())) {
            int sq = motion.targetSquare();
            BoardSquare square = BoardManager.instance().squareAt(motion.targetSquare());
            // Jail is checked first, so a move into jail never counts as a visit to the target
            // square's type.
            if (motion.inJail()) {
                gameStats.jailVisits++;
                gameStats.jailVisitsTotal++;
            } else if (square instanceof Railroad) {
                gameStats.railroadVisits++;
                gameStats.railroadVisitsTotal++;
            } else if (square instanceof Utility || square instanceof Tax) {
                gameStats.specialVisits++;
                gameStats.specialVisitsTotal++;
            } else if (square instanceof Street) {
                // Ownership is read on arrival, so a street bought on this visit still counts as
                // unowned.
                int owner = OwnershipManager.instance().owner(sq);
                if (owner == -1) {
                    gameStats.unownedStreetVisits++;
                    gameStats.unownedStreetVisitsTotal++;
                } else if (owner == motion.player()) {
                    gameStats.ownStreetVisits++;
                    gameStats.ownStreetVisitsTotal++;
                } else {
                    gameStats.otherStreetVisits++;
                    gameStats.otherStreetVisitsTotal++;
                }
            } else {
                gameStats.otherSquareVisits++;
                gameStats.otherSquareVisitsTotal++;
            }
        }

        final int totalSquares = squares;
        // Fires 10 animDelay after the last step, using the possibly halved delay.
        gameTimer.postDelayed(() -> doubleSpeed(totalSquares), animDelay * (totalSquares * 3L + 10L));
    }

    /**
     * Removes the click listeners before hiding the auction and buy controls, so a pending tap
     * cannot act on them.
     */
    private void hideTradeControls() {
        comprarAuction.setOnClickListener(null);
        fondoAuction.setVisibility(View.INVISIBLE);
        comprarAuction.setVisibility(View.INVISIBLE);
        etiquetaAuction.setVisibility(View.INVISIBLE);

        buy.setOnClickListener(null);
        fondoCompra.setVisibility(View.INVISIBLE);
        buy.setVisibility(View.INVISIBLE);
        etiquetaCompra.setVisibility(View.INVISIBLE);
    }

    /**
     * The dismissal callback reads rewardEarned, so it must be set here before the ad closes.
     * Resetting adStartedMs restarts the ad interval.
     */
    private void onRewardEarned2(RewardItem rewardItem) {
        rewardEarned = true;
        adRewardTime = new Date();
        adStartedMs = 0L;
    }

    /**
     * dialog and which are unused. The parameters only match DialogInterface.OnClickListener so
     * this method can be passed as a method reference.
     */
    private void confirmJailExit(final JailEvent motion, DialogInterface dialog, int which) {
        // Ocultar imagen de carcel.
        carcelJugador[currentPlayer].setImageResource(0);
        motion.game().apply(11);
        processNextAction();
    }

    /**
     * Shows a money change for one player, animates the amount label, and then continues with the
     * next action.
     */
    private void applyMoneyChange(final MoneyEvent motion) {
        if (soundEnabled) {
            playSound(12);
        }
        // Actualizar imagen del jugador.
        if (jugadorYdinero[motion.playerIndex()] >= 0 && motion.newBalance() < 0) {
            int id = getResources().getIdentifier(GameSettings.instance().tokenName(motion.playerIndex()) + "_dientes", "drawable", getPackageName());
            imagenEstadoJugador[motion.playerIndex()].setImageResource(id);
        }
        if (jugadorYdinero[motion.playerIndex()] < 0 && motion.newBalance() >= 0) {
            imagenEstadoJugador[motion.playerIndex()].setImageResource(0);
        }

        // Mostrar variación de dinero en una etiqueta.
        if (motion.amount() > 0) {
            etiquetaDinero[motion.playerIndex()].setTextColor(getResources().getColor(R.color.color_dinero_verde));
        } else {
            etiquetaDinero[motion.playerIndex()].setTextColor(getResources().getColor(R.color.color_dinero_rojo));
        }
        // The label starts at the player's label top and slides down by a third of a square width
        // over 5 animDelay.
        int posicionFinalEtiquetaCantidadDinero = labelTops[motion.playerIndex()] + anchoCasilla / 3;
        etiquetaDinero[motion.playerIndex()].setY(labelTops[motion.playerIndex()]);

        etiquetaDinero[motion.playerIndex()].setText(GameState.format(getResources().getString(R.string.separador), motion.amount()));
        etiquetaDinero[motion.playerIndex()].bringToFront();
        etiquetaDinero[motion.playerIndex()].setVisibility(View.VISIBLE);
        etiquetaDinero[motion.playerIndex()].animate().setDuration(animDelay * 5L).y(posicionFinalEtiquetaCantidadDinero);
        // Actualizar montante.
        jugadorYdinero[motion.playerIndex()] = motion.newBalance();
        // Actualizar información mostrada.
        refreshMoneyTexts();

        if (shouldShowAd()) {
            gameTimer.postDelayed(this::showProposalButton, animDelay);
        }

        // Recovery from bankruptcy is recognised only for the current player.
        if (enBancarrota && motion.playerIndex() == currentPlayer && motion.newBalance() >= 0) {
            enBancarrota = false;
            accionJugador.setImageResource(R.drawable.boton_ok);
            // Mostrar bocadillo de salvar bancarrota.
            showBubble(currentPlayer, getResources().getString(R.string.bocadillo_salvar), false);
            if (GameSettings.instance().isHuman(motion.playerIndex())) {
                gameStats.bankruptcySaved = true;
                gameStats.active = false;
                showMilestone(getString(R.string.hito_salvar_bancarrota_texto));
            }
        }
        // Limpiar etiquetas.
        gameTimer.postDelayed(() -> hideHypothecLabel(motion), animDelay * 15L);

        gameTimer.postDelayed(this::processNextAction, animDelay * 3L);
    }

    /**
     * Closes the trade screen. It restores board and player selection, hides every trade control,
     * and removes all markers and overlays.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showPropertySelection() {
        // Habilitar selección de casilla en tablero y de jugadores en sus perfiles.
        tablero.setOnTouchListener(touchListener);
        // The action button is shown only to human players.
        if (GameSettings.instance().isHuman(currentPlayer)) {
            accionJugador.setVisibility(View.VISIBLE);
        }
        for (int k = 0; k < GameSettings.instance().playerCount(); k++) {
            // Only the other players who are not bankrupt can be tapped. The current player is
            // always the proposing side.
            if (k != currentPlayer && (!bankruptFlags[k])) {
                posicionJugador[k].setOnClickListener(new CellClickListener(currentPlayer, k));
            } else {
                posicionJugador[k].setOnClickListener(null);
            }
        }

        // Ocultar panel de comercio.
        panelComercio.setVisibility(View.INVISIBLE);
        panel.setVisibility(View.INVISIBLE);

        // Ocultar elementos de comercio.
        acceptIcon.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 2; i++) {
            fondoJugador[i].setVisibility(View.INVISIBLE);
            iconoGrupoMini[i].setVisibility(View.INVISIBLE);
            coins[i].setVisibility(View.INVISIBLE);
            etiquetaActualizacionDinero[i].setVisibility(View.INVISIBLE);
        }

        // Ocultar barra de dinero a intercambiar.
        seekBar.setVisibility(View.INVISIBLE);
        negociationTackground01.setVisibility(View.INVISIBLE);
        enchere.setVisibility(View.INVISIBLE);
        etiquetaComerciar.setVisibility(View.INVISIBLE);
        negociationTackground00.setVisibility(View.INVISIBLE);
        accept.setVisibility(View.INVISIBLE);
        pujaCasilla.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        textoPropuesta.setVisibility(View.INVISIBLE);

        // Ocultar botones, bordes y flecha de intercambio.
        findViewById(R.id.boton_comerciar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_comerciar_mas).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde0_comerciar).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde1_comerciar).setVisibility(View.INVISIBLE);
        findViewById(R.id.flecha_comerciar).setVisibility(View.INVISIBLE);

        findViewById(R.id.container_banner).setVisibility(View.INVISIBLE);

        // Ocultar casillas comerciables.
        for (int k = 0; k < 40; k++) {
            if (casillaMarcada[k] == null) {
                continue;
            }
            fondoPrincipal.removeView(casillaMarcada[k]);
            casillaMarcada[k] = null;
        }

        // Removes from the end so that the list indices do not shift while removing.
        for (int k = overlays.size() - 1; k >= 0; k--) {
            View overlay = overlays.remove(k);
            fondoPrincipal.removeView(overlay);
        }

        // Ocultar información de casilla.
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 4; k++) {
                casillas[i][k].setVisibility(View.INVISIBLE);
                bordesCasilla[i][k].setVisibility(View.INVISIBLE);
                textosCasilla[i][k].setVisibility(View.INVISIBLE);
                imagenesCasilla[i][k].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a rewarded ad offered as a way out of jail. The callbacks read currentEvent as a
     * JailEvent, so it must stay a JailEvent until the ad closes.
     */
    private void showJailExitAd(JailEvent motion, DialogInterface dialog, int which) {
        adInProgress = true;
        Bundle bundle = new Bundle();
        bundle.putString("propuesta", "salir_carcel");
        analytics.logEvent("propuesta_iniciada", bundle);
        currentEvent = motion;
        // Cleared before showing, so a reward from an earlier ad cannot release the player.
        rewardEarned = false;
        adShownTime = new Date();
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A rewarded ad can be shown only once, so it is dropped and a new one is loaded
                // on every outcome.
                rewardedAd = null;
                adInProgress = false;
                if (rewardEarned) {
                    carcelJugador[currentPlayer].setImageResource(0);
                    ((JailEvent) currentEvent).game().apply(14);
                    showBubble(currentPlayer, getResources().getString(R.string.bocadillo_video_carcel), true);
                    processNextAction();
                } else {
                    // Without the reward, the jail dialog is offered again.
                    showJailDialog((JailEvent) currentEvent);
                }
                loadRewardedAd();

                Bundle bundle = new Bundle();
                bundle.putString("propuesta", "salir_carcel");
                final String nombreEvento;
                if (rewardEarned) {
                    nombreEvento = "recompensa_conseguida";
                } else {
                    nombreEvento = "recompensa_no_conseguida";
                }
                analytics.logEvent(nombreEvento, bundle);
            }


            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
                adInProgress = false;
                showJailDialog((JailEvent) currentEvent);
                loadRewardedAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // rewardedAd must be loaded at this point.
        rewardedAd.show(this, this::onRewardEarned2);
    }

    /**
     * Clears the player-selection listeners and stops all sounds before the next action runs.
     */
    private void cancelTrade(View view) {
        for (int k = 0; k < GameSettings.instance().playerCount(); k++) {
            posicionJugador[k].setOnClickListener(null);
        }
        soundManager.stopAll();
        // Desactivar botón.
        accionJugador.setOnClickListener(null);
        accionJugador.setVisibility(View.INVISIBLE);
        processNextAction();
    }
}
