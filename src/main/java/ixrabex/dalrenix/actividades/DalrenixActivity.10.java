package ixrabex.dalrenix.actividades;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import ixrabex.dalrenix.R;

import events.AuctionEvent;
import events.GameEvent;
import events.StreetEvent;
import events.DangerEvent;
import events.MortgageEvent;
import events.MoneyChangeEvent;
import events.AuctionBidEvent;
import events.RentPaymentEvent;
import events.SpeechEvent;
import events.UnmortgageEvent;
import events.TradeOfferEvent;
import events.JailMessageEvent;
import events.AuctionStartEvent;
import events.RentMessageEvent;
import events.TurnEvent;
import events.MoveEvent;
import events.AuctionSetupEvent;
import events.RentEvent;
import events.JailEvent;
import events.PlayerMoveEvent;
import events.BuyOffer;
import events.PropertyOwnerEvent;
import events.BuildEvent;
import events.LandingEvent;
import events.BuyEvent;
import events.GameEndEvent;

import engine.ActionController;
import engine.BoardSettings;

import actions.SoundManager;

import stats.MilestoneState;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

// Actividad principal de Dalrenix: contiene el tablero y despacha los eventos de la partida.
public class DalrenixActivity extends Activity {
    // objeto que lleva la partida y entrega el siguiente evento a mostrar
    private ActionController controller;
    private MilestoneState gameStats;

    private SoundManager actionDispatcher;// acciones disponibles en el turno actual
    private ImageView boardImage;// imagen del tablero
    private RelativeLayout boardLayout;// layout relativo donde insertamos todos los elementos del tablero
    private View[] panelViews;
    private ImageButton actionButton;// botón de acción (dados, bancarrota o pasar turno)

    private boolean debugMode;

    //Analytics
    private FirebaseAnalytics analytics;

    private View.OnTouchListener touchListener;// el detector de los toques de pantalla sobre la imagen del mapa

    private View auctionPanel;
    private View acceptButton;

    private ImageView[] cellViews;// iconos de los jugadores
    private View[] avatarBackgrounds;//fondos de los avatares de los jugadores
    private TextView[] speechBubbles;// bocadillos de los jugadores

    private int[] tokenSquares;// casilla donde se halla la ficha de cada jugador

    private List<ImageView>[] houseViews;// casas colocadas en cada casilla
    private int[] squareY;// cada casilla en el tablero tiene su par de coord
    private int[] squareX;
    private List<Integer>[] highlightedSquares;

    private int currentPlayer;// el jugador que tiene el turno
    private int playerNames;// jugador que tenía el turno antes del actual

    private int borderWidth, boardHeight, bidCount;
    private Random random;

    private int pendingResultId;
    private String pendingText;
    private boolean hasSavedGame, hasRolled;

    private boolean gameRunning = true;

    private boolean dialogShowing = false;  //bandera aviso de diálogo en pantalla
    private Handler handler;
    private int animDelay;
    private GameEvent currentEvent;

    private boolean configOpen = false;
    private List<Integer> eventList;
    private boolean adsEnabled = false;// se pidió conectar con la cuenta de Google
    private GoogleSignInClient signInAccount = null;
    private boolean[] playerFlags;
    private boolean[] bankruptFlags;
    private Runnable deferredAction;
    private int [] playerMoney;
    private int consecutiveRejects = 0;
    // Indica si el jugador eligió eliminar los anuncios
    private boolean adsDisabled = false;
    // true cuando el banner se ha cargado
    private boolean bannerVisible = false;

    //Anuncios: intervalo base 210 s
    private boolean gameOver = false;
    private long adIntervalMs = 210000L;
    private long adStartedMs = 0L;                  // tiempo acumulado con la actividad en primer plano

    private boolean adInProgress;
    // Momento en que la actividad volvió a primer plano
    private Date adRewardTime;
    private boolean rewardEarned;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private Date adShownTime;
    private Date referenceTime;

