package info.cd120.module_hx.data;

/**
 * Stays 0 when currentNum is absent.
 */
public class UpdateAdmRes
{
    private int currentNum;

    public int getCurrentNum()
    {
        return currentNum;
    }

    public void setCurrentNum(int currentNum)
    {
        this.currentNum = currentNum;
    }
}
