/*
 * Fixes the base collection's type arguments and adds RecordListener, defining only a constructor.
 */
package IxriBex;

class GenericRowCollection extends GenericCollectionBase<RowData, Object, ConfigContext> implements RecordListener {
    public GenericRowCollection(ServiceLocator owner) {
        super(owner);
    }
}
