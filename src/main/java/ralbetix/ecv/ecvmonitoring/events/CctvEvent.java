/*
 * Both fields are public and mutable; subscribers tell events apart by the type string.
 */
package ralbetix.ecv.ecvmonitoring.events;

/**
 * Event sent on the event bus between the activity, its dialogs and the camera fragments
 */
public class CctvEvent<T> {

    public String type;

    public T data;

    public CctvEvent(String type, T data) {
        this.type = type;
        this.data = data;
    }
}
