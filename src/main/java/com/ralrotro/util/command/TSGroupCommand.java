package com.ralrotro.util.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A command made of other commands, run as one. Each child is run through its own
 * execute, undo and redo, so its state follows the group's.
 */
public class TSGroupCommand extends TSCommand {

    private final List<TSCommand> commands = new ArrayList<>();

    /**
     * Constructs an empty group.
     */
    public TSGroupCommand() {
    }

    /**
     * Appends a command to the group.
     *
     * @param command the command.
     */
    public void add(TSCommand command) {
        commands.add(command);
    }

    /**
     * Executes the commands in the order they were added.
     */
    @Override
    protected void doAction() throws Throwable {
        for (TSCommand command : commands) {
            command.execute();
        }
    }

    /**
     * Undoes the commands in reverse order, since later ones may depend on earlier ones.
     */
    @Override
    protected void undoAction() throws Throwable {
        for (int i = commands.size() - 1; i >= 0; i--) {
            commands.get(i).undo();
        }
    }

    /**
     * Redoes the commands in the order they were added.
     */
    @Override
    protected void redoAction() throws Throwable {
        for (TSCommand command : commands) {
            command.redo();
        }
    }

    /**
     * Cleans up every command of the group, each according to its own state.
     */
    @Override
    protected void doCleanup() {
        cleanupCommands();
    }

    /**
     * Cleans up every command of the group, each according to its own state.
     */
    @Override
    protected void undoCleanup() {
        cleanupCommands();
    }

    private void cleanupCommands() {
        for (TSCommand command : commands) {
            command.cleanup();
        }
    }

    /**
     * Returns the affected objects of the commands, concatenated in order.
     *
     * @return a new list.
     */
    @Override
    public List getAffectedObjects() {
        List objects = new Vector();
        for (TSCommand command : commands) {
            objects.addAll(command.getAffectedObjects());
        }
        return objects;
    }
}
