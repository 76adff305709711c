/*
 * Runs one board game session. It seats the players and keeps each seat's square and jail counter,
 * the shuffled card decks and the auction state, and it reports changes to the screen as events on
 * a blocking queue that pollEvent drains. Control moves through callbacks: startTurn hands the
 * turn to the current player, requestRoll emits a TurnEvent, and the screen answers with rollDice,
 * which calls moveTo to resolve the square landed on. The counter pending tracks open sub-actions
 * such as offers, auctions, debt settlements and card moves, and busy marks whether the current
 * player already has control; the player is resumed only when pending reaches zero and busy is
 * false. Square ownership lives in the GameState singleton and square behaviour in ActionRegistry.
 */
package app.game;

import board.BoardAction;
import board.ChanceAction;
import board.CommunityAction;
import board.FineAction;
import board.JailAction;
import board.Property;
import board.Street;

import listeners.GameListener;
import listeners.Seat;
import listeners.TradeListener;

import ixrabex.dalrenix.jugadores.GameContext;

public class GameSession implements GameListener, TurnHandler, TradeListener
{

  // Events for the UI; every put is retried when interrupted.
  private java.util.concurrent.BlockingQueue<events.GameEvent> events = new java.util.concurrent.LinkedBlockingQueue<>();
  /**
   * Text snapshot from saveState, taken at each turn start; null until the first turn starts.
   */
  private String state;
  /**
   * Seats filled by addPlayer; the array index is the seat number used in every event.
   */
  private GameContext[] players;
  /**
   * Square index 0 to 39 per seat; bankrupt sets it to -1 for a player who is out.
   */
  private int[] positions;
  /**
   * Jail turns left per seat: sendToJail sets 4, nextTurn lowers it when that player's turn ends,
   * and 0 means free.
   */
  private int[] jailTurns;
  private int currentIndex;
  /**
   * True while the current player holds control; moveTo clears it so the resume check can hand
   * control back once nothing is pending.
   */
  private boolean busy;
  /**
   * Card indices into CardDeck, drawn from the end of the list and refilled by shuffleDeck when
   * empty.
   */
  private java.util.List<Integer> chanceDeck;
  private java.util.List<Integer> communityDeck;

  /**
   * Count of open sub-actions. Each place that opens one adds 1 before handing control out, and
   * each place that closes one subtracts 1 and resumes the turn at zero.
   */
  private int pending;
  /**
   * Players still bidding in the current auction, in seat order; its order decides who bids next.
   */
  private java.util.List<GameContext> auctionBidders;
  /**
   * Seat of the highest bidder so far, or -1 while nobody has bid.
   */
  private int bidder;
  private int bid;
  /**
   * Dice total of the last roll; payRent passes it to GameState when computing rent.
   */
  private int lastRoll;
  /**
   * Chooses how a resumed player continues: true calls beginTurn so they roll again, false calls
   * takeTurn. startTurn and a double set it to true.
   */
  private boolean rollNext;
  /**
   * Doubles rolled in this turn; the third one sends the player to jail.
   */
  private int doubleCount;

  /**
   * Seats stay null until addPlayer fills them, and start or load calls methods on every seat, so
   * every seat must be filled first.
   */
  public GameSession(int totalPlayers) {
      players = new GameContext[totalPlayers];
      positions = new int[totalPlayers];
      jailTurns = new int[totalPlayers];
      for (int i = 0; i < totalPlayers; i++)
      {
          positions[i] = 0;
          jailTurns[i] = 0;
      }
      chanceDeck = new java.util.ArrayList<>();
      communityDeck = new java.util.ArrayList<>();
      auctionBidders = new java.util.ArrayList<>();
  }

  /**
   * Returns the oldest pending event without blocking, or null when the queue is empty.
   */
  public events.GameEvent pollEvent()
  {
      return events.poll();
  }

  /**
   * Text that load accepts, describing the game as it stood at the last turn start.
   */
  public String getState() {
      return state;
  }

