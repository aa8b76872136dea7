/*
 * Stand-in for the fingerprint reader SDK's finger info (SecuGen, not served by any registry).
 * Here: a plain holder of the fields RegisterPatient sets before CreateTemplate.
 */
package SecuGen.FDxSDKPro;

public class SGFingerInfo {

    public int FingerNumber;
    public int ImageQuality;
    public int ImpressionType;
    public int ViewNumber;
}
