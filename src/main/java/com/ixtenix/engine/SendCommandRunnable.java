/*
 * Runnable that fires action -6 on the shared state machine. doStop posts it to the engine handler
 * when stopping with the flag set.
 */
package com.ixtenix.engine;

import com.ixtenix.statemachine.StateMachine;

final class SendCommandRunnable implements Runnable {

    SendCommandRunnable() {
    }
    
    @Override
    public final void run() {
        
        StateMachine.getInstance().fireAction(-6);
    }
}
