/*
 * Serializable pair of a name and a byte array. The array is stored and returned as the same
 * reference, without copying.
 */
package ca.valdetro.objects;

import java.io.Serializable;

public class MasterDetailItem implements Serializable {
    private String _name;
    private byte[] _data;

    public MasterDetailItem(String name, byte[] image) {
        _name = name;
        _data = image;
    }

    public String getName() {
        return _name;
    }

    public byte[] getData() {
        return _data;
    }

    private static final long serialVersionUID = -3204385260285239692L;
}
