/*
 * Holds one cached response body as raw bytes and turns it into a String only when text is first
 * asked for, keeping that String for later calls.
 */
package com.evdavex.stable.cache2;

final class CachedBody
{
    private byte[] bytes;
    private String text;

    CachedBody( byte[] source )
    {
        bytes = source;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public String getText()
    {
        if ( text != null )
        {
            return text;
        }
        if ( bytes != null )
        {
            // Decodes with the platform default charset once, so later calls return the same
            // String; a null body gives null text and a size of 0.
            return text = new String( bytes );
        }
        return null;
    }

    public int size()
    {
        return bytes != null ? bytes.length : 0;
    }

    @Override
    public String toString()
    {
        return getText();
    }
}
