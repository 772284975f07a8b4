package IxriBex;

/** A receiver of the rows a data request reads. */
public interface ResponseSchema {
}
