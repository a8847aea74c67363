/**
 * Joins two StationNode objects and keeps an on/off flag that starts false. The straight-line
 * distance between their x,y points is computed once, in the constructor.
 */
class EdgePipe
{
    //default state is off
    public StationNode nodeA, nodeB;
    private double edgeLength;
    private boolean state;
    
    public EdgePipe(StationNode i, StationNode j)
    {
        nodeA = i;
        nodeB = j;
        edgeLength = Math.sqrt((j.x-i.x)*(j.x-i.x) + (j.y-i.y)*(j.y-i.y));
        state = false;
    }
    
    public double getEdgeLength(){return edgeLength;}
    public boolean getState(){return state;}
    public void setState(boolean i){state = i;}
}
