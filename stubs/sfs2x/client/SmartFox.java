/*
 * Stand-in for the game server's client library, which is not served here: GameActivity only
 * declares a field of this type.
 */
package sfs2x.client;

public class SmartFox {
}
