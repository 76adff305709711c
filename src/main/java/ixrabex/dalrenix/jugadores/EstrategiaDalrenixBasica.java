/*
 * Decides a computer player's moves in a forty-square property-trading game by queueing numbered
 * action codes together with the squares they act on. A call to nextAction with planning on goes
 * through chooseAction, which does one of three things: it covers negative cash by mortgaging,
 * selling houses or offering pieces for sale; it proposes a swap of two shared groups; or it
 * spends spare cash on unmortgaging and building. The engine then pops the codes from nextAction
 * and the matching squares from nextMortgage, nextHouseToSell, nextHouseToBuild and
 * nextUnmortgage. Trade, auction and acceptance decisions change owners in the shared GameState
 * singleton for a moment, rebuild the per-player tables, compare estimateWorth results and then
 * put the owners back. Rejected offers update per-player counters that block later offers to that
 * player for a growing number of turns.
 */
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
import java.util.List;
import java.util.Random;

/**
 * Keeps its planning state in fields between calls, so queues filled during one nextAction call
 * are drained by later pops; currentPlayer is reset from the GameContext on each rebuild.
 */
public class EstrategiaDalrenixBasica implements Strategy {

	/**
	 * Action codes in the order they are handed out. Each 4, 5, 6 or 7 is queued together with one
	 * entry of buildQueue, sellHouseQueue, mortgageQueue or unmortgageQueue, so these lists stay
	 * in step with it.
	 */
	private List<Integer> actionQueue = new ArrayList<>();
	private int currentPlayer;
	/**
	 * Offers ranked by planTrades that remain after the first one became pendingOffer;
	 * onTradeResponse draws from the front after a rejection.
	 */
	private List<Trade> candidateOffers = new ArrayList<>();
	private List<Integer> buildQueue = new ArrayList<>();
	private List<Integer> sellHouseQueue = new ArrayList<>();
	private List<Integer> mortgageQueue = new ArrayList<>();
	private List<Integer> unmortgageQueue = new ArrayList<>();

	private List<Integer> pieceIds;
	private List<Integer> pieceRents;
	private List<Integer> pieceMortgageValues;
	private List<Boolean> pieceMortgaged;
	private List<Pair<Integer, Float>> rankedPieces;
	private List<int[]> groupHouses;
	private List<Integer> groupBuildRemaining;
	private List<Integer> groupHouseCosts;
	/**
	 * These per-player arrays and lists are indexed by player id and are replaced, not updated, on
	 * every rebuildPlayerState call, so a reference taken before a rebuild keeps the old values.
	 */
	private int[] playerCash;
	private int[] playerCashAfterMortgages;
	private int[] playerAssets;
	private int[] playerValuation;
	private List<Integer>[] utilities;
	private List<Integer>[] stations;
	private List<Integer>[] streets;
	private List<Integer>[] ownedGroups;
	/**
	 * groupAvailable is true only when every street of the group has an owner; groupOwners lists
	 * the distinct owners of a group's streets.
	 */
	private boolean[] groupAvailable;
	private List<Integer>[] groupOwners;

	/**
	 * Offer returned by getTradeOffer; while it is non-null, chooseAction queues code 8 instead of
	 * mortgages, sales or builds.
	 */
	private Trade pendingOffer;

	/**
	 * Counts calls with action 0 and is compared with blockedUntilTurn.
	 */
	private int turnCount = 0;
	/**
	 * These three arrays have six slots indexed by player id. Offer searches skip a player while
	 * blockedUntilTurn is above turnCount, offerRejects sets the length of that player's next
	 * block, and offerBudget caps how many rejections from that player are taken before its queued
	 * offers are skipped.
	 */
	private int[] blockedUntilTurn = new int[6];
	private int[] offerRejects = new int[6];
	private int[] offerBudget = new int[6];

	/**
	 * Rejection counts start at 1, so the first rejection raises the count to 2 and blocks that
	 * receiver for two turns.
	 */
	public EstrategiaDalrenixBasica() {
		for (int m = 0; m < 6; m++) {
			this.blockedUntilTurn[m] = 0;
			this.offerRejects[m] = 1;
			this.offerBudget[m] = 1;
		}
	}

