package ca.zenvazo.optinlibrary.common.async;

import android.support.annotation.Nullable;

/**
 * Holds a value when delocalization is needed using an anonymous class. This is a small wrapper
 * around an object value.
 *
 * @param <T> The type of the object to hold in this class
 */
public final class Holder<T> {

	/*
     * -----------------------------------------------------------------------------------
	 * Fields
	 * -----------------------------------------------------------------------------------
	 */

	@Nullable
	private T mObject;

	/*
     * -----------------------------------------------------------------------------------
	 * Constructor
	 * -----------------------------------------------------------------------------------
	 */

	public Holder() {
		// Starts empty, so isSet() is false.
		this(null);
	}

	/**
	 * Not synchronized; cross-thread use needs its own happens-before, as the latch provides in
	 * HandlerHelper.
	 */
	public Holder(@Nullable final T value) {
		mObject = value;
	}

	/*
     * -----------------------------------------------------------------------------------
	 * Methods
	 * -----------------------------------------------------------------------------------
	 */

	public final @Nullable T get() {
		return mObject;
	}

	public final void set(@Nullable final T value) {
		mObject = value;
	}

	public final boolean isSet() {
		// A value explicitly set to null also reads as not set.
		return mObject != null;
	}

}
