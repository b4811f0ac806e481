/*
 * Decodes bytes into a caller's char array through a per-thread decoder that is kept between
 * calls. decode reuses the thread's CharsetDecoderHolder while the requested encoding equals its
 * lookup name or canonical name. Otherwise it looks the charset up, builds a new holder and caches
 * it behind a SoftReference, so memory pressure can drop it.
 */
package com.fenneLin.util;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public final class CachedDecoder {

    private static boolean enabled = true;

    private static ThreadLocal decoderCache = new ThreadLocal();

    private static ThreadLocal charsetCache = new ThreadLocal();

    /**
     * Returns the number of chars written, or 0 when the encoding is unsupported or illegal; a
     * null encoding means ISO-8859-1.
     */
    public static int decode(char[] dst, String encoding, byte[] data, int pos) {
		SoftReference soft = (SoftReference) decoderCache.get();
		CharsetDecoderHolder holder = (CharsetDecoderHolder) (soft==null?null:soft.get());
		if(encoding==null)encoding = "ISO-8859-1";
        // reuse the cached decoder only when it was made for the same encoding
        if(holder==null||(!encoding.equals(holder.getLookupName())&&!encoding.equals(holder.getCharsetName()))) {
            
            try {
                Charset charset = lookupCharset(encoding);
                if(charset!=null)holder = new CharsetDecoderHolder(charset, encoding);
                else holder = null;
            } catch (IllegalCharsetNameException e) {
            	holder = null;
            }
            // On failure the thread's previously cached holder stays in place.
            if(holder==null) return 0;
            decoderCache.set(new SoftReference(holder));
        }
        return holder.decodeInto(dst, data, pos);
    }
    

    private static Charset lookupCharset(String encoding) {
        Charset charset = null;
        if(Charset.isSupported(encoding)) {
            try {
            	charset = Charset.forName(encoding);
            } catch (UnsupportedCharsetException e) {
                throw new Error(e);
            }
        }
        return charset;
    }
}
