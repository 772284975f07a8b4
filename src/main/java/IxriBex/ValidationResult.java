/*
 * Mutable holder for a validation outcome: a status, a list of items, those items grouped by error
 * code, and extra properties. Callers set each of these, and the getters hand them back unchanged.
 */
package IxriBex;

import java.util.Hashtable;
import java.util.List;

public class ValidationResult implements ValidationOutcome
{

    private ResultStatus status;
    private List<Object> items;
    /**
     * Setters store the given references and getters return them, so later changes by either side
     * are shared.
     */
    private Hashtable<ErrorCode, List<Object>> itemsByKind;
    private Hashtable<Object, Object> properties;

    public ValidationResult(ResultStatus status)
    {
        this.status = status;
    }

    /**
     * Partial is ignored while the status is None, and Complete is ignored while it is None or
     * Partial; any other status is applied. For example, from None, setStatus(Complete) leaves
     * None.
     */
    public void setStatus(ResultStatus status)
    {
        if (status == ResultStatus.Partial)
        {
            if (this.status == ResultStatus.None)
                return;
        }
        else if (status == ResultStatus.Complete)
        {
            if (this.status == ResultStatus.None ||
                    this.status == ResultStatus.Partial)
                return;
        }
        this.status = status;
    }

    public void setItems(List<Object> items)
    {
        this.items = items;
    }

    public void setItemsByKind(Hashtable<ErrorCode, List<Object>> itemsByKind)
    {
        this.itemsByKind = itemsByKind;
    }

    public void setProperties(Hashtable<Object, Object> properties)
    {
        this.properties = properties;
    }

    @Override
    public ResultStatus getStatus()
    {
        return status;
    }

    @Override
    public List<Object> getItems()
    {
        return items;
    }

    @Override
    public Hashtable<ErrorCode, List<Object>> getItemsByKind()
    {
        return itemsByKind;
    }

    @Override
    public Hashtable<Object, Object> getProperties()
    {
        return properties;
    }

}
