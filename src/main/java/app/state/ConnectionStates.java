package app.state;

import types.StateEnum;

/**
 * Holds the shared instance named "NULL".
 */
public abstract class ConnectionStates {
    /**
     * Shared constant created with the name "NULL" and the value 5.
     */
    public static final StateEnum NONE = new StateEnum("NULL", 5);
}
