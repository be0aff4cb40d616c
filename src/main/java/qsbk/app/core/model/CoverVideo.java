/*
 * Serializable cover video record holding an id, a source and a thumbnail.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class CoverVideo implements Serializable {
    public long id;
    public String source;
    public String thumbnail;
}
