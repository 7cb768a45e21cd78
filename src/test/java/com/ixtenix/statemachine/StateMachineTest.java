/*
 * Drives the StateMachine singleton with Step states that write each enter, exit and nextState
 * call into a shared log. The tests check the order of those calls, reset, exitState, blocking,
 * and the refusal of a null next state. Because the machine is shared, each test sets its own
 * current state before firing actions.
 */
package com.ixtenix.statemachine;

import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.animation.Animation2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    /**
     * Static and shared by all Step objects; tests clear it right before the calls they check.
     */
    static final List<String> log = new ArrayList<String>();

    /** Goes to the state in targets[action], or stays for any other action. */
    static class Step extends State {
        final String name;
        final State[] targets = new State[10];

        Step(String name) {
            this.name = name;
        }

        @Override
        public void enter(Integer action, State oldState) {
            super.enter(action, oldState);
            // Logs the machine's current state as seen inside enter, which shows the machine has
            // already switched when enter runs.
            log.add("enter " + name + " " + action + " from " + oldState + " current " + ((Step) StateMachine.getInstance().getCurrentState()).name);
        }

        @Override
        public void exit(Integer action, State newState) {
            super.exit(action, newState);
            // Here the logged current state is still the old one, so exit runs before the switch.
            log.add("exit " + name + " " + action + " current " + ((Step) StateMachine.getInstance().getCurrentState()).name);
        }

        @Override
        public State nextState(int action) {
            log.add(name + " action " + action);
            // For example, action 1 with targets[1] set moves there, 9 with no target gives null,
            // and 3 or -2 keep this state.
            return action >= 0 && action < 10 && targets[action] != null ? targets[action] : action == 9 ? null : this;
        }

        @Override
        public boolean isInterruptible() {
            return true;
        }

        @Override
        public VideoRecorder getController() {
            return null;
        }

        @Override
        public Animation2 getTransition() {
            return null;
        }
    }

    @Test
    public void actionsMoveBetweenStatesExitingTheOldBeforeEnteringTheNew() {
        StateMachine machine = StateMachine.getInstance();
        Step a = new Step("a"), b = new Step("b");
        a.targets[1] = b;
        b.targets[2] = a;
        // A known Step is made current first, so the state exited when a is set is one that logs,
        // whatever an earlier test left.
        machine.setCurrentState(new Step("z"));
        log.clear();
        machine.setCurrentState(a);
        machine.fireAction(3);
        machine.fireAction(1);
        assertSame(b, machine.getCurrentState());
        assertTrue(b.getActive());
        assertFalse(a.getActive());
        // Action 3 keeps a and logs no exit or enter. setCurrentState exits with a null action,
        // while a fired action passes its number to both exit and enter.
        assertEquals(List.of("exit z null current z", "enter a null from Step current a", "a action 3", "a action 1",
                "exit a 1 current a", "enter b 1 from Step current b"), log);

        log.clear();
        machine.reset();
        // reset enters the current state again with action -2 and no old state, then asks it for
        // the next state with -2, which keeps b.
        assertEquals(List.of("enter b -2 from null current b", "b action -2"), log);

        log.clear();
        machine.exitState();
        machine.exitState();
        // The second exitState logs nothing, so a state is exited only once.
        assertEquals(List.of("exit b null current b"), log);
    }

    @Test
    public void aBlockedMachineDropsActionsButCanStillBeSet() {
        StateMachine machine = StateMachine.getInstance();
        Step a = new Step("a"), b = new Step("b");
        a.targets[1] = b;
        machine.setCurrentState(a);
        machine.block();
        log.clear();
        machine.fireAction(1);
        assertSame(a, machine.getCurrentState());
        // While blocked, fireAction does not even ask the state for its next state.
        assertTrue(log.isEmpty());

        machine.setCurrentState(b);
        assertSame(b, machine.getCurrentState());
        machine.unblock();
        machine.setCurrentState(a);
        machine.fireAction(1);
        assertSame(b, machine.getCurrentState());
    }

    @Test
    public void aStateLeadingNowhereIsRejected() {
        StateMachine machine = StateMachine.getInstance();
        Step a = new Step("a");
        machine.setCurrentState(a);
        try {
            // Action 9 makes nextState return null, which fireAction rejects with
            // IllegalArgumentException, leaving a current and active.
            machine.fireAction(9);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertSame(a, machine.getCurrentState());
        assertTrue(a.getActive());
    }
}
