package IxriBex;

/**
 * Generates padding values in a random fashion.
 * 
 */
class RandomPaddingGenerator extends AbstractPaddingGenerator
{
    
    /**
     * Constructor
     */
    public RandomPaddingGenerator()
    {
        setPacketTag(21);
    }
    
    /**
     * Generates random data and applies it with a random length between 1 and 99.
     */
    public void generatePadding()
    {
        RandomSource random = new RandomSource();
        RandomUtils.fill(random, 100);
        
        // The mask keeps the value in 0 to 255 and the modulo brings it to 0 to 99. Zero becomes
        // 3, so the length is always 1 to 99; for example, 150 gives 50.
        int i = random.nextByte(99) & 0xFF;
        i = i % 100;
        if (i == 0) i = 3;

        byte[] data = random.toBytes();
        applyPadding(data, i);
    }
}
