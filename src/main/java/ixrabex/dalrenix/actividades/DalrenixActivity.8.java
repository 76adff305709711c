package ixrabex.dalrenix.actividades;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import d5.Airport;
import d5.BoardManager;
import d5.BoardSquare;
import d5.ColoredStreet;
import d5.StreetEvent;
import d5.Utility;

import ixrabex.dalrenix.R;

import e5.AuctionEvent;
import e5.BuyOffer;
import e5.GameEvent;
import e5.JailEvent;
import e5.LandingEvent;

import f5.ActionController;
import f5.BoardSettings;
import f5.PropertyRegistry;
import f5.TradeOffer;

import g5.SoundManager;

import i5.MilestoneState;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Game screen that draws the board, the property card, and the buy, auction, trade, jail and
 * chance-card overlays for the current player. Most handlers end by calling processNextAction,
 * directly or through the handler after a delay, so the game only advances once the current
 * overlay is resolved.
 */
public class DalrenixActivity extends Activity {

    private int currentPlayer;
    private boolean gameRunning = true;
    private GameEvent currentEvent;
    private boolean bannerVisible = false;
    private boolean adInProgress;
    private int animDelay;
    private String currencySymbol;
    private boolean debugMode;
    private Handler handler;
    private int[] playerColors;
    private int[] playerMoney;
    private boolean[] changedProperties;
    private ActionController controller;
    private SoundManager soundManager;
    private View[][] houseViews2;
    private View[][] boardCellViews;
    private TextView[][] labelsCasillas;
    private ImageView[][] imagesCasillas;
    private View[] capaPropiedades;
    private View panel;
    private View auctionPanel2;
    private View acceptBorder;
    private View acceptButton;
    private ImageView acceptIcon;
    private View acceptIconBorder;
    private TextView tradeMessage;
    private TextView acceptText;
    private TextView cancelLabel;
    private View detailsPanel;
    private View colorBand;
    private TextView nameLabel;
    private ImageView diceImage;
    private TextView infoText;
    private View holderView;
    private TextView[] labelViews;
    private TextView[] propertyPriceLabels;
    private ImageView[] cellViews;
    private ImageView[] capaFichas;
    private int[] borderResources;
    private RelativeLayout boardLayout;
    private ImageView boardImage;
    private ImageView[] mortgageIcons;
    private View buyPanel;
    private View buyButton;
    private TextView buyLabel;
    private View auctionPanel;
    private View auctionButton;
    private TextView auctionText;
    private View tradePanel;
    private ImageView[] avatarCells;
    private Button actionButton;
    private ImageButton actionButton2;
    private ImageView[] avatares;
    private TextView[] changeTexts;
    private View cardBorder;
    private View cardBackground;
    private ImageView cardIcon;
    private TextView cardText;
    private boolean gameEnded = false;
    private boolean gameOver = false;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private boolean rewardEarned;
    private Date lastActionTime;
    private Date adShownTime;
    /**
     * Minimum gap between rewarded-ad offers in the jail dialog: 210000 ms is 3.5 minutes.
     */
    private long adIntervalMs = 210_000;

    private SeekBar amountSlider;

    @SuppressLint("ClickableViewAccessibility")
    private void showBuyOrAuction(BuyOffer event) {
        // Board and cell taps are detached so the player cannot open another square while deciding
        // to buy or auction.
        boardImage.setOnTouchListener(null);
        for (int i = 0; i < BoardSettings.k().j(); i++)
            cellViews[i].setOnClickListener(null);
        // Passing false keeps the owner strip hidden, since the square is still unowned here.
        showPropertyInfo(event.a(), false);
        auctionButton.setBackgroundColor(getResources().getColor(R.color.color_borde));
        auctionText.setText(R.string.boton_subastar);
        auctionPanel.setVisibility(View.VISIBLE);
        auctionButton.setVisibility(View.VISIBLE);
        auctionText.setVisibility(View.VISIBLE);
        auctionButton.setOnClickListener(this::onPrimaryOptionClick);
        // The square must be a StreetEvent or this cast throws; b() is read as its price.
        StreetEvent propEvent = (StreetEvent) BoardManager.b().a(event.a());
        int precio = propEvent.b();
        // El jugador compra
        if (playerMoney[currentPlayer] < precio)
            return;
        // Reached only when the player can afford the price; otherwise only the auction button is
        // shown.
        buyButton.setBackgroundColor(getResources().getColor(R.color.color_borde));
        buyLabel.setText(R.string.boton_comprar);
        buyPanel.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        buyLabel.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(this::onSecondaryOptionClick);
    }

