// Stand-in for the host's game framework, not the real one: a square's coordinates.
package fi.galtarel.aiarch.game.hierarchy;

public final class Coord {
	private final int x, y;

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() { return x; }
	public int getY() { return y; }

	public boolean equals(Object o) {
		return o instanceof Coord && ((Coord) o).x == x && ((Coord) o).y == y;
	}

	public int hashCode() {
		return 9 * y + x;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
