/*
 * Adds listeners to JavaFX observables through weak wrappers while keeping strong references to
 * the listeners in a list of registrations. Each registration stores the observable, the listener
 * and a closure that removes the wrapper. Removal by listener, by observable and listener, or all
 * at once through dispose runs those closures. stringBindAsDecimalMultiply builds on
 * addChangeListener to keep one string property a scaled copy of another.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;

/**
 * Registers listeners on observables through weak wrappers and keeps the only strong reference to
 * each listener itself. The observables therefore do not keep the owner of the adapter alive: the
 * listeners live as long as the adapter, or until they are removed or the adapter is disposed.
 */
public class WeakAdapter {

	/**
	 * One listener registered on one observable, with the weak wrapper that was added to it.
	 */
	private static final class Registration {

		/**
		 * Kept so removal can be limited to one observable.
		 */
		private final Object observable;
		/**
		 * This strong reference keeps the listener alive. The weak wrapper on the observable would
		 * let it be collected otherwise.
		 */
		private final Object listener;
		/**
		 * Captures the exact wrapper object that was added, because an observable removes a
		 * listener only when given that same object.
		 */
		private final Runnable remover;

		private Registration(Object observable, Object listener, Runnable remover) {
			this.observable = observable;
			this.listener = listener;
			this.remover = remover;
		}
	}

	/**
	 * Duplicates are allowed: adding the same listener twice creates two registrations and two
	 * wrappers, and the listener fires twice.
	 */
	private final List<Registration> registrations = new ArrayList<>();

	/**
	 * Returns the given adapter, or a new one when it is null, so repeated initialisation keeps the
	 * listeners already registered.
	 */
	public static WeakAdapter instantiate(WeakAdapter weak) {
		// Lets an owner call this on every initialisation without losing listeners it registered
		// earlier.
		return weak != null ? weak : new WeakAdapter();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> void addChangeListener(ObservableValue<? super T> observable, ChangeListener<? super T> listener) {
		// Raw types are used because a ChangeListener<? super T> cannot be passed to addListener
		// on an ObservableValue<? super T>, since the two wildcards cannot be matched.
		final ObservableValue rawObservable = observable;
		final WeakChangeListener weakListener = new WeakChangeListener(listener);
		rawObservable.addListener(weakListener);
		// The lambda holds the raw observable and the wrapper, so this registration can later
		// remove exactly what was added.
		registrations.add(new Registration(observable, listener, () -> rawObservable.removeListener(weakListener)));
	}

	public void addInvalidationListener(Observable observable, InvalidationListener listener) {
		final WeakInvalidationListener weakListener = new WeakInvalidationListener(listener);
		observable.addListener(weakListener);
		// Stored like change listeners, but remove and removeChangeListener accept only
		// ChangeListener. Use dispose to detach an invalidation listener.
		registrations.add(new Registration(observable, listener, () -> observable.removeListener(weakListener)));
	}

	public <E> void addListChangeListener(ObservableList<E> list, ListChangeListener<? super E> listener) {
		// The private helper fixes the element type so a wrapper can be built from a listener
		// typed ? super E.
		final ListChangeListener<? super E> weakListener = weakListChangeListener(listener);
		list.addListener(weakListener);
		registrations.add(new Registration(list, listener, () -> list.removeListener(weakListener)));
	}

	public boolean containsListener(ChangeListener<?> listener) {
		for (Registration registration : registrations) {
			// Compares by identity, not equals, and across all observables. A listener registered
			// on any observable counts.
			if (registration.listener == listener) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the listener from the given observable only.
	 */
	public <T> void removeChangeListener(ObservableValue<? super T> observable, ChangeListener<? super T> listener) {
		// The observable is also compared by identity, so a different but equal observable matches
		// nothing.
		removeWhere(observable, listener);
	}

	/**
	 * Removes the listener from every observable it was registered on.
	 */
	public void remove(ChangeListener<?> listener) {
		// Passing null as the observable tells removeWhere to skip the observable check.
		removeWhere(null, listener);
	}

	/**
	 * Keeps target equal to source multiplied by multiplier, written with the given precision. An
	 * empty or unreadable source gives an empty target.
	 */
	public void stringBindAsDecimalMultiply(StringProperty target, StringProperty source, int precision,
			int multiplier) {
		// The lambda captures target, precision and multiplier. It is held strongly by the
		// registration made below, so it lives as long as this adapter.
		final ChangeListener<String> listener = (observable, oldValue, newValue) ->
				target.set(multiply(newValue, precision, multiplier));
		addChangeListener(source, listener);
		// A change listener fires only on later changes, so the target is set once here to match
		// the current source. Example: source "1.5" with multiplier 100 gives 150.0, which
		// convertBigDecimal then writes at the given precision.
		target.set(multiply(source.get(), precision, multiplier));
	}

	/**
	 * Removes every listener registered through this adapter.
	 */
	public void dispose() {
		// Each remover detaches its own wrapper from its observable.
		for (Registration registration : registrations) {
			registration.remover.run();
		}
		// Clearing drops the strong references, so the listeners can be collected. The adapter can
		// register new listeners afterwards.
		registrations.clear();
	}

	private void removeWhere(Object observable, Object listener) {
		// An explicit iterator lets matched entries be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<Registration> iterator = registrations.iterator();
		while (iterator.hasNext()) {
			Registration registration = iterator.next();
			// The listener is compared by identity. Every matching registration is removed, not
			// just the first.
			if (registration.listener == listener && (observable == null || registration.observable == observable)) {
				registration.remover.run();
				iterator.remove();
			}
		}
	}

	private static <T> ListChangeListener<T> weakListChangeListener(ListChangeListener<T> listener) {
		return new WeakListChangeListener<>(listener);
	}

	private static String multiply(String value, int precision, int multiplier) {
		BigDecimal decimal = StringUtils.parseBigDecimal(value);
		// An empty or unreadable source gives an empty string, not zero, so the target shows
		// nothing.
		if (decimal == null) {
			return "";
		}
		// The multiplier is turned into a BigDecimal so the product stays exact before it is
		// formatted.
		return StringUtils.convertBigDecimal(decimal.multiply(BigDecimal.valueOf(multiplier)), precision);
	}
}
