package seltedor;

/**
 * Names the log of this program's start-up messages.
 */
public class SelteDor {
}
