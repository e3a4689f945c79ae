/* Stand-in for the Matisse fork's MimeType (see Matisse). */
package com.ixnevex.matisse;

import java.util.Collections;
import java.util.Set;

public enum MimeType {
    /**
     * Only two wildcard types; Matisse lists each concrete format.
     */
    IMAGE("image/*"), VIDEO("video/*");

    final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    public static Set<MimeType> ofImage() {
        return Collections.singleton(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return Collections.singleton(VIDEO);
    }
}
