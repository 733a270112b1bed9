package info.cd120.module_hx.data;

/**
 * Request body of four string ids; none are checked, so any may be null.
 */
public class AppointReq {
    private String asRowid;
    private String cardNo;
    private String hospitalCode;
    private String docAdmId;

    public AppointReq(String asRowid, String cardNo, String hospitalCode, String docAdmId) {
        this.asRowid = asRowid;
        this.cardNo = cardNo;
        this.hospitalCode = hospitalCode;
        this.docAdmId = docAdmId;
    }
}
