package com.ralrotro.util.command;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs commands and keeps their undo history.
 */
public class TSCommandManager {

    private final Deque<TSCommand> undoStack = new ArrayDeque<>();
    private final Deque<TSCommand> redoStack = new ArrayDeque<>();

    /**
     * Executes a command. Unless it asks to stay off the undo stack, it is pushed there, and
     * the commands waiting to be redone are cleaned up and dropped: a new change ends the
     * history they belonged to.
     *
     * @param command the command.
     * @throws Throwable whatever the command throws; then nothing is recorded.
     */
    public void transmit(TSCommand command) throws Throwable {
        command.execute();
        if (command.isAddToUndoStack()) {
            undoStack.push(command);
            while (!redoStack.isEmpty()) {
                redoStack.pop().cleanup();
            }
        }
    }

    /**
     * Undoes the last done command and moves it to the redo stack; does nothing when there
     * is none.
     *
     * @throws Throwable whatever the command throws; then it stays on the undo stack.
     */
    public void undo() throws Throwable {
        TSCommand command = undoStack.peek();
        if (command != null) {
            command.undo();
            redoStack.push(undoStack.pop());
        }
    }

    /**
     * Redoes the last undone command and moves it back to the undo stack; does nothing when
     * there is none.
     *
     * @throws Throwable whatever the command throws; then it stays on the redo stack.
     */
    public void redo() throws Throwable {
        TSCommand command = redoStack.peek();
        if (command != null) {
            command.redo();
            undoStack.push(redoStack.pop());
        }
    }
}
