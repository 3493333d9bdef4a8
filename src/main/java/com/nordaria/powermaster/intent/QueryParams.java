package com.nordaria.powermaster.intent;

import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the host and query part of an inner link, e.g. "home?tab_index=1". The header becomes
 * the URI host that IntentProxy picks the page by; each value is Uri-encoded so a full http URL
 * survives as one parameter, and parameters keep the order they were put in.
 */
public class QueryParams {
    private String mHeader;
    private Map<String, String> mParams = new LinkedHashMap<String, String>();

    public QueryParams() {
    }

    public QueryParams(String header) {
        mHeader = header;
    }

    public QueryParams setHeader(String header) {
        mHeader = header;
        return this;
    }

    /**
     * The value is stored as its String form, since InnerIntent hands every parameter to the page
     * as a String extra; putting a key again replaces its value in place.
     */
    public QueryParams putParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * Stored as String.valueOf(value), e.g. 1 becomes "1", which the page must parse back.
     */
    public QueryParams putParam(String key, int value) {
        return putParam(key, String.valueOf(value));
    }

    /**
     * The header, then "?k=v&k2=v2" when there are parameters; a null value gives an empty one.
     */
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        // With a null header the path starts straight at '?', or is empty when there are no
        // parameters.
        if (mHeader != null) {
            sb.append(mHeader);
        }

        Iterator<Map.Entry<String, String>> iter = mParams.entrySet().iterator();
        boolean first = true;
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // "?" goes before the first pair and "&" before the rest, e.g. "home?a=1&b=2".
            sb.append(first ? "?" : "&");
            // Keys are encoded too, so a key holding '&' or '=' cannot split the query.
            sb.append(Uri.encode(entry.getKey())).append("=");
            if (entry.getValue() != null) {
                sb.append(Uri.encode(entry.getValue()));
            }
            first = false;
        }

        return sb.toString();
    }
}
