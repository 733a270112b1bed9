package info.cd120.module_hx.data;

/**
 * Request body; the two increase values are sent as given, with no sign check.
 */
public class AdmDelayReq
{
    private String admId;
    private int msgIncrease;
    private int timeIncrease;

    public AdmDelayReq(String admId, int msgIncrease, int timeIncrease) {
        this.admId = admId;
        this.msgIncrease = msgIncrease;
        this.timeIncrease = timeIncrease;
    }
}
