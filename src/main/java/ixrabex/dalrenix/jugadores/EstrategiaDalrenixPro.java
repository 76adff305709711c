package ixrabex.dalrenix.jugadores;

import board.ActionRegistry;
import board.BoardAction;
import board.Property;
import board.Station;
import board.Street;
import board.Utility;

import app.game.GameState;
import board.BoardSettings;
import app.game.Trade;

import strategy.Strategy;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class EstrategiaDalrenixPro implements Strategy {

    /**
     * Action codes, consumed in FIFO order by nextAction. Each HOUSE, SELL, MORTGAGE and
     * UNMORTGAGE code pairs with one entry of the matching queue, which nextHouseToBuild,
     * nextHouseToSell, nextMortgage and nextUnmortgage pop. Adding one without the other puts
     * them out of step.
     */
    private List<Integer> actions = new ArrayList<>();
    private static final int HOUSE = 4;
    private static final int SELL = 5;
    private static final int MORTGAGE = 6;
    private static final int UNMORTGAGE = 7;
    private static final int TRADE = 8;
    private static final int RAISECASHSELLALL = 9;
    private static final int ENDTURN = 10;

    private Trade pendingTrade;  //oferta pendiente, propuesta por mí, seleccionada.
    private List<Trade> offers = new ArrayList<>(); //resto de ofertas candidatas, en orden de preferencia

    private List<Integer> houseQueue = new ArrayList<>();
    private List<Integer> sellQueue = new ArrayList<>();
    private List<Integer> mortgageQueue = new ArrayList<>();
    private List<Integer> unmortgageQueue = new ArrayList<>();

    //datos de las propiedades propias ("candidates") y de sus grupos de color
    private List<Integer> candidateTiles, candidateRents;
    private List<int[]> groupHouses;
    private List<Integer> candidateMortgageValues;
    private List<Boolean> candidateMortgaged;
    private List<Pair<Integer, Float>> candidateRatios;
    private List<Integer> groupSurplus, groupHouseCost;

    //variables used internally
    private int[] cash, liquidCash, totalValue, scores;
    private List<Integer>[] utilityIds, stationIds, streetIds, colourGroups;
    private int reserveLimit, currentPlayer;
    private int unownedCount, maxUnownedPrice, turnCount = 0;  //turnCount: número de turnos terminados
    //counters delay new offers to a player who has rejected one
    private int[] blockedUntil = new int[6];
    /**
     * backoffSteps grows with each rejection and resets to 1 on acceptance. offerBudget counts the
     * rejections a player may give per planning before further offers to him are dropped. All
     * three tables fix the player count at 6.
     */
    private int backoffSteps[] = new int[6];
    private int offerBudget[] = new int[6];

    private boolean[] groupAllOwned;
    private List<Integer>[] groupOwners;

    public EstrategiaDalrenixPro() {

        int i;
        for (i = 0; i < 6; i++) {
            blockedUntil[i] = 0;
            backoffSteps[i] = 1;
            offerBudget[i] = 1;
        }

    }

    /**
     * Fills every per-player table from the shared GameState and overwrites currentPlayer from the
     * context. With primeraVez false the cash array is left as it is, so simulated cash set by the
     * trade planners survives. The cash array is only allocated on a true call, so one must come
     * before any false call.
     */
    private void refreshState(GameContext gamecontext, boolean primeraVez) {
        //Calcula el estado del juego desde el punto de vista del jugador actual.

        currentPlayer = gamecontext.playerId;
        int playerCount = gamecontext.players.length;

        if (primeraVez) {
            //solo la primera vez se lee el cash real de los jugadores
            cash = new int[playerCount];
        }
        liquidCash = new int[playerCount];
        totalValue = new int[playerCount];
        scores = new int[playerCount];

        utilityIds = new List[playerCount];
        stationIds = new List[playerCount];
        streetIds = new List[playerCount];
        colourGroups = new List[playerCount];
        unownedCount = 0;
        maxUnownedPrice = 0;
        int player, tile, group;
        BoardAction square;
        for (player = 0; player < playerCount; player++) {
            if (primeraVez) {
                cash[player] = gamecontext.players[player].money();
            }

            // liquidCash starts at cash. It then gains the mortgage value of each unmortgaged
            // station, each unmortgaged utility, and each unmortgaged house-free street where
            // isMonopoly is false.
            liquidCash[player] = cash[player];
            // totalValue adds house values and mortgage values. A street with houses counts its
            // mortgage value whether or not it is mortgaged.
            totalValue[player] = cash[player];
            utilityIds[player] = new ArrayList<>();
            stationIds[player] = new ArrayList<>();
            streetIds[player] = new ArrayList<>();
            colourGroups[player] = new ArrayList<>();

        }
        // groupAllOwned stays true only when every street of the group has an owner. groupOwners
        // lists each distinct owner once.
        groupAllOwned = new boolean[8];
        groupOwners = new List[8];
        for (group = 0; group < 8; group++) {
            groupAllOwned[group] = true;
            groupOwners[group] = new ArrayList<>();
            if (GameState.getInstance().getGroupOwner(group) != -1) {
                colourGroups[GameState.getInstance().getGroupOwner(group)].add(group);
            }

        }
        // reserveLimit never drops below 5000. It rises to the highest getRent(tile, 12, true)
        // over tiles owned by rivals.
        reserveLimit = 5000;
        for (tile = 0; tile < 40; tile++) {
            player = GameState.getInstance().getOwner(tile);
            square = ActionRegistry.getInstance().getSquare(tile);
            //propiedades sin dueño: cuántas quedan y el precio más alto
            if (square instanceof Property && player == -1) {
                // unownedCount counts every unowned property of any kind. maxUnownedPrice keeps the
                // highest list price among them.
                unownedCount++;
                if (((Property) square).getPrice() > maxUnownedPrice) {
                    maxUnownedPrice = ((Property) square).getPrice();
                }
            }
            if (square instanceof Street) {
                group = GameState.getInstance().getGroup(tile);
                if (player == -1) {
                    groupAllOwned[group] = false;
                } else {
                    streetIds[player].add(tile);
                    //si aún no se ha puesto que es de ese grupo lo ponemos.
                    if (!groupOwners[group].contains(player)) {
                        groupOwners[group].add(player);
                    }
                    if (GameState.getInstance().getHouses(tile) > 0) {
                        //EL VALOR TOTAL DE LAS PROPIEDADES INCLUYE LAS CASAS
                        totalValue[player] += GameState.getInstance().getHouses(tile) * ((Street) square).getHouseValue();
                        totalValue[player] += ((Street) square).getMortgageValue();

                    } else {
                        if (!GameState.getInstance().isMortgaged(tile)) {
                            totalValue[player] += ((Street) square).getMortgageValue();

                            if (!GameState.getInstance().isMonopoly(tile, player)) {
                                liquidCash[player] += ((Street) square).getMortgageValue();
                            }
                        }
                    }
                }
            } else if (player != -1 && square instanceof Station) {
                stationIds[player].add(tile);
                if (!GameState.getInstance().isMortgaged(tile)) {
                    totalValue[player] += ((Station) square).getMortgageValue();
                    liquidCash[player] += ((Station) square).getMortgageValue();
                }
            } else if (player != -1 && square instanceof Utility) {
                utilityIds[player].add(tile);
                if (!GameState.getInstance().isMortgaged(tile)) {
                    totalValue[player] += ((Utility) square).getMortgageValue();
                    liquidCash[player] += ((Utility) square).getMortgageValue();
                }
            }
            //la reserva cubre el alquiler más alto de los rivales
            if (player != -1 && player != currentPlayer) {
                if (GameState.getInstance().getRent(tile, 12, true) > reserveLimit) {
                    reserveLimit = GameState.getInstance().getRent(tile, 12, true);
                }
            }
        }
        for (player = 0; player < playerCount; player++) {
            // Scores use liquidCash as the house budget, so a simulated trade must change cash
            // before this runs.
            scores[player] = evaluate(player, liquidCash[player]);
        }
    }

    /*
     * function informing about the preferred actions since last call
     *
     * @returns: the next queued action, or ENDTURN
     */
    @Override
    public int nextAction(GameContext gamecontext, int estado, boolean primeraVez) {

        if (primeraVez) {
            act(gamecontext, estado, true, true);
        }
        if (actions.isEmpty()) {
            return ENDTURN;
        } else {
            return actions.remove(0);
        }

    }

    /*
     *   important method to update everything and plan the actions
     */
    private void act(GameContext gamecontext, int state, boolean refresh, boolean withTrade) {
        if (refresh) {
            actions.clear();
            refreshState(gamecontext, true);
            loadTileData();
        }
        switch (state) {
            case 0:  //end of turn
                turnCount++;
                break;

            case 1:  //compulsion from automatic income, fees, bank fines, etc.
                int balance;

                balance = cash[currentPlayer];
                if (balance < 0) {
                    // A non-negative liquidCash means mortgaging outside groups covers the
                    // debt.
                    if (liquidCash[currentPlayer] >= 0) {
                        // hipotecando basta para pagar
                        raiseCash(-balance);
                    } else {
                        if (withTrade) {
                            planTrades(gamecontext, true);
                        }
                        if (pendingTrade != null) {
                            actions.add(TRADE);
                        } else {
                            if (totalValue[currentPlayer] > 0) {
                                //First try to raise enough cash by mortgages
                                int deficit = liquidCash[currentPlayer] - cash[currentPlayer];
                                if (deficit != 0) {
                                    raiseCash(deficit);
                                }
                                //Then sell houses and mortgage the rest
                                raiseHouseCash(-liquidCash[currentPlayer]);
                            }
                        }
                    }
                }
                break;

            case 2:  //optional end of turn, mortgage selloff and TRADE offers

                if (withTrade) {
                    planTrades(gamecontext, false);
                }

                if (pendingTrade != null) {
                    actions.add(TRADE);
                } else {
                    //deshipotecar y comprar casas.
                    planRecovery();
                }
                break;

            default:
                break;
        }

    }

    /*
     *   Procedure to raise cash by selling houses, then mortgaging
     */
    private void raiseHouseCash(int goal) {

        int[] houseCounts, houseSellPrices, mortgagePrices, groupGains;
        List<Pair<Integer, Integer>> groupSells;

        if (!colourGroups[currentPlayer].isEmpty()) {
            final int groupCount = colourGroups[currentPlayer].size();

            houseCounts = new int[groupCount];
            houseSellPrices = new int[groupCount];
            mortgagePrices = new int[groupCount];
            groupGains = new int[groupCount];
            groupSells = new ArrayList<>();

            //Sale and mortgage value by colour group
            for (int group = 0; group < groupCount; group++) {
                int[] houses = groupHouses.get(group);
                houseCounts[group] = 0;
                for (int i : houses) {
                    houseCounts[group] += i;
                }
                // Houses sell for half their cost. Example: 3 houses at 1000 give 1500.
                houseSellPrices[group] = houseCounts[group] * groupHouseCost.get(group) / 2;
                mortgagePrices[group] = 0;
                for (Iterator<Integer> tileIterator =
                        GameState.getInstance().getGroupSquares(
                        colourGroups[currentPlayer].get(group)).iterator();
                        tileIterator.hasNext();) {
                    int tile = tileIterator.next();
                    for (int i = 0; i < candidateTiles.size(); i++) {
                        if (tile == candidateTiles.get(i)) {
                            if (!candidateMortgaged.get(i)) {
                                mortgagePrices[group] += candidateMortgageValues.get(i);
                            }
                        }
                    }
                }
                groupGains[group] = houseSellPrices[group] + mortgagePrices[group];
                groupSells.add(new Pair<>(group, houseSellPrices[group]));
            }
            // Descending by house sale proceeds.
            Collections.sort(groupSells, new Comparator() {
                public int compareEntries(Pair pair, Pair pair1) {
                    if (((Integer) pair.second).intValue() > ((Integer) pair1.second).intValue()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }

                @Override
                public int compare(Object o, Object o1) {
                    return compareEntries((Pair) o, (Pair) o1);
                }
            }
            );

            //Recorre los grupos desde el último
            for (int rank = groupSells.size() - 1; rank >= 0; rank--) {
                int group = groupSells.get(rank).first;
                List<Integer> tiles = GameState.getInstance().getGroupSquares(
                        colourGroups[currentPlayer].get(group));
                int[] houses = groupHouses.get(group);
                int housesToSell = houseCounts[group];
                int houseSellProceeds = groupHouseCost.get(group) * housesToSell / 2;
                // Sells only enough houses to reach goal, rounded up to whole houses. Example:
                // cost 1000, goal 1700: 1700 / 500 = 3 houses give 1500, below goal, so 4 houses
                // give 2000.
                if (houseSellProceeds > goal) {
                    // all houses would generate an excess cash
                    housesToSell = goal / (groupHouseCost.get(group) / 2);
                    houseSellProceeds = (groupHouseCost.get(group) * housesToSell) / 2;
                    if (houseSellProceeds < goal) {
                        // adjust to goal, but not under it.
                        housesToSell++;
                        houseSellProceeds = (groupHouseCost.get(group) * housesToSell) / 2;
                    }

                }
                if (housesToSell > 0) {
                    queueSells(housesToSell, houses, tiles);
                    goal -= houseSellProceeds;
                }
                // House sales cover the goal, so this group is not mortgaged.
                if (goal <= 0) {
                    return;
                }
                // and finally Mortgage remainders if needed
                for (Iterator<Integer> tileIterator = tiles.iterator(); tileIterator.hasNext();) {
                    int tile = tileIterator.next();
                    for (int i = 0; i < candidateTiles.size(); i++) {
                        if (tile == candidateTiles.get(i) && !candidateMortgaged.get(i)) {
                            mortgageQueue.add(candidateTiles.get(i));
                            actions.add(MORTGAGE);

                            //  Mortgage this tile
                            candidateMortgaged.set(i, true);
                            goal -= candidateMortgageValues.get(i);
                            if (goal <= 0) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     *   Procedure to raise cash. By mortgages, worst rent/price ratio first
     */
    private void raiseCash(int goal) {
        int raised, i;

        raised = 0;
        for (i = candidateRatios.size() - 1; i >= 0; i--) {
            int idx = candidateRatios.get(i).first;
            if (!candidateMortgaged.get(idx) && !GameState.getInstance().isMonopoly(
                    candidateTiles.get(idx), currentPlayer)) {
                mortgageQueue.add(candidateTiles.get(idx));
                actions.add(MORTGAGE);
                raised += candidateMortgageValues.get(idx);
                // Marking the tile keeps later planning passes from queuing it again.
                candidateMortgaged.set(idx, true);
                if (raised >= goal) {
                    break;
                }
            }
        }

    }

    /*
     *   Puntuación de un jugador: propiedades, alquileres y casas que puede construir con budget
     */
    private int evaluate(int player, int budget) {

        int[] housesInColour;
        Street[] streets;
        int rent, sum, houseLimit, activeHouses;
        Property property;

        List<Integer> lot = new ArrayList<>();
        lot.addAll(utilityIds[player]);
        lot.addAll(stationIds[player]);
        lot.addAll(streetIds[player]);

        sum = 0;
        for (Iterator<Integer> tileIterator = lot.iterator(); tileIterator.hasNext();) {
            int tile = tileIterator.next();
            property = (Property) ActionRegistry.getInstance().getSquare(tile);

            // List price minus mortgage value.
            sum = sum + property.getPrice() - property.getMortgageValue();

            //Bonus for railways/utilities/streets
            if (property instanceof Utility) {
                // Utility rent depends on how many utilityIds tiles the player holds; Station rent
                // on stationIds.
                rent = ((Utility) property).getRent(utilityIds[player].size()) * 7;
            } else if (property instanceof Station) {
                rent = ((Station) property).getRent(stationIds[player].size());
            } else if (property instanceof Street) {
                if (!GameState.getInstance().isMonopoly(tile, player)) {
                    rent = ((Street) property).getHouseRent(0);  //alquiler sin casas

                    int group = GameState.getInstance().getGroup(tile);
                    List groupSquares = GameState.getInstance().getGroupSquares(group);
                    // bonus when only one street of the group is missing
                    if (groupSquares.size() - 1 == GameState.getInstance().getOwnedInGroup(group, player).size()) {
                        // Adds 15% of price in a two-street group, 10% otherwise. Example: a 2000
                        // street adds 300 or 200.
                        sum = sum + (groupSquares.size() == 2 ? property.getPrice() * 15 / 100 : property.getPrice() / 10);
                    }
                } else {
                    rent = 0;
                    if (!GameState.getInstance().isMortgaged(tile)) {
                        sum = sum + ((Street) property).getMortgageValue();
                    }
                }
            } else {
                rent = 0;
            }
            sum = sum + (rent * 2);
        }
        // and again for each colour group
        for (Iterator<Integer> groupIterator = colourGroups[player].iterator(); groupIterator.hasNext();) {

            int group = groupIterator.next();
            List<Integer> tilesInColour = GameState.getInstance().getGroupSquares(group);
            housesInColour = new int[tilesInColour.size()];
            streets = new Street[tilesInColour.size()];
            for (int i = 0; i < housesInColour.length; i++) {
                housesInColour[i] = GameState.getInstance().getHouses(
                        tilesInColour.get(i));
                streets[i] = (Street) ActionRegistry.getInstance().getSquare(tilesInColour.get(i));
            }
            activeHouses = GameState.getInstance().getGroupHouses(tilesInColour.get(0));
            if (group == 1) {
                // el grupo 1 admite 4 por calle
                houseLimit = 4 * tilesInColour.size();
            } else {
                houseLimit = 3 * tilesInColour.size();
            }

            int houseCost = streets[0].getHousePrice();
            // Both conditions make housesToBuy at least 1, so the do-while always has a house to
            // place. Example: budget 3500, cost 1000, 2 of 9 built: housesToBuy 3, budget left 500.
            if (activeHouses < houseLimit) {
                // have liquidity for at least one house?
                if (budget >= houseCost) {
                    int housesToBuy = budget / houseCost;

                    if (houseLimit < activeHouses + housesToBuy) {
                        housesToBuy = houseLimit - activeHouses;
                    }
                    budget = budget - (houseCost * housesToBuy);

                    // reparte las casas de forma uniforme
                    do {
                        int min = tilesInColour.size() - 1;
                        for (int j = tilesInColour.size() - 2; j >= 0; j--) {
                            if (housesInColour[j] < housesInColour[min]) {
                                min = j;
                            }
                        }
                        housesInColour[min]++;
                        housesToBuy--;
                    } while (housesToBuy > 0);
                }
            }
            for (int i = 0; i < tilesInColour.size(); i++) {
                rent = streets[i].getHouseRent(housesInColour[i]);
                // A bare street's rent is doubled here and doubled again below.
                if (housesInColour[i] == 0) {
                    rent = rent + rent;
                }
                sum = sum + (rent * 2);
            }
        }

        // más el dinero que queda
        sum = sum + budget;

        return sum;

    }

    /*
     *   Procedure to queue sales of houses, always from the most built street
     */
    private void queueSells(int count, int[] houses, List<Integer> tiles) {
        int max;

        do {
            max = 0;
            for (int i = 1; i < houses.length; i++) {
                if (houses[i] > houses[max]) {
                    max = i;
                }
            }
            houses[max]--;
            count--;
            sellQueue.add(tiles.get(max));
            actions.add(SELL);

        } while (count > 0);
    }

    /*
     *   Procedure to queue build houses, always on the least built street
     */
    private void queueHouses(int count, int[] houses, List<Integer> tiles) {

        int min;

        //Build queue
        do {  // find min index
            min = houses.length - 1;
            for (int i = houses.length - 2; i >= 0; i--) {
                if (houses[i] < houses[min]) {
                    min = i;
                }
            }
            houses[min]++;
            count--;
            houseQueue.add(tiles.get(min));
            actions.add(HOUSE);

        } while (count > 0);
    }

    /**
     *   buildSubsets() genera todos los subconjuntos de 1 a 4 elementos de sourceSet.
     */
    private List<List<Integer>> buildSubsets(List<Integer> sourceSet) {

        List<List<Integer>> subsets = new ArrayList<>();
        // Add singles
        for (Iterator<Integer> tileIterator = sourceSet.iterator(); tileIterator.hasNext();) {
            List<Integer> subset = new ArrayList<>();
            subset.add(tileIterator.next());
            subsets.add(subset);
        }
        // Add pairs
        if (sourceSet.size() >= 2) {
            for (int i = 0; i < sourceSet.size(); i++) {
                for (int j = i + 1; j < sourceSet.size(); j++) {
                    List<Integer> subset = new ArrayList<>();
                    subset.add(sourceSet.get(i));
                    subset.add(sourceSet.get(j));
                    subsets.add(subset);
                }
            }
        }
        // Add triples
        if (sourceSet.size() >= 3) {
            for (int i = 0; i < sourceSet.size(); i++) {
                for (int j = i + 1; j < sourceSet.size(); j++) {
                    for (int k = j + 1; k < sourceSet.size(); k++) {
                        List<Integer> subset = new ArrayList<>();
                        subset.add(sourceSet.get(i));
                        subset.add(sourceSet.get(j));
                        subset.add(sourceSet.get(k));
                        subsets.add(subset);
                    }
                }
            }
        }
        // Add quads
        if (sourceSet.size() >= 4) {
            for (int i = 0; i < sourceSet.size(); i++) {
                for (int j = i + 1; j < sourceSet.size(); j++) {
                    for (int k = j + 1; k < sourceSet.size(); k++) {
                        for (int l = k + 1; l < sourceSet.size(); l++) {
                            List<Integer> subset = new ArrayList<>();
                            subset.add(sourceSet.get(i));
                            subset.add(sourceSet.get(j));
                            subset.add(sourceSet.get(k));
                            subset.add(sourceSet.get(l));
                            subsets.add(subset);
                        }
                    }
                }
            }
        }
        return subsets;
    }

    /*
     *   Sales of property subsets for cash, to every opponent able to pay amount
     */
    private List<Pair<Trade, Float>> proposeTrades(GameContext gamecontext, List<List<Integer>> trades, int amount, boolean force) {

        List<Pair<Trade, Float>> proposedTrades = new ArrayList<>();
        float factor = 0.90f;
        if (force) {
            factor = 0.75f;
        }
        int initialScore = scores[currentPlayer];
        int priceCap, allowableGain;
        int other;

        // First check all possible target opponents
        for (other = 0; other < this.cash.length; other++) {
            if (other == currentPlayer) {
                continue;
            }
            // Opponents who cannot pay amount are skipped. Blocked opponents are skipped too,
            // unless forced.
            if ((cash[other] < amount) || (blockedUntil[other] > turnCount && !force)) {
                continue;
            }

            // Cache some data for speed
            int numGroups = colourGroups[other].size();
            int targetScore = scores[other];

            // Check all possible trades
            for (Iterator<List<Integer>> tradeIterator = trades.iterator(); tradeIterator.hasNext();) {
                List<Integer> trade = tradeIterator.next();
                int rejections = 0;
                int priceSum = 0;
                int mortgagedValue = 0;
                for (Iterator<Integer> tileIterator = trade.iterator(); tileIterator.hasNext();) {
                    int tile = tileIterator.next();
                    GameState.getInstance().setOwner(tile, other);
                    Property t = (Property) ActionRegistry.getInstance().getSquare(tile);
                    priceSum += t.getPrice();
                    if (GameState.getInstance().isMortgaged(tile)) {
                        mortgagedValue += t.getMortgageValue();
                    }
                }

                // priceCap is four times the summed list prices minus the
                // mortgage value of mortgaged tiles. Example: prices 2000 and 1200, the second
                // mortgaged at 600, give 12800 - 600 = 12200.
                priceCap = (priceSum * 4) - mortgagedValue;
                // Integer division truncates toward zero, so 12250 becomes 12200 and -150 becomes
                // -100.
                priceCap = (priceCap / 100) * 100;

                // Evaluate the postrade scores
                refreshState(gamecontext, false);
                int myScoreAfter = scores[currentPlayer];
                int otherScore = scores[other];

                // The buyer pays a share of its own score gain: 90%, or 75% when forced. Example:
                // a gain of 4300 at 0.90 gives 3870, cut to 3800.
                allowableGain = (int) ((otherScore - targetScore) * factor);
                allowableGain = (allowableGain / 100) * 100;
                if (allowableGain > priceCap) {
                    allowableGain = priceCap;
                }

                // Unless forced, the buyer must not complete a group
                if ((!force) && (numGroups != colourGroups[other].size())) {
                    rejections |= 1;
                }
                if (allowableGain < amount) {
                    rejections |= 2;
                }

                if ((rejections == 0) && (this.cash[other] >= allowableGain)) {
                    Trade offer = new Trade(currentPlayer, other);
                    offer.setOfferedProperties(trade);
                    offer.setRequestedMoney(allowableGain);
                    offer.setProposer(currentPlayer);
                    float ratio = 0;
                    // ratio is cash received per point of score the current player loses. It stays
                    // 0 when that score does not move, ranking such offers below any positive
                    // ratio.
                    if (initialScore != myScoreAfter) {
                        ratio = (float) allowableGain
                                / ((float) initialScore - myScoreAfter);
                    }
                    proposedTrades.add(new Pair<>(offer, ratio));
                }

                // Every tile of a subset belongs to the current player, so resetting them to
                // currentPlayer restores the board.
                for (Iterator<Integer> tileIterator = trade.iterator(); tileIterator.hasNext();) {
                    int tile = tileIterator.next();
                    GameState.getInstance().setOwner(tile, currentPlayer);
                }

            }
        }

        // Puts back real cash and scores, which callers read afterwards.
        refreshState(gamecontext, true);
        return proposedTrades;

    }

    /*
     *   Exchanges of one of my subsets for lot, balanced with cash
     */
    private List<Pair<Trade, Integer>> proposeBalancedTrades(GameContext gamecontext, List<List<Integer>> trades, List<Integer> lot, int other) {

        List<Pair<Trade, Integer>> proposedTrades = new ArrayList<>();
        // The early return also refreshes with real cash, leaving the same state as the normal
        // exit.
        if (blockedUntil[other] > turnCount) {
            refreshState(gamecontext, true);
            return proposedTrades;
        }

        // For efficiency, calculate a base score
        int currentScore = scores[currentPlayer];
        int targetScore = scores[other];

        // Tiles are valued at list price, or at mortgage value when mortgaged.
        int lotValue = 0;
        for (Iterator<Integer> tileIterator = lot.iterator(); tileIterator.hasNext();) {
            int tile = tileIterator.next();
            Property t = (Property) ActionRegistry.getInstance().getSquare(tile);
            if (GameState.getInstance().isMortgaged(tile)) {
                lotValue += t.getMortgageValue();
            } else {
                lotValue += t.getPrice();
            }
        }
        // Check all possible trades
        for (Iterator<List<Integer>> tradeIterator = trades.iterator(); tradeIterator.hasNext();) {
            List<Integer> trade = tradeIterator.next();
            int tradeValue = 0;
            for (Iterator<Integer> tileIterator = trade.iterator(); tileIterator.hasNext();) {
                int tile = tileIterator.next();
                Property t = (Property) ActionRegistry.getInstance().getSquare(tile);
                if (GameState.getInstance().isMortgaged(tile)) {
                    tradeValue += t.getMortgageValue();
                } else {
                    tradeValue += t.getPrice();
                }
            }
            // Swap props
            int cashDiff = lotValue - tradeValue;
            for (Iterator<Integer> tileIterator = trade.iterator(); tileIterator.hasNext();) {
                int tile = tileIterator.next();
                GameState.getInstance().setOwner(tile, other);
            }
            for (Iterator<Integer> tileIterator = lot.iterator(); tileIterator.hasNext();) {
                int tile = tileIterator.next();
                GameState.getInstance().setOwner(tile, currentPlayer);
            }
            // Swap cash as necessary
            cashDiff = ((cashDiff / 100) * 100);
            cash[currentPlayer] -= cashDiff;
            cash[other] += cashDiff;

            // Avoid either going bankrupt
            if (cash[currentPlayer] < 0) {
                int adjustAmount = (100 - (cash[currentPlayer] / 100) * 100);
                cashDiff -= adjustAmount;
                cash[other] -= adjustAmount;
                cash[currentPlayer] += adjustAmount;
            } else if (cash[other] < 0) {
                int adjustAmount = (100 - (cash[other] / 100) * 100);
                cashDiff += adjustAmount;
                cash[other] += adjustAmount;
                cash[currentPlayer] -= adjustAmount;
            }

            // Evaluate the postrade gains of both players
            refreshState(gamecontext, false);
            int myGain = scores[currentPlayer] - currentScore;
            int theirGain = scores[other] - targetScore;
            // variance is 20, 30, 40 or 50 percent, drawn anew for each trade. Example: avg 1000
            // at 30 gives range 300, so myGain must lie in 700..1300.
            int variance = ((new Random()).nextInt(4) + 2) * 10;  //percent
            int avg = (myGain + theirGain) / 2;
            int range = avg * variance / 100;

            if ((myGain < avg - range) || (myGain > avg + range)) {
                // Gains are too disparate--try swapping cash to balance the trade
                int balance = ((myGain - theirGain) / 2 / 100) * 100;
                cash[currentPlayer] -= balance;
                cash[other] += balance;
                cashDiff += balance;

                // avoiding an immediate bankruptcy
                if (cash[currentPlayer] < 0) {
                    int adjustAmount = (100 - (cash[currentPlayer] / 100) * 100);
                    cashDiff -= adjustAmount;
                    cash[other] -= adjustAmount;
                    cash[currentPlayer] += adjustAmount;
                } else if (cash[other] < 0) {
                    int adjustAmount = (100 - (cash[other] / 100) * 100);
                    cashDiff += adjustAmount;
                    cash[other] += adjustAmount;
                    cash[currentPlayer] -= adjustAmount;
                }

                // Recalculate gains
                refreshState(gamecontext, false);
                myGain = scores[currentPlayer] - currentScore;
                theirGain = scores[other] - targetScore;
                avg = (myGain + theirGain) / 2;
                range = variance * avg / 100;
            }

            // calculate the gains sum against every player
            int gainSum = 0;
            for (int i = 0; i < this.cash.length; i++) {
                gainSum += scores[currentPlayer] - scores[i];
            }

            // Undo trade
            for (Iterator<Integer> tileIterator = trade.iterator(); tileIterator.hasNext();) {
                int tile = tileIterator.next();
                GameState.getInstance().setOwner(tile, currentPlayer);
            }
            for (Iterator<Integer> tileIterator = lot.iterator(); tileIterator.hasNext();) {
                int tile = tileIterator.next();
                GameState.getInstance().setOwner(tile, other);
            }

            // Undo cash swap
            cash[currentPlayer] += cashDiff;
            cash[other] -= cashDiff;

            // Ensure gains are within allowable range
            if ((myGain >= avg - range) && (myGain <= avg + range)
                    && (myGain > 0) && (theirGain > 0)) {
                Trade offer = new Trade(currentPlayer, other);
                offer.setOfferedProperties(trade);
                offer.setRequestedProperties(lot);

                cashDiff = ((cashDiff / 100) * 100);
                // A positive cashDiff is offered by the current player. Zero or negative becomes
                // requested cash.
                if (cashDiff > 0) {
                    offer.setOfferedMoney(cashDiff);
                } else {
                    offer.setRequestedMoney(-cashDiff);
                }
                offer.setProposer(currentPlayer);
                proposedTrades.add(new Pair<>(offer, gainSum));
            }
        }

        refreshState(gamecontext, true);
        return proposedTrades;
    }

    /*
     *   Swaps between two groups shared with the same opponent: each side completes one
     */
    private List<Pair<Trade, Integer>> proposeSwaps(GameContext gamecontext, List<Pair<Integer, Integer>> swaps, List<Integer> others) {
        List<Pair<Trade, Integer>> proposedTrades = new ArrayList<>();

        // For efficiency, calculate a base score
        int currentScore = scores[currentPlayer];
        // Each simulated trade replaces scores, so every pair reads the real values.
        int[] realScores = scores;
        for (int i = 0; i < swaps.size(); i++) {
            int other = others.get(i);
            int group1 = swaps.get(i).first;
            int group2 = swaps.get(i).second;
            if (blockedUntil[other] > turnCount) {
                continue;
            }

            int targetScore = realScores[other];

            // Create the candidate trades
            Trade[] tradesProposed = {new Trade(currentPlayer, other), new Trade(currentPlayer, other)};
            // cashSwaps is value received minus value given, so a positive amount is paid by the
            // current player.
            int[] cashSwaps = {0, 0};
            List[] newTheirs = {new ArrayList(), new ArrayList()};
            List[] newOurs = {new ArrayList(), new ArrayList()};

            // Trade 0 takes group1 from the target, trade 1 gives group1 to him
            for (Iterator<Integer> tileIterator = GameState.getInstance().getGroupSquares(group1).iterator(); tileIterator.hasNext();) {
                int tile = tileIterator.next();
                if (GameState.getInstance().getOwner(tile) == currentPlayer) {
                    // Give to target
                    newOurs[1].add(tile);
                    Property t = (Property) ActionRegistry.getInstance().getSquare(tile);
                    if (GameState.getInstance().isMortgaged(tile)) {
                        cashSwaps[1] -= t.getMortgageValue();
                    } else {
                        cashSwaps[1] -= t.getPrice();
                    }
                } else {
                    // Take from target
                    newTheirs[0].add(tile);
                    Property t = (Property) ActionRegistry.getInstance().getSquare(tile);
                    if (GameState.getInstance().isMortgaged(tile)) {
                        cashSwaps[0] += t.getMortgageValue();
                    } else {
                        cashSwaps[0] += t.getPrice();
                    }
                }
            }
            // and the other way round for group2
            for (Iterator<Integer> tileIterator = GameState.getInstance().getGroupSquares(group2).iterator(); tileIterator.hasNext();) {
                int tile = tileIterator.next();
                if (GameState.getInstance().getOwner(tile) == currentPlayer) {
                    // Give to target
                    newOurs[0].add(tile);
                    Property t = (Property) ActionRegistry.getInstance().getSquare(tile);
                    if (GameState.getInstance().isMortgaged(tile)) {
                        cashSwaps[0] -= t.getMortgageValue();
                    } else {
                        cashSwaps[0] -= t.getPrice();
                    }
                } else {
                    // Take from target
                    newTheirs[1].add(tile);
                    Property t = (Property) ActionRegistry.getInstance().getSquare(tile);
                    if (GameState.getInstance().isMortgaged(tile)) {
                        cashSwaps[1] += t.getMortgageValue();
                    } else {
                        cashSwaps[1] += t.getPrice();
                    }
                }
            }
            for (int tradeNo = 0; tradeNo < 2; tradeNo++) {
                for (Iterator tileIterator = newOurs[tradeNo].iterator(); tileIterator.hasNext();) {
                    int tile = ((Integer) tileIterator.next()).intValue();
                    GameState.getInstance().setOwner(tile, other);
                }
                for (Iterator tileIterator = newTheirs[tradeNo].iterator(); tileIterator.hasNext();) {
                    int tile = ((Integer) tileIterator.next()).intValue();
                    GameState.getInstance().setOwner(tile, currentPlayer);
                }

                cashSwaps[tradeNo] = ((cashSwaps[tradeNo] / 100) * 100);
                cash[currentPlayer] -= cashSwaps[tradeNo];
                cash[other] += cashSwaps[tradeNo];

                if (cash[currentPlayer] < 0) {
                    int adjustAmount = (100 - (cash[currentPlayer] / 100) * 100);
                    cashSwaps[tradeNo] -= adjustAmount;
                    cash[other] -= adjustAmount;
                    cash[currentPlayer] += adjustAmount;
                } else if (cash[other] < 0) {
                    int adjustAmount = (100 - (cash[other] / 100) * 100);
                    cashSwaps[tradeNo] += adjustAmount;
                    cash[other] += adjustAmount;
                    cash[currentPlayer] -= adjustAmount;
                }

                // Evaluate the postrade improvements self and target
                refreshState(gamecontext, false);
                int myGain = scores[currentPlayer] - currentScore;
                int theirGain = scores[other] - targetScore;

                int variance = ((new Random()).nextInt(4) + 2) * 10;  //percent
                int avg = (myGain + theirGain) / 2;
                int range = avg * variance / 100;
                if ((myGain < avg - range) || (myGain > avg + range)) {
                    // Gains are too disparate--try swapping cash to balance the trade
                    int cashDiff = ((myGain - theirGain) / 5 / 100) * 100;
                    cash[currentPlayer] -= cashDiff;
                    cash[other] += cashDiff;
                    cashSwaps[tradeNo] += cashDiff;

                    if (cash[currentPlayer] < 0) {
                        int adjustAmount = (100 - (cash[currentPlayer] / 100) * 100);
                        cashSwaps[tradeNo] -= adjustAmount;
                        cash[other] -= adjustAmount;
                        cash[currentPlayer] += adjustAmount;
                    } else if (cash[other] < 0) {
                        int adjustAmount = (100 - (cash[other] / 100) * 100);
                        cashSwaps[tradeNo] += adjustAmount;
                        cash[other] += adjustAmount;
                        cash[currentPlayer] -= adjustAmount;
                    }
                    refreshState(gamecontext, false);
                    myGain = scores[currentPlayer] - currentScore;
                    theirGain = scores[other] - targetScore;
                    avg = (myGain + theirGain) / 2;
                    range = variance * avg / 100;
                }

                // calculate the gains sum against every player
                int gainSum = 0;
                for (int player = 0; player < this.cash.length; player++) {
                    gainSum +=
                            scores[currentPlayer] - scores[player];
                }

                // Undo trade
                for (Iterator tileIterator = newOurs[tradeNo].iterator(); tileIterator.hasNext();) {
                    int tile = ((Integer) tileIterator.next()).intValue();
                    GameState.getInstance().setOwner(tile, currentPlayer);
                }
                for (Iterator tileIterator = newTheirs[tradeNo].iterator(); tileIterator.hasNext();) {
                    int tile = ((Integer) tileIterator.next()).intValue();
                    GameState.getInstance().setOwner(tile, other);
                }
                // Cash is restored from cashSwaps before the next tradeNo runs on the restored
                // board.
                cash[currentPlayer] += cashSwaps[tradeNo];
                cash[other] -= cashSwaps[tradeNo];

                // Ensure gains are within range
                if ((myGain >= avg - range) && (myGain <= avg + range)
                        && (myGain > 0) && (theirGain > 0)) {
                    tradesProposed[tradeNo].setOfferedProperties(newOurs[tradeNo]);
                    tradesProposed[tradeNo].setRequestedProperties(newTheirs[tradeNo]);

                    cashSwaps[tradeNo] = ((cashSwaps[tradeNo] / 100) * 100);
                    if (cashSwaps[tradeNo] > 0) {
                        tradesProposed[tradeNo].setOfferedMoney(cashSwaps[tradeNo]);
                    } else {
                        tradesProposed[tradeNo].setRequestedMoney(
                                -cashSwaps[tradeNo]);
                    }
                    tradesProposed[tradeNo].setProposer(currentPlayer);
                    proposedTrades.add(new Pair<>(tradesProposed[tradeNo], gainSum));
                }
            }
        }

        refreshState(gamecontext, true);
        return proposedTrades;
    }

    /**
     * Builds candidate lists that run in parallel, indexed by position in candidateTiles. Group
     * lists follow the order of colourGroups[currentPlayer]. candidateMortgageValues holds mortgage
     * values, and groupHouses holds house counts per street in getGroupSquares order.
     */
    private void loadTileData() {

        candidateTiles = new ArrayList<>();
        candidateRents = new ArrayList<>();
        groupHouses = new ArrayList<>();
        candidateMortgageValues = new ArrayList<>();
        candidateMortgaged = new ArrayList<>();
        candidateRatios = new ArrayList<>();
        groupSurplus = new ArrayList<>();
        groupHouseCost = new ArrayList<>();

        // Initialize the lot
        candidateTiles.addAll(utilityIds[currentPlayer]);
        candidateTiles.addAll(stationIds[currentPlayer]);
        candidateTiles.addAll(streetIds[currentPlayer]);

        for (Iterator<Integer> tileIterator =
                candidateTiles.iterator(); tileIterator.hasNext();) {
            int tile = tileIterator.next();

            int tileRent = GameState.getInstance().getRent(tile, 7, false);
            int tileMortgageValue = ((Property) ActionRegistry.getInstance().getSquare(tile)).getMortgageValue();
            boolean tileMortgaged = GameState.getInstance().isMortgaged(tile);

            candidateRents.add(tileRent);
            candidateMortgageValues.add(tileMortgageValue);

            candidateMortgaged.add(tileMortgaged);
            // The first element is the index into the candidate lists, taken before the add. The
            // second is the rent to mortgage-value ratio.
            candidateRatios.add(
                    new Pair<>(candidateRatios.size(),
                    (float) tileRent / tileMortgageValue));
        }

        // Now sort together by rent/price ratio
        Collections.sort(candidateRatios, new Comparator() {
            public int compareEntries(Pair pair, Pair pair1) {
                if (((Float) pair.second).floatValue() > ((Float) pair1.second).floatValue()) {
                    return -1;
                } else {
                    return 1;
                }
            }

            @Override
            public int compare(Object obj, Object obj1) {
                return compareEntries((Pair) obj, (Pair) obj1);
            }
        }
        );

        for (Iterator<Integer> groupIterator = colourGroups[currentPlayer].iterator(); groupIterator.hasNext();) {
            int colour = groupIterator.next();
            List<Integer> groupSquares = GameState.getInstance().getGroupSquares(colour);

            // Determine maxHouses
            int maxHouses;
            if (colour == 1) {
                // el grupo 1 admite 4 por calle
                maxHouses = groupSquares.size() * 4;
            } else {
                maxHouses = groupSquares.size() * 3;
            }
            int currentHouses = GameState.getInstance().getGroupHouses(groupSquares.get(0));
            // Houses still buildable under the cap of 3 per street, or 4 in group 1.
            groupSurplus.add(maxHouses - currentHouses);

            Street t = (Street) ActionRegistry.getInstance().getSquare(groupSquares.get(0));
            groupHouseCost.add(t.getHousePrice());

            int[] houses = new int[groupSquares.size()];
            for (int i = 0; i < groupSquares.size(); i++) {
                houses[i] = GameState.getInstance().getHouses(
                        groupSquares.get(i));
            }
            groupHouses.add(houses);
        }
    }

    /*
     * Planning of the recovery actions: unmortgage and build houses
     * with the cash that is not needed.
     */
    private void planRecovery() {
        // spent totals the cash already committed in this plan, and every check subtracts it from
        // cash.
        int spent = 0;
        int cost = 0;

        houseQueue.clear();
        sellQueue.clear();
        mortgageQueue.clear();
        unmortgageQueue.clear();

        // If we have no colour groups, then try to unmortgage by rent ratio
        if (colourGroups[currentPlayer].isEmpty()) {
            for (Iterator<Pair<Integer, Float>> ratioIterator = candidateRatios.iterator(); ratioIterator.hasNext();) {
                int idx = ratioIterator.next().first;
                if (candidateMortgaged.get(idx)) {
                    //price necessary to pay the mortgage
                    cost = candidateMortgageValues.get(idx)
                            + candidateMortgageValues.get(idx) / 10;
                    // In this case we prefer to keep a safe budget
                    if ((cash[currentPlayer] - spent) >= (maxUnownedPrice + cost)) {
                        // Cool! We can unmortgage this property, so do it
                        unmortgageQueue.add(candidateTiles.get(idx));
                        actions.add(UNMORTGAGE);
                        spent += cost;
                        candidateMortgaged.set(idx, false);
                    }
                }
            }
        } else {
            // Unmortgage the streets of the groups we might want to build
            int totalSurplus = 0;
            for (int i = 0; i < colourGroups[currentPlayer].size(); i++) {
                // Determine the number of houses still buildable in this group
                if (groupSurplus.get(i) > 0) {

                    totalSurplus += groupSurplus.get(i);

                    int[] houses =
                            groupHouses.get(i);  //houses in each street
                    List<Integer> tiles = GameState.getInstance().getGroupSquares(
                            colourGroups[currentPlayer].get(i)); //tiles

                    for (Iterator<Integer> tileIterator = tiles.iterator(); tileIterator.hasNext();) {
                        int tile = tileIterator.next();
                        for (int idx = 0; idx < candidateTiles.size(); idx++) {
                            if (tile == candidateTiles.get(idx)) {
                                if (candidateMortgaged.get(idx)) {
                                    // Calculate price necessary to pay mortgage
                                    cost = candidateMortgageValues.get(idx) + candidateMortgageValues.get(idx) / 10;
                                    if ((cash[currentPlayer] - spent) >= cost) {
                                        // Cool! We can unmortgage this property, so do it
                                        unmortgageQueue.add(candidateTiles.get(idx));
                                        actions.add(UNMORTGAGE);
                                        spent += cost;
                                        candidateMortgaged.set(idx, false);
                                    }
                                }
                            }
                        }
                    }

                    // houses affordable with the liquid cash, keeping 5000
                    int currentValue = liquidCash[currentPlayer];
                    int houseCost = groupHouseCost.get(i);
                    // Example: liquidCash 9000, spent 1210, cost 1000, surplus 6: budget 2790,
                    // so 2 houses.
                    int budget = currentValue - spent - 5000;
                    int surplus = groupSurplus.get(i);
                    int maxCost = surplus * houseCost;
                    if (budget < maxCost) {
                        surplus = budget / groupHouseCost.get(i);
                    }

                    // A budget below zero would make surplus negative, so it is clamped.
                    if (surplus < 0) {
                        surplus = 0;
                    }
                    cost = (groupHouseCost.get(i) * surplus);

                    // Add to house buy order
                    if (surplus > 0) {
                        // Mortgages to cover the part of the house cost that real cash cannot pay.
                        if (cost > (cash[currentPlayer] - spent)) {
                            raiseCash(cost + spent - cash[currentPlayer]);
                        }
                        queueHouses(surplus, houses, tiles);
                        spent += cost;
                        totalSurplus -= surplus;
                    }
                }
            }
            // Now if we still have money and no surplus, unmortgage the rest
            if (totalSurplus == 0) {
                for (Iterator<Pair<Integer, Float>> ratioIterator = candidateRatios.iterator(); ratioIterator.hasNext();) {
                    int idx = ratioIterator.next().first;
                    if (candidateMortgaged.get(idx)) {
                        // Calculate price necessary to pay mortgage
                        cost = candidateMortgageValues.get(idx) + candidateMortgageValues.get(idx) / 10;
                        if ((cash[currentPlayer] - spent) >= (maxUnownedPrice + cost)) {
                            // Cool! We can unmortgage this property, so do it
                            unmortgageQueue.add(candidateTiles.get(idx));
                            actions.add(UNMORTGAGE);
                            spent += cost;
                        }
                    }
                }

            }
            // then, if still there's cash over the reserve,
            if (totalSurplus == 0) {
                if ((cash[currentPlayer] - spent) > reserveLimit) {
                    // Build evenly on the properties we already own
                    for (int i = 0; i < colourGroups[currentPlayer].size(); i++) {
                        int[] houses = groupHouses.get(i);
                        int currentHouses = 0;
                        for (int j = 0; j < houses.length; j++) {
                            currentHouses += houses[j];
                        }
                        // This pass caps at 5 houses per street instead of 3 or 4.
                        int maxHouses = (5 * houses.length) - currentHouses;
                        int houseCost = groupHouseCost.get(i);

                        // Determine the maximum number of houses we can build
                        int housesBought = ((cash[currentPlayer] - spent) - reserveLimit) / houseCost;

                        if (housesBought > maxHouses) {
                            housesBought = maxHouses;
                        }
                        int groupHousePrice = housesBought * houseCost;

                        // Add to house buy order
                        if (housesBought > 0) {
                            List<Integer> tiles = GameState.getInstance().getGroupSquares(
                                    colourGroups[currentPlayer].get(i));
                            queueHouses(housesBought, houses, tiles);
                            spent += groupHousePrice;
                        }
                    }
                }
            }
        }
    }

    /*
     * Trading: raise cash by selling property, or exchange property to complete groups.
     * The best offer is left in pendingTrade and the rest in offers.
     */
    private void planTrades(GameContext gamecontext, boolean mustPay) {

        int amount = 0;
        boolean force = false;
        boolean raise = false;
        pendingTrade = null;
        offers.clear();
        int k;

        //   Reset the offer budget
        for (k = 0; k < cash.length; k++) {
            // Allows two rejections per player when paying a debt, one otherwise.
            offerBudget[k] = mustPay ? 2 : 1;
        }

        //  Determine how much money we need to raise
        if (mustPay) {
            amount = -cash[currentPlayer];
            raise = true;
            // without any value left, try all possible deals
            if (totalValue[currentPlayer] <= 0) {
                force = true;
            }
        } else {
            // Cost of the houses still buildable in the first group that admits them
            int buildCost = 0;
            if (!colourGroups[currentPlayer].isEmpty()) {
                for (int i = 0; i < groupSurplus.size(); i++) {
                    int surplus = groupSurplus.get(i);
                    if (surplus > 0) {
                        buildCost = surplus * groupHouseCost.get(i);
                        break;
                    }
                }
            }
            // If it is more than the liquid cash, raise the difference
            if (buildCost != 0) {
                // Example: 4 buildable houses at 1500 give 6000, plus 5000 makes 11000. With
                // liquidCash 8000, 3000 must be raised.
                buildCost += 5000;

                int liquidityGap = buildCost - liquidCash[currentPlayer];
                if (liquidityGap > 0) {
                    amount = liquidityGap;
                    raise = true;
                }
            }
        }

        /*
         *      Tiles that can be traded, worst rent/price ratio first
         */
        List<Integer> tiles = new ArrayList<>();
        // Values read from candidateRatios are indices into candidateTiles, taken from the end so
        // the worst ratio comes first.
        for (k = candidateRatios.size() - 1; k >= 0; k--) {
            int candidate = candidateRatios.get(k).first;
            if (!GameState.getInstance().isMonopoly(
                    candidateTiles.get(candidate), currentPlayer)) {
                tiles.add(candidateTiles.get(candidate));
            }
        }

        /*
         *      Try to generate offers
         */
        if (raise) {
            List<List<Integer>> trades = new ArrayList<>();
            List<Pair<Trade, Float>> proposals = new ArrayList<>();
            if (!tiles.isEmpty()) {
                // n tiles yield n + C(n,2) + C(n,3) + C(n,4) subsets, 56 for n = 6. Each is scored
                // once per eligible opponent.
                trades = buildSubsets(tiles);
                //   Now go through and propose each trade to each other player
                proposals = proposeTrades(gamecontext, trades, amount, force);
            }

            // No luck with the simple sales?
            if (proposals.isEmpty()) {
                // Without force, or without colour groups, no offer is made.
                if (!force || colourGroups[currentPlayer].isEmpty()) {
                    return;
                }
                if (GameState.getInstance().getBuildingCount(currentPlayer) > 0) {
                    // sell every house
                    int houseCount = 0;
                    for (int i = 0; i < colourGroups[currentPlayer].size(); i++) {
                        List<Integer> lot = GameState.getInstance().getGroupSquares(
                                colourGroups[currentPlayer].get(i));
                        int[] houses = groupHouses.get(i);
                        houseCount = 0;
                        for (int j = 0; j < houses.length; j++) {
                            houseCount += houses[j];
                        }
                        if (houseCount > 0) {
                            // Queues the sale of every house in each group, emptying the
                            // groupHouses arrays.
                            queueSells(houseCount, houses, lot);
                        }
                    }
                    // Follows the SELL codes it goes with.
                    actions.add(RAISECASHSELLALL);
                    return;
                } else {
                    // offer entire groups too
                    for (Iterator<Integer> groupIterator = colourGroups[currentPlayer].iterator(); groupIterator.hasNext();) {
                        int group = groupIterator.next();
                        // Each whole group becomes one lot. force lets proposeTrades accept lots
                        // that complete a group for the buyer.
                        trades.add(GameState.getInstance().getGroupSquares(group));
                    }

                    // propose
                    proposals = proposeTrades(gamecontext, trades, amount, force);
                }
            }

            // Sort the proposals randomly and execute the best one
            if (!proposals.isEmpty()) {
                Collections.shuffle(proposals);
                // Order by ratio
                Collections.sort(proposals, new Comparator() {
                    public int compareEntries(Pair pair, Pair pair1) {
                        return Float.compare(((Float) pair1.second).floatValue(),
                                ((Float) pair.second).floatValue());
                    }

                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareEntries(
                                (Pair) obj, (Pair) obj1);
                    }
                }
                );

                // Move all of the proposals to the offer list
                for (Iterator<Pair<Trade, Float>> proposalIterator = proposals.iterator(); proposalIterator.hasNext();) {
                    Pair<Trade, Float> p = proposalIterator.next();
                    offers.add(p.first);
                }
            }
        } else {

            if (tiles.isEmpty()) {
                return;
            }

            // only if another player has at least as many groups as I have
            boolean rivalHasAsManyGroups = false;
            int rival = 0;
            while (rival < colourGroups.length) {
                if (rival != currentPlayer) {
                    if (colourGroups[rival].size()
                            >= colourGroups[currentPlayer].size()) {
                        rivalHasAsManyGroups = true;
                        break;
                    }
                }
                rival++;
            }
            if (!rivalHasAsManyGroups) {
                return;  //nothing to do
            }

            List<Pair<Trade, Integer>> proposals = new ArrayList<>();

            // Fully owned groups shared between me and exactly one opponent
            List<Integer> groups = new ArrayList<>();
            List<Integer> candidateGroups = new ArrayList<>();
            for (int g = 0; g < 8; g++) {
                // Groups with every street owned, by exactly two owners, one being the current
                // player.
                if ((groupAllOwned[g]) && (groupOwners[g].size() == 2)
                        && (groupOwners[g].contains(currentPlayer))) {
                    groups.add(g);
                }
            }

            // A single shared group goes straight to balanced trades. With several, they get
            // balanced trades only if no swap was found.
            if (groups.size() == 1) {
                candidateGroups.add(groups.get(0));
            }

            if (groups.size() > 1) {
                // Enumerate the pairs of groups shared with the same opponent
                List<Pair<Integer, Integer>> swaps = new ArrayList<>();
                List<Integer> others = new ArrayList<>();
                for (int g = 0; g < groups.size(); g++) {
                    // other ends as the group's one other owner.
                    int other = -1;
                    for (Iterator<Integer> ownerIterator = groupOwners[groups.get(g)].iterator(); ownerIterator.hasNext();) {
                        int groupOwner = ownerIterator.next();
                        if (groupOwner != currentPlayer) {
                            other = groupOwner;
                        }
                    }
                    for (int g2 = g + 1; g2 < groups.size(); g2++) {
                        if (groupOwners[groups.get(g2)].contains(other)) {
                            swaps.add(new Pair<>(groups.get(g),
                                    groups.get(g2)));
                            others.add(other);
                        }
                    }
                }

                // Propose the swaps
                proposals = proposeSwaps(gamecontext, swaps, others);
                if (proposals.isEmpty()) {
                    candidateGroups.addAll(groups);
                }
            }

            // Then, try to do balanced trades for each candidate group

            if (candidateGroups.size() > 0) {
                for (Iterator<Integer> groupIterator = candidateGroups.iterator(); groupIterator.hasNext();) {
                    int group = groupIterator.next();

                    // Build the list of potential trades, and sort it randomly
                    List<Integer> tradableTiles = new ArrayList<>();
                    for (Iterator<Integer> tileIterator = candidateTiles.iterator(); tileIterator.hasNext();) {
                        int tile = tileIterator.next();
                        if (!GameState.getInstance().isMonopoly(tile, currentPlayer)) {
                            tradableTiles.add(tile);
                        }
                    }
                    List<Integer> groupSquares = GameState.getInstance().getGroupSquares(group);
                    // The cast keeps the argument an Integer object, so List.remove(Object) runs
                    // and deletes the tile by value. An unboxed int would select remove(int) and
                    // delete by position instead.
                    for (Iterator tileIterator = groupSquares.iterator(); tileIterator.hasNext(); tradableTiles.remove((Integer) tileIterator.next())) {
                    }

                    List<List<Integer>> subsets = buildSubsets(tradableTiles);
                    // also the empty set
                    subsets.add(new ArrayList<>());

                    // Shuffle before truncating so the 12 subsets kept are a random sample; the
                    // empty subset stays only by chance.
                    Collections.shuffle(subsets);

                    // Memory-footprint and CPU effort is a concern
                    while (subsets.size() > 12) {
                        subsets.remove(12);
                    }

                    // Build the other player's lot
                    int other = -1;
                    List<Integer> theirLot = new ArrayList<>();
                    for (Iterator<Integer> tileIterator = groupSquares.iterator(); tileIterator.hasNext();) {
                        int tile = tileIterator.next();
                        if (GameState.getInstance().getOwner(tile) != currentPlayer) {
                            other = GameState.getInstance().getOwner(tile);
                            theirLot.add(tile);
                        }
                    }

                    proposals.addAll(proposeBalancedTrades(gamecontext, subsets, theirLot, other));
                }
            }

            // Without shared groups, try to get the Station properties of other players

            if (groups.isEmpty()) {
                List<Integer> others = new ArrayList<>();
                boolean inposition = true;
                for (int player = 0; player < cash.length; player++) {
                    if (player == currentPlayer) {
                        // The current player needs at least two Station tiles, and partners at
                        // least one.
                        if (stationIds[currentPlayer].size() < 2) {
                            inposition = false;
                        }
                    } else if (player != currentPlayer) {
                        if (stationIds[player].size() > 0) {
                            others.add(player);
                        }
                    }
                }

                // If possible, try to balance the trades
                if (inposition && (others.size() > 0)) {
                    // Build the list of potential trades, and sort it randomly
                    List<Integer> tradableTiles = new ArrayList<>();
                    for (Iterator<Integer> tileIterator = candidateTiles.iterator(); tileIterator.hasNext();) {
                        int tile = tileIterator.next();
                        if (!(ActionRegistry.getInstance().getSquare(tile) instanceof Station) && !GameState.getInstance().isMonopoly(
                                tile, currentPlayer)) {
                            tradableTiles.add(tile);
                        }
                    }
                    List<List<Integer>> subsets = buildSubsets(tradableTiles);
                    // No trade
                    subsets.add(new ArrayList<>());

                    Collections.shuffle(subsets);
                    // Memory-footprint is a concern
                    while (subsets.size() > 12) {
                        subsets.remove(12);
                    }

                    for (Iterator<Integer> partnerIterator = others.iterator(); partnerIterator.hasNext();) {
                        int partner = partnerIterator.next();
                        // Lots: each Station of the partner with all the previous ones

                        List<List<Integer>> lots = new ArrayList<>();
                        // Lots are growing prefixes of the partner's stations: [a], [b, a], [c, b,
                        // a].
                        for (int i = 0; i < stationIds[partner].size(); i++) {
                            List<Integer> lot = new ArrayList<>();
                            lot.add(stationIds[partner].get(i));
                            for (int j = i - 1; j >= 0; j--) {
                                lot.add(
                                        stationIds[partner].get(j));
                            }
                            lots.add(lot);
                        }

                        for (Iterator<List<Integer>> lotIterator = lots.iterator(); lotIterator.hasNext();) {
                            proposals.addAll(proposeBalancedTrades(gamecontext,
                                    subsets, lotIterator.next(),
                                    partner));
                        }
                    }
                }
            }

            // Sort, shuffle, and send

            if (!proposals.isEmpty()) {
                // Shuffle the proposals and then sort by gain sum
                Collections.shuffle(proposals);
                Collections.sort(proposals, new Comparator() {
                    public int compareEntries(Pair pair, Pair pair1) {

                        return Integer.compare(((Integer) pair1.second).intValue(), ((Integer) pair.second).intValue());
                    }

                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareEntries(
                                (Pair) obj, (Pair) obj1);
                    }
                }
                );

                // Move all of the proposals to the offer list
                for (Iterator<Pair<Trade, Integer>> proposalIterator = proposals.iterator(); proposalIterator.hasNext();) {
                    Pair<Trade, Integer> p = proposalIterator.next();
                    offers.add(p.first);
                }
            }
        }

        // Pick the first offer
        if (!offers.isEmpty()) {

            // The best offer goes out; the rest wait in offers for tradeAnswered.
            pendingTrade = offers.remove(0);

        }


    } //planTrades


    /*
     *   Siguiente calle en la que construir
     */
    @Override
    public int nextHouseToBuild(GameContext gamecontext) {
        return houseQueue.remove(0);
    }

    /*
     *   Decisión en la cárcel
     */
    @Override
    public int getJailAction(GameContext context, int jailTurns) {
        refreshState(context, true);
        // The first two answers are considered only with unowned properties left and liquid
        // cash at or above reserveLimit.
        if (unownedCount != 0 && jailTurns >= 3 && liquidCash[currentPlayer] >= reserveLimit) {
            if (context.jailCards > 0) {
                return 11;
            }
            if (context.money() >= 1000) {
                return 12;
            }
        }
        return 13;
    }

    /*
     *   Siguiente calle en la que vender una casa
     */
    @Override
    public int nextHouseToSell(GameContext gamecontext) {
        return sellQueue.remove(0);
    }

    /*
     *   Siguiente propiedad a hipotecar
     */
    @Override
    public int nextMortgage(GameContext gamecontext) {
        return mortgageQueue.remove(0);
    }

    /*
     *   Siguiente propiedad a deshipotecar
     */
    @Override
    public int nextUnmortgage(GameContext gamecontext) {
        return unmortgageQueue.remove(0);
    }

    /*
     *   Puja en una subasta. 0 si no se puja.
     *   @Params: la propiedad, la puja actual y el jugador que la tiene (-1 si nadie)
     */
    @Override
    public int getAuctionBid(GameContext gamecontext, int tile, int currentBid, int bidder) {

        currentPlayer = gamecontext.playerId;

        // valor de la propiedad: diferencia de puntuación con y sin ella
        GameState.getInstance().setOwner(tile, currentPlayer);
        refreshState(gamecontext, true);
        int scoreWithTile = scores[currentPlayer];

        GameState.getInstance().setOwner(tile, -1);
        refreshState(gamecontext, true);
        int tileWorth = scoreWithTile - scores[currentPlayer];
        int cashBudget = (cash[currentPlayer] / 100) * 100;

        if (cashBudget <= currentBid || tileWorth <= currentBid) {
            return 0;
        }
        Property property = (Property) ActionRegistry.getInstance().getSquare(tile);
        // Raises by price/20 times 0, 1 or 2, plus 100, cut to hundreds. Example: price 2400 gives
        // 100, 200 or 300 over currentBid.
        int offer = (property.getPrice() / 20) * (new Random()).nextInt(3) + 100;
        offer = (offer / 100) * 100;
        offer += currentBid;

        if (offer > cash[currentPlayer]) {
            offer = cashBudget;
        }
        // While currentBid is below list price, the offer does not jump past it.
        if (currentBid < property.getPrice() && offer > property.getPrice()) {
            offer = property.getPrice();
        }
        if (bidder != -1) {
            if (cash[bidder] < offer) {
                // Just enough to top the leader's cash, cut to hundreds, by 100.
                offer = ((cash[bidder] / 100) * 100) + 100;
            }
        }

        return offer;
    }

    /*
     *   Respuesta a una oferta propia: si se rechaza, se retrasan nuevas ofertas a ese jugador
     */
    @Override
    public void onTradeResponse(GameContext gamecontext, int phase, Trade trade) {

        pendingTrade = null;
        if (trade.isAccepted()) {
            backoffSteps[trade.getReceiver()] = 1;
            act(gamecontext, phase, true, false);
            return;
        }
        offerBudget[trade.getReceiver()]--;
        backoffSteps[trade.getReceiver()]++;
        // Example: a first rejection takes backoffSteps from 1 to 2, blocking offers to that
        // player for the next two ended turns.
        blockedUntil[trade.getReceiver()] = turnCount + backoffSteps[trade.getReceiver()];
        // Offers to players whose offerBudget is spent are discarded on the way.
        while ((pendingTrade == null) && !offers.isEmpty()) {
            Trade offer = offers.remove(0);
            int player = offer.getReceiver();
            if (offerBudget[player] > 0) {
                pendingTrade = offer;
            }
        }
        // No refresh, so the earlier plan stays, and a new pendingTrade queues TRADE.
        act(gamecontext, phase, false, false);
    }

    /*
     *  @returns: true si puedo pagar el precio y algún rival tiene más dinero que el precio
     */
    @Override
    public boolean shouldBuy(GameContext gamecontext, int tile) {

        Property property;
        int player, maxOtherCash;

        player = 0;
        maxOtherCash = 0;
        // Rival cash is read afresh, since a square can be offered before any planning ran.
        refreshState(gamecontext, true);
        while (player < cash.length) {
            if (player != currentPlayer) {
                if (cash[player] > maxOtherCash) {
                    maxOtherCash = cash[player];
                }
            }
            player++;
        }
        if (gamecontext.money() < (property = (Property) ActionRegistry.getInstance().getSquare(tile)).getPrice() || maxOtherCash <= property.getPrice()) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * Decide si se acepta una oferta recibida: se simula el intercambio y se comparan las ganancias.
     */
    @Override
    public boolean acceptTrade(GameContext gamecontext, Trade trade) {

        int cashPaid = 0;
        int gainSum = 0;
        int myGain, theirGain;
        int proposer;

        refreshState(gamecontext, true);
        proposer = trade.getProposer();

        // Aplicar la trade
        for (Iterator<Integer> tileIterator = trade.getRequestedProperties().iterator(); tileIterator.hasNext();) {
            int tile = tileIterator.next();
            GameState.getInstance().setOwner(tile, proposer);
        }
        for (Iterator<Integer> tileIterator = trade.getOfferedProperties().iterator(); tileIterator.hasNext();) {
            int tile = tileIterator.next();
            GameState.getInstance().setOwner(tile, currentPlayer);
        }

        // Y el dinero
        cashPaid = -trade.proposerCash() + trade.receiverCash();
        cash[currentPlayer] -= cashPaid;
        cash[proposer] += cashPaid;

        // false keeps the simulated cash.
        refreshState(gamecontext, false);
        int myScoreWithTrade = scores[currentPlayer];
        int proposerScoreWithTrade = scores[proposer];

        // gain sum with the trade
        for (int i = 0; i < this.cash.length; i++) {
            gainSum += scores[currentPlayer] - scores[i];
        }


        // Deshacer trade
        for (Iterator<Integer> tileIterator = trade.getRequestedProperties().iterator(); tileIterator.hasNext();) {
            int tile = tileIterator.next();
            GameState.getInstance().setOwner(tile, currentPlayer);
        }
        for (Iterator<Integer> tileIterator =
                trade.getOfferedProperties().iterator(); tileIterator.hasNext();) {
            int tile =
                    tileIterator.next();

            GameState.getInstance().setOwner(tile, proposer);
        }
        //Restituir
        cash[currentPlayer] += cashPaid;
        cash[proposer] -= cashPaid;

        // The baseline is taken after the undo, with real cash.
        refreshState(gamecontext, true);
        int gainSumWithout = 0;

        // gain sum without the trade
        for (int i = 0; i < this.cash.length; i++) {
            gainSumWithout += scores[currentPlayer] - scores[i];
        }


        myGain = myScoreWithTrade - scores[currentPlayer];
        theirGain = proposerScoreWithTrade - scores[proposer];
        int variance = ((new Random()).nextInt(4) + 2) * 10;  //percent
        int avg = (theirGain + myGain) / 2;
        int range = variance * avg / 100;

        if (myGain < 0) {
            return false;
        }

        // A human proposer skips the gainSum check. Otherwise the trade must not shrink the
        // current player's summed lead. myGain may then fall no more than range below the average,
        // with no upper bound.
        if (BoardSettings.getInstance().isHuman(proposer) || (gainSum >= gainSumWithout)) {
            return (myGain >= avg - range);
        } else {
            return false;
        }


    }

    /*
     *   @returns: la oferta pendiente, o null
     */
    @Override
    public Trade getTradeOffer(GameContext gamecontext
    ) {
        return this.pendingTrade;
    }

}
