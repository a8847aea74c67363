/**
 * Holds one station's coordinates, a flag createSpanningTree sets once the station joins the built
 * tree, and a count of player-selected pipes touching it.
 */
class StationNode {
	private boolean state;
	public int x, y;
	private int playerSelect;

	public StationNode(int x, int y) {
		this.x = x;
		this.y = y;
		state = false;
		playerSelect = 0;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}

	public int selected() {
		return playerSelect;
	}

	public void incSelect() {
		playerSelect++;
	}

	public void decSelect() {
		playerSelect--;
	}
}
