package info.cd120.module_hx.data;

/**
 * Room lookup result; roomId is a String, unlike the long roomNum in ImAccountRes.
 */
public class QueryImRoomRes
{
    private String roomId;
    private String patientImAccount;

    public String getRoomId()
    {
        return roomId;
    }

    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }

    public String getPatientImAccount()
    {
        return patientImAccount;
    }

    public void setPatientImAccount(String patientImAccount)
    {
        this.patientImAccount = patientImAccount;
    }
}