    private void payRent(LandingEvent event, View v) {
        if (debugMode)
            playSound(20);
        event.a().l(event.b(), true);
        hideBubble(event.b().g());
        processNextAction();
    }

    private void showPropertyInfo(int property, boolean vendido) {
        // An owner index of -1 means unowned. Squares that are not StreetEvent also get -1, so the
        // owner strip stays hidden for them.
        int val = BoardManager.b().a(property) instanceof StreetEvent ? PropertyRegistry.s().p(property) : -1;
        if (BoardManager.b().a(property) instanceof StreetEvent && val != -1 && vendido) {
            findViewById(R.id.fondo_dueno_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.avatar_dueno_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.mensaje_dueno_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.mensaje_precio_prop).setVisibility(View.VISIBLE);
            findViewById(R.id.borde_dueno_prop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fondo_dueno_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.avatar_dueno_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.mensaje_dueno_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.mensaje_precio_prop).setVisibility(View.INVISIBLE);
            findViewById(R.id.borde_dueno_prop).setVisibility(View.INVISIBLE);
        }
        if (BoardManager.b().a(property) instanceof StreetEvent) {
            if (PropertyRegistry.s().p(property) != -1)
                holderView.setBackgroundColor(playerColors[PropertyRegistry.s().p(property)]);
            else
                holderView.setBackgroundColor(getResources().getColor(R.color.fondo_prop));
            int jugador = currentPlayer;
            // The owner gets setupPropertyButtons(false). Another player gets
            // setupPropertyButtons(true) only when k(property) is 0. Everyone else, or a player
            // failing BoardSettings.k().a, gets no trade controls.
            if (PropertyRegistry.s().p(property) != -1 && jugador == PropertyRegistry.s().p(property) && BoardSettings.k().a(jugador))
                setupPropertyButtons(property, false);
            else if (PropertyRegistry.s().p(property) != -1 && jugador != PropertyRegistry.s().p(property) && PropertyRegistry.s().k(property) == 0 && BoardSettings.k().a(jugador))
                setupPropertyButtons(property, true);
            else
                hideTradeControls();
            detailsPanel.setVisibility(View.VISIBLE);
            colorBand.setVisibility(View.VISIBLE);
            holderView.setVisibility(View.VISIBLE);
            nameLabel.setVisibility(View.VISIBLE);
            for (int i = 0; i < 8; i++) {
                labelViews[i].setVisibility(View.VISIBLE);
                propertyPriceLabels[i].setVisibility(View.VISIBLE);
            }
            infoText.setVisibility(View.VISIBLE);
            // A non-null entry in mortgageIcons marks the square as mortgaged. It also switches
            // the last price row from mortgage value to unmortgage price in each branch below.
            if (mortgageIcons[property] != null)
                diceImage.setVisibility(View.VISIBLE);
            else
                diceImage.setVisibility(View.INVISIBLE);
        }
        if (BoardManager.b().a(property) instanceof ColoredStreet) {
            labelViews[0].setText(R.string.ciudad_0c);
            labelViews[1].setText(R.string.ciudad_1c);
            labelViews[2].setText(R.string.ciudad_2c);
            labelViews[3].setText(R.string.ciudad_3c);
            labelViews[4].setText(R.string.ciudad_4c);
            labelViews[5].setText(R.string.ciudad_5c);
            labelViews[6].setText(R.string.ciudad_casa);
            infoText.setText(R.string.ciudad_info);
            nameLabel.setText(BoardManager.b().a(property).a());
            colorBand.setBackgroundColor(((ColoredStreet) BoardManager.b().a(property)).e());
            // Rows 0 to 5 hold g(0) through g(5), row 6 holds the per-house cost f(), and row 7
            // holds the mortgage figure.
            for (int i = 0; i < 6; i++) {
                propertyPriceLabels[i].setText(MilestoneState.d(currencySymbol, ((ColoredStreet) BoardManager.b().a(property)).g(i)));
            }
            propertyPriceLabels[6].setText(MilestoneState.d(currencySymbol, ((ColoredStreet) BoardManager.b().a(property)).f()));
            if (mortgageIcons[property] == null) {
                labelViews[7].setText(R.string.valor_hipoteca);
                propertyPriceLabels[7].setText(MilestoneState.d(currencySymbol, ((ColoredStreet) BoardManager.b().a(property)).d()));
            } else {
                labelViews[7].setText(R.string.precio_quitar_hipoteca);
                propertyPriceLabels[7].setText(MilestoneState.d(currencySymbol, ((ColoredStreet) BoardManager.b().a(property)).c()));
            }
        } else if (BoardManager.b().a(property) instanceof Airport) {
            // Airports use rows 1 to 4 for e(1) through e(4) and row 6 for the mortgage figure.
            // Rows 0, 5 and 7 are blanked so text from a previously shown street does not linger.
            labelViews[0].setText("");
            labelViews[1].setText(R.string.aeropuerto_1c);
            labelViews[2].setText(R.string.aeropuerto_2c);
            labelViews[3].setText(R.string.aeropuerto_3c);
            labelViews[4].setText(R.string.aeropuerto_4c);
            labelViews[5].setText("");
            labelViews[7].setText("");
            infoText.setText("");
            nameLabel.setText(BoardManager.b().a(property).a());
            // Color value 0 is fully transparent, so non-street squares show no color band.
            colorBand.setBackgroundColor(0);
            propertyPriceLabels[0].setText("");
            propertyPriceLabels[1].setText(MilestoneState.d(currencySymbol, ((Airport) BoardManager.b().a(property)).e(1)));
            propertyPriceLabels[2].setText(MilestoneState.d(currencySymbol, ((Airport) BoardManager.b().a(property)).e(2)));
            propertyPriceLabels[3].setText(MilestoneState.d(currencySymbol, ((Airport) BoardManager.b().a(property)).e(3)));
            propertyPriceLabels[4].setText(MilestoneState.d(currencySymbol, ((Airport) BoardManager.b().a(property)).e(4)));
            propertyPriceLabels[5].setText("");
            propertyPriceLabels[7].setText("");
            if (mortgageIcons[property] == null) {
                labelViews[6].setText(R.string.valor_hipoteca);
                propertyPriceLabels[6].setText(MilestoneState.d(currencySymbol, ((Airport) BoardManager.b().a(property)).d()));
            } else {
                labelViews[6].setText(R.string.precio_quitar_hipoteca);
                propertyPriceLabels[6].setText(MilestoneState.d(currencySymbol, ((Airport) BoardManager.b().a(property)).c()));
            }
        } else if (BoardManager.b().a(property) instanceof Utility) {
            labelViews[0].setText("");
            // Square 10 gets the motorway caption and every other Utility the ferry caption. Their
            // rows 2 and 5 show fixed strings instead of computed amounts.
            if (property == 10)
                labelViews[1].setText(R.string.mens_autopista);
            else
                labelViews[1].setText(R.string.mens_ferry);
            labelViews[2].setText("");
            labelViews[3].setText("");
            labelViews[4].setText(R.string.mens_transp2);
            labelViews[5].setText("");
            labelViews[6].setText("");
            infoText.setText("");
            nameLabel.setText(BoardManager.b().a(property).a());
            colorBand.setBackgroundColor(0);
            for (int i = 0; i < 7; i++) {
                propertyPriceLabels[i].setText("");
            }
            propertyPriceLabels[2].setText(R.string.precio_transp1);
            propertyPriceLabels[5].setText(R.string.precio_transp2);
            if (mortgageIcons[property] != null) {
                labelViews[7].setText(R.string.precio_quitar_hipoteca);
                propertyPriceLabels[7].setText(MilestoneState.d(currencySymbol, ((Utility) BoardManager.b().a(property)).c()));
            } else {
                labelViews[7].setText(R.string.valor_hipoteca);
                propertyPriceLabels[7].setText(MilestoneState.d(currencySymbol, ((Utility) BoardManager.b().a(property)).d()));
            }
        } else {
            // showTradeScreen passes -2 to reach this branch. That relies on -2 resolving to none
            // of StreetEvent, Airport or Utility; otherwise mortgageIcons[-2] would throw.
            detailsPanel.setVisibility(View.INVISIBLE);
            colorBand.setVisibility(View.INVISIBLE);
            holderView.setVisibility(View.INVISIBLE);
            nameLabel.setVisibility(View.INVISIBLE);
            for (int i = 0; i < 8; i++) {
                labelViews[i].setVisibility(View.INVISIBLE);
                propertyPriceLabels[i].setVisibility(View.INVISIBLE);
            }
            infoText.setVisibility(View.INVISIBLE);
            diceImage.setVisibility(View.INVISIBLE);
            hideTradeControls();
        }
    }

