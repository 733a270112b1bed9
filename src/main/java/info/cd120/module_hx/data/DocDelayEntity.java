package info.cd120.module_hx.data;

/**
 * Holds current/max pairs for messages, time and time delay.
 */
public class DocDelayEntity
{
    private String admId;
    private int msgCurrent;
    private int msgMax;
    private String statusDesc;
    private int timeCurrent;
    private int timeDelayCurrent;
    private int timeDelayMax;

    /**
     * Setters store values as given, with no check that a current value stays within its max.
     */
    private int timeMax;

    /**
     * Unset ints read as 0 and unset strings as null.
     */
    public String getAdmId()
    {
        return admId;
    }

    public void setAdmId(String admId)
    {
        this.admId = admId;
    }

    public int getMsgCurrent()
    {
        return msgCurrent;
    }

    public void setMsgCurrent(int msgCurrent)
    {
        this.msgCurrent = msgCurrent;
    }

    public int getMsgMax()
    {
        return msgMax;
    }

    public void setMsgMax(int msgMax)
    {
        this.msgMax = msgMax;
    }

    public String getStatusDesc()
    {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc)
    {
        this.statusDesc = statusDesc;
    }

    public int getTimeCurrent()
    {
        return timeCurrent;
    }

    public void setTimeCurrent(int timeCurrent)
    {
        this.timeCurrent = timeCurrent;
    }

    public int getTimeDelayCurrent()
    {
        return timeDelayCurrent;
    }

    public void setTimeDelayCurrent(int timeDelayCurrent)
    {
        this.timeDelayCurrent = timeDelayCurrent;
    }

    public int getTimeDelayMax()
    {
        return timeDelayMax;
    }

    public void setTimeDelayMax(int timeDelayMax)
    {
        this.timeDelayMax = timeDelayMax;
    }

    public int getTimeMax()
    {
        return timeMax;
    }

    public void setTimeMax(int timeMax)
    {
        this.timeMax = timeMax;
    }
}
