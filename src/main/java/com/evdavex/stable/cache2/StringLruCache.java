/*
 * A size-bounded LruCache of CachedBody entries, keyed by a hex hash of the URL after its fragment
 * and query are stripped; ResourceCache hands it out as the disk cache. Entries come in through
 * put, or through fetchBytes, which reads the resource from its path and stores the result. sizeOf
 * weighs each entry by its byte length.
 */
package com.evdavex.stable.cache2;

import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.LruCache;
import com.evdavex.stable.util.PathUtils;

class StringLruCache extends LruCache
        implements ResourceCache.CacheStore
{

    StringLruCache(int maxSizeInBytes)
    {
        super( maxSizeInBytes );
    }

    protected static String keyFor( String url )
    {
        // The URL goes through PathUtils.stripFragmentAndQuery before hashing, so any URLs that
        // this call maps to the same string share one entry.
        return CacheKeys.hexHashOf( PathUtils.stripFragmentAndQuery( url ) );
    }

    @Override
    public final synchronized byte[] getBytes( String url )
    {
        CachedBody body = (CachedBody) get( keyFor( url ) );
        if ( body != null )
        {
            return body.getBytes();
        }
        return null;
    }

    @Override
    public String getText( String url )
    {
        CachedBody body = (CachedBody) get( keyFor( url ) );
        if ( body != null )
        {
            return body.getText();
        }
        return null;
    }

    protected final CachedBody loadEntry( String key )
    {
        return null;
    }

    /**
     * The Object-typed overrides here and below only cast their arguments and forward to the typed
     * versions.
     */
    @Override
    protected Object create(Object key) {
        return loadEntry((String) key);
    }

    protected final int sizeOf( String key, CachedBody value )
    {
        // A null value weighs 0; otherwise the weight is the body length, e.g. a 2048-byte body
        // counts 2048 toward the limit.
        return value == null ? 0 : value.size();
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOf( (String) key, (CachedBody) value );
    }

    protected final void entryRemoved( boolean evicted, String key, CachedBody oldValue, CachedBody newValue )
    {
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        entryRemoved(evicted, (String) key, (CachedBody) oldValue, (CachedBody) newValue);
    }

    protected final byte[] loadResource( String url )
    {
        return IoUtils.readBytesFromPath( url );
    }

    public final synchronized void put( String url, byte[] body )
    {
        // Raw bytes are wrapped in a CachedBody and stored under the hashed key, not under the URL
        // itself.
        put( keyFor( url ), new CachedBody( body ) );
    }

    @Override
    public byte[] fetchBytes(String url) {
        // Reads from the path every time, without checking the cache first; a null read is
        // returned as is and leaves the cache unchanged.
        byte[] body = loadResource( url );
        if ( body != null )
        {
            put( url, body );
        }
        return body;
    }

    public final synchronized void clear() {
        // ResourceCache.clearAll reaches the entries through this method.
        evictAll();
    }
}
