package IxriBex;

/**
 * A pending request with its own request and response queues.
 */
class PendingRequest extends AbstractRequest
{
    private ServiceLocator session;
    /**
     * Each instance creates its own pair of queues.
     */
    private MessageQueue pendingRequests = new MessageQueue();
    private MessageQueue pendingResponses = new MessageQueue();

    /**
     * Initializes a new instance of the PendingRequest class that will persist the specified request properties.
     * 
     * @param request   A request object.
     * @param response  A response object.
     * @param session   A session object.
     */
    public PendingRequest(Object request, Object response, ServiceLocator session)
    {
        super(request, response);
        this.session = session;
        // A new request starts disabled until the public enabled field is set.
        enabled = false;
    }
    
    /**
     * A flag identifying whether the request is enabled.
     */
    public boolean enabled;
}
