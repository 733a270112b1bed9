package info.cd120.module_hx.data;

/**
 * Request body; admissionId is the only value the caller supplies.
 */
public class ImAccountReq
{
    private String admissionId;

    /**
     * Fixed app code, also used in the IM login id and offline sync.
     */
    private String imAppCode = "EHOS_DOCTOR";

    public ImAccountReq(String admissionId) {
        this.admissionId = admissionId;
    }
}
