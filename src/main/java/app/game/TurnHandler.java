package app.game;

import ixrabex.dalrenix.jugadores.GameContext;

// The turn flow: what the player whose turn it is (and the screen's dice) drive.
public interface TurnHandler {

    void nextTurn();

    void buyProperty();

    void startAuction();

    void jailChoice(int action);

    void requestRoll();

    void rollDice(int[] dice);

    void finishAction(GameContext player);
}
