/*
 * Wraps one CtrlManager built from the given DeviceManager: start() starts it and send() submits
 * each Command to it.
 */
package app.control2;

import protocol.Command;
import app.control.DeviceManager;

import manager.CtrlManager;

/**
 * define a single engine that contains a CtrlManager instance
 */
public class ControlTool {
    private final String tag = "XFCtrlTool";
    private CtrlManager engine;

    public void start() {
        engine.start();
    }

    public ControlTool(DeviceManager devMgr) {
        engine = new CtrlManager(devMgr);
    }

    public void send(Command order){
        engine.submit(order);
    }
}
