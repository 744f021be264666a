package kernal.idcard.android;

/**
 * Stand-in for the OCR SDK's IDCardAPI (the SDK is not served). The app only sets the interface
 * mode through it; this stand-in has a single mode, so the setting is accepted and changes nothing.
 */
public class IDCardAPI {
    public void SetParameter(int key, int value) {
    }
}
