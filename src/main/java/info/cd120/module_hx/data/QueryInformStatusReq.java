package info.cd120.module_hx.data;

/**
 * Request body carrying only the admission id.
 */
public class QueryInformStatusReq
{
    private String admissionId;

    public QueryInformStatusReq(String admissionId) {
        this.admissionId = admissionId;
    }
}
