package info.cd120.module_hx.data;

/**
 * Request body holding only the device type, with no range check.
 */
public class CheckUpdateReq
{
    private int deviceType;

    public CheckUpdateReq(int deviceType)
    {
        this.deviceType = deviceType;
    }
}
