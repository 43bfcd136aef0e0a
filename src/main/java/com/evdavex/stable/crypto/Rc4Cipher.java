/*
 * Produces a byte stream from a key and XORs it into the data, using one shared instance whose
 * state process resets with the key on every call. Because of that reset, applying process twice
 * with the same key returns the original bytes.
 */
package com.evdavex.stable.crypto;

import java.security.InvalidParameterException;

class Rc4Cipher {

	private byte[] state = null;
	private int index = 0;
	private int position = 0;
	private byte[] key = null;
	
	private static Rc4Cipher instance = null;
	
	private Rc4Cipher() {
	}
	
	private void setKey(byte[] key) {
		this.key = key;
		this.initState(key);
	}

	/**
	 * Fills state with 0..255, then swaps entries driven by the key bytes; an empty key fails on
	 * key[0].
	 */
	private void initState(byte[] key) {
		this.key = key;
		this.index = 0;
		this.position = 0;
		if (this.state == null)
			this.state = new byte[256];
		
		for (int I = 0; I < 256; ++I)
			this.state[I] = (byte)I;
		
		int level1 = 0, level2 = 0;
		for (int i = 0; i < 256; i++) {
			// Because + binds tighter than &, the whole sum is masked and r stays within 0..255.
			int r = (key[level1] & 0xFF) + this.state[i] + level2 & 0xFF;
			byte aux = this.state[i];
			this.state[i] = this.state[r];
			this.state[r] = aux;
			level1++;
			level1 %= key.length;
		}
	}
	
	/**
	 * Throws InvalidParameterException when either buffer cannot hold count bytes from its offset;
	 * index and position carry over between bytes, so each byte uses the next stream value.
	 */
	private int crypt(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) {
		if (inputOffset + count > input.length)
            throw new InvalidParameterException("input buffer too short");
        
        if (outputOffset + count > output.length)
            throw new InvalidParameterException("output buffer too short");

        for (int I = 0; I < count; I++) {
            this.index = this.index + 1 & 0xFF;
            byte aux1 = this.state[this.index];
            this.position = this.position + (int)aux1 & 0xFF;
            byte aux2 = this.state[this.position];
            this.state[this.index] = aux2;
            this.state[this.position] = aux1;
            byte result = (byte)(input[I + inputOffset] ^ this.state[this.state[this.index] + aux1 & 0xFF]);
            output[I + outputOffset] = result;
        }
        return count;
	}
	
	/**
	 * Synchronized because every caller shares the one instance and its mutable state.
	 */
	public static synchronized byte[] process(byte[] data, byte[] key) {
		ensureInstance();
		byte[] result = new byte[data.length];
		instance.setKey(key);
		instance.crypt(data, 0, data.length, result, 0);
		return result;
	}
	
	private static void ensureInstance() {
		if (instance == null) instance = new Rc4Cipher();
	}
}
