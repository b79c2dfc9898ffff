/*
 * Carries a named value, plus optional extra arguments, on the event bus; receivers such as the
 * refresh manager switch on the name.
 */
package com.ralbetix.ecv.sdk.player;

final class Event<V> {
    public V value;
    public String name;
    public Object extras;

    public Event(String name, V value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Java picks this form only when extra arguments are passed; extras then holds the varargs
     * array, while the two-argument form leaves it null.
     */
    public Event(String name, V value, Object... extras) {
        this.name = name;
        this.value = value;
        this.extras = extras;
    }
}
