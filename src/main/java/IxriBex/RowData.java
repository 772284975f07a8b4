package IxriBex;

/** A row handled by a GenericRowCollection. */
class RowData {
}
