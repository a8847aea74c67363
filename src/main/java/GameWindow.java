import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Starts the game the way an applet host would: a window holding the applet at its own size,
 * then init(), focus and start().
 */
public class GameWindow
{
    /**
     * Creates the window, then init(), fixes the size, and only then shows the window, focuses and
     * starts the game.
     */
    public static void main(String[] args)
    {
        Frame frame = new Frame("Toxic Potatoes");
        final GameClass game = new GameClass();
        frame.add(game);
        game.init();
        // The frame's layout follows the preferred size, which keeps the applet at the size
        // Network reads when it places the stations.
        game.setPreferredSize(new Dimension(game.getScreenWidth(), game.getScreenHeight()));
        frame.setResizable(false);
        // pack() has to follow setPreferredSize() so the window is sized to fit the applet.
        frame.pack();
        frame.addWindowListener(new WindowAdapter()
        {
            @Override public void windowClosing(WindowEvent e)
            {
                game.destroy();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        // Focus is requested before start() so key presses reach the applet's listener from the
        // first tick.
        game.requestFocus();
        game.start();
    }
}
