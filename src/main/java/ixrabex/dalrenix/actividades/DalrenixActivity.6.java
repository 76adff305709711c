package ixrabex.dalrenix.actividades;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import ixrabex.dalrenix.R;

import board.Airport;
import board.Board;
import board.BoardSquare;
import board.ColoredStreet;
import board.Street;
import board.Utility;

import events.AuctionEvent2;
import events.GameEvent;
import events.LandingEvent;
import events.MoveEvent;
import events.TradeOffer;
import events.TurnEvent;

import game.ActionController;
import game.BoardManager;
import game.BoardSettings;

import engine.SoundManager;

import stats.MilestoneState;

import tasks.EventNotice;

import java.util.Date;
import java.util.Random;

/**
 * Game screen. It drives the board, dice, auctions, trades and property buttons from the shared
 * board singletons, and updates the milestone stats when a game is abandoned.
 */
public class DalrenixActivity extends Activity {

    private boolean debugMode;
    private boolean gameOver = false;
    private boolean configOpen = false;

    private SoundManager actionDispatcher;
    private SoundPool soundPool;
    private int[] soundIds;

    private boolean gameRunning = true;

    private String currencySymbol;

    private Handler handler;
    private Runnable deferredAction;

    private ImageView[] mortgageIcons;

    private TextView[][] boardCellLabels;
    private ImageView[][] boardCellImages;
    private ImageView dice0;
    private ImageView dice1;
    private View[] cellViews;
    private View[][] boardCellViews;
    private TextView auctionText;
    private View auctionButton;
    private ImageButton actionButton2;
    private Button tradeButton;
    private TextView tradeMessage;
    private View buyButton;
    private TextView buyLabel;
    private View buyPanel;
    private View auctionPanel;
    private RelativeLayout boardLayout;
    private ImageView boardImage;
    private ImageView[] badgeImages;

    private ActionController controller;
    private GameEvent currentEvent;
    private int[] playerMoney;
    private boolean[] changedProperties;
    private boolean dialogShowing = false;
    private boolean adsDisabled = false;
    private int currentPlayer;
    private boolean gameEnded = false;
    private Random random;

    private int animDelay;
    private int[] cardDeck1;
    private int[] cardDeck2;
    private int drawCount;

    private String pendingText;

    private MilestoneState gameStats;
    private FirebaseAnalytics analytics;
    private Date adShownTime;
    private InterstitialAd interstitialAd;
    private Date lastActionTime;

    private void showTileInfo(int tile) {
        showPropertyInfo(tile, false);
    }

