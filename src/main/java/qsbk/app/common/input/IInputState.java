/*
 * Listener that is told when the comment input is shown or hidden.
 */
package qsbk.app.common.input;

public interface IInputState {

    void show();

    void hide();
}
