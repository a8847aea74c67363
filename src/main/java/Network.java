/*
 * Builds a puzzle of stations laid out in horizontal bands, one cluster per band, with a candidate
 * pipe for every pair inside a cluster and one pipe between adjacent clusters. createNetwork
 * places StationNodes, createPipes sorts pipes by length and createSpanningTree builds a shortest
 * tree; createGameObjects then reads the stored coordinates. During play checkCollisions toggles
 * pipes between stations the avatar touches in turn, and checkIfTree tests the selection.
 * Stations, nodes and pipes are matched to one another only by x and y coordinates.
 */
import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class Network {
	private int numOfClusters, numOfStations;
	private GameObject[] stations;
	private Image[] station_imgs;
	private int[][] station_coords;
	private StationNode[] stationNodes;
	private EdgePipe[] pipes;
	private ArrayList<EdgePipe> spanningTree;
	private GameObject tail, head;
	private Applet applet;

	public Network(int numOfClusters, int numOfStations, Image station_img, Image station_img2, Image station_on_img,
			Applet applet) {
		this.numOfClusters = numOfClusters;
		this.numOfStations = numOfStations;
		stations = new GameObject[numOfStations * numOfClusters];
		station_imgs = new Image[3];
		station_imgs[0] = station_img;
		station_imgs[1] = station_img2;
		station_imgs[2] = station_on_img;
		this.applet = applet;
		stationNodes = new StationNode[numOfStations * numOfClusters];
		// Pairs per cluster plus links between adjacent clusters: 3 clusters of 4 stations give 6
		// * 3 + 2 = 20 pipes.
		pipes = new EdgePipe[numOfStations * (numOfStations - 1) / 2 * numOfClusters + numOfClusters - 1];
		head = null;
		tail = null;
		createNetwork();
		createGameObjects();
	}

	/**
	 * Any tree of selected pipes counts when it reaches every station and is no longer than the
	 * built tree, so an equally short tree of other pipes ends the level too.
	 */
	public boolean checkIfTree() {
		// Each outer pass spreads reachability over every selected pipe touching a reached
		// station; n - 1 passes cover any path through n stations.
		HashSet<StationNode> reached = new HashSet<StationNode>();
		reached.add(stationNodes[0]);
		for (int i = 1; i < stationNodes.length; i++)
			for (EdgePipe pipe : pipes)
				if (pipe.getState() && (reached.contains(pipe.nodeA) || reached.contains(pipe.nodeB))) {
					reached.add(pipe.nodeA);
					reached.add(pipe.nodeB);
				}
		double extraLength = 0;
		for (EdgePipe pipe : pipes)
			if (pipe.getState())
				extraLength += pipe.getEdgeLength();
		for (EdgePipe pipe : spanningTree) {
			extraLength -= pipe.getEdgeLength();
		}
		// The 1e-6 margin absorbs rounding in the summed lengths so an equally long selection
		// passes.
		if (reached.size() < stationNodes.length || extraLength > 1e-6)
			return false;
		// A connected selection over all stations with as many pipes as the built tree, stations
		// minus one, has no cycle.
		if (spanningTree.size() == getNumOfSelectedEdges()) {
			return true;
		}
		return false;
	}

	public int getNumOfSelectedEdges() {
		int count = 0;
		for (EdgePipe pipe : pipes) {
			if (pipe.getState())
				count++;
		}
		return count;
	}

	public void createNetwork() {
		station_coords = new int[numOfStations * numOfClusters][2]; // first index refers to a specific station, second
																	// index refers to either its
																	// x or y value
		int height = applet.getHeight() / numOfClusters;
		Random rng = new Random();
		int x = -1;
		int y = -1;
		for (int i = 0; i < numOfClusters; i++) {
			for (int j = 0; j < numOfStations; j++) {
				boolean unique = false;
				while (!unique) {
					// Stations sit on a 70-pixel grid, 10 columns by 5 rows per band, so the retry
					// loop only ends while a cluster has no more stations than free cells.
					x = (70 * (int) (rng.nextFloat() * 10));
					int temp = (70 * (int) (rng.nextFloat() * 5));
					System.out.println("y: " + temp);
					System.out.println("i: " + i);
					y = temp + i * height;
					System.out.println("uniqe is false");
					
					// end is the previous index, checked inclusively; for the first station it is
					// -1 and the check passes. Distinct positions keep the coordinate lookups
					// unambiguous.
					unique = isUnique(i * numOfStations + j - 1, x, y);
					
				}
				station_coords[i * numOfStations + j][0] = x;
				station_coords[i * numOfStations + j][1] = y;
				stationNodes[i * numOfStations + j] = new StationNode(x, y);
				System.out.println("x: " + x + "\ty: " + y);
			}

		}
		// The tree is built from the sorted pipes, so this order is required.
		createPipes();
		createSpanningTree();
	}
	public boolean isUnique(int end,int x, int y)
	{
		for(int i = 0;i <= end;i++)
		{
			if(station_coords[i][0] == x && station_coords[i][1] == y)
				return false;
		}
		return true;
	}

	/**
	 * Places stations at any pixel across the width and within each band, without a duplicate
	 * check, then builds pipes and tree as createNetwork does.
	 */
	public void createNetwork2() {
		station_coords = new int[numOfStations * numOfClusters][2]; // first index refers to a specific station, second
																	// index refers to either its
																	// x or y value
		int width = applet.getWidth();
		int height = applet.getHeight() / numOfClusters;
		Random rng = new Random();
		float rand;
		for (int i = 0; i < numOfClusters; i++) {
			for (int j = 0; j < numOfStations; j++) {
				int x, y;
				rand = rng.nextFloat();
				x = (int) (rand * width);

				rand = rng.nextFloat();
				int temp = (int) (rand * height);
				System.out.println("y: " + temp);
				System.out.println("i: " + i);
				y = temp + (i * height);

				station_coords[i * numOfStations + j][0] = x;
				station_coords[i * numOfStations + j][1] = y;
				stationNodes[i * numOfStations + j] = new StationNode(x, y);
				System.out.println("x: " + x + "\ty: " + y);
			}

		}
		createPipes();
		createSpanningTree();
	}

	public void createPipes() {
		int count = 0;
		for (int i = 0; i < numOfClusters; i++) {
			for (int j = i * numOfStations; j < numOfStations * (i + 1); j++) {
				// With k > j inside one cluster's index range, each pair gets exactly one pipe.
				for (int k = j + 1; k < numOfStations * (i + 1); k++) {
					pipes[count] = new EdgePipe(stationNodes[j], stationNodes[k]);
					count++;
				}
			}
		}
		// links the last station of each cluster to the first station of the next one
		for (int i = 0; i < numOfClusters - 1; i++) {
			// With 4 stations per cluster, i = 0 joins stations 3 and 4.
			pipes[count] = new EdgePipe(stationNodes[(numOfStations * (i + 1) - 1)], stationNodes[numOfStations * (i + 1)]);
			count++;
		}
		// Exchange sort into ascending length; createSpanningTree starts from pipes[0] as the
		// shortest.
		for (int i = 0; i < pipes.length - 1; i++) {

			for (int j = i + 1; j < pipes.length; j++) {
				if (pipes[j].getEdgeLength() < pipes[i].getEdgeLength()) {
					EdgePipe temp = pipes[j];
					pipes[j] = pipes[i];
					pipes[i] = temp;
				}
			}
		}
		for (EdgePipe pipe : pipes)
			System.out.println("length: " + pipe.getEdgeLength());
	}

	public void createSpanningTree() {
		spanningTree = new ArrayList<EdgePipe>();
		spanningTree.add(pipes[0]);
		pipes[0].nodeA.setState(true);
		pipes[0].nodeB.setState(true);
		while (!spannedTree()) {
			System.out.println("still creating the spanning tree");
			// Resetting i restarts the scan at pipes[1], so each pipe added is the shortest with
			// exactly one joined end, giving a minimum spanning tree with one pipe per station
			// after the first two.
			for (int i = 1; i < pipes.length; i++) {
				if ((pipes[i].nodeA.getState() && !pipes[i].nodeB.getState())
						|| (!pipes[i].nodeA.getState() && pipes[i].nodeB.getState())) {
					System.out.println("the fish are JUMPING and the cotton is high");
					spanningTree.add(pipes[i]);
					pipes[i].nodeA.setState(true);
					pipes[i].nodeB.setState(true);
					i = 0;
				}
			}
		}
		System.out.println("There are this many edges in the tree" + spanningTree.size());
	}

	public boolean spannedTree() {
		for (StationNode node : stationNodes) {
			if (!node.getState())
				return false;
		}
		return true;
	}

	public void createGameObjects() {
		for (int i = 0; i < numOfStations * numOfClusters; i++) {
			// These state numbers 1, 0 and 555 are the values checkCollisions passes to setState.
			stations[i] = new GameObject(3, 3, station_imgs, station_coords[i][0], station_coords[i][1], applet);
			stations[i].createAnimatedLists(1, new int[] { 0, 1 }, 500); // unselected
			stations[i].createAnimatedLists(0, new int[] { 2 }, 500); // has selected pipes
			stations[i].createAnimatedLists(555, new int[] { 2, 2, 2, 1, 1, 1 }, 500); // selected
		}
	}

	public GameObject[] getStations() {
		return stations;
	}

	public void updateImages() {
		for (GameObject station : stations) {
			station.updateImage();
		}

	}

	public void createNewestNetwork(int numClusters, int numOfStats) {
		// Unchanged sizes keep the layout and the player's selections; otherwise everything is
		// regenerated.
		if (numOfClusters == numClusters && numOfStations == numOfStats) {
			return;
		}
		numOfClusters = numClusters;
		numOfStations = numOfStats;
		stations = new GameObject[numOfStations * numOfClusters];
		stationNodes = new StationNode[numOfStations * numOfClusters];
		pipes = new EdgePipe[numOfStations * (numOfStations - 1) / 2 * numOfClusters + numOfClusters - 1];
		head = null;
		tail = null;
		createNetwork();
		createGameObjects();
	}

	public void checkCollisions(GameObject avatar) {
		for (GameObject station : getStations()) {
			// A station counts as touched only when it lies wholly inside the avatar's rectangle.
			if (avatar.getRectangle().contains(station.getX(), station.getY(), station.getWidth(), station.getHeight())) {
				System.out.println("intersection\n");
				if (tail == null) {
					tail = station;
					tail.setState(555);
				} else if (tail == station) {
					if (getStationNodeByLocation(station).selected() == 0)
						station.setState(1);
					else
						station.setState(0);
					tail = null;
				}
				else if (getEdgeByNodes(tail, station) == null)
				{
					if (getStationNodeByLocation(tail).selected() == 0)
						tail.setState(1);
					else
						tail.setState(0);
					tail = station;
					tail.setState(555);
				}
				else {
					head = station;
					StationNode node1 = getStationNodeByLocation(tail);
					StationNode node2 = getStationNodeByLocation(head);
					// Toggling the pipe also changes both stations' selected-pipe counts, which
					// then decide their look.
					if (getEdgeByNodes(tail, head).getState()) {
						node1.decSelect();
						node2.decSelect();
						if (node1.selected() == 0)
							tail.setState(1);
						else
							tail.setState(0);
						if (node2.selected() == 0)
							head.setState(1);
						else
							head.setState(0);
						getEdgeByNodes(tail, head).setState(false);
						System.out.println("state: " + getEdgeByNodes(tail, head).getState());

					} else {
						node1.incSelect();
						node2.incSelect();

						tail.setState(0);
						head.setState(0);
						getEdgeByNodes(tail, head).setState(true);

					}
					head = null;
					tail = null;
				}
			}
		}
	}

	public EdgePipe getEdgeByNodes(GameObject node1, GameObject node2) {
		for (EdgePipe pipe : pipes) {
			if ((node1.getX() == pipe.nodeA.x && node1.getY() == pipe.nodeA.y && node2.getX() == pipe.nodeB.x
					&& node2.getY() == pipe.nodeB.y)
					|| (node1.getX() == pipe.nodeB.x && node1.getY() == pipe.nodeB.y && node2.getX() == pipe.nodeA.x
							&& node2.getY() == pipe.nodeA.y))
				return pipe;
		}
		return null;
	}

	public StationNode getStationNodeByLocation(GameObject station) {
		for (StationNode node : stationNodes) {
			// createNetwork keeps positions distinct and creates each station at its node's
			// coordinates, so one match is found.
			if (node.x == station.getX() && node.y == station.getY())
				return node;
		}
		return null;
	}

	public GameObject getNodeByLocation(StationNode node) {
		for (GameObject station : stations) {
			if (station.getX() == node.x && station.getY() == node.y)
				return station;
		}
		return null;
	}

	public void draw() {
		Graphics2D g2d = ((GameClass) applet).g2d;
		g2d.setStroke(new BasicStroke(5));
		g2d.setColor(Color.BLUE);
		for (EdgePipe pipe : pipes) {
			// Lines join station centres, taking the first station's size for all; every pipe is
			// drawn blue first.
			g2d.drawLine(pipe.nodeA.x + stations[0].getWidth() / 2, pipe.nodeA.y + stations[0].getHeight() / 2,
					pipe.nodeB.x + stations[0].getWidth() / 2, pipe.nodeB.y + stations[0].getHeight() / 2);

		}
		g2d.setColor(Color.GREEN);
		for (EdgePipe pipe : pipes) {
			if (pipe.getState())
				g2d.drawLine(pipe.nodeA.x + stations[0].getWidth() / 2, pipe.nodeA.y + stations[0].getHeight() / 2,
						pipe.nodeB.x + stations[0].getWidth() / 2, pipe.nodeB.y + stations[0].getHeight() / 2);
		}
		// Stations are drawn last so they cover the line ends.
		for (int i = 0; i < numOfClusters * numOfStations; i++)
			g2d.drawImage(getStations()[i].getImage(), getStations()[i].getX(), getStations()[i].getY(), applet);

	}

}
