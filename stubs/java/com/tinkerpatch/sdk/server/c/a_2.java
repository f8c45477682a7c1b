// Stand-in for TinkerPatch's dynamic-config callback (com.tinkerpatch.sdk.server.c.a_2, as the code calls it).
package com.tinkerpatch.sdk.server.c;

import java.util.HashMap;

public interface a_2 {
    /** The config could not be fetched. */
    void a(Exception e);

    /** The fetched config. */
    void a(HashMap<String, String> config);
}
