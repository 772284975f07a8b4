package IxriBex;

/** An entry of a send window. */
class SlotEntry
{
}
