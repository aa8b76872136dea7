/*
 * Holds one optical reader result as strings: an image name and path, a test name and result, cid,
 * pid and isUpadted. The six-argument constructor fills every field except isUpadted, which stays
 * null until setIsUpadted is called. toString prints all seven fields on one line.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class  Optical_Reader_Detail {
    String imageName, testResult, testName, imagePath, cid,pid;



    /**
     * Kept as a String rather than a boolean; the class places no rule on which values it may
     * hold.
     */
    String isUpadted;


    @Override
    public String toString() {
        // A null field prints as the word null inside the quotes, for example imageName='null'.
        return "Optical_Reader_Detail{" +
                "imageName='" + imageName + '\'' +
                ", testResult='" + testResult + '\'' +
                ", testName='" + testName + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", cid='" + cid + '\'' +
                ", pid='" + pid + '\'' +
                ", isUpadted='" + isUpadted + '\'' +
                '}';
    }

    /**
     * Arguments are positional and all String, so swapping two of them, such as testName and
     * testResult, still compiles but stores each value in the other's field.
     */
    public Optical_Reader_Detail(String imageName, String testResult, String testName, String imagePath, String cid, String pid) {
        this.imageName = imageName;
        this.testResult = testResult;
        this.testName = testName;
        this.imagePath = imagePath;
        this.cid = cid;
        this.pid = pid;
    }

    public Optical_Reader_Detail() {
    }

    public String getIsUpadted() {
        return isUpadted;
    }

    public void setIsUpadted(String isUpadted) {
        this.isUpadted = isUpadted;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCid() {

        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getImageName() {
        return imageName;
    }

    public String getTestResult() {
        return testResult;
    }

    public String getTestName() {
        return testName;
    }

    public String getImagePath() {
        return imagePath;
    }
}