	/**
	 * Every valuation reads GameState.getInstance(), so callers can simulate trades by changing owners
	 * there and rebuilding. playerCash must already exist with one entry per player before a call
	 * with false.
	 */
	private void rebuildPlayerState(GameContext dJugador, boolean dReloadCash) {
		currentPlayer = dJugador.playerId;
		// With false the existing playerCash array is kept, so a caller can shift cash in it to
		// simulate a payment and then rebuild the rest around it.
		if (dReloadCash) {
			playerCash = new int[dJugador.players.length];
		}
		playerCashAfterMortgages = new int[dJugador.players.length];
		playerAssets = new int[dJugador.players.length];
		playerValuation = new int[dJugador.players.length];
		utilities = new List[dJugador.players.length];
		stations = new List[dJugador.players.length];
		streets = new List[dJugador.players.length];
		ownedGroups = new List[dJugador.players.length];
		for (int player = 0; player < dJugador.players.length; player++) {
			if (dReloadCash) {
				playerCash[player] = dJugador.players[player].money();
			}
			// playerCashAfterMortgages starts at cash and adds the mortgage value of pieces that can still
			// be mortgaged. A value of zero or more means mortgaging alone covers a debt.
			playerCashAfterMortgages[player] = playerCash[player];
			playerAssets[player] = playerCash[player];
			utilities[player] = new ArrayList<>();
			stations[player] = new ArrayList<>();
			streets[player] = new ArrayList<>();
			ownedGroups[player] = new ArrayList<>();
		}
		// Groups are numbered 0 to 7. Each starts as available and is marked unavailable below
		// once any of its streets turns out to have no owner.
		groupAvailable = new boolean[8];
		groupOwners = new List[8];
		for (int group = 0; group < 8; group++) {
			groupAvailable[group] = true;
			groupOwners[group] = new ArrayList<>();
			// A result of -1 is treated as no group owner; any other value credits the group to
			// that player's ownedGroups.
			if (GameState.getInstance().getGroupOwner(group) != -1) {
				ownedGroups[GameState.getInstance().getGroupOwner(group)].add(Integer.valueOf(group));
			}
		}
		// Only streets can clear groupAvailable, so an unowned station or utility does not affect
		// group availability.
		for (int square = 0; square < 40; square++) {
			int owner = GameState.getInstance().getOwner(square);
			BoardAction action = ActionRegistry.getInstance().getSquare(square);
			if (action instanceof Street) {
				int group = GameState.getInstance().getGroup(square);
				if (owner == -1) {
					groupAvailable[group] = false;
				} else {
					streets[owner].add(Integer.valueOf(square));
					if (!groupOwners[group].contains(owner)) {
						groupOwners[group].add(Integer.valueOf(owner));
					}
					// Built streets add house value to assets but nothing to playerCashAfterMortgages, since
					// mortgaging them needs houses sold first.
					if (GameState.getInstance().getHouses(square) > 0) {
						playerAssets[owner] = playerAssets[owner] + GameState.getInstance().getHouses(square) * ((Street) action).getHouseValue();
						playerAssets[owner] += ((Street) action).getMortgageValue();
					} else if (!GameState.getInstance().isMortgaged(square)) {
						playerAssets[owner] = playerAssets[owner]
								+ ((Street) action).getMortgageValue();
						// Unbuilt streets inside a monopoly count toward assets but stay out of
						// the mortgage pool, in line with raiseCash, which skips monopoly squares.
						if (!GameState.getInstance().isMonopoly(square, owner)) {
							playerCashAfterMortgages[owner] = playerCashAfterMortgages[owner]
									+ ((Street) action).getMortgageValue();
						}
					}
				}
			} else if (owner != -1 && action instanceof Station) {
				stations[owner].add(Integer.valueOf(square));
				if (!GameState.getInstance().isMortgaged(square)) {
					playerAssets[owner] = playerAssets[owner]
							+ ((Station) action).getMortgageValue();
					playerCashAfterMortgages[owner] = playerCashAfterMortgages[owner]
							+ ((Station) action).getMortgageValue();
				}
			} else if (owner != -1 && action instanceof Utility) {
				utilities[owner].add(Integer.valueOf(square));
				if (!GameState.getInstance().isMortgaged(square)) {
					playerAssets[owner] = playerAssets[owner]
							+ ((Utility) action).getMortgageValue();
					playerCashAfterMortgages[owner] = playerCashAfterMortgages[owner]
							+ ((Utility) action).getMortgageValue();
				}
			}
		}
		// Valuations are computed only after every player's lists are complete, because
		// estimateWorth reads them.
		for (int i = 0; i < dJugador.players.length; i++) {
			playerValuation[i] = this.estimateWorth(i, playerCash[i]);
		}
	}

	// Builds one house at a time on the piece of the group with the fewest houses.
	private void queueHouseBuilds(int dNumCasas, int[] dCasasGrupo, List<Integer> dPiezas) {
		// Changes dCasasGrupo in place, so the stored group counts include queued houses. Ties go
		// to the highest index: with counts [2,1,1] and two houses, the third piece is built
		// first, then the second, ending at [2,2,2]. The do-while queues at least one house, so
		// callers pass a positive count.
		do {
			int fewest = (dCasasGrupo.length) - 1;
			for (int i = (dCasasGrupo.length) - 2; i >= 0; i--) {
				if (dCasasGrupo[i] < dCasasGrupo[fewest]) {
					fewest = i;
				}
			}
			++dCasasGrupo[fewest];
			--dNumCasas;
			buildQueue.add(dPiezas.get(fewest));
			actionQueue.add(Integer.valueOf(4));
		} while (dNumCasas > 0);
	}

