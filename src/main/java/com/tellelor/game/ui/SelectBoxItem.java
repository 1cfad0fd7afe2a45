package com.tellelor.game.ui;

/**
 * A select box entry: the box shows the label (toString) and the code reads the value.
 */
public class SelectBoxItem<T> {
    private final String label;
    private final T value;

    public SelectBoxItem(String label, T value) {
        this.label = label;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
