package kernal.idcard.android;

/**
 * Stand-in for the OCR SDK's Frame (the SDK is not served): the four corners of the card found in
 * a preview frame, in preview pixels (landscape, x along the preview's width). All eight 0 means no
 * edges were found. Filled by RecogService.recogBinder.GetFourSideLines.
 */
public class Frame {
    public int ltStartX, ltStartY, rtStartX, rtStartY, lbStartX, lbStartY, rbStartX, rbStartY;
}