  /**
   * Hands every player the seat array, fills both decks, picks a random first seat, reports the
   * starting balances and starts the first turn.
   */
  public void start() {
      for (GameContext player : players) {
          player.setPlayers(players);
      }
      shuffleDeck(true);
      shuffleDeck(false);
      currentIndex = new java.util.Random().nextInt(players.length);
      int[] initialMoneys = new int[players.length];
      for (int i = 0; i < players.length; i++) {
          initialMoneys[i] = players[i].money();
      }
      try {
          events.put(new events.SpeechEvent(initialMoneys, currentIndex));
          startTurn();
      } catch (InterruptedException e) {
          // The retry repeats the whole setup, including a new random first seat.
          start();
      }
  }

  // Reads the line format written by saveState().
  public void load(String saveData) {
      // Seats and decks are set up as in start. The saved text then replaces positions, jail
      // counters, balances, the current seat and the board, but not the deck order.
      for (GameContext player : players) {
          player.setPlayers(players);
      }
      shuffleDeck(true);
      shuffleDeck(false);
      // With n players the text needs 5n+1+120 lines. For example, with 2 players the square data
      // starts at line index 11 and the text ends after 131 lines.
      String[] parts = saveData.split("\n");
      int idx = 0;
      for (int i = 0; i < players.length; i++) {
          positions[i] = Integer.parseInt(parts[idx++]);
          jailTurns[i] = Integer.parseInt(parts[idx++]);
      }
      for (GameContext player : players) {
          int money = Integer.parseInt(parts[idx++]);
          int jailCards = Integer.parseInt(parts[idx++]);
          // Only "B" marks a player as out, and only "H" marks a square as mortgaged; any other
          // value counts as the opposite.
          boolean eliminated = parts[idx++].equals("B");
          player.restore(money, jailCards, eliminated);
      }
      currentIndex = Integer.parseInt(parts[idx++]);
      int[] owners = new int[40];
      boolean[] mortgaged = new boolean[40];
      int[] levels = new int[40];
      for (int i = 0; i < 40; i++) {
          owners[i] = Integer.parseInt(parts[idx++]);
          mortgaged[i] = parts[idx++].equals("H");
          levels[i] = Integer.parseInt(parts[idx++]);
      }
      // Owner, mortgage flag and building level for each of the 40 squares are handed to GameState
      // in one call.
      GameState.getInstance().setBoard(owners, mortgaged, levels);
      int[] initialMoneys = new int[players.length];
      for (int i = 0; i < players.length; i++) {
          initialMoneys[i] = players[i].money();
      }
      try {
          events.put(new events.SpeechEvent(initialMoneys, currentIndex));
          startTurn();
      } catch (InterruptedException e) {
          load(saveData);
      }
  }

  /**
   * The event carries the balance after the change, worked out before addMoney runs: a balance of
   * 3000 with a delta of -500 reports 2500. Balances may go negative; moveTo looks for that
   * afterwards.
   */
  public void changeMoney(int index, int delta) {
      try {
          events.put(new events.MoneyChangeEvent(index, delta, players[index].money() + delta));
          players[index].addMoney(delta);
      } catch (InterruptedException e) {
          changeMoney(index, delta);
      }
  }

  @Override
  public void nextTurn() {
      if (jailTurns[currentIndex] > 0) {
          jailTurns[currentIndex]--;
      }
      currentIndex = nextIndex(currentIndex);
      startTurn();
  }

  @Override
  public void buyProperty() {
      Property property = (Property)board.ActionRegistry.getInstance().getSquare(positions[currentIndex]);
      if (players[currentIndex].money() < property.getPrice()) {
          startAuction();
      } else {
          acquire(currentIndex, positions[currentIndex], property.getPrice());
          // Closes the offer that moveTo counted when it called offerProperty.
          pending--;
          if (pending == 0 && !busy) {
              busy = true;
              if (rollNext)
                  players[currentIndex].beginTurn(this, jailTurns[currentIndex]);
              else
                  players[currentIndex].takeTurn(this);
          }
      }
  }

