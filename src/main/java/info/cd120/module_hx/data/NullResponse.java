package info.cd120.module_hx.data;

/**
 * Carries only the request name.
 */
public class NullResponse
{
    private String reqName;

    public NullResponse(String reqName) {
        this.reqName = reqName;
    }
}
