package IxriBex;

/** A transport connection, as its receive side sees it (not java.sql.Connection). */
interface Connection
{
    Sender getSender();

    void log(String msg);
}
