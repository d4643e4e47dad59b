/*
 * An immutable name and size pair for one file, passed to CallBack.doing as progress.
 */
package lyn.com.sdklib.hotUpdate;

public class FileAttribute {
    public final String name;
    public final long size;

    public FileAttribute(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
