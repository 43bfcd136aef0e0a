package com.evdavex.stable.cache2;

/**
 * The memory store of ResourceCache: like StringLruCache, but a fetch is answered from the cache
 * when the resource is already there.
 */
class MemoryCache extends StringLruCache
{
    MemoryCache( int maxSizeInBytes )
    {
        super( maxSizeInBytes );
    }

    @Override
    public byte[] fetchBytes( String url )
    {
        byte[] body = getBytes( url );
        return body != null ? body : super.fetchBytes( url );
    }
}
