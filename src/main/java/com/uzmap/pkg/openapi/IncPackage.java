package com.uzmap.pkg.openapi;

/**
 * An incremental package of the app, as the update client hands it to the host app.
 */
public class IncPackage {
    public int version;
    public int index;
    public String url;
    public boolean silent;
    public String extra;
}
