package IxriBex;

/** One value of a pick list: what is used, and what is shown. */
public interface ResultValue {
    String getValue();

    String getLabel();
}
