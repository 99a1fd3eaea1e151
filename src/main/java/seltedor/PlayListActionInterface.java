/*
 * Callback that receives a play-list item object and an action name.
 */
package seltedor;

public interface PlayListActionInterface {
    public void runAction(Object item,String itemAction);
}