	/**
	 * Covers a shortfall of dCash from the owned groups, beginning with the group whose houses
	 * sell for least. Within a group it sells only as many houses as needed, at half the house
	 * cost, and mortgages the group's unmortgaged pieces only once every house there is sold. It
	 * relies on groupHouses and groupHouseCosts following ownedGroups order.
	 */
	private void coverShortfallFromGroups(int dCash) {
		if (!ownedGroups[currentPlayer].isEmpty()) {
			int[] groupMortgageValues = new int[ownedGroups[currentPlayer].size()];
			int[] groupHouseCounts = new int[ownedGroups[currentPlayer].size()];
			int[] groupSaleValues = new int[ownedGroups[currentPlayer].size()];
			int[] groupTotals = new int[ownedGroups[currentPlayer].size()];
			List<Pair<Integer, Integer>> saleValues = new ArrayList<>();
			for (int g = 0; g < ownedGroups[currentPlayer].size(); g++) {
				int[] houses = groupHouses.get(g);
				groupHouseCounts[g] = 0;
				for (int count : houses) {
					groupHouseCounts[g] += count;
				}
				// Houses sell at half their cost here: five houses costing 100 each sell for 250.
				groupSaleValues[g] = (groupHouseCosts.get(g) * groupHouseCounts[g]) / 2;
				groupMortgageValues[g] = 0;
				for (int square : GameState.getInstance().getGroupSquares(
						ownedGroups[currentPlayer].get(g))) {
					for (int k = 0; k < pieceIds.size(); k++) {
						if (square == pieceIds.get(k)) {
							if (!pieceMortgaged.get(k)) {
								groupMortgageValues[g] += pieceMortgageValues.get(k);
							}
						}
					}
				}
				groupTotals[g] = groupSaleValues[g] + groupMortgageValues[g];
				saleValues.add(new Pair<>(Integer.valueOf(g), Integer.valueOf(groupSaleValues[g])));
			}
			// Sorts by sale value with the largest first. The comparator never returns 0, so equal
			// values have no defined order. The loop below walks from the end, so the cheapest
			// groups to sell are used first.
			Collections.sort(saleValues, new Comparator() {
                public int comparar(Pair dPares, Pair dPares2) {
                    if(((Integer)dPares.second).intValue() > ((Integer)dPares2.second).intValue())
                        return -1;
                    else
                        return 1;
                }

                @Override
                public int compare(Object obj, Object obj1) {
                    return comparar((Pair)obj, (Pair)obj1);
                }
            });
			for (int sorted = saleValues.size() - 1; sorted >= 0; sorted--) {
				int g = saleValues.get(sorted).first;
				List<Integer> pieces = GameState.getInstance().getGroupSquares(
						ownedGroups[currentPlayer].get(g));
				int[] houses = groupHouses.get(g);
				int count = groupHouseCounts[g];
				int value = (groupHouseCosts.get(g) * count) / 2;
				// Sells just enough houses. With house cost 100 and a shortfall of 130, 130 / 50
				// gives 2 houses worth 100, which is still short, so a third is added for 150.
				if (value > dCash) {
					count = dCash
							/ (groupHouseCosts.get(g) / 2);
					value = (groupHouseCosts.get(g) * count) / 2;
					if (value < dCash) {
						count++;
						value = (groupHouseCosts.get(g) * count) / 2;
					}
				}
				if (count > 0) {
					queueHouseSales(count, houses, pieces);
					dCash -= value;
				}
				// A partial sale always brings dCash to zero or below, so the mortgage loop is
				// reached only after all of this group's houses are queued for sale.
				if (dCash <= 0) {
					return;
				}
				for (int square : pieces) {
					for (int k = 0; k < pieceIds.size(); k++) {
						if (square == pieceIds.get(k)) {
							if (!pieceMortgaged.get(k)) {
								mortgageQueue.add(pieceIds.get(k));
								actionQueue.add(Integer.valueOf(6));
								// Marking it mortgaged stops later passes this turn from queueing
								// the same square again.
								pieceMortgaged.set(k, Boolean.TRUE);
								dCash -= pieceMortgageValues.get(k);
								if (dCash <= 0) {
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the queues for dAccion: 0 only advances turnCount, 1 deals with negative cash and 2
	 * spends spare cash. dReset rebuilds all tables from the board first. dPlan allows a trade
	 * search, and onTradeResponse turns it off when it replans.
	 */
	private void chooseAction(GameContext dJugador, int dAccion, boolean dReset, boolean dPlan) {
		if (dReset) {
			actionQueue.clear();
			rebuildPlayerState(dJugador, true);
			initTurnData();
		}
		if (dAccion == 0) {
			turnCount++;
		} else if (dAccion == 1) {
			int cash = playerCash[currentPlayer];
			if (cash < 0) {
				// A non-negative value means mortgaging non-monopoly pieces alone pays the debt,
				// so no trade is sought.
				if (playerCashAfterMortgages[currentPlayer] >= 0) {
					raiseCash(-cash);
					return;
				}
				if (dPlan) {
					planTrades(dJugador, true);
				}
				// While an offer is pending (action 8), no mortgages or sales are queued.
				// onTradeResponse replans once the offer is answered.
				if (pendingOffer != null) {
					actionQueue.add(Integer.valueOf(8));
					return;
				}
				// Mortgages the whole non-monopoly pool first (the amount passed equals that
				// pool), then covers the rest from houses and group pieces. Cash -500 with
				// cashAfterMortgages -200 gives raiseCash(300) followed by
				// coverShortfallFromGroups(200).
				if (playerAssets[currentPlayer] > 0) {
					if (playerCashAfterMortgages[currentPlayer] != playerCash[currentPlayer]) {
						raiseCash(playerCashAfterMortgages[currentPlayer] - playerCash[currentPlayer]);
					}
					coverShortfallFromGroups(-playerCashAfterMortgages[currentPlayer]);
				}
			}
		} else if (dAccion == 2) {
			if (dPlan) {
				planTrades(dJugador, false);
			}
			if (pendingOffer != null) {
				actionQueue.add(Integer.valueOf(8));
				return;
			}
			// With no offer waiting, spare cash goes to unmortgaging and building.
			queueUnmortgagesAndBuilds();
		}
	}

	// All combinations of one to four pieces of the given list.
	private List<List<Integer>> buildCombinations(List<Integer> dListaPiezas) {
		List<List<Integer>> combinations = new ArrayList<>();
		for (Integer piece : dListaPiezas) {
			List<Integer> single = new ArrayList<>();
			single.add(piece);
			combinations.add(single);
		}
		if (dListaPiezas.size() >= 2) {
			for (int first = 0; first < dListaPiezas.size(); first++) {
				for (int second = first + 1; second < dListaPiezas.size(); second++) {
					List<Integer> combo = new ArrayList<>();
					combo.add(dListaPiezas.get(first));
					combo.add(dListaPiezas.get(second));
					combinations.add(combo);
				}
			}
		}
		if (dListaPiezas.size() >= 3) {
			for (int first = 0; first < dListaPiezas.size(); first++) {
				for (int second = first + 1; second < dListaPiezas.size(); second++) {
					for (int third = second + 1; third < dListaPiezas.size(); third++) {
						List<Integer> combo = new ArrayList<>();
						combo.add(dListaPiezas.get(first));
						combo.add(dListaPiezas.get(second));
						combo.add(dListaPiezas.get(third));
						combinations.add(combo);
					}
				}
			}
		}
		if (dListaPiezas.size() >= 4) {
			for (int first = 0; first < dListaPiezas.size(); first++) {
				for (int second = first + 1; second < dListaPiezas.size(); second++) {
					for (int third = second + 1; third < dListaPiezas.size(); third++) {
						for (int fourth = third + 1; fourth < dListaPiezas.size(); fourth++) {
							List<Integer> combo = new ArrayList<>();
							combo.add(dListaPiezas.get(first));
							combo.add(dListaPiezas.get(second));
							combo.add(dListaPiezas.get(third));
							combo.add(dListaPiezas.get(fourth));
							combinations.add(combo);
						}
					}
				}
			}
		}
		return combinations;
	}

	/**
	 * Prices each combination of the current player's pieces for every other player who has at
	 * least dCash and is not blocked (dRandom ignores blocks). Each result is a sale offer paired
	 * with the money asked per point of valuation the seller loses. Each combination is applied to
	 * GameState, measured and then handed back to the current player.
	 */
	private List<Pair<Trade, Float>> findTradeOffers(GameContext dJugador, List<List<Integer>> dCombinacionesPiezas, int dCash, boolean dRandom) {
		float priceShare;
		List<Pair<Trade, Float>> offers = new ArrayList<>();
		// The buyer is asked for at most 65% of its valuation gain when dRandom is set, otherwise
		// 80%.
		if (dRandom) {
			priceShare = 0.65f;
		} else {
			priceShare = 0.8f;
		}
		// Captured before any simulation, so it is the real valuation for every buyer and
		// combination.
		int ownValuation = playerValuation[currentPlayer];
		for (int buyer = 0; buyer < playerCash.length; buyer++) {
			if (buyer != currentPlayer && playerCash[buyer] >= dCash
					&& (blockedUntilTurn[buyer] <= turnCount || dRandom)) {
				int buyerGroups = ownedGroups[buyer].size();
				int buyerValuation = playerValuation[buyer];
				for (List<Integer> combination : dCombinacionesPiezas) {
					int priceSum = 0;
					int mortgagedSum = 0;
					for (int piece : combination) {
						GameState.getInstance().setOwner(piece, buyer);
						Property property = (Property) ActionRegistry.getInstance().getSquare(piece);
						priceSum += property.getPrice();
						if (GameState.getInstance().isMortgaged(piece)) {
							mortgagedSum += property.getMortgageValue();
						}
					}
					// Worked example: two pieces with price 150 give 1200. If one is mortgaged at
					// 300, that leaves 900. Truncating to hundreds then yields 900.
					int price = (priceSum * 4 - mortgagedSum) / 100 * 100;
					// Rebuilds without reloading cash, so valuations reflect the simulated owners
					// while ownValuation and buyerValuation still hold the real values.
					this.rebuildPlayerState(dJugador, false);
					int valuationAfter = playerValuation[currentPlayer];
					// Caps the price at the chosen share of the buyer's gain. A gain of 1000 caps
					// at 800, or at 650 truncated to 600 with the lower share.
					int maxPrice = (int) ((playerValuation[buyer] - buyerValuation) * priceShare) / 100 * 100;
					if (maxPrice <= price) {
						price = maxPrice;
					}
					// Unless dRandom is set, combinations that give the buyer a new complete group
					// are dropped. The price must also cover the shortfall and be within the
					// buyer's cash.
					if ((dRandom || buyerGroups == ownedGroups[buyer].size()) && price >= dCash && playerCash[buyer] >= price) {
						Trade trade = new Trade(currentPlayer, buyer);
						trade.setOfferedProperties(combination);
						trade.setRequestedMoney(price);
						trade.setProposer(currentPlayer);
						// The ratio is 0 when the seller's valuation does not change; otherwise a
						// higher value means more money per point of valuation given up.
						float ratio = ownValuation != valuationAfter ? price / ((float) ownValuation - valuationAfter) : 0.0F;
						offers.add(new Pair<>(trade, Float.valueOf(ratio)));
					}
					for (int piece : combination) {
						GameState.getInstance().setOwner(piece, currentPlayer);
					}
				}
			}
		}
		// Restores real cash and tables after the owners have been handed back.
		this.rebuildPlayerState(dJugador, true);
		return offers;
	}

	/**
	 * For each pair of groups that are both fully split between the current player and one
	 * partner, tries two swaps. Each swap completes one group for each side, with cash to even out
	 * the value. It keeps the swaps where both sides gain and the gains are close, pairing each
	 * Trade with the current player's lead afterwards.
	 */
	private List<Pair<Trade, Integer>> findSwapOffers(GameContext dJugador, List<Pair<Integer, Integer>> dParGruposDisponibles, List<Integer> dPartners) {
		List<Pair<Trade, Integer>> offers = new ArrayList<>();
		int ownValuation = playerValuation[currentPlayer];
		// Each simulated trade replaces playerValuation, so every pair reads the real values.
		int[] realValuation = playerValuation;
		for (int k = 0; k < dParGruposDisponibles.size(); k++) {
			int partner = dPartners.get(k);
			int firstGroup = dParGruposDisponibles.get(k).first;
			int secondGroup = dParGruposDisponibles.get(k).second;
			if (blockedUntilTurn[partner] <= turnCount) {
				int partnerValuation = realValuation[partner];
				Trade[] trades = new Trade[] { new Trade(currentPlayer, partner),
						new Trade(currentPlayer, partner) };
				// In the code below, cash[variant] adds the street price of each piece received
				// and subtracts that of each piece given, using mortgage value for mortgaged
				// pieces. Receiving two 200 streets and giving three 140 streets gives 400 - 420 =
				// -20.
				int[] cash = new int[] { 0, 0 };
				List<Integer>[] giving = new List[] { new ArrayList(), new ArrayList() };
				List<Integer>[] receiving = new List[] { new ArrayList(), new ArrayList() };
				// Variant 0: the current player gives its pieces of the second group and receives
				// the partner's pieces of the first. Variant 1 is the reverse. A positive cash[variant]
				// means the current player pays, valued at rent or, when mortgaged, mortgage
				// value.
				for (int square : GameState.getInstance().getGroupSquares(firstGroup)) {
					if (GameState.getInstance().getOwner(square) == currentPlayer) {
						giving[1].add(square);
						Street street = (Street) ActionRegistry.getInstance().getSquare(square);
						if (GameState.getInstance().isMortgaged(square)) {
							cash[1] -= street.getMortgageValue();
						} else {
							cash[1] -= street.getPrice();
						}
					} else {
						receiving[0].add(square);
						Street street = (Street) ActionRegistry.getInstance().getSquare(square);
						if (GameState.getInstance().isMortgaged(square)) {
							cash[0] += street.getMortgageValue();
						} else {
							cash[0] += street.getPrice();
						}
					}
				}
				for (int square : GameState.getInstance().getGroupSquares(secondGroup)) {
					if (GameState.getInstance().getOwner(square) == currentPlayer) {
						giving[0].add(square);
						Street street = (Street) ActionRegistry.getInstance().getSquare(square);
						if (GameState.getInstance().isMortgaged(square)) {
							cash[0] -= street.getMortgageValue();
						} else {
							cash[0] -= street.getPrice();
						}
					} else {
						receiving[1].add(square);
						Street street = (Street) ActionRegistry.getInstance().getSquare(square);
						if (GameState.getInstance().isMortgaged(square)) {
							cash[1] += street.getMortgageValue();
						} else {
							cash[1] += street.getPrice();
						}
					}
				}
				for (int variant = 0; variant < 2; variant++) {
					// Simulate the swap on the shared board state.
					for (int square : giving[variant]) {
						GameState.getInstance().setOwner(square, partner);
					}
					for (int square : receiving[variant]) {
						GameState.getInstance().setOwner(square, currentPlayer);
					}
					// Truncates toward zero, so -20 becomes 0 and 350 becomes 300.
					cash[variant] = cash[variant] / 100 * 100;
					playerCash[currentPlayer] -= cash[variant];
					playerCash[partner] += cash[variant];
					// If the payment overdraws a side, enough cash is moved back to leave that
					// side positive. Current cash -250 gives an adjustment of 100 - (-200) = 300,
					// leaving 50, and the cash term drops by 300.
					if (playerCash[currentPlayer] < 0) {
						int adjust = 100 - playerCash[currentPlayer] / 100 * 100;
						cash[variant] -= adjust;
						playerCash[partner] -= adjust;
						playerCash[currentPlayer] += adjust;
					} else if (playerCash[partner] < 0) {
						int adjust = 100 - playerCash[partner] / 100 * 100;
						cash[variant] += adjust;
						playerCash[partner] += adjust;
						playerCash[currentPlayer] -= adjust;
					}
					// Rebuilds without reloading cash so the simulated payment is kept.
					rebuildPlayerState(dJugador, false);
					int ownGain = playerValuation[currentPlayer] - ownValuation;
					int partnerGain = playerValuation[partner] - partnerValuation;
					// The tolerance is a random 20% to 50% of the mean gain, so the same pair may
					// pass on one call and fail on the next.
					int tolerancePercent = (new Random().nextInt(4) + 2) * 10;
					int middle = (ownGain + partnerGain) / 2;
					int tolerance = middle * tolerancePercent / 100;
					// Gains of 900 and 100 give a mean of 500. At 30% the band is 350 to 650, so
					// 900 falls outside and the current player pays (900 - 100) / 2 = 400 more.
					if (ownGain < middle - tolerance || ownGain > middle + tolerance) {
						// Balance the gains with half their difference in cash and evaluate again.
						int balance = (ownGain - partnerGain) / 2 / 100 * 100;
						playerCash[currentPlayer] -= balance;
						playerCash[partner] += balance;
						cash[variant] += balance;
						if (playerCash[currentPlayer] < 0) {
							int adjust = 100 - playerCash[currentPlayer] / 100 * 100;
							cash[variant] -= adjust;
							playerCash[partner] -= adjust;
							playerCash[currentPlayer] += adjust;
						} else if (playerCash[partner] < 0) {
							int adjust = 100 - playerCash[partner] / 100 * 100;
							cash[variant] += adjust;
							playerCash[partner] += adjust;
							playerCash[currentPlayer] -= adjust;
						}
						rebuildPlayerState(dJugador, false);
						ownGain = playerValuation[currentPlayer] - ownValuation;
						partnerGain = playerValuation[partner] - partnerValuation;
						middle = (ownGain + partnerGain) / 2;
						tolerance = tolerancePercent * middle / 100;
					}
					// The lead adds up the current player's valuation minus each player's
					// valuation in the simulated state; the current player's own term is 0.
					int lead = 0;
					for (int other = 0; other < playerCash.length; other++) {
						lead += playerValuation[currentPlayer] - playerValuation[other];
					}
					// Undoes the simulated owners and cash before the acceptance check, so the
					// next variant starts from the real board.
					for (int square : giving[variant]) {
						GameState.getInstance().setOwner(square, currentPlayer);
					}
					for (int square : receiving[variant]) {
						GameState.getInstance().setOwner(square, partner);
					}
					playerCash[currentPlayer] += cash[variant];
					playerCash[partner] -= cash[variant];
					// Both sides must gain, and the current player's gain must lie inside the band
					// around the mean.
					if (ownGain >= middle - tolerance && ownGain <= middle + tolerance && ownGain > 0 && partnerGain > 0) {
						trades[variant].setOfferedProperties(giving[variant]);
						trades[variant].setRequestedProperties(receiving[variant]);
						cash[variant] = cash[variant] / 100 * 100;
						// A positive amount is paid by the current player; a negative amount is
						// asked from the partner.
						if (cash[variant] > 0) {
							trades[variant].setOfferedMoney(cash[variant]);
						} else {
							trades[variant].setRequestedMoney(-cash[variant]);
						}
						trades[variant].setProposer(currentPlayer);
						offers.add(new Pair<>(trades[variant], Integer.valueOf(lead)));
					}
				}
			}
		}
		// Restores real cash and tables for the caller.
		rebuildPlayerState(dJugador, true);
		return offers;
	}

	/**
	 * Mortgages the current player's unmortgaged non-monopoly pieces, starting from the lowest
	 * rent-to-mortgage ratio, until at least dCash is raised or no pieces are left. Whole pieces
	 * count, so it can raise more than needed.
	 */
	private void raiseCash(int dCash) {
		int raised = 0;
		for (int rank = rankedPieces.size() - 1; rank >= 0; rank--) {
			int index = rankedPieces.get(rank).first;
			if (!pieceMortgaged.get(index)) {
				if (!GameState.getInstance().isMonopoly(pieceIds.get(index),
						currentPlayer)) {
					mortgageQueue.add(pieceIds.get(index));
					actionQueue.add(Integer.valueOf(6));
					raised += pieceMortgageValues.get(index);
					pieceMortgaged.set(index, Boolean.TRUE);
					if (raised >= dCash) {
						return;
					}
				}
			}
		}
	}

	/**
	 * pieceIds, pieceRents, pieceMortgageValues and pieceMortgaged are parallel lists. rankedPieces holds
	 * indexes into them, sorted by rent-to-mortgage ratio with the highest first. The group lists
	 * follow the order of ownedGroups.
	 */
	private void initTurnData() {
		pieceIds = new ArrayList<>();
		pieceRents = new ArrayList<>();
		groupHouses = new ArrayList<>();
		pieceMortgageValues = new ArrayList<>();
		pieceMortgaged = new ArrayList<>();
		rankedPieces = new ArrayList<>();
		groupBuildRemaining = new ArrayList<>();
		groupHouseCosts = new ArrayList<>();
		pieceIds.addAll(utilities[currentPlayer]);
		pieceIds.addAll(stations[currentPlayer]);
		pieceIds.addAll(streets[currentPlayer]);
		int index = 0;
		for (int square : pieceIds) {
			int rent = GameState.getInstance().getRent(square, 7, false);
			int mortgageValue = ((Property) ActionRegistry.getInstance().getSquare(square)).getMortgageValue();
			boolean mortgaged = GameState.getInstance().isMortgaged(square);
			pieceRents.add(Integer.valueOf(rent));
			pieceMortgageValues.add(Integer.valueOf(mortgageValue));
			pieceMortgaged.add(Boolean.valueOf(mortgaged));
			rankedPieces.add(new Pair<>(Integer.valueOf(index), Float.valueOf(
					(float) rent / mortgageValue)));
			index++;
		}
		// Highest ratio first. The comparator never returns 0, so ties have no defined order.
		Collections.sort(rankedPieces, new Comparator() {
            public int comparar(Pair dPares, Pair dPares2) {
                if((Float) dPares.second > (Float) dPares2.second)
                    return -1;
                else
                    return 1;
            }

            @Override
            public int compare(Object obj, Object obj1) {
                return comparar((Pair)obj, (Pair)obj1);
            }
        });
		for (int group : ownedGroups[currentPlayer]) {
			List<Integer> squares = GameState.getInstance().getGroupSquares(group);
			int capacity;
			// Group 1 allows four houses per square; every other group allows three.
			if (group == 1) {
				capacity = squares.size() * 4;
			} else {
				capacity = squares.size() * 3;
			}
			// The built count is read once through the group's first square, and the remaining
			// capacity is the total capacity minus that count.
			int built = GameState.getInstance().getGroupHouses(squares.get(0));
			groupBuildRemaining.add(Integer.valueOf(capacity - built));
			Street firstStreet = (Street) ActionRegistry.getInstance().getSquare(
					squares.get(0));
			// The house cost is taken from the first street only, so all streets of a group share
			// one cost here.
			groupHouseCosts.add(Integer.valueOf(firstStreet.getHousePrice()));
			int[] houses = new int[squares.size()];
			for (int i = 0; i < squares.size(); i++) {
				houses[i] = GameState.getInstance().getHouses(squares.get(i));
			}
			groupHouses.add(houses);
		}
	}

	/**
	 * Spends the current cash in two passes. First it unmortgages pieces in rank order while they
	 * are affordable. Then, for each group with capacity left, it queues as many houses as the
	 * remaining cash covers. spent keeps the total within playerCash.
	 */
	private void queueUnmortgagesAndBuilds() {
		buildQueue.clear();
		sellHouseQueue.clear();
		mortgageQueue.clear();
		unmortgageQueue.clear();
		Integer unmortgageAction = Integer.valueOf(7);
		int spent = 0;
		for (Pair<Integer, Float> entry : rankedPieces) {
			int i = entry.first;
			if (!pieceMortgaged.get(i)) {
				continue;
			}
			// Unmortgaging costs the mortgage value plus a tenth, so 200 costs 220. spent
			// holds what is already committed, so later steps spend only the remainder.
			int unmortgageCost = (pieceMortgageValues.get(i) + pieceMortgageValues.get(i) / 10);
			if (playerCash[currentPlayer] - spent >= unmortgageCost) {
				unmortgageQueue.add(pieceIds.get(i));
				actionQueue.add(unmortgageAction);
				spent += unmortgageCost;
				pieceMortgaged.set(i, Boolean.FALSE);
			}
		}
		if (!ownedGroups[currentPlayer].isEmpty()) {
			for (int g = 0; g < ownedGroups[currentPlayer].size(); g++) {
				if (!(groupBuildRemaining.get(g) <= 0)) {
					List<Integer> squares = GameState.getInstance().getGroupSquares(
						ownedGroups[currentPlayer].get(g));
					for (int square : squares) {
						for (int k = 0; k < pieceIds.size(); k++) {
							if (square == pieceIds.get(k)) {
								if (pieceMortgaged.get(k)) {
									int unmortgageCost = (pieceMortgageValues.get(k) + pieceMortgageValues.get(k) / 10);
									if (playerCash[currentPlayer] - spent >= unmortgageCost) {
										unmortgageQueue.add(pieceIds.get(k));
										actionQueue.add(unmortgageAction);
										spent += unmortgageCost;
										pieceMortgaged.set(k, Boolean.FALSE);
									}
								}
							}
						}
					}
					// House cost 150, six houses left and 700 uncommitted give 700 / 150 = 4
					// houses, costing 600.
					int houses = groupBuildRemaining.get(g);
					int fullCost = groupHouseCosts.get(g) * houses;
					if (fullCost > playerCash[currentPlayer] - spent) {
						houses = (playerCash[currentPlayer] - spent)
								/ groupHouseCosts.get(g);
					}
					// Keeps the count from going below zero when nothing is left to spend.
					if (houses < 0) {
						houses = 0;
					}
					int buildCost = groupHouseCosts.get(g) * houses;
					if (houses <= 0) {
						continue;
					}
					queueHouseBuilds(houses, groupHouses.get(g), squares);
					spent += buildCost;
				}
			}
		}
	}

	/**
	 * Picks the offer to propose. With dNeedCash it looks for sales that raise the shortfall; when
	 * the player has no assets left it falls back to selling all houses or offering whole groups.
	 * Otherwise it looks for group swaps. The best candidate becomes pendingOffer, and the rest
	 * stay in candidateOffers for onTradeResponse.
	 */
	private void planTrades(GameContext dJugador, boolean dNeedCash) {
		int cashNeeded;
		int sellPieces;
		boolean desperate;
		this.pendingOffer = null;
		candidateOffers.clear();
		// Each player may reject one offer per planning round, or two when cash is needed, before
		// its remaining offers are skipped.
		for (int s = 0; s < playerCash.length; s++) {
			offerBudget[s] = 1;
			if (dNeedCash) {
				offerBudget[s] = 2;
			}
		}
		cashNeeded = 0;
		sellPieces = 1;
		desperate = false;
		if (dNeedCash) {
			cashNeeded = -1 * playerCash[currentPlayer];
			// With no assets left, offers may go to blocked players, ask a lower share, and may
			// hand the buyer a complete group.
			if (playerAssets[currentPlayer] <= 0) {
				desperate = true;
			}
		} else {
			sellPieces = 0;
		}
		List<Integer> tradable = new ArrayList<>();
		// Only pieces outside the current player's monopolies are offered, listed lowest
		// rent-to-mortgage ratio first.
		for (int s = this.rankedPieces.size() - 1; s >= 0; s--) {
			int index = rankedPieces.get(s).first;
			if (!GameState.getInstance().isMonopoly(pieceIds.get(index),
					currentPlayer)) {
				tradable.add(pieceIds.get(index));
			}
		}
		if (sellPieces != 0) {
			List<List<Integer>> combinations = new ArrayList<>();
			List<Pair<Trade, Float>> offers = new ArrayList<>();
			if (!tradable.isEmpty()) {
				combinations = this.buildCombinations(tradable);
				offers = this.findTradeOffers(dJugador, combinations, cashNeeded, desperate);
			}
			if (offers.isEmpty()) {
				// No sale was found, so it gives up unless it is desperate and owns at least one
				// group.
				if (!desperate || ownedGroups[currentPlayer].isEmpty()) {
					return;
				}
				// Queues the sale of every house in every owned group, followed by code 9.
				if (GameState.getInstance().getBuildingCount(currentPlayer) > 0) {
					for (int s = 0; s < ownedGroups[currentPlayer].size(); s++) {
						List<Integer> pieces = GameState.getInstance().getGroupSquares(
								ownedGroups[currentPlayer].get(s));
						int[] houses = groupHouses.get(s);
						int total = 0;
						for (int count : houses) {
							total += count;
						}
						if (total > 0) {
							queueHouseSales(total, houses, pieces);
						}
					}
					actionQueue.add(Integer.valueOf(9));
				} else {
					// With no buildings, whole groups are added to the subsets and every
					// combination is searched again.
					for (int groupId : ownedGroups[currentPlayer]) {
						combinations.add(GameState.getInstance().getGroupSquares(groupId));
					}
					offers = this.findTradeOffers(dJugador, combinations, cashNeeded, desperate);
				}
			}
			if (!offers.isEmpty()) {
				// Shuffling first randomizes the order of equal ratios, since Collections.sort is
				// stable and Float.compare returns 0 on ties.
				Collections.shuffle(offers);
				Collections.sort(offers, new Comparator() {
                    public int comparar(Pair first, Pair second) {
                        return Float.compare(((Float)second.second).floatValue(), ((Float)first.second).floatValue());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return comparar((Pair)a, (Pair)b);
                    }
                });
				for (Pair<Trade, Float> offer : offers) {
					candidateOffers.add(offer.first);
				}
			}
		} else if (!tradable.isEmpty()) {
			List<Pair<Trade, Integer>> offers = new ArrayList<>();
			List<Integer> sharedGroups = new ArrayList<>();
			// A group qualifies when all its streets are owned and it is shared by exactly two
			// players, one of them the current player.
			for (int s = 0; s < 8; s++) {
				if (groupAvailable[s]
						&& groupOwners[s].size() == 2) {
					if (groupOwners[s].contains(currentPlayer)) {
						sharedGroups.add(Integer.valueOf(s));
					}
				}
			}
			if (sharedGroups.size() > 1) {
				List<Pair<Integer, Integer>> groupPairs = new ArrayList<>();
				List<Integer> partners = new ArrayList<>();
				for (int s = 0; s < sharedGroups.size(); s++) {
					int partner = -1;
					for (int ownerId : groupOwners[sharedGroups.get(s)]) {
						if (ownerId != currentPlayer) {
							partner = ownerId;
						}
					}
					// Pairs this group with every later shared group whose other owner is the same
					// partner.
					for (int other = s + 1; other < sharedGroups.size(); other++) {
						if (groupOwners[sharedGroups.get(other)]
								.contains(partner)) {
							groupPairs.add(new Pair<>(sharedGroups.get(s),
									sharedGroups.get(other)));
							partners.add(Integer.valueOf(partner));
						}
					}
				}
				offers = this.findSwapOffers(dJugador, groupPairs, partners);
			}
			if (!offers.isEmpty()) {
				Collections.shuffle(offers);
				// Largest lead first; the earlier shuffle again decides the order of equal leads.
				Collections.sort(offers, new Comparator() {
                    public int comparar(Pair dPares, Pair dPares2) {
                        return Integer.compare(((Integer)dPares2.second).intValue(), ((Integer)dPares.second).intValue());
                    }

                    @Override
                    public int compare(Object obj, Object obj1) {
                        return comparar((Pair)obj, (Pair)obj1);
                    }
                });
				for (Pair<Trade, Integer> offer : offers) {
					candidateOffers.add(offer.first);
				}
			}
		}
		if (!candidateOffers.isEmpty()) {
			// Budgets were just reset to at least 1, so the first candidate is taken without a
			// budget check.
			this.pendingOffer = candidateOffers.remove(0);
		}
	}

	/**
	 * Worked example: cash 500 plus price 100 gives 600; if that piece is mortgaged at 50, it
	 * becomes 550. Each owned group adds twice the first street's price plus build level ×
	 * rentPerHouse.
	 */
	private int estimateWorth(int p, int dCash) {
		List<Integer> pieces = new ArrayList<Integer>();
		pieces.addAll(utilities[p]);
		pieces.addAll(stations[p]);
		pieces.addAll(streets[p]);
		for (int square : pieces) {
			Property property = (Property) ActionRegistry.getInstance().getSquare(square);
			dCash += property.getPrice();
			if (GameState.getInstance().isMortgaged(square)) {
				dCash -= property.getMortgageValue();
			}
		}
		// Holding both utilities adds half the first one's price.
		if (utilities[p].size() == 2) {
			int utilityPrice = ((Property) ActionRegistry.getInstance().getSquare(
					utilities[p].get(0))).getPrice();
			dCash += (utilityPrice / 2);
		}
		// The station bonus uses the first station's price: two stations add a third of it, three
		// add the price, four add twice it. Three at 200 give 600 + 200 = 800 above cash.
		if (stations[p].size() > 1) {
			int stationPrice = ((Property) ActionRegistry.getInstance().getSquare(
					stations[p].get(0))).getPrice();
			if (stations[p].size() == 2) {
				dCash = dCash + stationPrice / 3;
			} else if (stations[p].size() == 3) {
				dCash = dCash + stationPrice;
			} else if (stations[p].size() == 4) {
				dCash = dCash + (stationPrice * 2);
			}
		}
		for (int group : ownedGroups[p]) {
			List<Integer> squares = GameState.getInstance().getGroupSquares(group);
			Street firstStreet = (Street) ActionRegistry.getInstance().getSquare(
					squares.get(0));
			dCash = dCash + (firstStreet.getPrice() * 2);
			dCash = dCash
					+ (GameState.getInstance().getGroupHouses(squares.get(0))
							* firstStreet.getHouseValue());
		}
		return dCash;
	}

	// Sells one house at a time from the piece of the group with the most houses.
	private void queueHouseSales(int limite, int[] casas, List<Integer> piezas) {
		int max = 0;
		do {
			max = 0;
			for (int i = 1; i < casas.length; i++) {
				if (casas[i] > casas[max]) {
					max = i;
				}
			}
			--casas[max];
			--limite;
			sellHouseQueue.add(piezas.get(max));
			actionQueue.add(Integer.valueOf(5));
		} while (limite > 0);
	}

	@Override
	public int getAuctionBid(GameContext dJugador, int pieceId, int minimo, int bidder) {
		int bid = 0;
		currentPlayer = dJugador.playerId;
		GameState.getInstance().setOwner(pieceId, currentPlayer);
		rebuildPlayerState(dJugador, true);
		int amount = playerValuation[currentPlayer];
		// The square is left unowned, and this second rebuild leaves the tables in that state.
		GameState.getInstance().setOwner(pieceId, -1);
		rebuildPlayerState(dJugador, true);
		int gain = amount - playerValuation[currentPlayer];
		amount = (playerCash[currentPlayer] / 100) * 100;
		if (amount > minimo && gain > minimo) {
			bid = minimo;
			int raise = ((Property) ActionRegistry
					.getInstance().getSquare(pieceId)).getPrice();
			// The bid is minimo plus price/20 × (0 to 2) + 100, truncated to hundreds. For example,
			// price 400 gives 20 × 2 + 100 = 140, which becomes 100. If the bid exceeds cash, the
			// bid is the cash truncated to hundreds.
			raise = (raise / 20);
			raise = raise * (new Random().nextInt(3));
			raise = raise + 100;
			raise = (raise / 100) * 100;
			bid = bid + raise;
			if (bid > playerCash[currentPlayer]) {
				return amount;
			} else {
				return bid;
			}
		} else {
			return 0;
		}
	}

	@Override
	public int nextUnmortgage(GameContext dJugador) {
		return unmortgageQueue.remove(0);
	}

	@Override
	public int getJailAction(GameContext dJugador, int dTurnos) {
		if (dJugador.jailCards > 0) {
			return 11;
		}
		if (dJugador.money() >= 1000) {
			return 12;
		}
		return 13;
	}

	@Override
	public void onTradeResponse(GameContext dJugador, int dAccion, Trade dTrade) {
		this.pendingOffer = null;
		if (dTrade.isAccepted()) {
			offerRejects[dTrade.getReceiver()] = 1;
			this.chooseAction(dJugador, dAccion, true, false);
			return;
		} else {
			--offerBudget[dTrade.getReceiver()];
			++offerRejects[dTrade.getReceiver()];
			// A first rejection on turn 5 raises the count from 1 to 2, so offers to that receiver
			// resume once turnCount reaches 7; a second rejection makes the count 3.
			blockedUntilTurn[dTrade.getReceiver()] = turnCount
					+ offerRejects[dTrade.getReceiver()];
		}
		while (this.pendingOffer == null && !candidateOffers.isEmpty()) {
			Trade next = candidateOffers.remove(0);
			int receiver = next.getReceiver();
			if (offerBudget[receiver] > 0) {
				this.pendingOffer = next;
			}
		}
		// Reuses the existing tables without a reset; if a new pendingOffer was set, code 8 is
		// queued again.
		this.chooseAction(dJugador, dAccion, false, false);
	}

	@Override
	public boolean shouldBuy(GameContext dJugador, int dPieceId) {
		int price = 0;
		price = ((Property) ActionRegistry.getInstance().getSquare(
				dPieceId)).getPrice();
		if (dJugador.money() >= price) {
			return true;
		}
		return false;
	}

	@Override
	public boolean acceptTrade(GameContext dJugador, Trade dTrade) {
		int leadAfter = 0;
		rebuildPlayerState(dJugador, true);
		int proposer = dTrade.getProposer();
		for (int piece : dTrade.getRequestedProperties()) {
			GameState.getInstance().setOwner(piece, proposer);
		}
		for (int piece : dTrade.getOfferedProperties()) {
			GameState.getInstance().setOwner(piece, currentPlayer);
		}
		// netPayment is what the current player, the receiver, pays net. The requested squares move to the
		// proposer and the offered ones to the current player.
		int netPayment = (-1 * dTrade.proposerCash()) + dTrade.receiverCash();
		playerCash[currentPlayer] = playerCash[currentPlayer] - netPayment;
		playerCash[proposer] = playerCash[proposer] + netPayment;
		rebuildPlayerState(dJugador, false);
		int ownValuationAfter = playerValuation[currentPlayer];
		int partnerValuationAfter = playerValuation[proposer];
		for (int p = 0; p < playerCash.length; p++) {
			leadAfter = leadAfter + playerValuation[currentPlayer] - playerValuation[p];
		}
		for (int piece : dTrade.getRequestedProperties()) {
			GameState.getInstance().setOwner(piece, currentPlayer);
		}
		for (int piece : dTrade.getOfferedProperties()) {
			GameState.getInstance().setOwner(piece, proposer);
		}
		playerCash[currentPlayer] = playerCash[currentPlayer] + netPayment;
		playerCash[proposer] = playerCash[proposer] - netPayment;
		// Rebuilding from real cash makes the before-values, and the tables left behind, describe
		// the real board.
		rebuildPlayerState(dJugador, true);
		int leadBefore = 0;
		for (int p = 0; p < playerCash.length; p++) {
			leadBefore = leadBefore + playerValuation[currentPlayer] - playerValuation[p];
		}
		int ownGain = ownValuationAfter - playerValuation[currentPlayer];
		int partnerGain = partnerValuationAfter - playerValuation[proposer];
		// Gains of 100 and 500 give a mean of 300. At 70% the threshold is 300 - 210 = 90, so the
		// offer passes; at 60% it is 120, so the offer fails.
		int tolerancePercent = (new Random().nextInt(4) + 6) * 10;
		int middle = (partnerGain + ownGain) / 2;
		int tolerance = (tolerancePercent * middle) / 100;
		if (ownGain < 0) {
			return false;
		}
		// When the partner is a computer player, the trade must also not shrink
		// the current player's lead.
		if (!BoardSettings.getInstance().isHuman(proposer)) {
			if (leadAfter < leadBefore) {
				return false;
			}
		}
		if (ownGain >= (middle - tolerance)) {
			return true;
		}
		return false;
	}

	@Override
	public Trade getTradeOffer(GameContext dJugador) {
		return this.pendingOffer;
	}

	@Override
	public int nextHouseToSell(GameContext dJugador) {
		return sellHouseQueue.remove(0);
	}

	@Override
	public int nextMortgage(GameContext dJugador) {
		return mortgageQueue.remove(0);
	}

	@Override
	public int nextHouseToBuild(GameContext dJugador) {
		return buildQueue.remove(0);
	}

	@Override
	public int nextAction(GameContext dJugador, int dAccion, boolean dPlan) {
		if (dPlan) {
			this.chooseAction(dJugador, dAccion, true, true);
		}
		if (actionQueue.isEmpty()) {
			return 10;
		}
		return actionQueue.remove(0);
	}
}
