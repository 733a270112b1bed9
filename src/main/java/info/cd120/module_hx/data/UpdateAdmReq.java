package info.cd120.module_hx.data;

/**
 * Request body carrying only the admission id.
 */
public class UpdateAdmReq
{
    private String admId;

    public UpdateAdmReq(String admId) {
        this.admId = admId;
    }
}
