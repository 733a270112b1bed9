package info.cd120.module_hx.data;

/**
 * Permission flag defaults to false when never set.
 */
public class QueryInformStatusRes
{
    private boolean hasPermission;

    /**
     * Getter follows the boolean is-prefix form for the hasPermission property.
     */
    public boolean isHasPermission()
    {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission)
    {
        this.hasPermission = hasPermission;
    }
}