  @Override
  public void startAuction() {
      try {
          events.put(new events.AuctionStartEvent(positions[currentIndex]));
      } catch (InterruptedException e) {
          startAuction();
      }
      bidder = -1;
      bid = 0;
      auctionBidders.clear();
      for (GameContext player : players) {
          if (!player.isOut()) auctionBidders.add(player);
      }
      players[currentIndex].askBid(this, positions[currentIndex], bid, bidder);
  }

  @Override
  public void jailChoice(int action) {
      try {
          events.put(new events.JailMessageEvent(currentIndex, action));
      } catch (InterruptedException e) {
          jailChoice(action);
      }
      jailTurns[currentIndex] = 0;
      if (action == 1) {
          changeMoney(currentIndex, -1000);
      }
  }

  // The player is ready to roll: the screen rolls the dice and hands them to rollDice.
  @Override
  public void requestRoll() {
      try {
          events.put(new events.TurnEvent(currentIndex, this));
      } catch (InterruptedException e) {
          requestRoll();
      }
  }

  @Override
  public void evaluateTrade(Trade trade) {
      boolean accepted = true;
      if (players[trade.getProposer()].isOut() ||
          (players[trade.getProposer()].money() < trade.proposerCash() && trade.proposerCash() > 0))
          accepted = false;
      if (players[trade.getReceiver()].isOut() ||
          (players[trade.getReceiver()].money() < trade.receiverCash() && trade.receiverCash() > 0))
          accepted = false;
      // Each offered square must belong to its side and its colour group carry no buildings, or
      // the trade is refused.
      for (int prop : trade.getOfferedProperties()) {
          if (trade.getProposer() != GameState.getInstance().getOwner(prop))
              accepted = false;
          if (GameState.getInstance().getGroupHouses(prop) > 0)
              accepted = false;
      }
      for (int prop : trade.getRequestedProperties()) {
          if (trade.getReceiver() != GameState.getInstance().getOwner(prop))
              accepted = false;
          if (GameState.getInstance().getGroupHouses(prop) > 0)
              accepted = false;
      }
      if (accepted) {
          trade.setAccepted(true);
          players[trade.getReceiver()].answerTrade(this, trade);
      } else {
          trade.setAccepted(false);
          players[trade.getProposer()].tradeAnswered(this, trade);
      }
  }

  @Override
  public void buyStreet(GameContext player, int square) {
      int playerIdx = indexOf(player);
      if (!GameState.getInstance().canBuy(square, playerIdx))
          return;
      Street street = (Street)board.ActionRegistry.getInstance().getSquare(square);
      if (player.money() < street.getPrice())
          return;
      try {
          events.put(new events.BuyEvent(playerIdx, square));
          changeMoney(playerIdx, -street.getPrice());
          GameState.getInstance().setOwner(square, playerIdx);
      } catch (InterruptedException e) {
          buyStreet(player, square);
      }
  }

  @Override
  public void askJailExit(Seat seat, int cards, boolean canPay, int turns) {
      try {
          events.put(new events.JailEvent(seat, cards, canPay, turns));
      } catch (InterruptedException e) {
          askJailExit(seat, cards, canPay, turns);
      }
  }

  @Override
  public void finishAction(GameContext player) {
      pending--;
      if (pending == 0 && !busy) {
          busy = true;
          if (rollNext)
              players[currentIndex].beginTurn(this, jailTurns[currentIndex]);
          else
              players[currentIndex].takeTurn(this);
      }
  }

  @Override
  public void redeem(GameContext player, int square) {
      int playerIdx = indexOf(player);
      if (playerIdx != GameState.getInstance().getOwner(square) || !GameState.getInstance().isMortgaged(square))
          return;
      Property property = (Property)board.ActionRegistry.getInstance().getSquare(square);
      if (player.money() < property.redeemCost())
          return;
      try {
          events.put(new events.UnmortgageEvent(playerIdx, square));
          changeMoney(playerIdx, -property.redeemCost());
          GameState.getInstance().unmortgage(square);
      } catch (InterruptedException e) {
          redeem(player, square);
      }
  }

