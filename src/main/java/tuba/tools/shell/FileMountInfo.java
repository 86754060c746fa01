/*
 * Plain mount record. copy builds a new instance field by field; since the fields are strings and
 * a boolean, the copy shares nothing that can change.
 */
package tuba.tools.shell;

import java.io.Serializable;

/**
 * A mount row as RootHelper reads it: the device, where it is mounted and whether it is read-write.
 */
public class FileMountInfo implements Serializable {

    private String device;
    /**
     * mountPoint starts as an empty string, while device starts as null.
     */
    private String mountPoint = "";
    private boolean rw;

    public FileMountInfo copy() {
        FileMountInfo info = new FileMountInfo();
        info.device = device;
        info.mountPoint = mountPoint;
        info.rw = rw;
        return info;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public boolean isRw() {
        return rw;
    }

    public void setRw(boolean rw) {
        this.rw = rw;
    }
}