    // obtiene el siguiente evento del juego y lo despacha
    public void processNextAction() {
        // While a dialog is on screen, no event is taken from the controller. The check is retried
        // every second, so events wait until the flag is cleared. onStop also sets the flag, which
        // pauses the loop while the activity is hidden.
        if (dialogShowing) {
            handler.postDelayed(this::processNextAction, 1000L);
            return;
        }
        GameEvent event = controller.nextEvent();
        // A null event ends the loop, and nothing here schedules another call.
        if (event == null) {
            return;
        }
        // Branches are tested in order, so an event that matches several types goes to the first
        // matching branch. Moving a branch can change which handler runs.
        if (event instanceof SpeechEvent) {
            showSpeechBubble((SpeechEvent) event);
        } else if (event instanceof MoveEvent) {
            scheduleTurnEvent((MoveEvent) event, true);
        } else if (event instanceof JailEvent) {
            showJailDialog((JailEvent) event);
        } else if (event instanceof JailMessageEvent) {
            showJailMessage((JailMessageEvent) event);
        } else if (event instanceof DangerEvent) {
            showTurnOptions((DangerEvent) event, true);
        } else if (event instanceof TurnEvent) {
            startRound((TurnEvent) event);
        } else if (event instanceof PlayerMoveEvent) {
            animatePlayerMove((PlayerMoveEvent) event);
        } else if (event instanceof RentPaymentEvent) {
            showRentPayment((RentPaymentEvent) event);
        } else if (event instanceof MoneyChangeEvent) {
            applyMoneyChange((MoneyChangeEvent) event);
        } else if (event instanceof BuyOffer) {
            showBuyOrAuction((BuyOffer) event);
        } else if (event instanceof PropertyOwnerEvent) {
            showPropertyOwner((PropertyOwnerEvent) event);
        } else if (event instanceof RentMessageEvent) {
            showRentMessage((RentMessageEvent) event);
        } else if (event instanceof MortgageEvent) {
            onMortgage((MortgageEvent) event);
        } else if (event instanceof UnmortgageEvent) {
            onUnmortgage((UnmortgageEvent) event);
        } else if (event instanceof BuildEvent) {
            onBuildEvent((BuildEvent) event);
        } else if (event instanceof RentEvent) {
            onRentEvent((RentEvent) event);
        } else if (event instanceof AuctionStartEvent) {
            showAuction((AuctionStartEvent) event);
        } else if (event instanceof AuctionSetupEvent) {
            setupAuctionUI((AuctionSetupEvent) event);
        } else if (event instanceof AuctionBidEvent) {
            showAuctionBid((AuctionBidEvent) event);
        } else if (event instanceof AuctionEvent) {
            onAuctionAbandoned((AuctionEvent) event);
        } else if (event instanceof StreetEvent) {
            showAuctionResult((StreetEvent) event);
        } else if (event instanceof LandingEvent) {
            handleTradeOffer((LandingEvent) event, true);
        } else if (event instanceof TradeOfferEvent) {
            processTradeOffer((TradeOfferEvent) event, true);
        } else if (event instanceof BuyEvent) {
            onBuyEvent((BuyEvent) event);
        } else if (event instanceof GameEndEvent) {
            handleGameEnd((GameEndEvent) event);
        } else {
            // Events of any other type are skipped by calling this method again directly, so a
            // long run of them deepens the call stack.
            processNextAction();
        }
    }
    // devuelve la casilla que contiene el punto indicado, o -1 si no hay ninguna
    private int findSquareAt(int cursorX, int cursorY) {
        // Scans all 40 squares and returns the first whose box contains the point. Where boxes
        // overlap, the lower index wins.
        for (int i = 0; i < 40; i++) {
            int propertyWidth = bidCount;
            int propertyHeight;
            // Squares 1–11 and 21–31 are boardHeight wide and bidCount tall. Squares 13–19 and
            // 33–39 are bidCount wide and boardHeight tall. Squares 0, 12, 20 and 32 are bidCount
            // on both sides.
            if ((i > 0 && i < 12) || (i > 20 && i < 32)) {
                propertyHeight = bidCount;
                propertyWidth = boardHeight;
            } else {
                propertyHeight = (i > 12 && i < 20) || i > 32 ? boardHeight : bidCount;
            }
            if (squareX[i] <= cursorX && cursorX <= squareX[i] + propertyWidth &&
                    squareY[i] <= cursorY && cursorY <= squareY[i] + propertyHeight) {
                return i;
            }
        }
        return -1;
    }

