package unnamed;

/**
 * Stand-in for the remote game-community service: the listener handed to Game.open. The
 * stand-in keeps it with the open request; it has no members of its own.
 */
public class OpenListener {
}
