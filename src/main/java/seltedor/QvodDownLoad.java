package seltedor;

/**
 * Names the log of this program's download messages.
 */
public class QvodDownLoad {
}
