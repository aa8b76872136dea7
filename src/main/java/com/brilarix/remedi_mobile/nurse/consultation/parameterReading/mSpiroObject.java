/*
 * Mutable holder for three double arrays given at construction, plus a file path that is set on
 * its own. The arrays are stored and returned by reference, so a change made by any holder is seen
 * by all of them.
 */
package com.brilarix.remedi_mobile.nurse.consultation.parameterReading;

public class mSpiroObject {
    double []outPutFlow ;
    double []outputVolume ;
    double []result;
    /**
     * The constructor does not set this, so it stays null until setFilePath is called.
     */
    String filePath;


    /**
     * No copies are made; a later change to a caller's array shows through the getters.
     */
    public mSpiroObject(double[] outPutFlow, double[] outputVolume, double[] result) {
        this.outPutFlow = outPutFlow;
        this.outputVolume = outputVolume;
        this.result = result;
    }

    public double[] getoutPutFlow() {
        return outPutFlow;
    }

    public void setoutPutFlow(double[] outPutFlow) {
        this.outPutFlow = outPutFlow;
    }

    public double[] getoutputVolume() {
        return outputVolume;
    }

    public void setoutputVolume(double[] outputVolume) {
        this.outputVolume = outputVolume;
    }

    public double[] getResult() {
        return result;
    }

    public void setResult(double[] result) {
        this.result = result;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
