/*
 * Abstract value that identifies a derived key by a rotation id and a version. Equality and
 * hashing use only these two fields, so any two subclass instances with the same pair compare
 * equal.
 */
package com.torrotra.security.v2.model.metadata;

public abstract class DerivedKeyIdentifer {
	
	final long rotationId;
	final int version;
	
	@SuppressWarnings("unused")
	private DerivedKeyIdentifer() {
		this.rotationId = -1L;
		this.version = -1;
	}
	
	public DerivedKeyIdentifer(long rotationId, int version) {
		this.rotationId = rotationId;
		this.version = version;
	}

	public long getRotationId() {
		return this.rotationId;
	}

	public int getVersion() {
		return this.version;
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DerivedKeyIdentifer)) return false;

		DerivedKeyIdentifer that = (DerivedKeyIdentifer) o;

		if (getRotationId() != that.getRotationId()) return false;
		return getVersion() == that.getVersion();

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves. For example, rotationId 1 and
		// version 2 give 1*31+2 = 33.
		int result = (int) (getRotationId() ^ (getRotationId() >>> 32));
		result = 31 * result + getVersion();
		return result;
	}
}
