/*
 * Wraps one Charset with a decoder that replaces malformed or unmappable bytes instead of failing.
 * It also keeps the name it was looked up by, which CachedDecoder compares to decide whether to
 * reuse it.
 */
package com.fenneLin.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

final class CharsetDecoderHolder {

	private final String name; // lookup name passed to Charset.forName.

	private final Charset charset;

	private final CharsetDecoder decoder;

	CharsetDecoderHolder(Charset charset, String lookupName) {
		this.name = lookupName;
		this.charset = charset;
		this.decoder = charset.newDecoder().onMalformedInput(
				CodingErrorAction.REPLACE).onUnmappableCharacter(
				CodingErrorAction.REPLACE);
	}

	/**
	 * Decodes data[0..pos) into dst from index 0 and returns the chars written; returns 0 when pos
	 * is 0 or exceeds dst.length.
	 */
	final int decodeInto(char[] dst, byte[] data, int pos) {
		if (dst.length < pos || pos == 0)
			return 0;
		// Reset clears state left by the previous call, since the same decoder serves every call
		// on this thread.
		decoder.reset();
		ByteBuffer in = ByteBuffer.wrap(data, 0, pos);
		CharBuffer out = CharBuffer.wrap(dst);
		try {
			CoderResult result = decoder.decode(in, out, true);
			if (!result.isUnderflow()) {
				result.throwException();
			}
			result = decoder.flush(out);
			if (!result.isUnderflow()) {
				result.throwException();
			}
		} catch (CharacterCodingException ex) {
			throw new Error(ex);
		}
		return out.position();
	}

	final String getCharsetName() {
		return charset.name();
	}

	final String getLookupName() {
		return name;
	}

}