    private boolean onTouchSelectTile(int positionIndex, int playerIndex, View tile, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int squareIndex = findSquareAt((int) event.getX(), (int) event.getY());
                if (squareIndex != -1) {
                    if (BoardManager.instance().getStatus(squareIndex) == 0) {
                        int owner = BoardManager.instance().getOwner(squareIndex);
                        // Only squares with status 0 can be toggled. A square owned by
                        // positionIndex goes to trade side 0, and one owned by playerIndex goes to
                        // side 1. Touches off the board (-1) and squares owned by anyone else are
                        // ignored.
                        if ((owner != -1) && (owner == positionIndex)) {
                            toggleTradeSquare(squareIndex, 0);
                        } else if ((owner != -1) && (owner == playerIndex)) {
                            toggleTradeSquare(squareIndex, 1);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                tile.performClick();
                break;
        }
        // The gesture is always consumed so that ACTION_UP reaches this listener, and performClick
        // keeps the click path intact.
        return true;
    }

    private void setupAuctionUI(final AuctionEvent2 event) {
        if (BoardSettings.instance().isAuctioning(event.getPlayer())) {
            showBubble(event.getPlayer(), getResources().getString(R.string.bocadillo_subasta), false);
        }

        // Show current player label
        ((TextView) findViewById(R.id.jugador_prop_subastar)).setText(
                BoardSettings.instance().getPlayerLabel(event.getPlayer()));

        // Determine if player can bid or only abandon
        boolean canBid = !(playerMoney[event.getPlayer()] < event.getBid() + 100);

        if (!canBid) {
            findViewById(R.id.boton_abandonar_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.jugador_prop_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar).setVisibility(View.INVISIBLE);
            findViewById(R.id.barra_subastar).setVisibility(View.INVISIBLE);
            findViewById(R.id.cant_prop_subastar).setVisibility(View.INVISIBLE);
            findViewById(R.id.boton_subastar_menos).setVisibility(View.INVISIBLE);
            findViewById(R.id.boton_subastar_mas).setVisibility(View.INVISIBLE);
        } else {
            DalrenixActivity self = this;

            findViewById(R.id.boton_abandonar_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.barra_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.cant_prop_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.jugador_prop_subastar).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar_menos).setVisibility(View.VISIBLE);
            findViewById(R.id.boton_subastar_mas).setVisibility(View.VISIBLE);

            // Rounds the player's cash down to a whole hundred, so 1250 gives a ceiling of 1200.
            int maxBid = playerMoney[event.getPlayer()] / 100;
            maxBid *= 100;
            ((SeekBar) findViewById(R.id.barra_subastar)).setMax(maxBid - event.getBid() - 100);
            ((SeekBar) findViewById(R.id.barra_subastar)).setProgress(0);

            ((SeekBar) findViewById(R.id.barra_subastar))
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar barra) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar barra) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar barra, int progreso, boolean fromUsuario) {
                            // Progress is snapped down to steps of 100 before the minimum raise is
                            // added. With a bid of 300, progress 250 becomes 200, so 500 is shown.
                            int delta = progreso / 100;
                            delta *= 100;
                            int newBid = delta + event.getBid() + 100;
                            String text = MilestoneState.formatAmount(currencySymbol, newBid);
                            ((TextView) findViewById(R.id.cant_prop_subastar)).setText(text);
                        }
                    });

            findViewById(R.id.boton_subastar_menos).setOnClickListener((view) -> self.decreaseBidAmount(view));
            findViewById(R.id.boton_subastar_mas).setOnClickListener((view) -> self.increaseBidAmount(view));

            ((TextView) findViewById(R.id.cant_prop_subastar)).setText(
                    MilestoneState.formatAmount(currencySymbol, 100 + event.getBid()));
        }

        DalrenixActivity self = this;

        // Abandoning is always possible, whether or not the player can bid, so this listener is
        // set after both branches.
        findViewById(R.id.boton_abandonar_subastar).setOnClickListener((view) -> self.cancelAuction(event, view));

        // This is the same threshold as canBid. A player who can't afford the minimum raise never
        // gets a bid listener, even if the button was wired earlier.
        if (playerMoney[event.getPlayer()] >= 100 + event.getBid()) {
            findViewById(R.id.boton_subastar).setOnClickListener((view) -> self.placeBid(event, view));
        }
    }

    private void onBuyHouseClick(final int squareIndex, View view) {
        actionDispatcher.buyHouse(squareIndex);
        hideTradeControls();
        processNextAction();
        // The info panel is refreshed after two animation delays, giving the purchase and the next
        // action time to play out first.
        handler.postDelayed(() -> showTileInfo(squareIndex), 2L * animDelay);
    }

    private boolean onTouchTile(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int squareIndex = findSquareAt((int) event.getX(), (int) event.getY());
                showPropertyInfo(squareIndex, false);
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();
                break;
        }
        // Consumes the whole gesture so that the up event arrives and can trigger performClick.
        return true;
    }

    private void showTileInfoAfterSale(int squareIndex) {
        showPropertyInfo(squareIndex, false);
    }

    private void animateDiceRoll() {
        // drawCount is decremented before indexing, so it must be at least 1 on entry, and both
        // decks need at least drawCount entries. Starting from 5, the frames read indices 4 down
        // to 0.
        drawCount--;
        int[] rolls = new int[]{ cardDeck1[drawCount], cardDeck2[drawCount] };

        String resName1 = "dado" + rolls[0];
        int resId1 = getResources().getIdentifier(resName1, "drawable", getPackageName());
        dice0.setImageResource(resId1);

        String resName2 = "dado" + rolls[1];
        int resId2 = getResources().getIdentifier(resName2, "drawable", getPackageName());
        dice1.setImageResource(resId2);

        // Every frame but the last reschedules deferredAction 200 ms later. Only the frame at
        // index 0 is submitted as the real roll, and currentEvent must then be a TurnEvent.
        if (drawCount > 0) {
            handler.postDelayed(deferredAction, 200L);
        } else {
            ((TurnEvent) currentEvent).getRoll().submit(rolls);
            // The extra 10 * animDelay lets the final dice faces stay on screen before the turn
            // advances.
            handler.postDelayed(this::processNextAction, 200L + 10L * animDelay);
        }
    }

    private void onSellHouseClick(final int squareIndex, View view) {
        actionDispatcher.sellHouse(squareIndex);
        hideTradeControls();
        processNextAction();
        handler.postDelayed(() -> showTileInfoAfterSale(squareIndex), 2L * animDelay);
    }

    private void onAbandonGameConfirmed(DialogInterface dialog, int which) {
        gameRunning = false;

        // The saved-game flag is cleared before anything else, so an abandoned game can't be
        // resumed even if the rest of this handler stops early.
        SharedPreferences.Editor editor = getSharedPreferences("DalrenixSaveGameFILE", 0).edit();
        editor.putBoolean("partida_grabada", false);
        editor.apply();

        if (BoardSettings.instance().getActiveCount() == 1) {
            int winner = -1;

            // When several players match, the winner is the last matching index. If none match,
            // winner stays -1 and is passed on as is.
            for (int i = 0; i < BoardSettings.instance().getPlayerTotal(); i++) {
                if (BoardSettings.instance().isAuctioning(i)) {
                    winner = i;
                }
            }

            int totalPlayers = BoardSettings.instance().getPlayerTotal();
            int setupType = BoardSettings.instance().getColorIndex();

            gameStats.rentIncome += BoardManager.instance().getBaseRentIncome(winner);
            gameStats.rentIncomeTotal += BoardManager.instance().getBaseRentIncome(winner);

            gameStats.houseIncome += BoardManager.instance().getBuildingCount(winner);
            gameStats.houseIncomeTotal += BoardManager.instance().getBuildingCount(winner);

            gameStats.hotelIncome += BoardManager.instance().getHotelRentIncome(winner);
            gameStats.hotelIncomeTotal += BoardManager.instance().getHotelRentIncome(winner);

            gameStats.wealth += computePlayerWealth(winner);
            gameStats.wealthTotal += computePlayerWealth(winner);

            // Only games with 2, 3 or 4 players are counted here. Any other total adds nothing.
            switch (totalPlayers) {
                case 2:
                    gameStats.ownedOne += 1L;
                    break;
                case 3:
                    gameStats.ownedTwo += 1L;
                    break;
                case 4:
                    gameStats.ownedThree += 1L;
            }

            // Setup types outside 1 to 9 leave every colour counter unchanged.
            switch (setupType) {
                case 1:
                    gameStats.colorCount1 += 1L;
                    break;
                case 2:
                    gameStats.colorCount2 += 1L;
                    break;
                case 3:
                    gameStats.colorCount3 += 1L;
                    break;
                case 4:
                    gameStats.colorCount4 += 1L;
                    break;
                case 5:
                    gameStats.colorCount5 += 1L;
                    break;
                case 6:
                    gameStats.colorCount6 += 1L;
                    break;
                case 7:
                    gameStats.colorCount7 += 1L;
                    break;
                case 8:
                    gameStats.colorCount8 += 1L;
                    break;
                case 9:
                    gameStats.colorCount9 += 1L;
            }

            gameStats.turnsSinceAction = 0;
            gameStats.abandonedGames += 1;
        }

        syncAchievements();
        analytics.logEvent("abandonar_partida", null);
        // Drops every pending delayed action, such as dice frames or info refreshes, so nothing
        // fires against a game that is ending.
        handler.removeCallbacksAndMessages(null);
        gameEnded = true;

        // When the interstitial is shown, finish() is not called here.
        if (!adsDisabled && interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            finish();
        }
    }

    private void showTileInfoAfterMortgage(int squareIndex) {
        showPropertyInfo(squareIndex, false);
    }

    private void onDialogNegative(DialogInterface dialog, int which) {
        // Cancelling and dismissing both leave dialogShowing false and configOpen true, whichever
        // way the dialog closes.
        dialogShowing = false;
        configOpen = true;
    }

    private void onBuyHouseAfterSellClick(final int squareIndex, View view) {
        actionDispatcher.buyHouse(squareIndex);
        hideTradeControls();
        processNextAction();
        handler.postDelayed(() -> showTileInfoAfterMortgage(squareIndex), 2L * animDelay);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        dialogShowing = false;
        configOpen = true;
    }

    private void showTileInfoAfterUpgrade(int squareIndex) {
        showPropertyInfo(squareIndex, false);
    }

    private void onGameEventChanged(EventNotice event) {
        if (!event.isRequired()) return;
        // Syncing is skipped for events that aren't required, and once the stats report they are
        // complete.
        if (gameStats.isComplete()) return;
        syncAchievements();
    }

    private void onBuyHouseFallbackClick(final int squareIndex, View view) {
        actionDispatcher.buyHouse(squareIndex);
        hideTradeControls();
        processNextAction();
        handler.postDelayed(() -> showTileInfoAfterUpgrade(squareIndex), 2L * animDelay);
    }

    private void hideRentPanel() {
        findViewById(R.id.fondo_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.avatar0_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde_avatar0_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.avatar1_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.borde_avatar1_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.flecha_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.dinero_renta).setVisibility(View.INVISIBLE);
        findViewById(R.id.cant_renta).setVisibility(View.INVISIBLE);
    }

    private void checkAchievements(int squareIndex, int playerIndex) {
        if ((Board.instance().getSquare(squareIndex) instanceof Airport)
                && (BoardManager.instance().getHouseCount(playerIndex) == 4)) {
            // Setting any milestone also clears noMilestone.
            gameStats.airportMilestone = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_aeropuertos_texto));
        }

        // This can fire in the same call as the airport milestone above, and then both messages
        // are shown.
        if (((Board.instance().getSquare(squareIndex) instanceof Airport)
                || (Board.instance().getSquare(squareIndex) instanceof Utility))
                && (BoardManager.instance().getHouseCount(playerIndex) == 4)
                && (BoardManager.instance().getHoldingCount(playerIndex) == 2)) {
            gameStats.holdingMilestone = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_holding_texto));
        }

        // Each monopoly milestone matches an exact building count, so at most one of the eight
        // fires per call.
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 1)) {
            gameStats.monopolyMilestone1 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio1_texto));
        }
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 2)) {
            gameStats.monopolyMilestone2 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio2_texto));
        }
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 3)) {
            gameStats.monopolyMilestone3 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio3_texto));
        }
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 4)) {
            gameStats.monopolyMilestone4 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio4_texto));
        }
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 5)) {
            gameStats.monopolyMilestone5 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio5_texto));
        }
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 6)) {
            gameStats.monopolyMilestone6 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio6_texto));
        }
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 7)) {
            gameStats.monopolyMilestone7 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio7_texto));
        }
        if ((BoardManager.instance().isMonopoly(squareIndex, playerIndex))
                && (BoardManager.instance().getBuildingCount(playerIndex) == 8)) {
            gameStats.monopolyMilestone8 = true;
            gameStats.noMilestone = false;
            showMilestone(getString(R.string.hito_monopolio8_texto));
        }
    }

    private void showTradeDialog(TradeOffer state) {
        processTradeOffer(state, false);
    }

    /**
     * Picks at most one button pair for the tapped square. The checks run in priority order: trade
     * offer, then airport or utility mortgage state, then colored street mortgage, then house
     * sales, then house purchase.
     */
    private void setupPropertyButtons(int squareIndex, boolean canAuction) {
        hideTradeControls();
        BoardSquare square = Board.instance().getSquare(squareIndex);
        DalrenixActivity self = this;

        // In trade mode, only the trade button is shown and all ownership actions are skipped.
        if (canAuction) {
            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_borde));
            auctionText.setText(R.string.boton_hacer_trato);
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            auctionButton.setOnClickListener((view) -> self.onPropertyClick(squareIndex, view));
            return;
        }

        if ((square instanceof Utility) || (square instanceof Airport)) {
            // A non-null mortgage icon marks the square as mortgaged. The unmortgage button
            // appears only when the current player can pay the mortgage value. The cast assumes
            // Airport and Utility are Streets.
            if ((mortgageIcons[squareIndex] != null)
                    && (playerMoney[currentPlayer] >= ((Street) square).getMortgageValue())) {
                buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
                buyLabel.setText(R.string.boton_quitar_hipoteca);
                buyButton.setOnClickListener((view) -> self.onUnmortgageClick(squareIndex, view));
                buyPanel.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                buyLabel.setVisibility(View.VISIBLE);
                return;
            }
            // If the square is mortgaged but the player can't afford to lift it, no button is
            // offered.
            if (mortgageIcons[squareIndex] != null) return;

            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_rojo));
            auctionText.setText(R.string.boton_hipotecar);
            auctionButton.setOnClickListener((view) -> self.onMortgageClick(squareIndex, view));
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            return;
        }

        if (!(square instanceof ColoredStreet)) return;

        if ((mortgageIcons[squareIndex] != null)
                && (playerMoney[currentPlayer] >= ((Street) square).getMortgageValue())) {
            buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
            buyLabel.setText(R.string.boton_quitar_hipoteca);
            buyPanel.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            buyLabel.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener((view) -> self.onBuildClick(squareIndex, view));
            return;
        }

        // When the property can be mortgaged, a house purchase may still be offered alongside it,
        // provided the player can pay the house price.
        if (BoardManager.instance().canSellProperty(squareIndex)) {
            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_rojo));
            auctionText.setText(R.string.boton_hipotecar);
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            auctionButton.setOnClickListener((view) -> self.onSellClick(squareIndex, view));

            if (BoardManager.instance().canBuyHouse(squareIndex, currentPlayer)
                    && (playerMoney[currentPlayer] >= ((ColoredStreet) square).getHousePrice())) {
                buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
                buyLabel.setText(R.string.boton_comprar_casa);
                buyPanel.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                buyLabel.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener((view) -> self.onBuyHouseClick(squareIndex, view));
            }
            return;
        }

        // The sell-house button replaces the mortgage button, and a house purchase may again be
        // offered with it.
        if (BoardManager.instance().canSellHouse(squareIndex, currentPlayer)) {
            auctionButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_rojo));
            auctionText.setText(R.string.boton_vender_casa);
            auctionPanel.setVisibility(View.VISIBLE);
            auctionButton.setVisibility(View.VISIBLE);
            auctionText.setVisibility(View.VISIBLE);
            auctionButton.setOnClickListener((view) -> self.onSellHouseClick(squareIndex, view));

            if (BoardManager.instance().canBuyHouse(squareIndex, currentPlayer)
                    && (playerMoney[currentPlayer] >= ((ColoredStreet) square).getHousePrice())) {
                buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
                buyLabel.setText(R.string.boton_comprar_casa);
                buyPanel.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                buyLabel.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener((view) -> self.onBuyHouseAfterSellClick(squareIndex, view));
            }
            return;
        }

        // This is reached only when neither mortgaging nor selling a house applies.
        if (BoardManager.instance().canBuyHouse(squareIndex, currentPlayer)
                && (playerMoney[currentPlayer] >= ((ColoredStreet) square).getHousePrice())) {
            buyButton.setBackgroundColor(getResources().getColor(R.color.color_dinero_verde));
            buyLabel.setText(R.string.boton_comprar_casa);
            buyPanel.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            buyLabel.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener((view) -> self.onBuyHouseFallbackClick(squareIndex, view));
        }
    }

    private void onConfirmTrade(DialogInterface dialog, int which) {
        // currentEvent must be a MoveEvent when this confirmation is shown.
        scheduleTurnEvent((MoveEvent) currentEvent, false);
    }

    private void onAcceptTrade(TradeOffer event, View view) {
        hideBubble(event.getTrade().getFromPlayer());
        showPropertySelection();

        // The squares given go to the receiving player, and the squares received go to the
        // offering player. Markers are redrawn before the next action runs.
        for (Integer squareIdx : event.getTrade().getGiveSquares()) {
            drawOwnerMarker(squareIdx, event.getTrade().getToPlayer());
        }

        for (Integer squareIdx : event.getTrade().getReceiveSquares()) {
            drawOwnerMarker(squareIdx, event.getTrade().getFromPlayer());
        }

        processNextAction();
    }

    private int computePlayerWealth(int playerIndex) {
        int total = playerMoney[playerIndex] + 0;

        // Walks all 40 board squares and values each owned Street at its current rent rather than
        // a price. Houses are added at their purchase price, which assumes only a ColoredStreet
        // can hold houses.
        for (int i = 0; i < 40; i++) {
            BoardSquare square = Board.instance().getSquare(i);
            if (!(square instanceof Street)) continue;
            if (BoardManager.instance().getOwner(i) != playerIndex) continue;

            if (BoardManager.instance().isMonopolyRentEligible(i)) {
                total += ((Street) square).getMonopolyRent();
            } else {
                total += ((Street) square).getBaseRent();
            }

            int houses = BoardManager.instance().getHousesOwned(i);
            // For example, cash 500 plus a street at base rent 20 with 2 houses at 50 each gives
            // 500 + 20 + 100 = 620.
            if (houses > 0) {
                total += houses * ((ColoredStreet) square).getHousePrice();
            }
        }

        return total;
    }

    private void onConfirmDialogAction(DialogInterface dialog, int which) {
        // currentEvent must be a LandingEvent when this confirmation is shown.
        processLandingEvent((LandingEvent) currentEvent, false);
    }

    private void onCounterTrade(TradeOffer event, View view) {
        hideBubble(event.getTrade().getFromPlayer());
        tradeButton.setVisibility(View.INVISIBLE);
        tradeMessage.setVisibility(View.INVISIBLE);
        // Reopens the trade screen with the same offering and receiving players, flagged with
        // true.
        openTradeScreen(event.getTrade().getFromPlayer(), event.getTrade().getToPlayer(), true);
    }
}
