/*
 * Tests drive GameClass without its own thread: newGame runs init(), key() hands synthetic key
 * events straight to every registered listener, press() wraps one doKeyResponseStuff call between
 * a press and a release, tick() calls the in-play update methods, and frame() paints through
 * update() and returns game.scene for pixel checks. Reflection helpers read and write private
 * fields such as game_state, life, score, currentLevel, imageSet and spanningTree. The single
 * shared field is game, which each test sets through newGame and which the @After method destroys.
 * Only the last test starts the real loop thread and polls it with waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job, driving GameClass as GameWindow joins it: init(), keys through the registered
 * listener, the methods that run() calls each tick, and update() for a frame.
 */
public class GameClassTest
{
    /**
     * The first three are the game_state values the tests compare against; SURFACING is the state
     * a frog reports between OBJ_OFF and OBJ_ON.
     */
    private static final int PRE = 0, START = 1, POST = 2, SURFACING = 666;
    private GameClass game;

    /**
     * Runs after every test, failed ones included; the null check covers a test that failed before
     * newGame assigned the field.
     */
    @After public void stopMusic()
    {
        if(game != null) game.destroy();
    }

    private GameClass newGame()
    {
        game = new GameClass();
        game.init();
        return game;
    }

    /**
     * Space on the PRE screen starts level one, then every image of the machine, stations, frogs
     * and potatoes is waited for, so later frames paint loaded pictures.
     */
    private GameClass started()
    {
        newGame();
        press(KeyEvent.VK_SPACE);
        ready(game.tarkus);
        ready(game.network.getStations());
        ready(game.enemies);
        ready(game.bullets);
        return game;
    }

    /**
     * Reads each object's private imageSet through GameObject and registers every image under ID
     * 0; an interrupt becomes a test failure.
     */
    private void ready(GameObject... objects)
    {
        MediaTracker tracker = new MediaTracker(game);
        for(GameObject o : objects)
            for(java.awt.Image image : (java.awt.Image[])get(o, GameObject.class, "imageSet")) tracker.addImage(image, 0);
        try{tracker.waitForAll();}catch(InterruptedException e){throw new AssertionError(e);}
    }

