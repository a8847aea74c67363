/*
 * Moves an object in one of sixteen directions 22.5 degrees apart, held as motion 0 to 15, where 0
 * points right and higher values turn counterclockwise on screen. Turning changes only motion. The
 * velocity in GameObject is recomputed only when setVel runs again, and draw rotates the image to
 * match motion.
 */
import java.applet.Applet;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

public class Machine extends GameObject {
	private int mag;
	private int motion;

	public Machine(int imageCount, int numOfStates, Image[] imgArray, int x, int y, Applet applet) {
		super(imageCount, numOfStates, imgArray, x, y, applet);
		// Set before setVel so the starting velocity points up: motion 4 with speed 20 gives (0,
		// -20).
		motion = 4;
		setVel(20);
	}

	public void draw() {
		Graphics2D g2d = applet.g2d;
		transform = new AffineTransform();
		transform.translate(getX(), getY());
		// The image faces up unrotated, so motion 4 rotates by 0; motion 0 rotates by -(0 - 90) =
		// 90 degrees, clockwise on screen, to face right, about the image centre.
		transform.rotate(-Math.toRadians(getMotion() * 22.5 - 90), getWidth() / 2, getHeight() / 2);
		g2d.drawImage(getImage(), transform, applet);
	}

	public void rotateLeft() {
		motion++;
		// Wrapping keeps motion inside the sixteen switch cases.
		if (motion == 16)
			motion = 0;
	}

	public void rotateRight() {
		motion--;
		if (motion == -1)
			motion = 15;
	}

	public void invert() {
		// Eight of sixteen steps is a half turn: 12 becomes 20 % 16 = 4.
		motion = (motion + 8) % 16;
	}

	public int getMotion() {
		return motion;
	}

	public int getMag() {
		return mag;
	}

	public void setVel(int mag) { // size of velocity vector 'movespeed.'
		this.mag = mag;
		// Screen y grows downward, so each sine term is negated, and the casts truncate toward
		// zero: with mag 20 and motion 2, 20 * cos 45 degrees is 14.14, so velX is 14 and velY is
		// -14.
		switch (motion) {
		case 0:
			super.setVelX(mag);
			super.setVelY(0);
			break;
		case 1:
			super.setVelX((int) (Math.cos(Math.toRadians(22.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(22.5)) * mag));
			break;
		case 2:
			super.setVelX((int) (Math.cos(Math.toRadians(45)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(45)) * mag));
			break;
		case 3:
			super.setVelX((int) (Math.cos(Math.toRadians(67.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(67.5)) * mag));
			break;
		case 4:
			super.setVelX(0);
			super.setVelY(-mag);
			break;
		case 5:
			super.setVelX((int) (Math.cos(Math.toRadians(112.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(112.5)) * mag));
			break;
		case 6:
			super.setVelX((int) (Math.cos(Math.toRadians(135)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(135)) * mag));
			break;
		case 7:
			super.setVelX((int) (Math.cos(Math.toRadians(157.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(157.5)) * mag));
			break;
		case 8:
			super.setVelX(-mag);
			super.setVelY(0);
			break;
		case 9:
			super.setVelX((int) (Math.cos(Math.toRadians(202.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(202.5)) * mag));
			break;
		case 10:
			super.setVelX((int) (Math.cos(Math.toRadians(225)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(225)) * mag));
			break;
		case 11:
			super.setVelX((int) (Math.cos(Math.toRadians(247.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(247.5)) * mag));
			break;
		case 12:
			super.setVelX(0);
			super.setVelY(mag);
			break;
		case 13:
			super.setVelX((int) (Math.cos(Math.toRadians(292.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(292.5)) * mag));
			break;
		case 14:
			super.setVelX((int) (Math.cos(Math.toRadians(315)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(315)) * mag));
			break;
		case 15:
			super.setVelX((int) (Math.cos(Math.toRadians(337.5)) * mag));
			super.setVelY(-(int) (Math.sin(Math.toRadians(337.5)) * mag));
			break;
		
		}
	}
}
