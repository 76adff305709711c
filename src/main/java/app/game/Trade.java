/*
 * Holds one trade offer between two players: the squares and cash each side hands over, plus
 * whether it was accepted. The fields start empty or zero and are filled through the setters;
 * nothing here checks ownership or moves anything.
 */
package app.game;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade offer: the proposer gives its offered squares and cash, and gets the requested squares
 * and cash from the receiver.
 */
public class Trade {

    /**
     * Not final, unlike the receiver, so the proposing side can be reassigned after construction.
     */
    private int proposer;
    private final int receiver;
    private List<Integer> offeredProperties = new ArrayList<>();
    private List<Integer> requestedProperties = new ArrayList<>();
    private int offeredMoney;
    private int requestedMoney;
    private boolean accepted;

    public Trade(int proposer, int receiver) {
        this.proposer = proposer;
        this.receiver = receiver;
    }

    public int getProposer() {
        return proposer;
    }

    public void setProposer(int proposer) {
        this.proposer = proposer;
    }

    public int getReceiver() {
        return receiver;
    }

    public List<Integer> getOfferedProperties() {
        return offeredProperties;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through the getter.
     */
    public void setOfferedProperties(List<Integer> offeredProperties) {
        this.offeredProperties = offeredProperties;
    }

    public List<Integer> getRequestedProperties() {
        return requestedProperties;
    }

    public void setRequestedProperties(List<Integer> requestedProperties) {
        this.requestedProperties = requestedProperties;
    }

    /**
     * Cash the proposer pays, stored as offeredMoney.
     */
    public int proposerCash() {
        return offeredMoney;
    }

    public void setOfferedMoney(int offeredMoney) {
        this.offeredMoney = offeredMoney;
    }

    /**
     * Cash the receiver pays, stored as requestedMoney.
     */
    public int receiverCash() {
        return requestedMoney;
    }

    public void setRequestedMoney(int requestedMoney) {
        this.requestedMoney = requestedMoney;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