    /**
     * getDeclaredField only sees fields declared on that exact class, which is why callers name
     * GameObject, Network or GameClass explicitly; a missing name fails the test.
     */
    private static Field access(Class<?> type, String name)
    {
        try{
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch(ReflectiveOperationException e) {throw new AssertionError(e);}
    }

    private static Object get(Object target, Class<?> type, String name)
    {
        try{return access(type, name).get(target);}
        catch(IllegalAccessException e) {throw new AssertionError(e);}
    }

    /**
     * setInt needs an int field; any other type makes reflection throw.
     */
    private void set(String name, int value)
    {
        try{access(GameClass.class, name).setInt(game, value);}
        catch(IllegalAccessException e) {throw new AssertionError(e);}
    }

    private int field(String name){return (Integer)get(game, GameClass.class, name);}

    private void key(int code, boolean down)
    {
        // Source is the game, time and modifiers zero; calling the listeners directly skips the
        // AWT event queue, so this works on the test thread with no visible window.
        KeyEvent e = new KeyEvent(game, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        for(KeyListener l : game.getKeyListeners())
        {
            if(down) l.keyPressed(e);
            else l.keyReleased(e);
        }
    }

    /** A tap that one key tick of run() sees. */
    private void press(int code)
    {
        // Releasing after the single key pass keeps the key from still counting as held on the
        // next press or tick.
        key(code, true);
        game.doKeyResponseStuff();
        key(code, false);
    }

    /** The in-play part of one tick of run(). */
    private void tick()
    {
        // Same order as the loop: potatoes move first, then frogs, then the images, and last the
        // check for a finished network.
        game.updateBullets();
        game.updateEnemyTurns();
        game.network.updateImages();
        game.tarkus.updateImage();
        game.checkLevelComplete();
    }

    private BufferedImage frame()
    {
        // The 700x700 image is only a target for update(); the test inspects game.scene, where the
        // frame is drawn.
        BufferedImage screen = new BufferedImage(700, 700, BufferedImage.TYPE_INT_RGB);
        game.update(screen.getGraphics());
        return game.scene;
    }

    /**
     * Masking drops the alpha byte so comparisons use plain 0xRRGGBB values.
     */
    private static int rgb(BufferedImage image, int x, int y){return image.getRGB(x, y) & 0xFFFFFF;}

    /**
     * Counts over the half-open box [x0,x1) by [y0,y1); for example 50..600 by 30..260 scans 550
     * by 230, that is 126500 pixels.
     */
    private static int count(BufferedImage image, int rgb, int x0, int y0, int x1, int y1)
    {
        int n = 0;
        for(int x = x0; x < x1; x++)
            for(int y = y0; y < y1; y++)
                if(rgb(image, x, y) == rgb) n++;
        return n;
    }

    private void enterOver(GameObject station)
    {
        // Puts the machine 15 pixels up and left of the station before Enter, the offset the
        // selection tests rely on.
        game.tarkus.setX(station.getX() - 15);
        game.tarkus.setY(station.getY() - 15);
        press(KeyEvent.VK_ENTER);
    }

    private void toggle(EdgePipe pipe)
    {
        // Enter over one end then the other selects the pipe between them, and repeating it
        // deselects it, as the tests assert through getState.
        enterOver(game.network.getNodeByLocation(pipe.nodeA));
        enterOver(game.network.getNodeByLocation(pipe.nodeB));
    }

    @SuppressWarnings("unchecked")
    private ArrayList<EdgePipe> tree(){return (ArrayList<EdgePipe>)get(game.network, Network.class, "spanningTree");}

    /** The first frog; the others stay sunk. */
    private GameObject oneFrog()
    {
        // A turn speed of 100000 ticks keeps every frog under water for any test; a test that
        // needs a frog lowers its own speed again.
        for(GameObject frog : game.enemies) frog.setTurnSpeed(100000);
        return game.enemies[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls at most 100 times, 20 ms apart (about two seconds), then asserts, so a timeout
        // shows as a failed condition.
        for(int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    @Test public void instructionsThenSpaceStartsLevelOne()
    {
        newGame();
        // Before space the game is in PRE: more than 500 green pixels in the upper area and black
        // at (600,600).
        BufferedImage shown = frame();
        assertEquals(PRE, field("game_state"));
        assertTrue(count(shown, 0x00FF00, 50, 30, 600, 260) > 500);
        assertEquals(0x000000, rgb(shown, 600, 600));

        press(KeyEvent.VK_SPACE);
        assertEquals(START, field("game_state"));
        assertEquals(1, field("currentLevel"));
        assertEquals(4, game.network.getStations().length);
        assertEquals(GameObject.OBJ_ON, game.tarkus.getState());
    }

    @Test public void arrowsTurnStepAndWrap()
    {
        started();
        Machine m = game.tarkus;
        // Left raises motion from 4 to 5 with velocity (-7,-18); two rights bring it to 3 with
        // velocity (7,-18).
        press(KeyEvent.VK_LEFT);
        assertEquals(5, m.getMotion());
        assertEquals(-7, m.getVelX());
        assertEquals(-18, m.getVelY());
        press(KeyEvent.VK_RIGHT);
        press(KeyEvent.VK_RIGHT);
        assertEquals(3, m.getMotion());
        assertEquals(7, m.getVelX());

        // Up adds the velocity, 250+7=257 and 250-18=232; down subtracts it again without turning.
        press(KeyEvent.VK_UP);
        assertEquals(257, m.getX());
        assertEquals(232, m.getY());
        press(KeyEvent.VK_DOWN);
        assertEquals(250, m.getX());
        assertEquals(250, m.getY());
        assertEquals(3, m.getMotion());
        assertEquals(-18, m.getVelY());

        for(int i = 0; i < 3; i++) press(KeyEvent.VK_RIGHT);
        // Past the right edge, one step up wraps x back to 0.
        m.setX(770);
        press(KeyEvent.VK_UP);
        assertEquals(0, m.getX());
    }

    @Test public void spaceFiresFromTheCentreUpToThirtyAndFreesThoseThatLeave()
    {
        started();
        press(KeyEvent.VK_SPACE);
        GameObject potato = game.bullets[0];
        assertEquals(GameObject.OBJ_ON, potato.getState());
        // The potato leaves 30 pixels in from the machine at (250,250), flying straight up at 20 a
        // tick.
        assertEquals(280, potato.getX());
        assertEquals(280, potato.getY());
        assertEquals(0, potato.getVelX());
        assertEquals(-20, potato.getVelY());

        // Thirty-one presses still leave thirty in flight, so the extra shot is dropped.
        for(int i = 1; i < 31; i++) press(KeyEvent.VK_SPACE);
        int flying = 0;
        for(GameObject b : game.bullets) if(b.getState() == GameObject.OBJ_ON) flying++;
        assertEquals(30, flying);

        // Fifteen ticks take each potato from 280 to 280-15*20=-20, off the top; the frame is what
        // switches them off, after which slot 0 is reused.
        for(int i = 0; i < 15; i++) tick();
        frame();
        for(GameObject b : game.bullets) assertEquals(GameObject.OBJ_OFF, b.getState());
        press(KeyEvent.VK_SPACE);
        assertEquals(GameObject.OBJ_ON, game.bullets[0].getState());
    }

    @Test public void frogsSurfaceRoamDrainAndSinkWhenHit()
    {
        started();
        GameObject frog = oneFrog();
        // With turn speed 20 the frog stays OFF for 19 ticks and starts surfacing on the 20th,
        // then is ON once its position reaches 8 and a frame is drawn.
        frog.setTurnSpeed(20);
        for(int i = 0; i < 19; i++) tick();
        assertEquals(GameObject.OBJ_OFF, frog.getState());
        tick();
        assertEquals(SURFACING, frog.getState());
        while(frog.getPos() != 8) tick();
        frame();
        assertEquals(GameObject.OBJ_ON, frog.getState());

        // A seeded Random makes the roaming step repeatable.
        frog.random = new Random(3);
        frog.setX(400);
        frog.setY(400);
        tick();
        assertTrue(frog.getX() != 400 || frog.getY() != 400);

        // A frog touching the machine drains one life per frame, 150 to 149.
        frog.setX(game.tarkus.getX() + 10);
        frog.setY(game.tarkus.getY() + 10);
        frame();
        assertEquals(149, field("life"));

        // A hit in the next frame sinks the frog, frees the potato, adds 25 to score and raises
        // the frog's turn speed from 20 to 30, so it surfaces again after 30 ticks.
        press(KeyEvent.VK_SPACE);
        frame();
        assertEquals(GameObject.OBJ_OFF, frog.getState());
        assertEquals(GameObject.OBJ_OFF, game.bullets[0].getState());
        assertEquals(25, field("score"));
        assertEquals(30, frog.getTurnSpeed());
        for(int i = 0; i < 30; i++) tick();
        assertEquals(SURFACING, frog.getState());
    }

    /** Moves the stations to the given spots and builds the pipes and the tree again. */
    private void place(int... xy)
    {
        // Both the nodes and the station objects move, so the rebuilt pipes and tree match what is
        // drawn; setState(false) clears any selection. xy needs two values a node.
        GameObject[] stations = game.network.getStations();
        StationNode[] nodes = (StationNode[])get(game.network, Network.class, "stationNodes");
        for(int i = 0; i < nodes.length; i++)
        {
            nodes[i].x = xy[2*i];
            nodes[i].y = xy[2*i+1];
            nodes[i].setState(false);
            stations[i].setX(xy[2*i]);
            stations[i].setY(xy[2*i+1]);
        }
        game.network.createPipes();
        game.network.createSpanningTree();
    }

    @Test public void enterSelectsTheSpanningTreeToEndTheLevel()
    {
        started();
        GameObject[] stations = game.network.getStations();
        // a triangle as long as the tree, the fourth station left out
        place(140, 140, 210, 140, 140, 210, 280, 70);
        EdgePipe[] triangle = {game.network.getEdgeByNodes(stations[0], stations[1]),
            game.network.getEdgeByNodes(stations[0], stations[2]), game.network.getEdgeByNodes(stations[1], stations[2])};
        for(EdgePipe p : triangle) toggle(p);
        tick();
        assertEquals(1, field("currentLevel"));
        for(EdgePipe p : triangle) toggle(p);

        // a square: any three sides are a shortest tree
        place(140, 140, 210, 140, 140, 210, 210, 210);
        // Enter away from every station selects nothing; every station stays at state 1.
        game.tarkus.setX(35);
        game.tarkus.setY(35);
        press(KeyEvent.VK_ENTER);
        for(GameObject s : stations) assertEquals(1, s.getState());

        ArrayList<EdgePipe> tree = tree();
        GameObject a = game.network.getNodeByLocation(tree.get(0).nodeA);
        // Enter over one station marks it 555 and a second Enter returns it to 1.
        enterOver(a);
        assertEquals(555, a.getState());
        enterOver(a);
        assertEquals(1, a.getState());

        // extra is the last pipe outside the stored tree; side is a pipe outside it as long as
        // tree(0), which in the square is the fourth side.
        EdgePipe extra = null;
        EdgePipe side = null;
        for(EdgePipe p : (EdgePipe[])get(game.network, Network.class, "pipes"))
        {
            if(!tree.contains(p)) extra = p;
            if(!tree.contains(p) && p.getEdgeLength() == tree.get(0).getEdgeLength()) side = p;
        }
        // An extra pipe chosen with the tree keeps the level at 1 with score 0.
        toggle(extra);
        assertTrue(extra.getState());
        for(int i = 1; i < tree.size(); i++) toggle(tree.get(i));
        tick();
        toggle(tree.get(0));
        tick();
        assertEquals(1, field("currentLevel"));
        assertEquals(0, field("score"));

        GameObject[] frogs = game.enemies;
        // Swapping tree(0) for the other side gives three sides that are not the stored tree, yet
        // the level advances: score 100, eight stations, a new frog array.
        toggle(extra);
        assertFalse(extra.getState());
        toggle(tree.get(0));
        toggle(side);
        tick();
        assertEquals(2, field("currentLevel"));
        assertEquals(100, field("score"));
        assertEquals(8, game.network.getStations().length);
        assertTrue(frogs != game.enemies);

        // Building a network with these arguments shows ten stations after the next frame.
        game.network.createNewestNetwork(2, 5);
        frame();
        assertEquals(10, game.network.getStations().length);
    }

    private void finishLevel()
    {
        ready(game.network.getStations());
        // Waits for the station images, then selects every edge of the stored tree, and one tick
        // checks it.
        for(EdgePipe p : tree()) toggle(p);
        tick();
    }

    @Test public void endScreensRestartAndQuit() throws InterruptedException
    {
        started();
        // Escape during play leaves the state at START and the one key listener in place.
        press(KeyEvent.VK_ESCAPE);
        assertEquals(START, field("game_state"));
        assertEquals(1, game.getKeyListeners().length);

        set("currentLevel", 9);
        set("life", 40);
        // Starting from level 9, two finished levels reach POST, and this end screen has green in
        // the box 150..240 by 255..285.
        finishLevel();
        finishLevel();
        assertEquals(POST, field("game_state"));
        assertTrue(count(frame(), 0x00FF00, 150, 255, 240, 285) > 0);

        // Space on POST restarts at level 1 with score 0 and life 150; a hit then gives 25 and a
        // finished level 100 more, 125.
        press(KeyEvent.VK_SPACE);
        assertEquals(START, field("game_state"));
        assertEquals(1, field("currentLevel"));
        assertEquals(0, field("score"));
        assertEquals(150, field("life"));
        ready(game.enemies);
        ready(game.bullets);
        GameObject frog = oneFrog();
        frog.setState(GameObject.OBJ_ON);
        frog.setX(game.tarkus.getX() + 10);
        frog.setY(game.tarkus.getY() + 10);
        press(KeyEvent.VK_SPACE);
        frame();
        assertEquals(25, field("score"));
        finishLevel();
        assertEquals(125, field("score"));

        game.destroy();
        GameClass lost = newGame();
        // The loop thread is read before start; a second start call must leave that thread as the
        // one that runs.
        Thread loop = (Thread)get(lost, GameClass.class, "game");
        lost.start();
        lost.start();
        key(KeyEvent.VK_SPACE, true);
        waitFor(() -> field("game_state") == START);
        key(KeyEvent.VK_SPACE, false);
        set("life", 0);
        waitFor(() -> field("game_state") == POST);
        assertEquals(0, count(frame(), 0x00FF00, 150, 255, 240, 285));
        // Escape on POST removes the key listeners; a later space no longer restarts and the loop
        // thread ends within a second.
        key(KeyEvent.VK_ESCAPE, true);
        waitFor(() -> lost.getKeyListeners().length == 0);
        key(KeyEvent.VK_SPACE, true);
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertEquals(POST, field("game_state"));
    }

    @Test public void aFrameDrawsEveryPartOfPlay()
    {
        started();
        EdgePipe pipe = tree().get(0);
        toggle(pipe);
        set("life", 100);
        GameObject frog = oneFrog();
        frog.setState(GameObject.OBJ_ON);
        frog.setX(400);
        frog.setY(500);
        game.tarkus.setX(100);
        game.tarkus.setY(450);
        press(KeyEvent.VK_SPACE);
        // Four moves take the potato from (130,480) to (130,400), so its colour shows at
        // (135,405).
        for(int i = 0; i < 4; i++) game.updateBullets();
        BufferedImage shown = frame();

        // The remaining points are checked for their colours: (100,600), a frog in one of two
        // colours, the selected station's centre, the machine at (130,480) and red near the top
        // left.
        assertEquals(0x6B4F2A, rgb(shown, 100, 600));
        int frogColour = rgb(shown, 420, 520);
        assertTrue(frogColour == 0x8000C0 || frogColour == 0xB040F0);
        assertEquals(0xF0D090, rgb(shown, 135, 405));
        assertTrue(count(shown, 0x0000FF, 0, 0, 700, 320) > 0);
        assertTrue(count(shown, 0x00FF00, 0, 0, 700, 320) > 0);
        GameObject a = game.network.getNodeByLocation(pipe.nodeA);
        assertEquals(0xFFFF00, rgb(shown, a.getX() + 15, a.getY() + 15));
        assertEquals(0xFF8C00, rgb(shown, 130, 480));
        assertTrue(count(shown, 0xFF0000, 0, 0, 200, 70) > 0);
        // With life set to 100 the green run ends between x=589 and x=591.
        assertEquals(0x00FF00, rgb(shown, 589, 665));
        assertEquals(0x6B4F2A, rgb(shown, 591, 665));
    }
}
