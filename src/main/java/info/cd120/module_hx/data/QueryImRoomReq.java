package info.cd120.module_hx.data;

/**
 * Request body carrying only the admission id.
 */
public class QueryImRoomReq
{
    private String admissionId;

    public QueryImRoomReq(String admissionId) {
        this.admissionId = admissionId;
    }
}
