/*
 * Runs an applet game where a player machine moves, fires bullets at surfacing enemies and selects
 * network stations to finish levels. A thread started by start loops in run, sleeping TIME ms per
 * tick. In GAME_START each tick moves bullets and enemies, advances animations and checks level
 * completion and life; every second tick also acts on the flags the key listeners set. Each
 * repaint reaches update, which draws the current state into the offscreen scene, runs collision
 * checks, then copies scene to the screen through paint. Spacebar moves GAME_PRE to GAME_START;
 * running out of life or passing the last level gives GAME_POST.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Random;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class GameClass extends Applet implements Runnable, KeyListener
{
    /**
     * The run loop continues only while this field refers to the running thread. Setting it to
     * null, as escape in GAME_POST or destroy does, ends the loop; volatile makes that write
     * visible to the game thread.
     */
    volatile Thread game;
    public Network network;
    /**
     * Everything is drawn through g2d into scene, so paint only has to copy one finished image to
     * the screen.
     */
    public Graphics2D g2d;
    public BufferedImage scene;
    public Machine tarkus;
    public GameObject enemy, enemies[];
    public GameObject bullet, bullets[];
    public int screenWidth, screenHeight;
    
    private static final int GAME_PRE=0, GAME_START=1, GAME_POST=2;
    private int game_state;
    private Toolkit kit;
    /**
     * Counts bullets currently in OBJ_ON. It rises when one is fired and falls when one hits an
     * enemy or leaves the screen, and it is compared with BULLET_MAX before a free bullet is
     * searched for.
     */
    private int bulletCount;
    final private int BULLET_MAX = 30;
    private int enemyCount;
    final private int ENEMY_MAX = 8;
    /**
     * Milliseconds per tick of run. It is also passed as the animation speed, and 1000/TIME (20)
     * converts enemy wait times from seconds to ticks.
     */
    final private int TIME = 50;
    private Random random;
    /**
     * life also sets the width in pixels of the green bar drawn over a 150-pixel outline, so the
     * starting value of 150 fills it exactly.
     */
    private int life, currentLevel;
    private final static int NUM_LEVELS = 10;
    private int score;
    private Image background;
    /**
     * Points scale with the level: at level 3 an enemy is worth 75 and a completed network 300.
     */
    private int enemyWorth, networkWorth;
    
    private boolean rightKey, leftKey, upKey, downKey, enter, spacebar, escKey;
    private Clip continuousMusic, shootPotato, frogBorn; //sounds
    
    /**
     * Looks the path up relative to this class; a missing resource comes back as null from
     * Class.getResource, and a thrown exception is printed and also gives null.
     */
    public URL getResource(String key)
    {
        URL url = null;
        try{url = this.getClass().getResource(key);}
        catch(Exception e) {System.out.println("Uh-oh...");}
        return url;
    }
    
    @Override
    public void init()
    {
        screenWidth = 700;
        screenHeight = 700;
        scene = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_RGB);
        g2d = (Graphics2D)scene.getGraphics();
        setSize(screenWidth, screenHeight);
        game_state = GAME_PRE;
        // The thread is only created here; start launches it.
        game = new Thread(this);
        clearKeys();
        addKeyListener(this);
        random = new Random();
        kit = Toolkit.getDefaultToolkit();
        
        //audio
        AudioInputStream audioInputStream;
        // Any failure in this block is caught and printed, and the clips after the failing step
        // are left unopened.
        try{
            audioInputStream = AudioSystem.getAudioInputStream(getResource("sounds/wotw_1.wav"));
            continuousMusic = AudioSystem.getClip();
            shootPotato = AudioSystem.getClip();
            frogBorn = AudioSystem.getClip();
            continuousMusic.open(audioInputStream);
            frogBorn.open(AudioSystem.getAudioInputStream(getResource("sounds/duck.wav")));
            shootPotato.open(AudioSystem.getAudioInputStream(getResource("sounds/sos.wav")));
        } catch(Exception e) {System.err.println("That's just too bad");}
        
        //game
        bulletCount = 0;
        life = 150;
        currentLevel = 1;
        score = 0;
        enemyWorth = 25*currentLevel;
        networkWorth = 100*currentLevel;
        
        background = kit.getImage(getResource("images/backpotato.png"));
        
        // initializeMachine comes last and also starts the looping music, so the clips opened
        // above must already exist.
        initializeBullets();
        initializeNetwork(currentLevel);
        initializeEnemies(currentLevel);
        initializeMachine();
        
        try{getClass().getResource("images/frog.png");}
        catch(Exception e) {System.out.println("Guess that did not work, eh ?! :(");}
    }
    
    /**
     * Resets life, score, level and the bullet, network and enemy sets, then goes straight to
     * GAME_START. The machine built in init is kept, along with its position.
     */
    public void restartGame()
    {
        life = 150;
        bulletCount = 0;
        bullets = null;
        network = null;
        enemies = null;
        currentLevel = 1;
        enemyWorth = 25*currentLevel;
        networkWorth = 100*currentLevel;
        initializeBullets();
        initializeNetwork(currentLevel);
        initializeEnemies(currentLevel);
        game_state = GAME_START;
        score = 0;
    }
    
    public void initializeMachine()
    {
        // A loop count of -1 equals Clip.LOOP_CONTINUOUSLY, so the music repeats until destroy
        // stops it.
        continuousMusic.loop(-1);
        tarkus = new Machine(3,2,new Image[]{kit.getImage(getResource("images/machine_1.png")),
        kit.getImage(getResource("images/machine_2.png")),kit.getImage(getResource("images/machine_3.png"))}, 250, 250, this);
        // Each of the three machine frames is held for three animation steps in the ON list.
        tarkus.createAnimatedLists(GameObject.OBJ_ON, new int[]{0,0,0,1,1,1,2,2,2}, TIME);
        tarkus.createAnimatedLists(GameObject.OBJ_OFF, new int[]{0}, TIME);
        tarkus.setState(GameObject.OBJ_ON);
    }
    
    public void initializeNetwork(int level)
    {
        // The first argument is 2 on even levels and 1 on odd ones, chosen from the currentLevel
        // field. Every station returned is then switched to OBJ_ON.
        network = new Network(currentLevel%2==0 ? 2:1,
            4, kit.getImage(getResource("images/station_off_1.png")),
            kit.getImage(getResource("images/station_off_2.png")),
            kit.getImage(getResource("images/station_on.png")), this);
        GameObject stations[] = network.getStations();
        for(GameObject i : stations)
        {
            i.setState(GameObject.OBJ_ON);
        }
    }
    
    public void initializeBullets()
    {
        // Bullets form a fixed pool that starts in OBJ_OFF, the GameObject default. With wrap off
        // a bullet flies past the edge, where checkBulletCollisions turns it off for reuse.
        bullets = new GameObject[BULLET_MAX];
        for(int i=0; i< BULLET_MAX; i++)
        {
            bullets[i] = new GameObject(1, 2, new Image[]{kit.getImage(getResource("images/bullet_2.png"))}, 0, 0, this);
            bullets[i].createAnimatedLists(GameObject.OBJ_ON, new int[]{0}, TIME);
            bullets[i].createAnimatedLists(GameObject.OBJ_OFF, new int[]{0}, TIME);
            bullets[i].setWrap(false);
        }
    }
    
    /**
     * A third animation key for enemies, kept apart from OBJ_OFF (0) and OBJ_ON (1).
     */
    private final static int STATE_SURFACING = 666;
    
    public void initializeEnemies(int level)
    {
        enemies = new GameObject[ENEMY_MAX];
        for(int index = 0; index < ENEMY_MAX; index++)
        {
            // Images 0 to 2 are the surfacing frames and 3 to 4 the enemy frames. The file suffix
            // (currentLevel-1)/2+1 gives 1 for levels 1 and 2, 2 for levels 3 and 4, and 5 for
            // levels 9 and 10. Enemies start in OBJ_OFF at a random point on screen.
            enemies[index] = new GameObject(5, 3, new Image[]{kit.getImage(getResource("images/surface_1.png")),
                kit.getImage(getResource("images/surface_2.png")), kit.getImage(getResource("images/surface_3.png")),
                kit.getImage(getResource("images/enemy_1_l"+((currentLevel-1)/2+1)+".png")),
                kit.getImage(getResource("images/enemy_2_l"+((currentLevel-1)/2+1)+".png"))},
                (int)(screenWidth*random.nextDouble()), (int)(screenHeight*random.nextDouble()), this);
            enemies[index].createAnimatedLists(GameObject.OBJ_ON, new int[]{3, 3, 3, 4, 4, 4}, TIME);
            enemies[index].createAnimatedLists(GameObject.OBJ_OFF, new int[]{3}, TIME);
            enemies[index].createAnimatedLists(STATE_SURFACING, new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2}, TIME);
            enemies[index].setVelX(2);
            enemies[index].setVelY(2);
            // A wait of 5 to 24 seconds is converted to ticks at 20 ticks per second. A draw of 0
            // gives 5*1000/50 = 100 ticks; the largest gives 480.
            enemies[index].setTurnSpeed((5+(int)(enemies[index].random.nextDouble()*20))*1000/TIME);
        }
    }
    
    /**
     * The NEW-state check lets start run more than once without starting the same thread twice,
     * which Thread.start would reject.
     */
    @Override public void start(){if(game != null && game.getState() == Thread.State.NEW) game.start();}
    
    @Override public void paint(Graphics g)
    {
        g.drawImage(scene, 0, 0, this);
    }
    
    /**
     * Overriding update stops AWT from clearing the window before painting, so the finished scene
     * image replaces the frame in one step.
     */
    @Override public void update(Graphics g)
    {
        switch(game_state){
            case GAME_PRE:
                g2d.setColor(Color.BLACK);
                g2d.fillRect(0, 0, screenWidth, screenHeight);
                g2d.setColor(Color.GREEN);
                g2d.setFont(new Font("Monospaced", Font.BOLD, 18));
                g2d.drawString("center yourself over station and press <ENTER> to select", 50, 75);
                g2d.drawString("press <SPACE> to fire toxic potatoes at mutant frogs", 50, 100);
                g2d.drawString("move around using arrowed keys", 50, 125);
                g2d.drawString("you have limited resources to restart the network,", 50, 150);
                g2d.drawString("therefore, you must select the shortest path", 50, 175);
                g2d.setFont(new Font("Monospaced", Font.BOLD, 25));
                g2d.drawString("instructions:", 50, 50);
                g2d.drawString("press spacebar to start new game...",50, 250);
                break;
            case GAME_START:
                g2d.drawImage(background, 0, 0, this);
                for(GameObject i : enemies)
                {
                    // Enemies in OBJ_OFF are not drawn, so they are hidden until they resurface.
                    if(i.getState() == GameObject.OBJ_ON)
                    {
                        g2d.drawImage(i.getImage(), i.getX(), i.getY(), this);
                    }
                    else if(i.getState() == STATE_SURFACING)
                    {                    
                        g2d.drawImage(i.getImage(), i.getX(), i.getY(), this);
                        // Position 8 is the last entry of the nine-entry surfacing list. Once it
                        // is shown the enemy becomes active, and the sound is stopped and rewound
                        // so it restarts even if it was still playing.
                        if(i.getPos() == 8)
                        {
                            i.setState(GameObject.OBJ_ON);
                            frogBorn.stop();
                            frogBorn.setFramePosition(0);
                            frogBorn.start();
                        }
                    }
                }
                for (int i=0; i < BULLET_MAX; i++)
                {
                    if(bullets[i].getState() == GameObject.OBJ_ON){
                        g2d.drawImage(bullets[i].getImage(), bullets[i].getX(), bullets[i].getY(), this);
                    }
                }
                // Collisions are checked here during drawing, so they run once per repaint rather
                // than once per game tick.
                checkBulletCollisions();
                checkEnemyAttack();
                network.draw();
                g2d.setColor(Color.GRAY);
                g2d.drawRect(490,655,150,20);
                g2d.setColor(Color.RED);
                g2d.drawString("life: ", 410, 670);
                g2d.drawString("level "+currentLevel, 10, 30);
                g2d.drawString("score "+score, 10, 60);
                g2d.setColor(Color.GREEN);
                g2d.fillRect(490,655,life,20);
                tarkus.draw();
                break;
            case GAME_POST:
                g2d.setColor(Color.BLACK);
                g2d.fillRect(0, 0, screenWidth, screenHeight);
                g2d.setColor(Color.GREEN);
                // A level past NUM_LEVELS is only reached by passing the last level, so a lower
                // level means life ran out.
                if (currentLevel <= NUM_LEVELS){
                    g2d.drawString("Haha, loser !!", 250, 250);
                }else g2d.drawString("Congratulations, you've won.", 150, 280);
                g2d.drawString("final score: "+ score, 250, 310);
                g2d.drawString("press spacebar for new game, esc to quit", 50, 350);
                break;
        }
        paint(g);
    }
    
    public void checkEnemyAttack()
    {
        // Each active enemy overlapping the machine costs one life per check, so two overlapping
        // enemies drain two at a time.
        for(GameObject i : enemies)
        {
            if(i.getState() == GameObject.OBJ_ON
                && GameObject.checkCollision(i,tarkus))
                {
                    life--;
                }
        }
    }
    
    public void checkBulletCollisions()
    {
        for(GameObject i: bullets)
        {
            for(GameObject j : enemies)
            {
                // Once a bullet hits, its state is OBJ_OFF and it fails the test for the remaining
                // enemies, so one bullet removes at most one enemy.
                if(GameObject.checkCollision(j, i) && i.getState() == GameObject.OBJ_ON
                   && j.getState() == GameObject.OBJ_ON)
                {
                    j.setState(GameObject.OBJ_OFF);
                    j.clearTurn();
                    // While under 1000 ticks the wait grows by half each time the enemy is hit.
                    // With integer division 100 becomes 150, then 225, then 337, so it resurfaces
                    // more slowly.
                    if(j.getTurnSpeed()<1000) j.setTurnSpeed(j.getTurnSpeed()+j.getTurnSpeed()/2);
                    i.setState(GameObject.OBJ_OFF);
                    bulletCount--;
                    score+=enemyWorth;
                }
            }
            // Bullets do not wrap, so once past any screen edge they are switched off and counted
            // as free again.
            if(i.getState() == GameObject.OBJ_ON &&
                    (i.getX() > screenWidth || i.getX() < 0 ||
                    i.getY() < 0 || i.getY() > screenHeight))
            {
                i.setState(GameObject.OBJ_OFF);
                bulletCount--;
            }
        }
    }        
    
    @Override public void run()
    {
        // turn alternates between 1 and 0, so keys are handled only on ticks where it is 1, about
        // every 100 ms.
        int turn = 1;
        // Runs until escape or destroy clears game.
        while(game == Thread.currentThread())
        {
            try{Thread.sleep(TIME);}catch(Exception e){}
            
            if (game_state == GAME_START)
            {
                updateBullets();
                updateEnemyTurns();
                network.updateImages();
                tarkus.updateImage();
                checkLevelComplete();
                
                // Life is checked after checkLevelComplete, so a level finished on the same tick
                // that life reaches zero still advances before the game ends.
                if(life <= 0) game_state = GAME_POST;
            }
            
            // keys are handled on every second tick
            if (turn!=0)
            {
                doKeyResponseStuff();
            }
            
            // repaint asks AWT to call update, which draws the scene and runs the collision
            // checks.
            repaint();
            turn = (turn == 0) ? 1 : 0;
        }
    }
    
    public void checkLevelComplete()
    {
        if(network.checkIfTree())
        {
            // The reward uses networkWorth for the level just finished, before startNextLevel
            // raises it: finishing level 1 adds 100.
            score+=networkWorth;
            startNextLevel();
        }
    }
    
    public void startNextLevel()
    {
        System.out.println("new level");
        currentLevel++;
        // Finishing level 10 makes currentLevel 11 and ends the game. The GAME_POST screen shows
        // the winning message because 11 is above NUM_LEVELS.
        if(currentLevel == NUM_LEVELS+1)
        {
            System.out.println("You won");
            game_state = GAME_POST;
            return;
        }
        enemyWorth = 25*currentLevel;
        networkWorth = 100*currentLevel;
        // The pool is rebuilt with every bullet off, so the count starts from zero again. Life is
        // carried over between levels.
        bulletCount = 0;
        initializeBullets();
        initializeNetwork(currentLevel);
        initializeEnemies(currentLevel);
        game_state = GAME_START;
    }
    
    public void updateEnemyTurns()
    {
        for(GameObject i: enemies)
        {
            // Off enemies count ticks until turnSpeed, then replay their surfacing animation under
            // STATE_SURFACING.
            if(i.getState() == GameObject.OBJ_OFF)
            {
                i.incTurn();
                // turnCount is cleared when an enemy is hit and again here, so each wait counts
                // from zero up to exactly turnSpeed.
                if(i.checkTime()==i.getTurnSpeed())
                {
                    i.setState(STATE_SURFACING);
                    // This advances the surfacing list one step. A list left at 8 by an earlier
                    // surfacing wraps to 0, so the animation replays from its first frame.
                    i.updateImage();
                    i.clearTurn();
                }
            }
            else if (i.getState() == GameObject.OBJ_ON)
            {
                i.setRandomValuesAndUpdateAll();
            }
            else i.updateImage();
        }
    }
    
    public void updateBullets()
    {
        for(int i=0; i < BULLET_MAX; i++)
        {
            if (bullets[i].getState() == GameObject.OBJ_ON) bullets[i].updatePos();
        }
    }
    
    /**
     * Returns the index of the first bullet in OBJ_OFF. Callers check bulletCount against
     * BULLET_MAX first, relying on the count matching the pool.
     */
    public int getFirstFreeBullet()
    {
        for (int i = 0; i < BULLET_MAX; i++)
            if(bullets[i].getState() == GameObject.OBJ_OFF) return i;
        return -1; //no bullets are free
    }
    
    /**
     * Key handlers only set or clear flags; doKeyResponseStuff acts on them from the game thread.
     */
    public void keyPressed(KeyEvent e)
    {
        switch(e.getKeyCode()){
            case KeyEvent.VK_DOWN: downKey = true; break;
            case KeyEvent.VK_UP: upKey = true; break;
            case KeyEvent.VK_LEFT: leftKey = true; break;
            case KeyEvent.VK_RIGHT: rightKey = true; break;
            case KeyEvent.VK_ENTER: enter = true; break;
            case KeyEvent.VK_SPACE: spacebar = true; break;
            case KeyEvent.VK_ESCAPE: escKey = true; break;
        }
    }
    
    public void keyReleased(KeyEvent e)
    {
        switch(e.getKeyCode()){
            case KeyEvent.VK_DOWN: downKey = false; break;
            case KeyEvent.VK_UP: upKey = false; break;
            case KeyEvent.VK_LEFT: leftKey = false; break;
            case KeyEvent.VK_RIGHT: rightKey = false; break;
            case KeyEvent.VK_ENTER: enter = false; break;
            case KeyEvent.VK_ESCAPE: escKey = false; break;
            case KeyEvent.VK_SPACE: spacebar = false; break;
        }
    }
    
    public void keyTyped(KeyEvent e) { }
    
    public void doKeyResponseStuff()
    {
        if(leftKey)
        {
            tarkus.rotateLeft();
            tarkus.setVel(20);
        }
        if(rightKey)
        {
            tarkus.rotateRight();
            tarkus.setVel(20);
        }
        if(upKey)
        {
            tarkus.updatePos();
        }
        if(downKey)
        {
            // updatePos runs between two invert and setVel(getMag()) pairs. The move uses the
            // inverted velocity, and the second pair leaves the machine as it was before.
            tarkus.invert();
            tarkus.setVel(tarkus.getMag());
            tarkus.updatePos();
            tarkus.invert();
            tarkus.setVel(tarkus.getMag());
        }
        // Spacebar starts the game, fires, or restarts, depending on game_state. Held down in
        // GAME_START it fires one bullet per key-handling tick until the pool is used up.
        if(spacebar)
        {
            if(game_state == GAME_PRE) game_state = GAME_START;
            else if( game_state == GAME_START)
            {
                if(bulletCount < BULLET_MAX)
                {
                    int num = getFirstFreeBullet();
                    // The machine velocity is divided by its magnitude and scaled to 20 per tick,
                    // and the bullet starts at the machine's center. A velocity of (0,-20) with
                    // magnitude 20 gives a bullet velocity of (0,-20).
                    bullets[num].setVelX((int)(((double)tarkus.getVelX()/tarkus.getMag()) * 20));
                    bullets[num].setVelY((int)(((double)tarkus.getVelY()/tarkus.getMag()) * 20));
                    bullets[num].setX(tarkus.getX()+tarkus.getWidth()/2);
                    bullets[num].setY(tarkus.getY()+tarkus.getHeight()/2);
                    bullets[num].setState(GameObject.OBJ_ON);
                    bulletCount++;
                    shootPotato.stop();
                    shootPotato.setFramePosition(0);
                    shootPotato.start();
                }
            }
            else if( game_state == GAME_POST){ restartGame(); }
        }
        if(enter)
        {
            network.checkCollisions(tarkus);
        }
        // Escape quits only from GAME_POST; clearing game ends the run loop after this pass.
        if(escKey && game_state == GAME_POST)
        {
            System.out.println("End game");
            game = null;
            removeKeyListener(this);
            clearKeys();
        }
        repaint();
    }
    
    public void clearKeys()
    {
        rightKey = leftKey = upKey = downKey = enter = spacebar = false;
    }
    
    public int getScreenWidth()
    {
        return screenWidth;
    }
    
    public int getScreenHeight()
    {
        return screenHeight;
    }

    @Override
    public void destroy() {
        // Clearing game stops the run loop before the clips are closed.
        game = null;
        continuousMusic.stop();
        continuousMusic.close();
        shootPotato.close();
        frogBorn.close();
    }
}
