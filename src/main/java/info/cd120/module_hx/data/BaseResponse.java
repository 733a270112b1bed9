package info.cd120.module_hx.data;

/**
 * Envelope of every API reply. code "1" is success; reqName is not in the reply, HttpDispatcher
 * sets it after parsing.
 */
public class BaseResponse<T>
{
    private String code;
    private String errCode;
    private String msg;
    private T data;
    private String reqName;

    public String getCode()
    {
        return code;
    }

    public String getErrCode()
    {
        return errCode;
    }

    public String getMsg()
    {
        return msg;
    }

    public T getData()
    {
        return data;
    }

    public String getReqName()
    {
        return reqName;
    }

    public void setReqName(String reqName)
    {
        this.reqName = reqName;
    }
}
