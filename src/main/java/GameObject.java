/*
 * Represents a sprite with a position, a velocity, an integer state and a set of frame images.
 * Each state keys an AnimatedLists in sequences, and the current image is imageSet at that list's
 * current index. Width, height and collision rectangles all come from that image, so they follow
 * the animation frame. updatePos moves by the velocity and, when wrap is on, wraps around the
 * owning GameClass's screen size. A turn counter and turnSpeed support timed enemy behavior.
 */
import java.applet.Applet;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Random;

public class GameObject
{
    /**
     * These values are also keys into sequences; any other int, such as a surfacing state, can
     * serve as an extra state once a list is created for it.
     */
    public static final int OBJ_OFF=0, OBJ_ON=1;
    private int state;
    private int x,y;
    private int velx,vely;
    private int angle;
    protected AffineTransform transform;
    
    private Graphics2D g;
    private AnimatedLists currentSequence;
    /**
     * Lookups use the current state as key, so getImage, getPos, getWidth, getHeight and
     * getRectangle need a list created for every state the object is put in.
     */
    private HashMap<Integer, AnimatedLists> sequences; //collection of different animated lists
    private Image[] imageSet;
    private int numOfStates;

    protected GameClass applet;
    public Random random;
    private boolean wrap;
    
    private int turnCount, turnSpeed;
    
    public GameObject(int imageCount, int numOfStates, Image[] imgSet,
        int x, int y, Applet applet)
    {
        setImageSet(imageCount, imgSet);
        sequences = new HashMap<Integer, AnimatedLists>(numOfStates);
        setState(OBJ_OFF);
        setX(x);
        setY(y);
        this.numOfStates = numOfStates;
        // The applet must be a GameClass; any other Applet makes this cast throw
        // ClassCastException.
        this.applet = (GameClass)applet;
        setAngle(90);
        random = new Random();
        wrap = true;
        clearTurn();
    }

    public boolean doesWrap()
    {
        return wrap;
    }

    public void setWrap(boolean wrap)
    {
        this.wrap = wrap;
    }
    
    public boolean createAnimatedLists(int key, int[] values, int speed)
    {
        // New lists are accepted only while fewer than numOfStates exist. Enemies, built with 3,
        // take OFF, ON and surfacing; even replacing an existing key is refused once the map is
        // full.
        if(sequences.size() < numOfStates)
        {
            sequences.put(key, new AnimatedLists(values.length, values, speed));
            return true;
        }
        return false;
    }
    
    public boolean setAnimationSequence(int key)
    {
        if(sequences.containsKey(key))
        {
            currentSequence = sequences.get(key);
            return true;
        }
        return false;
    }
    
    //arranges the image array(given) into the (mutable) image array of the objects
    public void setImageSet(int numberOfImages, Image[] imgSet)
    {
        imageSet = new Image[numberOfImages];
        // Copies the first numberOfImages entries; a shorter imgSet throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < numberOfImages; i++) imageSet[i] = imgSet[i];
    }
    
    public int setImage(int num)
    {
        return num;
    }
    
    public void setOn(){ }
    public void setOff(){ }
    public void setX(int xx){x = xx;}
    public void setX(double xx){x = (int)xx;}
    public void setY(double yy){y = (int)yy;}
    public void setY(int yy){y = yy;}
    public void setAngle(int aa){angle = aa;}
    public void setVelX(int xx){velx = xx;}
    public void setVelY(int yy){vely = yy;}
    
    public void updatePos()
    {
        setX(getX() + getVelX());
        setY(getY() + getVelY());
        if(wrap)
        {
            // Wrapping happens only after the sprite has fully left the screen while still moving
            // outward. With width 40 on a 700-wide screen, x reaching 741 with velX 5 resets x to
            // 0.
            if((getX() - getWidth()) > applet.getScreenWidth() && getVelX() > 0)
                setX(0);
            else if((getX() + getWidth()) < 0 && getVelX() < 0)
                setX(applet.getScreenWidth());
            if((getY() - getHeight()) > applet.getScreenHeight() && getVelY() > 0)
                setY(0);
            else if((getY() + getHeight()) < 0 && getVelY() < 0)
                setY(applet.getScreenHeight());
        }
    }
    
    public void updateImage()
    {
        // Advances only the list for the current state, one frame per call.
        sequences.get(getState()).getNext();
    }
    
    public void setTransform(AffineTransform af){}
    
    public Image getImage()
    {
        return imageSet[sequences.get(state).getImagePos()];
    }
    
    public int getPos()
    {
        return sequences.get(state).getPos();
    }

    public AnimatedLists getSequence()
    {
        return sequences.get(state);
    }
    
    public static boolean checkCollision(GameObject i, GameObject j)
    {
        return i.getRectangle().intersects(j.getRectangle());
    }
    
    public Rectangle getRectangle()
    {
        // Image.getWidth and getHeight return -1 while the image size is not yet known, so the
        // rectangle can be empty before loading.
        return new Rectangle(getX(),getY(),imageSet[sequences.get(state).getImagePos()].getWidth(applet),imageSet[sequences.get(state).getImagePos()].getHeight(applet));
    }
    
    
    
    public Rectangle getRectangle(int w, int h)
    {
        // Moves the origin by w and h and shrinks the width and height by the same amounts.
        return new Rectangle(getX()+w,getY()+h,imageSet[sequences.get(state).getImagePos()].getWidth(applet)-w,imageSet[sequences.get(state).getImagePos()].getHeight(applet)-h);
    }
    
    public void setState(int i){state = i;}
    public int getState(){return state;}
    public AffineTransform getTransform(){return null;}
    public int getAngle(){return angle;}
    public int getY(){return y;}
    public int getX(){return x;}
    public int getVelX(){return velx;}
    public int getVelY(){return vely;}
    public int getHeight(){return imageSet[sequences.get(state).getImagePos()].getHeight(applet);}
    public int getWidth(){return imageSet[sequences.get(state).getImagePos()].getWidth(applet);}
    
    
    
    //enemy purposes
    public void incTurn(){turnCount++;}
    public void clearTurn(){turnCount = 0;}
    public int checkTime(){return turnCount;}
    public void setTurnSpeed(int i){turnSpeed = i;}
    public int getTurnSpeed(){return turnSpeed;}
    /**
     * About one call in ten picks a new velocity. Each component is a truncated value from 0 to
     * under 10 with a random sign, so from -9 to 9; the object then moves and advances one
     * animation frame.
     */
    public void setRandomValuesAndUpdateAll()
    {
        // occasionally pick a new random velocity
        if(random.nextDouble() > 0.9)
        {
            setVelX((int)(random.nextDouble()*10*((random.nextDouble()>0.5)?-1:1)));
            setVelY((int)(random.nextDouble()*10*((random.nextDouble()>0.5)?-1:1)));
        }
        updatePos();
        updateImage();
    }
}
