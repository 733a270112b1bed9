package info.cd120.module_hx.data;

/**
 * Request body for syncing offline messages after msgTime.
 */
public class SyncOfflineMsgReq
{
    private String account;
    /**
     * Fixed app code, the same one used in ImAccountReq.
     */
    private String appCode = "EHOS_DOCTOR";

    private long msgTime;

    public SyncOfflineMsgReq(String account,long msgTime) {
        this.account = account;
        this.msgTime = msgTime;
    }
}