  @Override
  public void showTurnOptions(Seat seat, int mode, int player) {
      try {
          events.put(new events.DangerEvent(seat, mode, player));
      } catch (InterruptedException e) {
          showTurnOptions(seat, mode, player);
      }
  }

  @Override
  public void applyTrade(Trade trade) {
      try {
          events.put(new events.TradeOfferEvent(trade));
      } catch (InterruptedException e) {
          applyTrade(trade);
      }
      if (trade.isAccepted()) {
          // Net cash flows to the proposer. For example, if the proposer gives 300 and the
          // receiver gives 100, netCash is -200: the proposer pays 200 and the receiver gains 200.
          int netCash = -trade.proposerCash() + trade.receiverCash();
          if (netCash != 0) {
              changeMoney(trade.getProposer(), netCash);
              changeMoney(trade.getReceiver(), -netCash);
          }
          for (int prop : trade.getOfferedProperties()) {
              GameState.getInstance().setOwner(prop, trade.getReceiver());
          }
          for (int prop : trade.getRequestedProperties()) {
              GameState.getInstance().setOwner(prop, trade.getProposer());
          }
      }
      // The proposer is notified through tradeAnswered whether or not the trade went through.
      players[trade.getProposer()].tradeAnswered(this, trade);
  }

  @Override
  public void bid(GameContext bidderPlayer, int amount) {
      if (bidderPlayer.money() < amount || bid >= amount) {
          bidderPlayer.askBid(this, positions[currentIndex], bid, bidder);
          return;
      }
      bidder = indexOf(bidderPlayer);
      bid = amount;
      try {
          events.put(new events.AuctionBidEvent(bidder, amount));
      } catch (InterruptedException e) {
          bid(bidderPlayer, amount);
      }
      // When only one bidder is left, their bid ends the auction at once.
      if (auctionBidders.size() == 1) {
          concludeAuction();
      } else {
          // The next bidder is the one after the bidder in list order, wrapping to the start; with
          // bidders A, B, C, a bid by C passes the turn to A.
          int nextPlayerIdx = (auctionBidders.indexOf(bidderPlayer) + 1) %
                              auctionBidders.size();
          GameContext nextBidder = auctionBidders.get(nextPlayerIdx);
          nextBidder.askBid(this, positions[currentIndex], bid, bidder);
      }
  }

  @Override
  public void askToBuy(Seat seat, int square) {
      try {
          events.put(new events.BuyOffer(seat, square));
      } catch (InterruptedException e) {
          askToBuy(seat, square);
      }
  }

  @Override
  public void bankrupt(GameContext player) {
      try {
          events.put(new events.OutEvent(indexOf(player)));
      } catch (InterruptedException e) {
          bankrupt(player);
      }
      int activePlayersCount = 0;
      int winningIndex = -1;
      boolean humanRemains = false;
      for (int i = 0; i < players.length; i++) {
          if (!players[i].isOut()) {
              activePlayersCount++;
              if (board.BoardSettings.getInstance().isHuman(i)) humanRemains = true;
              // Keeps the highest still-active seat, which is the winner when it is the only one
              // left.
              winningIndex = i;
          }
      }
      if (activePlayersCount < 2) {
          sendStatus(winningIndex, false);
      } else if (!humanRemains) {
          sendStatus(-1, true);
      } else {
          positions[indexOf(player)] = -1;
          GameState.getInstance().releaseAll(indexOf(player));
          pending--;
          GameContext currentPlayer = players[currentIndex];
          if (player == currentPlayer) {
              // If the player who went out held the turn, play passes on directly and the resume
              // check is skipped.
              nextTurn();
          } else if (pending == 0 && !busy) {
              busy = true;
              if (rollNext)
                  currentPlayer.beginTurn(this, jailTurns[currentIndex]);
              else
                  currentPlayer.takeTurn(this);
          }
      }
  }

