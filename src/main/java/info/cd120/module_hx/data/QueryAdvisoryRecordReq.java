package info.cd120.module_hx.data;

/**
 * Paged query for advisory records; keyWord stays optional.
 */
public class QueryAdvisoryRecordReq
{
    /**
     * Stays null unless setKeyWord is called.
     */
    private String keyWord;

    private int pageNum;
    private int pageSize;
    private int queryType;

    /**
     * Page values are stored unchecked.
     */
    public QueryAdvisoryRecordReq(int pageNum, int pageSize, int queryType)
    {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.queryType = queryType;
    }

    public void setKeyWord(String keyWord)
    {
        this.keyWord = keyWord;
    }
}
