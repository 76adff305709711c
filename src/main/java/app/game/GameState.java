package app.game;

import board.ActionRegistry;
import board.BoardAction;
import board.Property;
import board.Station;
import board.Street;
import board.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Owner (-1 for the bank), mortgage flag and houses (0 to 5, 5 being the hotel) of each of the 40
 * squares, with the rules built on them: rent, even building, mortgaging and colour groups.
 */
public class GameState {

    private static final GameState INSTANCE = new GameState();

    private final int[] owners = new int[40];
    private final boolean[] mortgaged = new boolean[40];
    private final int[] houses = new int[40];

    private GameState() {
        reinicia();
    }

    public static GameState getInstance() {
        return INSTANCE;
    }

    // Clears the board for a new game: every square back to the bank.
    public void reinicia() {
        for (int i = 0; i < 40; i++) {
            owners[i] = -1;
            mortgaged[i] = false;
            houses[i] = 0;
        }
    }

    public void setBoard(int[] owners, boolean[] mortgaged, int[] houses) {
        System.arraycopy(owners, 0, this.owners, 0, 40);
        System.arraycopy(mortgaged, 0, this.mortgaged, 0, 40);
        System.arraycopy(houses, 0, this.houses, 0, 40);
    }

    public int getOwner(int square) {
        return owners[square];
    }

    // Only the owner changes: mortgage and houses stay, so a temporary change can be undone.
    public void setOwner(int square, int player) {
        owners[square] = player;
    }

    public boolean isMortgaged(int square) {
        return mortgaged[square];
    }

    public int getHouses(int square) {
        return houses[square];
    }

    public int getGroup(int square) {
        return ((Street) ActionRegistry.getInstance().getSquare(square)).getGroup();
    }

    public List<Integer> getGroupSquares(int group) {
        List<Integer> squares = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            BoardAction action = ActionRegistry.getInstance().getSquare(i);
            if (action instanceof Street && ((Street) action).getGroup() == group) {
                squares.add(i);
            }
        }
        return squares;
    }

    public List<Integer> getOwnedInGroup(int group, int player) {
        List<Integer> owned = new ArrayList<>();
        for (int square : getGroupSquares(group)) {
            if (owners[square] == player) {
                owned.add(square);
            }
        }
        return owned;
    }

    // The player owning every street of the group, or -1.
    public int getGroupOwner(int group) {
        List<Integer> squares = getGroupSquares(group);
        int owner = owners[squares.get(0)];
        return getOwnedInGroup(group, owner).size() == squares.size() ? owner : -1;
    }

    // Whether the square is a street whose whole group the player owns
    public boolean isMonopoly(int square, int player) {
        return ActionRegistry.getInstance().getSquare(square) instanceof Street
                && player != -1 && getGroupOwner(getGroup(square)) == player;
    }

    // Whether the owner of the square holds its whole group
    public boolean isMonopolyRentEligible(int square) {
        return isMonopoly(square, owners[square]);
    }

    // Houses on all the streets of the square's group; 0 for any other square
    public int getGroupHouses(int square) {
        if (!(ActionRegistry.getInstance().getSquare(square) instanceof Street)) {
            return 0;
        }
        int total = 0;
        for (int s : getGroupSquares(getGroup(square))) {
            total += houses[s];
        }
        return total;
    }

    /**
     * Rent due on the square for a dice total. With current set, a mortgaged square charges
     * nothing; otherwise the rent is the one it would charge unmortgaged. A bare street of a whole
     * group charges double, stations go by how many the owner holds, utilities by the dice.
     */
    public int getRent(int square, int dice, boolean current) {
        BoardAction action = ActionRegistry.getInstance().getSquare(square);
        int owner = owners[square];
        if (!(action instanceof Property) || (current && mortgaged[square])) {
            return 0;
        }
        if (action instanceof Street) {
            Street street = (Street) action;
            if (houses[square] > 0) {
                return street.getHouseRent(houses[square]);
            }
            return isMonopoly(square, owner) ? street.getMonopolyRent() : street.getBaseRent();
        }
        if (action instanceof Station) {
            return ((Station) action).getRent(Math.max(1, countStations(owner)));
        }
        return ((Utility) action).getRent(Math.max(1, countUtilities(owner))) * dice;
    }

    public boolean canBuy(int square, int player) {
        return ActionRegistry.getInstance().getSquare(square) instanceof Street && owners[square] == -1;
    }

    // An owned, unmortgaged square whose group has no houses
    public boolean canMortgage(int square) {
        return owners[square] != -1 && !mortgaged[square] && getGroupHouses(square) == 0;
    }

    public void applyMortgage(int square) {
        mortgaged[square] = true;
    }

    public void unmortgage(int square) {
        mortgaged[square] = false;
    }

    /**
     * Houses go on a whole group with no street mortgaged, evenly: only on a street with the fewest
     * houses of its group, up to five.
     */
    public boolean canBuyHouse(int square, int player) {
        if (!isMonopoly(square, player) || houses[square] >= 5) {
            return false;
        }
        for (int s : getGroupSquares(getGroup(square))) {
            if (mortgaged[s] || houses[s] < houses[square]) {
                return false;
            }
        }
        return true;
    }

    public void addHouse(int square) {
        houses[square]++;
    }

    // Houses are sold evenly too: only from a street with the most houses of its group.
    public boolean canSellHouse(int square, int player) {
        if (owners[square] != player || houses[square] == 0) {
            return false;
        }
        for (int s : getGroupSquares(getGroup(square))) {
            if (houses[s] > houses[square]) {
                return false;
            }
        }
        return true;
    }

    public void removeHouse(int square) {
        houses[square]--;
    }

    public int getBuildingCount(int player) {
        int total = 0;
        for (int i = 0; i < 40; i++) {
            if (owners[i] == player) {
                total += houses[i];
            }
        }
        return total;
    }

    public int getHotelCount(int player) {
        int total = 0;
        for (int i = 0; i < 40; i++) {
            if (owners[i] == player && houses[i] == 5) {
                total++;
            }
        }
        return total;
    }

    public int getPropertyCount(int player) {
        int total = 0;
        for (int i = 0; i < 40; i++) {
            if (owners[i] == player) {
                total++;
            }
        }
        return total;
    }

    public int countStations(int player) {
        return countOwned(player, Station.class);
    }

    public int countUtilities(int player) {
        return countOwned(player, Utility.class);
    }

    private int countOwned(int player, Class<? extends Property> kind) {
        int total = 0;
        for (int i = 0; i < 40; i++) {
            if (owners[i] == player && kind.isInstance(ActionRegistry.getInstance().getSquare(i))) {
                total++;
            }
        }
        return total;
    }

    // A bankrupt player's squares go back to the bank, unmortgaged and without houses.
    public void releaseAll(int player) {
        for (int i = 0; i < 40; i++) {
            if (owners[i] == player) {
                owners[i] = -1;
                mortgaged[i] = false;
                houses[i] = 0;
            }
        }
    }
}
