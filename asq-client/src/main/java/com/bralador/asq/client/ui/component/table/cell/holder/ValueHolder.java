/*
 * Value of a table cell with fixed display flags. The value can be replaced later, but the
 * disabled and visible flags are fixed for the holder's life.
 */
package com.bralador.asq.client.ui.component.table.cell.holder;

/**
 * Value of a conditional table cell together with how its editor is shown: visible or hidden,
 * enabled or disabled.
 *
 * @param <T> the type of the value
 */
public class ValueHolder<T> {

	/**
	 * The only mutable field, so an edit can update the value in place.
	 */
	private T value;
	private final boolean disabled;
	private final boolean visible;

	/**
	 * The argument order is value, then disabled, then visible.
	 */
	public ValueHolder(T value, boolean disabled, boolean visible) {
		this.value = value;
		this.disabled = disabled;
		this.visible = visible;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isVisible() {
		return visible;
	}
}