    // coloca una casa más en la casilla indicada, junto a las que ya tiene
    private void addHouseView(int n) {
        // The list for a square is created when its first house is placed.
        if (this.houseViews[n] == null) {
            this.houseViews[n] = new ArrayList<>();
        }
        int size = this.houseViews[n].size();
        int houseX = this.squareX[n];
        int houseY = this.squareY[n];
        // Each house takes a fifth of the side after a fifteenth is trimmed. For example,
        // boardHeight 150 gives (150 - 10) / 5 = 28 px, and the house at position size is shifted
        // size * 28 px along the square.
        int houseStep = (boardHeight - boardHeight / 15) / 5;
        int houseWidth = houseStep;
        int houseHeight = borderWidth * 72 / 100;
        // Squares below 13 and squares 21–31 line houses up horizontally. Squares 13–19 and those
        // above 32 line them up vertically, with width and height swapped. Squares 20 and 32 get
        // none of these offsets.
        if (n < 13) {
            houseX += houseStep * size + boardHeight / 30;
            houseY += boardHeight / 20;
        }
        if (n > 20 && n < 32) {
            houseX += boardHeight / 18 + houseStep * size;
            houseY += bidCount - borderWidth + boardHeight / 16;
        }
        if (n > 12 && n < 20) {
            houseX += bidCount - borderWidth + boardHeight / 16;
            houseY += boardHeight / 30 + houseStep * size;
            houseWidth = borderWidth * 72 / 100;
            houseHeight = houseStep;
        }
        if (n > 32) {
            houseX += boardHeight / 20;
            houseY += boardHeight / 20 + size * houseStep;
            houseWidth = borderWidth * 75 / 100;
            houseHeight = boardHeight / 5;
        }
        ImageView imageView = new ImageView(this);
        // The vertical drawable is used for squares 12–20 and 32 and above; every other square
        // uses the horizontal one.
        imageView.setImageResource(n >= 12 && (n <= 20 || n >= 32) ? R.drawable.casa_ver : R.drawable.casa_hor);
        imageView.setX(houseX);
        imageView.setY(houseY);
        // The size is set after addView, because the view has no layout params until the parent
        // assigns default ones.
        this.boardLayout.addView(imageView);
        imageView.getLayoutParams().height = houseHeight;
        imageView.getLayoutParams().width = houseWidth;
        this.houseViews[n].add(imageView);
    }

    private void hideBubble(int n) {
        this.speechBubbles[n].setVisibility(View.INVISIBLE);// bocadillos de texto
        // The text is cleared as well as hidden, so no earlier text stays in the view.
        this.speechBubbles[n].setText("");
    }

    // Clic en el botón de pasar turno
    private void onEndTurnClick(View view) {
        actionDispatcher.endTurn();
        // The listener is removed and the button hidden before the next event runs, so a second
        // tap cannot end the same turn twice.
        actionButton.setOnClickListener(null);
        this.actionButton.setVisibility(View.INVISIBLE);
        hideTradeControls();
        this.processNextAction();
    }
    // número de fichas en una casilla
    private int countPlayersOn(int square) {
        int count = 0;
        // Only the first getPlayerCount() entries of tokenSquares are read.
        for (int i = 0; i < BoardSettings.getInstance().getPlayerCount(); i++) {
            if (this.tokenSquares[i] == square) {
                count++;
            }
        }
        return count;
    }

