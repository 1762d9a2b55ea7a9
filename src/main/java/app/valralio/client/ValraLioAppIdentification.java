/*
 * Immutable name and version pair; putAppIdentification copies both into every request intent
 * ValraLioService sends, and equality and hashing cover both strings.
 */
package app.valralio.client;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class ValraLioAppIdentification implements Serializable {
	private final String name;
	private final String version;

	public final String getName() {
		return this.name;
	}

	public final String getVersion() {
		return this.version;
	}

	/**
	 * Both strings must be non-null, so instances built through this constructor always carry a
	 * name and a version.
	 */
	public ValraLioAppIdentification(String name, String version) {
		Intrinsics.checkParameterIsNotNull(name, "name");
		Intrinsics.checkParameterIsNotNull(version, "version");
		this.name = name;
		this.version = version;
	}

	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof ValraLioAppIdentification) {
				ValraLioAppIdentification that = (ValraLioAppIdentification) other;
				if (Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.version, that.version)) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	public int hashCode() {
		// Combines as name.hashCode() * 31 + version.hashCode(), the same scheme the other value
		// classes here use.
		int hash = (this.name != null ? this.name.hashCode() : 0) * 31;
		return hash + (this.version != null ? this.version.hashCode() : 0);
	}

	public String toString() {
		return "ValraLioAppIdentification(name=" + this.name + ", version=" + this.version + ")";
	}
}
