/*
 * Holds an immutable pair of a name and an integer value, both set once in the constructor.
 */
package types;

public class StateEnum {
    public final String name;
    public final int value;

    public StateEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
