/*
 * Text helpers. loadProperties reads a .properties file from the classpath beside this class;
 * getStringResource loads strings.properties on first use and keeps it; getUrlParameter pulls one
 * query parameter out of a URL string.
 */
package com.obvalio;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class StringUtil {
    /**
     * Loaded on first use under the class lock, so concurrent first calls read the file only once.
     */
    private static Properties s_Strings;

    /** Returns the text named name in strings.properties, or null. */
    static synchronized String getStringResource(String name) {
        if (s_Strings == null) {
            s_Strings = loadProperties("strings.properties");
        }
        return s_Strings.getProperty(name);
    }

    /**
     * Returns the decoded value of the parameter name in the query of url
     * (mailto:a@b.c?subject=Hi%20there&body=...), or null when the URL has none.
     */
    static String getUrlParameter(String url, String name) {
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        // Keys and values are URI-decoded, and the first matching parameter wins; for
        // ?subject=Hi%20there the name subject gives "Hi there", while a bare ?flag gives "".
        for (String parameter : url.substring(query + 1).split("&")) {
            int equals = parameter.indexOf('=');
            String key = equals < 0 ? parameter : parameter.substring(0, equals);
            if (Uri.decode(key).equals(name)) {
                return equals < 0 ? "" : Uri.decode(parameter.substring(equals + 1));
            }
        }
        return null;
    }

    /** Reads a properties resource that ships beside these classes. */
    static Properties loadProperties(String resource) {
        Properties properties = new Properties();
        // The name is resolved relative to this class's package, com/obvalio.
        InputStream in = StringUtil.class.getResourceAsStream(resource);
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read failure becomes an unchecked IllegalStateException, so callers need no try
            // block.
            throw new IllegalStateException("Can't read " + resource, e);
        }
        return properties;
    }
}
