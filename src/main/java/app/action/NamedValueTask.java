/*
 * Task that carries a single string value, read through getValue.
 */
package app.action;

/** Task with a value */
public final class NamedValueTask extends Action2 {

    public final String value;

    public NamedValueTask(String message, String value) {
        super(message, 5);

        this.value = value;

    }

    public String getValue() {
        return value;
    }

}