    private void handleTradeOffer(LandingEvent event, boolean reproducirVoz) {
        // Offers that fail either check skip straight to the next action with no UI.
        if (event.b().b() && BoardSettings.k().a(event.b().g())) {
            if (reproducirVoz) {
                currentEvent = event;
                // currentEvent is stored before the delay; with animDelay 100 the dialog appears
                // after 500 ms.
                handler.postDelayed(() -> showTradeProposalDialog(event), 5L * animDelay);
            } else {
                showBubble(event.b().g(), getResources().getString(R.string.bocadillo_trato), false);
                showTradeScreen(event.b(), true);
                // Accept goes to confirmTrade, while the reject area (auctionPanel2) routes to
                // payRent, which hides the bubble and advances.
                acceptButton.setOnClickListener(active -> confirmTrade(event, active));
                auctionPanel2.setOnClickListener(active -> payRent(event, active));
            }
        } else
            processNextAction();
    }

    private void onJailDoublesClick(JailEvent event, DialogInterface dialog, int button) {
        event.a().d(13);
        processNextAction();
    }

    private void showCard(boolean loto, String message, int duration) {
        cardIcon.setImageResource(loto ? R.drawable.casino : R.drawable.loto);
        cardText.setText(message);
        // Final x positions are offsets from the card margin. For example, margin 16 px and border
        // width 4 px put the background at 20 px.
        int x1 = (int) (getResources().getDimension(R.dimen.tarjeta_margen));
        int x2 = (int) (getResources().getDimension(R.dimen.ancho_borde) + x1);
        int x3 = (int) (getResources().getDimension(R.dimen.tarjeta_icono_margen) + x1);
        int x4 = (int) (getResources().getDimension(R.dimen.tarjeta_texto_margen) + x1);
        int despl = (int) (getResources().getDimension(R.dimen.tarjeta_desp));
        // Each part starts despl pixels to the left of its final spot. With despl 300, the border
        // starts at -284 and slides to 16.
        int x1ant = x1 - despl;
        int x2ant = x2 - despl;
        int x3ant = x3 - despl;
        int x4ant = x4 - despl;
        cardBorder.setX(x1ant);
        cardBackground.setX(x2ant);
        cardIcon.setX(x3ant);
        cardText.setX(x4ant);
        // Order matters: each bringToFront lifts the view above the previous one, so the text ends
        // on top and the border sits over the background.
        cardBackground.bringToFront();
        cardBorder.bringToFront();
        cardIcon.bringToFront();
        cardText.bringToFront();
        cardBorder.setVisibility(View.VISIBLE);
        cardBackground.setVisibility(View.VISIBLE);
        cardIcon.setVisibility(View.VISIBLE);
        cardText.setVisibility(View.VISIBLE);
        cardBorder.animate().setDuration(duration).x(x1);
        cardBackground.animate().setDuration(duration).x(x2);
        cardIcon.animate().setDuration(duration).x(x3);
        cardText.animate().setDuration(duration).x(x4);
        // The card stays in place for two more durations after sliding in, then animateMarkers
        // receives the start positions.
        handler.postDelayed(() -> animateMarkers(duration, x1ant, x2ant, x3ant, x4ant), 3L * duration);
    }