    // Prepara el botón de acción y los iconos de negociación según el modo del evento
    private void showTurnOptions(DangerEvent timerEvent, boolean bl) {
        // In mode 1 with bl set, the turn passes to the event's player and the previous holder is
        // kept in playerNames. Only that player's avatar background stays visible, and a dialog is
        // shown instead of the action button.
        if (timerEvent.getMode() == 1 && bl) {
            if (debugMode) {
                playSound(21);
            }
            this.playerNames = this.currentPlayer;
            this.currentPlayer = timerEvent.getPlayer();
            for (int i = 0; i < this.avatarBackgrounds.length; ++i) {
                if (i == timerEvent.getPlayer()) {
                    this.avatarBackgrounds[i].setVisibility(View.VISIBLE);
                } else {
                    this.avatarBackgrounds[i].setVisibility(View.INVISIBLE);
                }
            }
            this.currentEvent = timerEvent;
            this.showEventDialog(timerEvent.getPlayer(), 2);
            return;
        }

        // hasRolled is reset here and set again only in mode 1. onPaymentClick uses it to choose
        // goBankrupt over retire.
        this.hasRolled = false;
        this.actionDispatcher = timerEvent.getActions();
        for (int y = 0; y < BoardSettings.getInstance().getPlayerCount(); ++y) {
            // The player with the turn and bankrupt players get no trade listener on their icon.
            if (y == timerEvent.getPlayer() || this.bankruptFlags[y]) {
                this.cellViews[y].setOnClickListener(null);
            } else {
                this.cellViews[y].setOnClickListener(new CellClickListener(timerEvent.getPlayer(), y));
            }
        }
        this.actionButton.setVisibility(View.VISIBLE);
        switch (timerEvent.getMode()) {
            case 0: {
                this.actionButton.setImageResource(R.drawable.boton_dados);
                this.actionButton.setOnClickListener(v -> this.cancelTrade(v));
                return;
            }
            case 1: {
                this.hasRolled = true;
                this.showBubble(this.currentPlayer, this.getResources().getString(R.string.bocadillo_dinero), false);
                // The reward-ad proposal appears after animDelay ms, and only if shouldShowAd
                // holds at this moment.
                if (this.shouldShowAd()) {// anuncio opcional que evita la bancarrota
                    this.handler.postDelayed(this::showProposalButton, animDelay);
                }
                this.actionButton.setImageResource(R.drawable.boton_bancarrota);
                this.actionButton.setOnClickListener(v -> this.onPaymentClick(v));
                return;
            }
            case 2: {
                this.actionButton.setImageResource(R.drawable.boton_turno);
                this.actionButton.setOnClickListener(v -> this.onEndTurnClick(v));
            }
        }
    }

    // Clic en el botón de bancarrota
    private void onPaymentClick(View view) {
        this.hideBubble(this.currentPlayer);
        this.findViewById(R.id.boton_propuesta).setVisibility(View.INVISIBLE);
        // This must be computed before currentPlayer is overwritten. It is true when the turn had
        // been handed to another player and the player saved in playerNames is human.
        boolean bl = this.currentPlayer != this.playerNames && BoardSettings.getInstance().isHumanPlayer(this.playerNames);
        this.currentPlayer = this.playerNames;
        for (int i = 0; i < this.avatarBackgrounds.length; ++i) {
            if (i == this.currentPlayer) {
                this.avatarBackgrounds[i].setVisibility(View.VISIBLE);
            } else {
                this.avatarBackgrounds[i].setVisibility(View.INVISIBLE);
            }
        }
        if (this.hasRolled) {
            this.actionDispatcher.goBankrupt();
        } else {
            this.actionDispatcher.retire();
        }
        this.actionButton.setOnClickListener(null);
        this.actionButton.setVisibility(View.INVISIBLE);
        // The extra dialog only appears when control returns to a different human player;
        // otherwise the event loop resumes directly.
        if (BoardSettings.getInstance().isHumanPlayer(this.currentPlayer) && bl) {
            this.showEventDialog(this.currentPlayer, 3);
            return;
        }
        this.processNextAction();
    }

