package info.cd120.module_hx.data;

/**
 * Response with IM accounts and room for one admission.
 */
public class ImAccountRes
{
    private int doctorType;
    private String groupId;
    private String docImAccount;

    private String patImAccount;

    /**
     * Room number is a long here, while QueryImRoomRes holds its room id as a String.
     */
    private long roomNum;

    /**
     * Fields missing from a response stay 0 or null.
     */
    public int getDoctorType()
    {
        return doctorType;
    }

    public void setDoctorType(int doctorType)
    {
        this.doctorType = doctorType;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getDocImAccount()
    {
        return docImAccount;
    }

    public void setDocImAccount(String docImAccount)
    {
        this.docImAccount = docImAccount;
    }

    public String getPatImAccount()
    {
        return patImAccount;
    }

    public void setPatImAccount(String patImAccount)
    {
        this.patImAccount = patImAccount;
    }

    public long getRoomNum()
    {
        return roomNum;
    }

    public void setRoomNum(long roomNum)
    {
        this.roomNum = roomNum;
    }
}
