/*
 * Interface for objects that accept protocol commands and can be reset.
 */
package device.control;

import protocol.Command;

public interface Controller {
    void submit(Command command);
    void reset();
}