    private void showJailDialog(JailEvent event) {
        ImageView imagenCarcel = new ImageView(this);
        imagenCarcel.setImageResource(getResources().getIdentifier("carcel", "drawable", getPackageName()));
        String description = "";
        // Only values 3, 2 and 1 have a message; any other c() leaves the dialog text empty.
        if (event.c() == 3)
            description = getResources().getString(R.string.mensaje_turnos3);
        else if (event.c() == 2)
            description = getResources().getString(R.string.mensaje_turnos2);
        if (event.c() == 1) {
            description = getResources().getString(R.string.mensaje_turnos1);
        }
        // The dialog cannot be dismissed, so the player must pick an option. The negative slot is
        // always taken by the doubles choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.titulo_carcel)
                .setMessage(description)
                .setView(imagenCarcel)
                .setCancelable(false)
                .setNegativeButton(R.string.boton_dobles, (dialog, button) -> onJailDoublesClick(event, dialog, button));
        DialogInterface.OnClickListener payFineListener = (dialog, button) -> onJailPayClick(event, dialog, button);
        DialogInterface.OnClickListener cardListener = (dialog, button) -> confirmJailExit(event, dialog, button);
        DialogInterface.OnClickListener adListener = (dialog, button) -> showJailExitAd(event, dialog, button);
        List<DialogInterface.OnClickListener> options = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        // Options are gathered in priority order: card, then fine, then ad. AlertDialog has only
        // two free slots, so a third option is never shown.
        if (event.b() > 0) {
            options.add(cardListener);
            labels.add(R.string.boton_tarjeta);
        }
        if (event.d()) {
            options.add(payFineListener);
            labels.add(R.string.boton_pagar);
        }
        // The ad is offered only when one is loaded and either none was shown yet or more than
        // adIntervalMs has passed. For example, 200000 ms after the last ad it is still withheld.
        if (rewardedAd != null && (adShownTime == null || (new Date().getTime() - adShownTime.getTime()) > adIntervalMs)) {
            options.add(adListener);
            labels.add(R.string.boton_video_salir);
        }
        // One option goes in the positive slot. With two, the first goes in neutral and the second
        // in positive. With none, only the doubles button appears.
        if (options.size() == 1)
            builder.setPositiveButton(labels.get(0), options.get(0));
        else if (options.size() > 1) {
            builder.setNeutralButton(labels.get(0), options.get(0));
            builder.setPositiveButton(labels.get(1), options.get(1));
        }
        AlertDialog dialogoCarcel = builder.create();
        dialogoCarcel.show();
    }

