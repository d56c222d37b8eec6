/**
 * The type of Player.observer: something that follows a character. Nothing observes one yet.
 */
public interface Observer {
}
