package IxriBex;

/** An entry of an ItemList or ItemList2. */
class ListItem {
}
