/*
 * Subclasses pass the implementation to the constructor, and build() returns that same instance on
 * every call, so all callers share one object.
 */
package com.dornelio.fasttao.executor;

/**
 * Supplies the implementation of an interface for the running platform; here always the default
 * one.
 */
public abstract class PlatformSupportManager<T> {

	private final T defaultImplementation;

	protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
		this.defaultImplementation = defaultImplementation;
	}

	public T build() {
		return defaultImplementation;
	}
}
