/*
 * Stand-in for the fingerprint reader SDK's finger-present callback (SecuGen, not served by any
 * registry). Here: only the interface RegisterPatient implements; the stand-in reader never calls it.
 */
package SecuGen.FDxSDKPro;

public interface SGFingerPresentEvent {

    void SGFingerPresentCallback();
}
