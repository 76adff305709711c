package events;

// Base of every event GameSession posts for the game screen.
public abstract class GameEvent {
}
