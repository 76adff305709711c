package ixrabex.dalrenix.actividades;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import board.Board;
import board.BoardSquare;
import board.ColoredProperty;
import board.Property;

import events.AuctionEvent2;
import events.BuildEvent;
import events.BuyEvent;
import events.DangerEvent;
import events.GameEvent;
import events.LandingEvent;
import events.MoveEvent;
import events.RentEvent;
import events.TurnEvent;

import game.ActionController;
import game.BoardSettings;
import game.BuildingManager;

import sound.SoundManager;

import stats.MilestoneState;

import ixrabex.dalrenix.R;

import java.util.Date;
import java.util.List;
import java.util.Random;

public class DalrenixActivity extends Activity
{
    private ImageView activeToken;
    private ImageView boardImage;
    private RelativeLayout boardLayout;
    private int[] squareX, squareY;
    private int[] playerMoney;
    private boolean[] changedProperties;
    private TextView[] speechBubbles;
    private TextView[] moneyTexts;
    private ImageButton actionButton;
    private SoundManager actionDispatcher;
    private ActionController controller;
    private int[] soundIds;
    // Azar
    private Random random;
    // Animaciones
    private View[] avatarBackgrounds;
    private int animDelay;
    // Anuncios.
    private InterstitialAd interstitialAd;
    private Date lastActionTime;
    private Date adRewardTime;
    private Date adShownTime; //Tiempo en que se mostro el anuncio

    // Anuncio recompensa
    private RewardedAd rewardedAd;
    private Date rewardedLoadTime;
    private boolean rewardEarned;
    private boolean adInProgress;

    private FirebaseAnalytics analytics;
    // Marcas de dueño sobre las casillas
    private ImageView[] ownerOverlays;
    private View[][] boardCellViews;
    private ImageView[] mortgageIcons;
    private int cellBreadth, cellDepth, borderWidth;
    /**
     * Indexed by owner, 0 to 3.
     */
    private int[] overlayColors;
    private TextView nameLabel;
    private String currencySymbol;
    private View overlayView;
    // Anuncios
    private long adIntervalMs = 210000L; // 3,5 min
    private long adStartedMs = 0L;
    private boolean adsDisabled = false; // Interruptor para ocultar anuncios
    private b_2 cuentaGoogle = null;
    private boolean setupDone = false;
    private int eventCount = 0;
    private boolean paused = false;
    private boolean gameEnded = false;
    private boolean gameOver = false;
    /**
     * Indices 0..8 of phrases already used. Cleared once all nine have been shown.
     */
    private List<Integer> shownPhrases;

    private GameEvent currentEvent;
    private Handler handler;
    private int currentPlayer;
    // Animación
    private ImageView[] tokenViews;
    private int tokenSize; // Tamaño de las fichas
    private String pendingText;
    private boolean debugMode;
    private MilestoneState gameStats;
    private View.OnTouchListener touchListener;

    // Dibuja la marca de color del dueño sobre la casilla y deja las fichas por encima
    private void updateOwnerOverlay(int square, int owner) {
        BoardSquare casilla = Board.getInstance().getSquare(square);
        if (!(casilla instanceof Property))
            return;

        if (ownerOverlays[square] != null)
            boardLayout.removeView(ownerOverlays[square]);

        // Owners outside 0..3 only remove the old overlay. This is how a square is shown as
        // unowned.
        if (owner >= 0 && owner < 4) {
            boolean colored = casilla instanceof ColoredProperty;
            int x = squareX[square];
            int y = squareY[square];
            int height;
            int width;
            // El tamaño depende del lado del tablero; las casillas con franja de color pierden el borde
            if (square > 32) {
                height = cellBreadth;
                width = cellDepth;
                if (colored) {
                    x += borderWidth;
                    width -= borderWidth;
                }
            } else if (square > 12 && square < 20) {
                height = cellBreadth;
                width = colored ? cellDepth - borderWidth : cellDepth;
            } else {
                height = cellDepth;
                width = cellBreadth;
                if (square < 12 && colored) {
                    y += borderWidth;
                    height -= borderWidth;
                }
                if (square > 20 && square < 32 && colored)
                    height -= borderWidth;
            }

            ImageView overlay = new ImageView(this);
            overlay.setBackgroundColor(overlayColors[owner]);
            overlay.setX(x);
            overlay.setY(y);
            boardLayout.addView(overlay);
            overlay.getLayoutParams().height = height;
            overlay.getLayoutParams().width = width;
            ownerOverlays[square] = overlay;
        }

        // The mortgage icon and every token are raised after the overlay is added, otherwise the
        // new view would cover them.
        if (mortgageIcons[square] != null)
            mortgageIcons[square].bringToFront();
        for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++)
            tokenViews[i].bringToFront();

