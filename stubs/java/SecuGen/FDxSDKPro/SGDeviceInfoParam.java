/*
 * Stand-in for the fingerprint reader SDK's device info (SecuGen, not served by any registry).
 * Here: a plain holder of the image size RegisterPatient reads; with no reader it stays 0 x 0.
 */
package SecuGen.FDxSDKPro;

public class SGDeviceInfoParam {

    public int imageWidth;
    public int imageHeight;
}
