package com.ralrotro.util.command;

import java.util.List;
import java.util.Vector;

/**
 * An undoable action. Subclasses write the hooks {@link #doAction()}, {@link #undoAction()}
 * and, where replaying differs from the first run, {@link #redoAction()}; callers run the
 * command through {@link #execute()}, {@link #undo()} and {@link #redo()}, which keep its
 * state. A {@link TSCommandManager} keeps the history and ends each command's life with
 * {@link #cleanup()}.
 */
public abstract class TSCommand {

    /** The state of a command that has not run yet. */
    public static final int INITIAL = 0;

    /** The state after a successful execute or redo. */
    public static final int DONE = 1;

    /** The state after a successful undo. */
    public static final int UNDONE = 2;

    private int state = INITIAL;
    private boolean addToUndoStack = true;

    /**
     * Constructs a command that has not run yet.
     */
    public TSCommand() {
    }

    /**
     * Runs the command for the first time. If the action throws, the state is left as it was.
     *
     * @throws Throwable whatever the action throws.
     */
    public void execute() throws Throwable {
        doAction();
        state = DONE;
    }

    /**
     * Reverses the command. If the action throws, the state is left as it was.
     *
     * @throws Throwable whatever the action throws.
     */
    public void undo() throws Throwable {
        undoAction();
        state = UNDONE;
    }

    /**
     * Runs the command again after an undo. If the action throws, the state is left as it was.
     *
     * @throws Throwable whatever the action throws.
     */
    public void redo() throws Throwable {
        redoAction();
        state = DONE;
    }

    /**
     * Performs the action.
     *
     * @throws Throwable if the action fails.
     */
    protected abstract void doAction() throws Throwable;

    /**
     * Reverses the action.
     *
     * @throws Throwable if the reversal fails.
     */
    protected abstract void undoAction() throws Throwable;

    /**
     * Performs the action again after an undo; by default it runs {@link #doAction()}.
     *
     * @throws Throwable if the action fails.
     */
    protected void redoAction() throws Throwable {
        doAction();
    }

    /**
     * Ends the life of this command: a done command releases what only undo would have
     * needed ({@link #doCleanup()}), an undone one what only redo would have needed
     * ({@link #undoCleanup()}). A command that never ran has nothing to release.
     */
    public void cleanup() {
        if (state == DONE) {
            doCleanup();
        } else if (state == UNDONE) {
            undoCleanup();
        }
    }

    /**
     * Releases resources when the command is discarded in the done state; does nothing by
     * default.
     */
    protected void doCleanup() {
    }

    /**
     * Releases resources when the command is discarded in the undone state; does nothing by
     * default.
     */
    protected void undoCleanup() {
    }

    /**
     * Returns the objects the command changes.
     *
     * @return a new list; empty by default.
     */
    public List getAffectedObjects() {
        return new Vector();
    }

    /**
     * Tells whether this command merges several changes into one; false by default.
     *
     * @return false.
     */
    public boolean isCoalesced() {
        return false;
    }

    /**
     * Tells the command manager whether to keep this command in its undo history.
     *
     * @param addToUndoStack false to keep it off the undo stack.
     */
    public void setAddToUndoStack(boolean addToUndoStack) {
        this.addToUndoStack = addToUndoStack;
    }

    /**
     * Tells whether the command manager keeps this command in its undo history.
     *
     * @return true unless set otherwise.
     */
    public boolean isAddToUndoStack() {
        return addToUndoStack;
    }

    /**
     * Returns the state: {@link #INITIAL}, {@link #DONE} or {@link #UNDONE}.
     *
     * @return the state.
     */
    public int getState() {
        return state;
    }
}
