/*
 * Serializable document record read through getters. FILE_TYPE maps its one kind to the text
 * "person" through getValue.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/** A document of the enterprise's document store. */
public class DocumentList implements Serializable {

    /** Whose documents: the user's own (PERSON). */
    public enum FILE_TYPE {
        PERSON("person");

        private final String value;

        FILE_TYPE(String value) {
            this.value = value;
        }

        /**
         * Returns the lower-case text, unlike name(), which gives "PERSON".
         */
        public String getValue() {
            return value;
        }
    }

    private String documentid;
    private String documentname;
    private String type;
    /** Its size in bytes, as decimal text. */
    private String size;

    public String getDocumentid() {
        return documentid;
    }

    public String getDocumentname() {
        return documentname;
    }

    /** Its file type, e.g. "pdf". */
    public String getType() {
        return type;
    }

    /**
     * Text, not a number, so callers parse it; for example, "2048" is 2 KB.
     */
    public String getSize() {
        return size;
    }
}
