package com.evdavex.stable.resource;

import java.io.ByteArrayInputStream;

/**
 * Bytes of a resource already in memory, readable as a stream, with the name they came from.
 */
public class ByteResource extends ByteArrayInputStream {
	private final String name;

	public ByteResource(byte[] data, String name) {
		super(data);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
