/*
 * Picks one Controller implementation in the constructor, based on the device type string reported
 * by the device manager, then delegates to it. submit passes commands straight through, and start
 * calls reset on the chosen controller.
 */
package manager;

import protocol.Command;

import app.control.DeviceManager;

import device.control.Controller;
import device.control.DeviceController;
import device.control.DeviceController2;
import device.control.DvrControlDao;

public class CtrlManager {

    private final String tag = "XFCtrlMgr";

    /**
     * Set once in the constructor; submit and start both act on it.
     */
    private Controller controller;


    public void submit(Command command) {
        controller.submit(command);
    }


    public CtrlManager(DeviceManager deviceManager) {
        // Exact, case-sensitive string matches decide which controller class is created.
        if (deviceManager.deviceChecker.devType.equals("V3")) {
            controller = new DvrControlDao(deviceManager);
        } else if (deviceManager.deviceChecker.devType.equals("V316")) {
            controller = new DeviceController(deviceManager);
        } else if (deviceManager.deviceChecker.devType.equals("V316_V3H3")) {
            controller = new DeviceController2(deviceManager);
        }
    }

    public void start() {
        controller.reset();
    }
}
