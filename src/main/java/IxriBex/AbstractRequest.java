package IxriBex;

/** A request together with its response. */
abstract class AbstractRequest
{
    protected Object request;
    protected Object response;

    protected AbstractRequest(Object request, Object response)
    {
        this.request = request;
        this.response = response;
    }
}
