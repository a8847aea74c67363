/**
 * Steps a cursor around a copied array of image indices so a sprite can cycle through animation
 * frames. The cursor wraps at both ends, and getImagePos reads the index at the cursor.
 */
public class AnimatedLists
{
    private int length;
    private int[] sequence;
    private int speed;
    private int pos;
    
    public AnimatedLists(int length, int[] values, int speed)
    {
        this.length = length;
        sequence = new int[length];
        
        for (int i=0; i<length; i++) sequence[i] = values[i];
        this.speed = speed;
        pos = 0;
    }
    
    public int getNext()
    {
        return goForward();
    }
    
    public int getNext(int direction)
    {
        if (direction == -1) return goBack();
        return goForward();
    }
    
    public int goForward()
    {
        // The increment comes first, so the first call from pos 0 returns sequence[1]. With length
        // 3 the cursor runs 1, 2, 0, 1.
        if (++pos == length) pos = 0;
        return sequence[pos];
    }
    
    public int goBack()
    {
        if(--pos == -1) pos = length - 1;
        return sequence[pos];
    }
    
    public int getPos()
    {
        return pos;
    }
    
    public int getImagePos()
    {
        return sequence[pos];
    }
}
