package com.brilarix.remedi_mobile.nurse.common;

/**
 * One kind of medical image (its name and id), as the image type spinners list them.
 */
public class ImageTypes {
    String imagetype;
    String typeID;

    public ImageTypes() {
    }

    public String getImagetype() {
        return imagetype;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype;
    }

    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }
}
