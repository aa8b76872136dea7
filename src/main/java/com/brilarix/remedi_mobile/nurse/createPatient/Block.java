package com.brilarix.remedi_mobile.nurse.createPatient;

/**
 * One row of the block master list (tblblock) that RegisterPatient offers in its spinner.
 */
public class Block {

    private String blockid;
    private String blockname;

    public String getBlockid() {
        return blockid;
    }

    public void setBlockid(String blockid) {
        this.blockid = blockid;
    }

    public String getBlockname() {
        return blockname;
    }

    public void setBlockname(String blockname) {
        this.blockname = blockname;
    }
}
