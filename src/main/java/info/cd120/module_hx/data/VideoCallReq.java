package info.cd120.module_hx.data;

/**
 * AVRoomID and CallSponsor are capitalized, unlike the other fields.
 */
public class VideoCallReq
{
    private String AVRoomID;
    private String CallSponsor;
    private String admissionId;

    private String userId;

    public VideoCallReq(String AVRoomID, String callSponsor, String admissionId, String userId)
    {
        this.AVRoomID = AVRoomID;
        // The parameter differs from the field only in case, so no this. prefix is needed.
        CallSponsor = callSponsor;
        this.admissionId = admissionId;
        this.userId = userId;
    }
}
