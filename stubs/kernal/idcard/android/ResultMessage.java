package kernal.idcard.android;

/**
 * Stand-in for the OCR SDK's ResultMessage (the SDK is not served): the outcome of one
 * RecogService.recogBinder.getRecogResult call. Each Return* code must be 0 (ReturnRecogIDCard: the
 * side found, 2 front or 3 back; -6 no card). GetFieldName and GetRecogResult are parallel arrays,
 * index 0 unused ("").
 */
public class ResultMessage {
    public int ReturnAuthority;
    public int ReturnInitIDCard;
    public int ReturnLoadImageToMemory;
    public int ReturnRecogIDCard;
    public String[] GetFieldName;
    public String[] GetRecogResult;
}
