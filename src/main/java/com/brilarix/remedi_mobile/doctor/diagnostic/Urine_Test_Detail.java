/*
 * Holds one urine test result as strings: a cid and pid followed by ten result fields named by
 * their abbreviations, with a getter and setter for each of those twelve. Values are stored
 * exactly as given, with no parsing, trimming or range checks, so callers must convert them before
 * doing any arithmetic or comparison.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Urine_Test_Detail {

    String cid;
    String pid;
    String GLU;
    String BIL;
    String KET;
    String SG;
    String BLO;
    String PH;
    String PRO;
    String URO;
    String NIT;
    String LEU;
    String testName;

    /**
     * All twelve parameters are strings assigned in declaration order. A caller that passes them
     * out of order gets no compile error, and the values simply land in the wrong fields.
     */
    public Urine_Test_Detail(String cid, String pid, String GLU, String BIL, String KET, String SG, String BLO, String PH, String PRO, String URO, String NIT, String LEU) {
        this.cid = cid;
        this.pid = pid;
        this.GLU = GLU;
        this.BIL = BIL;
        this.KET = KET;
        this.SG = SG;
        this.BLO = BLO;
        this.PH = PH;
        this.PRO = PRO;
        this.URO = URO;
        this.NIT= NIT;
        this.LEU=LEU;
    }

    /**
     * Leaves every field null until its setter runs.
     */
    public Urine_Test_Detail() {
    }

    public String getBIL() {
        return BIL;
    }

    public void setBIL(String BIL) {
        this.BIL = BIL;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getGLU() {
        return GLU;
    }

    public void setGLU(String GLU) {
        this.GLU = GLU;
    }

    public String getKET() {
        return KET;
    }

    public void setKET(String KET) {
        this.KET = KET;
    }

    public String getSG() {
        return SG;
    }

    public void setSG(String SG) {
        this.SG = SG;
    }

    public String getBLO() {
        return BLO;
    }

    public void setBLO(String BLO) {
        this.BLO = BLO;
    }

    public String getPH() {
        return PH;
    }

    public void setPH(String PH) {
        this.PH = PH;
    }

    public String getPRO() {
        return PRO;
    }

    public void setPRO(String PRO) {
        this.PRO = PRO;
    }

    public String getURO() {
        return URO;
    }

    public void setURO(String URO) {
        this.URO = URO;
    }

    public String getNIT() {
        return NIT;
    }

    public void setNIT(String NIT) {
        this.NIT = NIT;
    }

    public String getLEU() {
        return LEU;
    }

    public void setLEU(String LEU) {
        this.LEU = LEU;
    }
}