    private void onJailPayClick(JailEvent event, DialogInterface dialog, int button) {
        // Resource id 0 clears the avatar image before the game moves on.
        avatares[currentPlayer].setImageResource(0);
        event.a().d(12);
        processNextAction();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showTradeScreen(TradeOffer event, boolean acepta) {
        showPropertySelection();
        // Index -2 hides the property card behind the trade panel.
        showPropertyInfo(-2, false);
        boardImage.setOnTouchListener(null);
        for (ImageView cellView : cellViews) cellView.setOnClickListener(null);
        actionButton2.setVisibility(View.INVISIBLE);
        tradePanel.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        tradeMessage.setVisibility(View.VISIBLE);
        if (!acepta) {
            tradeMessage.setText(R.string.mens_trato_aceptado);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            tradeMessage.setText(R.string.mens_aceptar_trato);
            acceptIcon.setVisibility(View.VISIBLE);
            acceptIconBorder.setVisibility(View.VISIBLE);
            auctionPanel2.setVisibility(View.VISIBLE);
            acceptText.setVisibility(View.VISIBLE);
            acceptText.setText(getResources().getString(R.string.boton_aceptar));
            acceptBorder.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            cancelLabel.setVisibility(View.VISIBLE);
            cancelLabel.setText(getResources().getString(R.string.boton_rechazar));
        }
        // The banner height is added when the banner is shown so the panel clears it. For example,
        // 200 dp + 50 dp = 250 dp, which is 500 px at density 2.0.
        int alturaDP = getResources().getInteger(R.integer.alto_comerciar_dp);
        if (bannerVisible) {
            findViewById(R.id.container_banner).setVisibility(View.VISIBLE);
            alturaDP += getResources().getInteger(R.integer.alto_banner_dp);
        }
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) tradePanel.getLayoutParams();
        layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alturaDP, getResources().getDisplayMetrics());
        tradePanel.setLayoutParams(layout);
        // getIdentifier returns 0 when no drawable has that name, which leaves the token view
        // empty.
        int avatar1 = getResources().getIdentifier(BoardSettings.k().f(event.f()), "drawable", getPackageName());
        capaFichas[0].setImageResource(avatar1);
        capaFichas[0].setBackgroundColor(playerColors[event.f()]);
        int avatar2 = getResources().getIdentifier(BoardSettings.k().f(event.g()), "drawable", getPackageName());
        capaFichas[1].setImageResource(avatar2);
        capaFichas[1].setBackgroundColor(playerColors[event.g()]);
        for (int i = 0; i < 2; i++) {
            capaPropiedades[i].setVisibility(View.VISIBLE);
            capaFichas[i].setVisibility(View.VISIBLE);
        }
        findViewById(R.id.flecha_comerciar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde0_comerciar).setBackgroundResource(borderResources[event.f()]);
        findViewById(R.id.borde0_comerciar).setVisibility(View.VISIBLE);
        findViewById(R.id.borde1_comerciar).setBackgroundResource(borderResources[event.g()]);
        findViewById(R.id.borde1_comerciar).setVisibility(View.VISIBLE);
        // The net cash difference d() - e() is shown once, on side 0 when positive and as its
        // magnitude on side 1 when negative. Zero shows neither.
        int importe = event.d() - event.e();
        if (importe > 0) {
            changeTexts[0].setText(MilestoneState.d(currencySymbol, importe));
            avatarCells[0].setVisibility(View.VISIBLE);
            changeTexts[0].setVisibility(View.VISIBLE);
        } else if (importe < 0) {
            changeTexts[1].setText(MilestoneState.d(currencySymbol, -importe));
            avatarCells[1].setVisibility(View.VISIBLE);
            changeTexts[1].setVisibility(View.VISIBLE);
        }
        // Column 0 lists h() and column 1 lists i(). Each list must not exceed the number of row
        // views, and each index must be a StreetEvent for the price cast.
        for (int i = 0; i < event.h().size(); i++) {
            BoardSquare propEvent = BoardManager.b().a((Integer) event.h().get(i));
            String texto = propEvent.a() + "\n" + MilestoneState.d(currencySymbol, ((StreetEvent) propEvent).b());
            labelsCasillas[0][i].setText(texto);
            if (PropertyRegistry.s().d((Integer) event.h().get(i)))
                imagesCasillas[0][i].setVisibility(View.VISIBLE);
            if (propEvent instanceof ColoredStreet)
                boardCellViews[0][i].setBackgroundColor(((ColoredStreet) propEvent).e());
            else
                boardCellViews[0][i].setBackgroundColor(getResources().getColor(R.color.fondo_prop));
            houseViews2[0][i].setVisibility(View.VISIBLE);
            boardCellViews[0][i].setVisibility(View.VISIBLE);
            labelsCasillas[0][i].setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < event.i().size(); i++) {
            BoardSquare propEvent = BoardManager.b().a((Integer) event.i().get(i));
            String texto = propEvent.a() + "\n" + MilestoneState.d(currencySymbol, ((StreetEvent) propEvent).b());
            labelsCasillas[1][i].setText(texto);
            if (PropertyRegistry.s().d((Integer) event.i().get(i)))
                imagesCasillas[1][i].setVisibility(View.VISIBLE);
            if (propEvent instanceof ColoredStreet)
                boardCellViews[1][i].setBackgroundColor(((ColoredStreet) propEvent).e());
            else
                boardCellViews[1][i].setBackgroundColor(getResources().getColor(R.color.fondo_prop));
            houseViews2[1][i].setVisibility(View.VISIBLE);
            boardCellViews[1][i].setVisibility(View.VISIBLE);
            labelsCasillas[1][i].setVisibility(View.VISIBLE);
        }
    }

    private void onAuctionAbandoned(AuctionEvent event) {
        if (debugMode)
            playSound(14);
        String textoActual = ((TextView) findViewById(R.id.log_subastar)).getText().toString();
        // On an empty log, split yields one empty string, so the new text ends with a blank line.
        String[] lineas = textoActual.split("\n");
        StringBuilder nuevoTexto = new StringBuilder(BoardSettings.k().h(event.a()) + getResources().getString(R.string.mens_abandonar_subasta));
        // Conservar como máximo 6 líneas anteriores del registro
        for (int i = 0; i < 6; i++) {
            // The newest entry goes on top, so the log never exceeds seven lines.
            if (i < lineas.length) {
                nuevoTexto.append("\n");
                nuevoTexto.append(lineas[i]);
            }
        }
        ((TextView) findViewById(R.id.log_subastar)).setText(nuevoTexto.toString());
        // The pause of ten animation delays lets the log update be read before the auction
        // continues.
        handler.postDelayed(this::processNextAction, 10L * animDelay);
    }

}