        if (owner >= 0 && owner < 4 && BoardSettings.getInstance().isHuman(owner))
            handler.postDelayed(() -> afterOwnerMarked(square, owner), animDelay);
    }

    private void onDangerConfirmed(DialogInterface dialog, int whichButton) {
        // Requires currentEvent to be a DangerEvent when this dialog is confirmed.
        dialogo_opciones_turno((DangerEvent) currentEvent, false);
    }

    private void showTurnDialog(MoveEvent e) { showEventDialog(e.getPlayer(), 0); }

    // Actualiza el dinero de todos los jugadores en la barra, con color segun la cantidad
    private void actualizar_jugadores_barra() {
        for (int i = 0; i < playerMoney.length; i++) {
            String cad_dinero = MilestoneState.formatMoney(currencySymbol, playerMoney[i]);
            // Negative money is red, 5000 and above is green, and 0 to 4999 is orange.
            if (playerMoney[i] < 0)
                moneyTexts[i].setTextColor(getResources().getColor(R.color.color_dinero_rojo));
            else if (playerMoney[i] >= 5000)
                moneyTexts[i].setTextColor(getResources().getColor(R.color.color_dinero_verde));
            else
                moneyTexts[i].setTextColor(getResources().getColor(R.color.color_dinero_naranja));
            moneyTexts[i].setText(cad_dinero);
        }
    }

    private void onRewardEarned(RewardItem reward) {
        rewardEarned = true;
        adRewardTime = new Date();
        // Resetting adStartedMs restarts the ad timer after a reward.
        adStartedMs = 0;
    }

    private void dismissPrompt() {
        playSound(8);
    }

    private void animateTokenTo(ImageView token, int pos[], int anim_delay, boolean animar_seguidor)
    {
        token.animate().setDuration(anim_delay).x(pos[0]).y(pos[1]);
        if(animar_seguidor)
        {
            // Same half-token offset as moveMarkerTo, so the marker follows the token during the
            // animation.
            activeToken.animate().setDuration(anim_delay).x(pos[0] - tokenSize / 2f).y(pos[1] - tokenSize / 2f);
        }
    }

    // El jugador acepta ver el anuncio a cambio de dinero para continuar
    private void showBankruptcyRewardAd(DialogInterface dialog, int whichButton) {
        adInProgress = true;
        Bundle params = new Bundle();
        params.putString("propuesta", "efectivo_bancarrota");
        analytics.logEvent("propuesta_iniciada", params);

        // Cleared before showing so a reward from an earlier ad cannot pay out for this one.
        rewardEarned = false;
        adShownTime = new Date();

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Se libera la referencia para no mostrar el anuncio dos veces
                rewardedAd = null;
                adInProgress = false;
                // Otorga el dinero si la recompensa es exitosa y continua la partida
                if(rewardEarned) {
                    controller.addMoney(currentPlayer, 2000);
                    processNextAction();
                }
                // Descarga el proximo anuncio de recompensa
                loadRewardedAd();

                Bundle params = new Bundle();
                params.putString("propuesta", "efectivo_bancarrota");
                // rewardEarned is read after the reload request but is not changed by it.
                String evento = rewardEarned ? "recompensa_conseguida" : "recompensa_no_conseguida";
                analytics.logEvent(evento, params);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
                adInProgress = false;
                loadRewardedAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // Requires rewardedAd to be loaded. The reward callback runs before dismissal, so
        // onAdDismissedFullScreenContent sees the flag.
        rewardedAd.show(this, (RewardItem reward) -> onRewardEarned(reward));
    }

    private void moveMarkerTo(MoveEvent move) {
        if (findViewById(R.id.fondo_dueno_prop).getVisibility() == View.VISIBLE)
            showPropertyInfo(-2, false);

        // Resalta solo el avatar del jugador que mueve
        for (int i = 0; i < avatarBackgrounds.length; i++) {
            if (i == move.getPlayer()) avatarBackgrounds[i].setVisibility(View.VISIBLE);
            else avatarBackgrounds[i].setVisibility(View.INVISIBLE);
        }
        // The marker's top-left is set half a token size up and left of the token. Integer
        // division drops the remainder, so 45 gives an offset of 22.
        int x = (int) tokenViews[move.getPlayer()].getX() - tokenSize / 2;
        int y = (int) tokenViews[move.getPlayer()].getY() - tokenSize / 2;
        activeToken.setX(x);
        activeToken.setY(y);
        activeToken.setVisibility(View.VISIBLE);

        // The long multiplier keeps the delay computation in long arithmetic.
        handler.postDelayed(this::processNextAction, animDelay * 10L);
    }

    // Muestra el dialogo del evento con la imagen del jugador.
    // status: 0 turno, 1 propuesta de trato, 2 peligro, 3 continuar turno, 4 propuesta deshonesta
    private void showEventDialog(int idx, int status) {
        String text;
        String sDrawableName;

        // Carga la imagen del jugador como contenido del dialogo
        LinearLayout myLayout = new LinearLayout(this);
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        myLayout.setGravity(Gravity.CENTER);
        ImageView imageDialog = new ImageView(this);
        // Image suffix depends on status: offers use "_medias_parcial", danger uses "_dientes",
        // the rest use the plain avatar. A status outside 0..4 builds the image but shows nothing.
        if (status == 1 || status == 4)
            sDrawableName = BoardSettings.getInstance().getAvatarName(idx) + "_medias_parcial" ;
        else {
            sDrawableName = (status == 2)?
                    BoardSettings.getInstance().getAvatarName(idx) + "_dientes":
                    BoardSettings.getInstance().getAvatarName(idx);
        }
        int iden = getResources().getIdentifier(sDrawableName, "drawable", getPackageName());
        imageDialog.setImageResource(iden);
        imageDialog.setBackgroundColor(getResources().getColor(R.color.avatar_normal));
        myLayout.addView(imageDialog);

        // Stops before any dialog is shown on an activity that is closing.
        if (isFinishing()) return;

        if (status == 0) {
            if (debugMode)
                playSound(8);
            text = getResources().getString(R.string.tit_turno) + BoardSettings.getInstance().getPlayerName(idx);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { onConfirmTrade(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 1) {
            text = getResources().getString(R.string.tit_prop_trato);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { onConfirmDialogAction(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 2) {
            text = getResources().getString(R.string.tit_peligro);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { onDangerConfirmed(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 3) {
            text = getResources().getString(R.string.tit_cont_turno);
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.ok, (DialogInterface dialog, int whichButton) -> { continueAfterDialog(dialog, whichButton); });
            dlg.create().show();
        } else if (status == 4) {
            text = getResources().getString(R.string.tit_prop_deshonesta);
            String msg = getResources().getString(R.string.mens_prop_deshonesta);
            // The negative button starts the rewarded ad. The positive one declines.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(text).setMessage(msg).setView(myLayout).setCancelable(false).
                    setNegativeButton(R.string.boton_ver_video,(DialogInterface dialog, int whichButton) -> { showBankruptcyRewardAd(dialog, whichButton); }).
                    setPositiveButton(R.string.boton_declinar, (DialogInterface dialog, int whichButton) -> { declineProposal(dialog, whichButton); });
            dlg.create().show();
        }
    }

    // El jugador rechaza ver el anuncio
    private void declineProposal(DialogInterface dialog, int whichButton) {
        Bundle params = new Bundle();
        params.putString("propuesta", "efectivo_bancarrota");
        analytics.logEvent("propuesta_rechazada", params);
        // adShownTime is updated on a decline as well as when the ad is watched.
        adShownTime = new Date();
    }

    // Ajustan la barra de subasta en pasos de 100
    private void decrementar_barra_subastar(View vista) {
        ((SeekBar) findViewById(R.id.barra_subastar)).incrementProgressBy(-100);
    }

    private void onBuyEvent(BuyEvent evento) {
        if (debugMode)
            playSound(22);
        removeOwner(evento.getSquare());

        handler.postDelayed(this::processNextAction, animDelay * 10L);
    }

    private void continueAfterDialog(DialogInterface dialog, int whichButton) {
        processNextAction();
    }

    private void incrementar_barra_subastar(View vista) {
        ((SeekBar) findViewById(R.id.barra_subastar)).incrementProgressBy(100);
    }

    // Prepara el anuncio intersticial; se recarga si tiene mas de 30 minutos
    private void loadInterstitialAd() {
        // The short-circuit on null keeps lastActionTime from being read before the first
        // successful load. A loaded ad older than 30 minutes (1,800,000 ms) is replaced.
        if(!adsDisabled && (interstitialAd == null || new Date().getTime() - lastActionTime.getTime() > 1800000)) {
            AdRequest request = new AdRequest.Builder().build();
            InterstitialAd.load(this, (String) getResources().getText(R.string.ad_dalrenix_int_unit_id), request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    lastActionTime = new Date();
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Both dismissal and show failure resume the game through
                            // continueOrExit, so a failed ad never blocks play.
                            interstitialAd = null; // Es necesario liberar referencia, la otra se crea en onAdLoaded
                            continueOrExit();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            interstitialAd = null; // Es necesario liberar referencia, la otra se crea en onAdLoaded
                            continueOrExit();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            adRewardTime = new Date();
                            adStartedMs = 0;
                            // Each shown ad lengthens the interval by 10 s. For example, 210000
                            // becomes 220000 after the first ad.
                            adIntervalMs += 10000;
                            SharedPreferences configuracion = getSharedPreferences("DalrenixConfigFILE", MODE_PRIVATE);
                            SharedPreferences.Editor edit = configuracion.edit();
                            edit.putLong("timestamp_anuncio", new Date().getTime());
                            edit.apply();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                }
            });
        }
    }

    private void checkMilestones(BuildEvent event) {
        // Grupos
        if (BuildingManager.getInstance().getHouseCount(event.getSquare()) == 5) {
            gameStats.housingComplexMilestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_complejo_casas_texto));
        }

        // Casas del jugador
        if (BuildingManager.getInstance().getPlayerHouseCount(event.getPlayer()) == 20) {
            gameStats.houses20Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_casas20_texto));
        }
        if (BuildingManager.getInstance().getPlayerHouseCount(event.getPlayer()) == 35) {
            gameStats.houses35Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_casas35_texto));
        }
        if (BuildingManager.getInstance().getPlayerHouseCount(event.getPlayer()) == 50) {
            gameStats.houses50Milestone = true;
            gameStats.synced = false;
            showMilestone(getString(R.string.hito_casas50_texto));
        }
    }

    // El jugador abandona la subasta
    private void cancelar_subasta(AuctionEvent2 evento, View vista) {
        // Deshabilita los controles
        findViewById(R.id.boton_abandonar_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.cant_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.jugador_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);

        // Clearing the listeners keeps a second tap from acting on an auction already left.
        findViewById(R.id.boton_abandonar_subastar).setOnClickListener(null);
        findViewById(R.id.boton_subastar).setOnClickListener(null);

        // The withdrawal is recorded before the next event is processed.
        evento.getAuction().withdraw();
        hideBubble(evento.getPlayer());

        // Paso al siguiente evento
        processNextAction();
    }

    // Prepara el anuncio de recompensa; se recarga si tiene mas de 30 minutos
    private void loadRewardedAd() {
        // Reloads when there is no ad, no load time, or the ad is older than 30 minutes. A new
        // load replaces any ad still held.
        if(rewardedAd == null || rewardedLoadTime == null || new Date().getTime() - rewardedLoadTime.getTime() > 1800000) {

            String mUnitId = getString(R.string.ad_dalrenix_rec_unit_id);
            AdRequest request = new AdRequest.Builder().build();
            RewardedAd.load(this, mUnitId, request, new RewardedAdLoadCallback(){
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    rewardedLoadTime = new Date();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardedAd = null;
                }
            });
        }
    }

    private void onPrimaryOptionClick(View v) {
        actionDispatcher.selectPrimaryOption();
        // The board touch listener is restored before moving on.
        boardImage.setOnTouchListener(touchListener);
        hideDecisionButtons();
        processNextAction();
    }

    private void pujar_subasta(AuctionEvent2 evento , View vista) {
        int cantidad;

        // Establece el monto de la puja y pasa el evento al siguiente jugador
        cantidad = ((SeekBar) (findViewById(R.id.barra_subastar))).getProgress() / 100;
        // The bid is the slider value rounded down to a multiple of 100, plus the current bid plus
        // 100, so the lowest possible bid is always 100 above the current one. For example,
        // progress 250 with a current bid of 1200 gives 200 + 1300 = 1500.
        cantidad = cantidad * 100 + (evento.getCurrentBid() + 100);

        // The bid is placed before the controls are hidden and the game advances.
        evento.getAuction().placeBid(cantidad);

        // Deshabilita los controles
        findViewById(R.id.boton_abandonar_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.cant_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.jugador_prop_subastar).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
        findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);

        findViewById(R.id.boton_abandonar_subastar).setOnClickListener(null);
        findViewById(R.id.boton_subastar).setOnClickListener(null);

        hideBubble(evento.getPlayer());

        // Paso al siguiente evento
        processNextAction();
    }

    private void onBuildEvent(BuildEvent event) {
        if (debugMode)
            playSound(17);
        addHouseView(event.getSquare());

        // Chequea hitos
        if(BoardSettings.getInstance().isHuman(event.getPlayer()))
            handler.postDelayed(() -> checkMilestones(event), animDelay);

        // Human builds continue at once. Computer builds wait animDelay so the change can be seen.
        if (BoardSettings.getInstance().isHuman(event.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    private void onSecondaryOptionClick(View v)
    {
        actionDispatcher.selectSecondaryOption();
        // The board touch listener is restored before moving on.
        boardImage.setOnTouchListener(touchListener);
        hideDecisionButtons();
        processNextAction();
    }

    private void showBubble(int index, String text, boolean autoHide) {
        speechBubbles[index].setText(text);
        // Posting defers the display until the view has taken the new text.
        speechBubbles[index].post(() -> showSpeechBubble(index));

        speechBubbles[index].bringToFront();
        if (autoHide)
        {
            // Devuelve la informacion del jugador pasado un tiempo
            handler.postDelayed(() -> {
                refreshPlayer(index);
            }, 2500);
        }
    }

    private void onRentEvent(RentEvent evento) {
        if (debugMode)
            playSound(18);
        removeHouseView(evento.getSquare());

        // Same timing rule as builds: immediate for humans, delayed for computer players.
        if (BoardSettings.getInstance().isHuman(evento.getPlayer())) {
            processNextAction();
        } else {
            handler.postDelayed(this::processNextAction, animDelay);
        }
    }

    private void showTradeProposalDialog(LandingEvent event) { showEventDialog(event.getOffer().getProposer(), 1); }

    private void continueOrExit() {
        // A running game requires currentEvent to be a TurnEvent. The next interstitial is
        // requested before the round starts.
        if (!gameEnded) {
            loadInterstitialAd();
            startRound((TurnEvent) currentEvent);
        }
        else {
            // The stats screen is opened only when the game is over. Any other end just closes the
            // activity.
            if(gameOver)
                startActivity(new Intent(this, EstadActivity.class));
            finish();
        }
    }

    private void confirmTrade(LandingEvent event, View view) {
        if (debugMode)
            playSound(19);
        event.getPlayer().acceptOffer(event.getOffer(), false);
        // If the recipient is a computer player, the property selection is shown after accepting.
        if (!BoardSettings.getInstance().isHuman(event.getOffer().getRecipient()))
            showPropertySelection();
        // The bubble belongs to the proposer, not the player who accepted.
        hideBubble(event.getOffer().getProposer()); // Borra el mensaje de quien ofrecio el trato
        processNextAction();
    }

    // Muestra el anuncio intersticial; si la partida sigue, antes un jugador dice una frase
    private void showInterstitialOrPhrase() {
        if (!adsDisabled && interstitialAd != null) {
            if (!gameEnded) {
                // All nine phrases have been used, so the history is reset. Otherwise the loop
                // below would never end.
                if (shownPhrases.size() == 9)
                    shownPhrases.clear();
                // Elige una frase que aun no se haya mostrado
                int frase;
                // Requires string arrays frases_anuncio_0 to frases_anuncio_8 to exist.
                do {
                    frase = random.nextInt(9);
                } while (shownPhrases.contains(frase));
                int iden = getResources().getIdentifier("frases_anuncio_" + frase, "array", getPackageName());
                String[] frases = getResources().getStringArray(iden);
                shownPhrases.add(frase);
                int jugador = ((TurnEvent) currentEvent).getPlayer();
                // The next player in turn order, wrapping from the last to player 0, speaks the
                // first line. The current player answers at 1250 ms and the ad follows at 2500 ms.
                showBubble((jugador + 1) % playerMoney.length, frases[0], true);
                handler.postDelayed(() -> showAdPhrase(jugador, frases), 1250L);
                handler.postDelayed(() -> showPhraseInterstitial(), 2500L);
                return;
            }
            // When the game has ended the ad is shown straight away with no phrase.
            interstitialAd.show(this);
            return;
        }
        // With ads disabled or none loaded, nothing is shown and only a load is requested.
        loadInterstitialAd();
    }
}