  @Override
  public void askForBid(Seat seat, int player, int square, int bid, int bidder) {
      try {
          events.put(new events.AuctionSetupEvent(seat, player, square, bid, bidder));
      } catch (InterruptedException e) {
          askForBid(seat, player, square, bid, bidder);
      }
  }

  @Override
  public void askTradeAnswer(Seat seat, Trade trade) {
      try {
          events.put(new events.LandingEvent(seat, trade));
      } catch (InterruptedException e) {
          askTradeAnswer(seat, trade);
      }
  }

  @Override
  public void leaveAuction(GameContext player) {
      try {
          events.put(new events.AuctionEvent(indexOf(player), bidder, bid));
      } catch (InterruptedException e) {
          leaveAuction(player);
      }
      // The next player is picked before the removal, while the leaving player's index is still
      // valid for the wrap.
      GameContext nextPlayer = auctionBidders.get((auctionBidders
                                                                .indexOf(player) + 1) %
                                                               auctionBidders.size());
      auctionBidders.remove(player);
      if (auctionBidders.size() > 1) {
          nextPlayer.askBid(this, positions[currentIndex], bid, bidder);
      } else if (auctionBidders.size() == 1 && bidder == -1) {
          nextPlayer.askBid(this, positions[currentIndex], bid, bidder);
      } else {
          // Reached with one player left who already leads, or with nobody left; concludeAuction
          // sells only when there is a leader.
          concludeAuction();
      }
  }

  @Override
  public void rollDice(int[] dice) {
      rollNext = false;
      int dado1 = dice[0];
      int dado2 = dice[1];
      lastRoll = dado1 + dado2;
      if (dado1 == dado2) {
          if (jailTurns[currentIndex] > 0) {
              try {
                  events.put(new events.JailMessageEvent(currentIndex, 2));
              } catch (InterruptedException e) {
                  rollDice(dice);
              }
              jailTurns[currentIndex] = 0;
          }
          doubleCount++;
          if (doubleCount == 3) {
              sendToJail(true);
              return;
          }
          rollNext = true;
      }
      // Only a free player moves. A player still jailed after a non-double roll gets takeTurn at
      // their current square.
      if (jailTurns[currentIndex] == 0) {
          // Opens the move that moveTo itself closes, so pending is zero again once the landing
          // needs nothing more.
          pending++;
          moveTo(positionAfter(currentIndex, lastRoll), true);
      } else {
          busy = true;
          players[currentIndex].takeTurn(this);
      }
  }

  @Override
  public void mortgage(GameContext player, int prop) {
      int playerIdx = indexOf(player);
      if (playerIdx != GameState.getInstance().getOwner(prop) || !GameState.getInstance().canMortgage(
            prop))
          return;
      try {
          events.put(new events.MortgageEvent(playerIdx, prop));
          GameState.getInstance().applyMortgage(prop);
          Property property = (Property)board.ActionRegistry.getInstance().getSquare(prop);
          changeMoney(playerIdx, property.getMortgageValue());
      } catch (InterruptedException e) {
          mortgage(player, prop);
      }
  }

  @Override
  public void buildHouse(GameContext player, int prop) {
      int playerIdx = indexOf(player);
      if (!GameState.getInstance().canBuyHouse(prop, playerIdx))
          return;
      try {
          events.put(new events.BuildEvent(playerIdx, prop));
          GameState.getInstance().addHouse(prop);
          Street street = (Street)board.ActionRegistry.getInstance().getSquare(prop);
          changeMoney(playerIdx, -street.getHousePrice());
      } catch (InterruptedException e) {
          buildHouse(player, prop);
      }
  }

  // A house goes back to the bank for half its price.
  @Override
  public void sellHouse(GameContext player, int prop) {
      int playerIdx = indexOf(player);
      if (!GameState.getInstance().canSellHouse(prop, playerIdx))
          return;
      try {
          events.put(new events.RentEvent(playerIdx, prop));
          GameState.getInstance().removeHouse(prop);
          Street street = (Street)board.ActionRegistry.getInstance().getSquare(prop);
          changeMoney(playerIdx, street.getHousePrice() / 2);
      } catch (InterruptedException e) {
          sellHouse(player, prop);
      }
  }

