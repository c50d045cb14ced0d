package com.taldedor.quantro.keys;

/**
 * Builder whose key is always a QuantroMPKey; it adds the tester ticket to the base fields.
 */
public class MPKeyBuilder extends KeyBuilder {

	public MPKeyBuilder() {
	}

	MPKeyBuilder(QuantroMPKey k) {
		super(k);
	}

	@Override
	protected Key createEmptyKey() {
		return new QuantroMPKey();
	}

	public MPKeyBuilder setTicket(String ticket, String tag, String signature) {
		QuantroMPKey k = (QuantroMPKey) key;
		k.mTicket = ticket;
		k.mTicketTag = tag;
		k.mTicketSignature = signature;
		return this;
	}

	@Override
	protected boolean isCompatible(Key k) {
		return k == null || k instanceof QuantroMPKey;
	}

	/**
	 * A tester's key may have no code yet, but it always has the device's ID.
	 */
	@Override
	protected Key copyOf(Key k) throws CloneNotSupportedException {
		if (k.mAndroidID == null)
			throw new IllegalStateException("Have not set the android device ID");
		return (Key) k.clone();
	}
}