    public boolean shouldShowAd() {
        // The ad is offered only when all of these hold: the player is human, a rewarded ad is
        // loaded, more than adIntervalMs has passed since the last ad was shown (210000 ms, or
        // 190000 after more than 50 sessions), and the balance is between -2000 and -1. A balance
        // of -1500 qualifies; -2001 and 0 do not.
        return BoardSettings.getInstance().isHumanPlayer(this.currentPlayer) && this.rewardedAd != null
                && (this.adShownTime == null || new Date().getTime() - this.adShownTime.getTime() > this.adIntervalMs)
                && this.playerMoney[this.currentPlayer] < 0 && this.playerMoney[this.currentPlayer] >= -2000;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (this.controller != null) {
            // This is the same key onCreate reads, and a state found in the Bundle takes
            // precedence over the copy in DalrenixSaveGameFILE.
            bundle.putString("ixrabex.dalrenix.info_partida", this.controller.saveState());
        }
        this.syncAchievements();
        super.onSaveInstanceState(bundle);
    }

    public void dialogoPropuestaDeshonesta(View view) {
        // Returns early while the activity is finishing, so no dialog is opened on it.
        if (this.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("propuesta", "efectivo_bancarrota");
        this.analytics.logEvent("propuesta_ofrecida", bundle);
        this.findViewById(R.id.boton_propuesta).setVisibility(View.INVISIBLE);
        this.showBubble(this.currentPlayer, this.getResources().getString(R.string.bocadillo_dinero), false);
        this.showEventDialog(this.currentPlayer, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dalrenix);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.gameStats = new MilestoneState();
        this.gameStats.load(this);
        // More than 50 recorded sessions shortens the ad interval from 210 s to 190 s.
        if (this.getSharedPreferences("init", 0).getInt("sesiones", 0) > 50) {
            adIntervalMs = 190000L;
        }
        // The assignment inside the condition stores the request in adsEnabled. The sign-in client
        // is created only in that case, so signInAccount stays null whenever adsEnabled is false.
        if (this.adsEnabled = this.getIntent().getBooleanExtra("ixrabex.dalrenix.conectar", false)) {
            this.signInAccount = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.p).build());
        }
        this.random = new Random();
        this.handler = new Handler();
        this.hasSavedGame = false;
        // A restored instance state wins; the preferences file is read only when there is none.
        if (savedInstanceState != null) {
            this.pendingText = savedInstanceState.getString("ixrabex.dalrenix.info_partida");
            this.hasSavedGame = true;
        }
        if (!this.hasSavedGame) {
            SharedPreferences sharedPreferences;
            if ((sharedPreferences = this.getSharedPreferences("DalrenixSaveGameFILE", 0)).getBoolean("partida_grabada", false)) {
                this.pendingText = sharedPreferences.getString("info_partida", "");
                this.hasSavedGame = true;
            }
        }
        this.adsDisabled = this.getIntent().getBooleanExtra("ixrabex.dalrenix.sin_anuncios", false);
        // Configurar el banner solo si el usuario no ha quitado los anuncios.
        if (!this.adsDisabled) {
            AdView adView = new AdView(this);
            adView.setAdSize(this.getResources().getBoolean(R.bool.fullbanner) ? AdSize.FULL_BANNER : AdSize.BANNER);
            adView.setAdUnitId(this.getResources().getString(R.string.ad_dalrenix_banner_unit_id));
            FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.container_banner);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    DalrenixActivity.this.bannerVisible = false;
                }

                @Override
                public void onAdLoaded() {
                    DalrenixActivity.this.bannerVisible = true;
                }
            });
        }
        this.eventList = new ArrayList<>();
        new BoardSettings(this);
        this.initBoardViews();
        this.setupTokens();
        this.initViews();
        this.touchListener = (view, motionEvent) -> this.onTouchTile(view, motionEvent);
        this.deferredAction = () -> this.animateDiceRoll();
        // The board size is known only after the first layout pass. The listener removes itself
        // first, so computeBoardLayout and startNewGame run once.
        this.boardImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DalrenixActivity.this.boardImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DalrenixActivity.this.computeBoardLayout();
                DalrenixActivity.this.startNewGame();
            }
        });// comprobación real del tamaño de la imagen después de ser cargada
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, but the quit dialog is only shown while a game is running.
        // dialogShowing pauses the event loop, and configOpen stops onStart from clearing it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// pregunta antes de salir de la partida
            if (!this.isFinishing() && this.gameRunning) {
                this.dialogShowing = true;
                this.configOpen = true;
                String text = (String) this.getResources().getText(R.string.really_quit);
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.quit).setMessage(text)
                        .setNegativeButton(R.string.salir, (dialog, which) -> {
                            DalrenixActivity.this.onAbandonGameConfirmed(dialog, which);
                        }).setPositiveButton(R.string.cancelar, (dialog, which) -> {
                            DalrenixActivity.this.onDialogNegative(dialog, which);
                        }).setOnCancelListener(dialog -> {
                            DalrenixActivity.this.onDialogDismissed(dialog);
                        }).show();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Date now = new Date();
        // Adds the time since onResume to adStartedMs. It relies on adRewardTime, which is set at
        // the end of onResume.
        this.adStartedMs += now.getTime() - this.adRewardTime.getTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd();
        // No new rewarded ad is requested while one is being shown.
        if (!adInProgress) {
            loadRewardedAd();
        }
        if (this.adsEnabled) {
            this.signInAccount.C().b(this, task -> DalrenixActivity.this.onGameEventChanged(task));
        }
        adRewardTime = new Date();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!this.configOpen) {
            this.dialogShowing = false;
        }
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, and onStop clears it again.
        this.getWindow().addFlags(128);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks a dialog as showing so processNextAction stops pulling events while the activity
        // is stopped. onStart clears the flag unless the quit dialog is open.
        this.dialogShowing = true;
        this.getWindow().clearFlags(128);
        // The game is written to the save file only while a controller exists and the game is
        // running. apply() writes asynchronously.
        if (this.controller != null && this.gameRunning) {
            SharedPreferences.Editor edit;
            (edit = this.getSharedPreferences("DalrenixSaveGameFILE", 0).edit()).putBoolean("partida_grabada", true);
            edit.putString("info_partida", this.controller.saveState());
            edit.apply();
        }
    }

    /**
     * A click on another player's icon first clears both highlight lists. It then opens the trade
     * screen between the player with the turn (origin) and the clicked player.
     */
    private class CellClickListener implements View.OnClickListener {
        private final int origin;
        private final int otherIndex;

        CellClickListener(int origin, int otherIndex) {
            this.origin = origin;
            this.otherIndex = otherIndex;
        }

        @Override
        public void onClick(View view) {
            DalrenixActivity.this.highlightedSquares[0].clear();
            DalrenixActivity.this.highlightedSquares[1].clear();
            DalrenixActivity.this.openTradeScreen(this.origin, this.otherIndex, false);
        }
    }

    public void showProposalButton() {
        // hide the speech bubble
        this.speechBubbles[this.currentPlayer].setVisibility(View.INVISIBLE);

        // get screen metrics
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // position the proposal button next to the current player's icon
        int[] location = new int[2];
        this.cellViews[this.currentPlayer].getLocationInWindow(location);
        // The button is placed half a boardHeight above the top of the icon, in window
        // coordinates.
        this.findViewById(R.id.boton_propuesta).setY((float) location[1] - boardHeight / 2);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.findViewById(R.id.boton_propuesta).getLayoutParams();
        // The right margin is the distance from the icon's left edge to the screen's right edge.
        // For example, a width of 1080 and an icon x of 900 give 180 px.
        layoutParams.setMargins(0, 0, metrics.widthPixels - location[0], 0);
        this.findViewById(R.id.boton_propuesta).setLayoutParams(layoutParams);
        this.findViewById(R.id.boton_propuesta).setVisibility(View.VISIBLE);
    }
}