  /**
   * Records the sale and charges the price without checking the balance; buyProperty and
   * concludeAuction do that check before calling it.
   */
  private void acquire(int playerIdx, int square, int price) {
      try {
          events.put(new events.PropertyOwnerEvent(playerIdx, square, price));
      } catch (InterruptedException e) {
          acquire(playerIdx, square, price);
      }
      changeMoney(playerIdx, -price);
      GameState.getInstance().setOwner(square, playerIdx);
  }

  /**
   * The snapshot is taken before the per-turn counters are reset, so getState describes the turn
   * before any action in it.
   */
  private void startTurn() {
      try {
          events.put(new events.MoveEvent(currentIndex, jailTurns[currentIndex]));
      } catch (InterruptedException e) {
          startTurn();
      }
      saveState();
      pending = 0;
      rollNext = true;
      doubleCount = 0;
      busy = true;
      // busy is already true, so callbacks that close sub-actions won't resume the player a second
      // time while beginTurn runs.
      players[currentIndex].beginTurn(this, jailTurns[currentIndex]);
  }

  public void addPlayer(GameContext player, int index) {
      players[index] = player;
      player.setSeat(index);
  }

  public boolean isOut(int index) {
      return players[index].isOut();
  }

  // One value per line: positions and jail turns, player data (money, kept jail cards, "B" when
  // out), current turn, then the 40 squares.
  private void saveState()
  {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < players.length; i++) {
          sb.append(positions[i]).append("\n");
          sb.append(jailTurns[i]).append("\n");
      }
      for (GameContext player : players) {
          sb.append(player.money()).append("\n");
          // The jail card count is read straight from the player's field.
          sb.append(player.jailCards).append("\n");
          sb.append(player.isOut() ? "B\n" : "N\n");
      }
      sb.append(currentIndex).append("\n");
      for (int i = 0; i < 40; i++) {
          sb.append(GameState.getInstance().getOwner(i)).append("\n");
          sb.append(GameState.getInstance().isMortgaged(i) ? "H\n" : "N\n");
          sb.append(GameState.getInstance().getHouses(i)).append("\n");
      }
      state = sb.toString();
  }

  /**
   * Compares by identity and returns -1 for a player who isn't seated.
   */
  private int indexOf(GameContext player) {
      for (int i = 0; i < players.length; i++) {
          if (player == players[i]) return i;
      }
      return -1;
  }

  /**
   * Moves forward with wrap-around and skips players who are out. With 4 seats, i=3 goes to 0, or
   * to 1 if seat 0 is out.
   */
  private int nextIndex(int i) {
      do {
          i = (i + 1) % players.length;
      } while (players[i].isOut());
      return i;
  }

  /**
   * Wraps past square 39: a player on 38 moving 5 lands on 3.
   */
  private int positionAfter(int playerIdx, int steps) {
      return (positions[playerIdx] + steps) % 40;
  }

  /**
   * The caller must already have counted this move in pending, because the method closes it and
   * clears busy so the landing's follow-up can resume the turn.
   */
  private void moveTo(int newPos, boolean passStart) {
      int oldPos = positions[currentIndex];
      try {
          events.put(new events.PlayerMoveEvent(currentIndex, newPos, false, false));
          positions[currentIndex] = newPos;
      } catch (InterruptedException e) {
          moveTo(newPos, passStart);
      }
      busy = false;
      pending--;
      // Passing the start is detected by a wrap to a lower square: going from 38 to 3 pays 5000.
      // Moving back three from 2 to 39 gives a higher square and pays nothing.
      if (passStart && newPos < oldPos) {
          changeMoney(currentIndex, 5000);
      }
      BoardAction action = board.ActionRegistry.getInstance().getSquare(newPos);
      if (action instanceof JailAction) {
          // Sending to jail hands control over directly, so the resume check below is skipped.
          sendToJail(false);
          return;
      }
      boolean pendingCard = false;
      if (action instanceof ChanceAction) {
          // A card can itself move or jail the player. When it does, drawCard returns true and the
          // nested moveTo or sendToJail carries on with the turn.
          pendingCard = drawCard(true);
      } else if (action instanceof CommunityAction) {
          pendingCard = drawCard(false);
      } else {
          if (action instanceof FineAction) {
              FineAction fine = (FineAction)action;
              changeMoney(currentIndex, -fine.amount());
          } else if (action instanceof Property) {
              int owner = GameState.getInstance().getOwner(newPos);
              if (owner == -1) {
                  // The offer stays open until buyProperty or concludeAuction closes it.
                  pending++;
                  players[currentIndex].offerProperty(this, newPos);
              } else if (owner != currentIndex) {
                  payRent(newPos, owner);
              }
          }
      }
      if (!pendingCard) {
          // All indebted players are counted before any is asked to settle. This keeps pending
          // above zero while an earlier settleDebt closes its entry, so the turn can't resume too
          // early.
          int bankruptcies = 0;
          for (GameContext player : players) {
              if ((player.money() < 0) && (!player.isOut())) bankruptcies++;
          }
          pending += bankruptcies;
          for (GameContext player : players) {
              if ((player.money() < 0) && (!player.isOut())) {
                  player.settleDebt(this);
              }
          }
          if (pending == 0 && !busy) {
              busy = true;
              if (rollNext)
                  players[currentIndex].beginTurn(this, jailTurns[currentIndex]);
              else
                  players[currentIndex].takeTurn(this);
          }
      }
  }

  /**
   * Places the player on square 12 with 4 jail turns and ends their rolling for this turn;
   * doubleRoll only tells the screen that the jail came from three doubles.
   */
  private void sendToJail(boolean doubleRoll) {
      try {
          events.put(new events.PlayerMoveEvent(currentIndex, 12, true, doubleRoll));
      } catch (InterruptedException e) {
          sendToJail(doubleRoll);
          return;
      }
      rollNext = false;
      positions[currentIndex] = 12;
      jailTurns[currentIndex] = 4;
      busy = true;
      players[currentIndex].takeTurn(this);
  }

  /**
   * Draws from the end of the chosen deck and refills it once it is empty, so the next draw always
   * finds a card. Returns true when the card already moved or jailed the player.
   */
  private boolean drawCard(boolean isSuerte) {
      cards.Card drawn;
      if (isSuerte) {
          int cardIdx = chanceDeck.remove(chanceDeck.size() - 1);
          drawn = cards.CardDeck.instance().draw(cardIdx, true);
          if (chanceDeck.isEmpty())
              shuffleDeck(true);
      } else {
          int cardIdx = communityDeck.remove(communityDeck.size() - 1);
          drawn = cards.CardDeck.instance().draw(cardIdx, false);
          if (communityDeck.isEmpty())
              shuffleDeck(false);
      }
      try {
          events.put(new events.RentMessageEvent(currentIndex, drawn));
      } catch (InterruptedException e) {
          drawCard(isSuerte);
      }
      if (drawn instanceof cards.JailCard) {
          cards.JailCard jailCard = (cards.JailCard)drawn;
          if (!jailCard.isSafe()) {
              sendToJail(false);
              return true;
          }
          // A safe jail card is kept by the player instead of sending them to jail.
          players[currentIndex].keepJailCard();
      } else if (drawn instanceof cards.MultiplierCard) {
          cards.MultiplierCard card = (cards.MultiplierCard)drawn;
          // Charges the multiplier once per utility owned: with 2 utilities and a multiplier of
          // 400 the player pays 800, and with none nothing changes.
          int multiplierAmount = -GameState.getInstance().countUtilities(currentIndex) *
              card.multiplier();
          if (multiplierAmount != 0) {
              changeMoney(currentIndex, multiplierAmount);
          }
      } else if (drawn instanceof cards.PaymentCard) {
          cards.PaymentCard card = (cards.PaymentCard)drawn;
          // Each other active player pays the card amount to the drawer. For example, 3 others at
          // 200 gives the drawer 600; a negative amount makes the drawer pay each of them.
          if (card.isPerPlayer()) {
              int amountPerPlayer = card.amount();
              int totalReceived = 0;
              for (int i = 0; i < players.length; i++) {
                  if (i != currentIndex && !players[i].isOut()) {
                      totalReceived += amountPerPlayer;
                      changeMoney(i, -amountPerPlayer);
                  }
              }
              changeMoney(currentIndex, totalReceived);
          } else {
              changeMoney(currentIndex, card.amount());
          }
      } else if (drawn instanceof cards.MoveCard) {
          int target = -1;
          int newPos = positions[currentIndex];
          cards.MoveCard card = (cards.MoveCard)drawn;
          if (card.isBackThree()) {
              // Adding 37 modulo 40 steps back three squares with wrap-around: from square 2 the
              // target is 39.
              target = (newPos + 37) % 40;
          } else if (card.isNearestStation()) {
              // Next station ahead; stays -1 when already standing on one.
              if ((newPos > 5) && (newPos < 15)) target = 15;
              else if ((newPos > 15) && (newPos < 25)) target = 25;
              else if ((newPos > 25) && (newPos < 35)) target = 35;
              else if ((newPos > 35) || (newPos < 5)) target = 5;
          } else {
              target = card.target();
          }
          // Counts the card's move, which moveTo then closes.
          pending++;
          moveTo(target, card.collectsSalary());
          return true;
      }
      return false;
  }

  private void payRent(int square, int ownerIdx) {
      // The dice total goes into the rent calculation; a rent of zero skips both the event and the
      // payment.
      int rent = GameState.getInstance().getRent(square, lastRoll, true);
      if (rent == 0)
          return;
      try {
          // The event carries the predicted balances of both sides: a payer with 1000 and a rent
          // of 300 is shown with 700.
          events.put(new events.RentPaymentEvent(currentIndex, ownerIdx, square, rent,
                                          players[currentIndex].money() -
                                          rent,
                                          players[ownerIdx].money() + rent));
          changeMoney(currentIndex, -rent);
          changeMoney(ownerIdx, rent);
      } catch (InterruptedException e) {
          payRent(square, ownerIdx);
      }
  }

  /**
   * Fills the chosen deck with indices 0 to size-1 from CardDeck and shuffles them.
   */
  private void shuffleDeck(boolean isSuerte) {
      if (isSuerte) {
          chanceDeck.clear();
          for (int i = 0; i < cards.CardDeck.instance().size(true); i++) {
              chanceDeck.add(Integer.valueOf(i));
          }
          java.util.Collections.shuffle(chanceDeck);
      } else {
          communityDeck.clear();
          for (int i = 0; i < cards.CardDeck.instance().size(false); i++) {
              communityDeck.add(Integer.valueOf(i));
          }
          java.util.Collections.shuffle(communityDeck);
      }
  }

  /**
   * Emits the result even when nobody bid, in which case bidder is -1 and no sale happens. It then
   * closes the offer counted in moveTo and resumes the turn if nothing else is pending.
   */
  private void concludeAuction() {
      int price = bid;
      try {
          events.put(new events.StreetEvent(bidder, positions[currentIndex], price));
      } catch (InterruptedException e) {
          concludeAuction();
      }
      if (bidder != -1)
          acquire(bidder, positions[currentIndex], price);
      pending--;
      if (pending == 0 && !busy) {
          busy = true;
          if (rollNext)
              players[currentIndex].beginTurn(this, jailTurns[currentIndex]);
          else
              players[currentIndex].takeTurn(this);
      }
  }

  /**
   * Announces the winner, or -1 with draw set. It resumes no player, so no further turn begins.
   */
  private void sendStatus(int winner, boolean draw) {
      try {
          events.put(new events.GameEndEvent(winner, draw));
      } catch (InterruptedException e) {
          sendStatus(winner, draw);
      }
  }

}
